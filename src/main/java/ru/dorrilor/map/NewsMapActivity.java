/*
 * Shows news items as map markers for one chosen day and loads them in batches into a shared
 * MapNewsPointList. Picking a period in the action-bar list sets the begin and end dates and calls
 * reloadPoints, which starts a fresh list with filter values from FilterPreference and then runs
 * downloadPoints. The download runs on a background thread, keepFilteredPoints drops news that
 * miss the period, department or archive choice, and showMarkers redraws the map, counts and
 * subtitle on the UI thread. The "next" item loads another batch into the same list, and an OK
 * result from the filter screen reloads from scratch.
 */
package ru.dorrilor.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.InstanceState;
import com.googlecode.androidannotations.annotations.UiThread;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.collections.MapNewsPoint;
import ru.dorrilor.extmodels.collections.MapNewsPointList;
import ru.dorrilor.extmodels.collections.ShortNewsExt;
import ru.dorrilor.newslist.NewsListActivity;
import ru.dorrilor.newslist.NewsListActivity_;
import ru.dorrilor.tools.NewsDate;

@EActivity(R.layout.base_map_activity)
public class NewsMapActivity extends BaseMapActivity implements
		ActionBar.OnNavigationListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.InfoWindowAdapter {

	/**
	 * The yyyy-MM-dd layout is fixed-width with the year first, so string order matches date
	 * order, and keepFilteredPoints compares days with compareTo.
	 */
	SimpleDateFormat dateformatYYYYMMDD = new SimpleDateFormat("yyyy-MM-dd",
			new Locale("ru"));

	/**
	 * Zero is also the list's own default, so AfterViews reselects the period only when a non-zero
	 * index was restored.
	 */
	@InstanceState
	int selectedDatePeriodIndex = 0;

	/**
	 * Matched in onActivityResult to tell the filter screen's result apart.
	 */
	static final int FILTER_REQUEST_CODE = 1;

	/**
	 * Replaced by reloadPoints; "next" keeps downloading into the same instance. It is read by the
	 * background download, showMarkers and getInfoContents.
	 */
	MapNewsPointList pointList = new MapNewsPointList();

	/**
	 * Set only in onNavigationItemSelected, and always to the same day, so the filter keeps a
	 * single day.
	 */
	private String beginDate;
	private String endDate;

	/**
	 * Passes the last batch, already trimmed by keepFilteredPoints, through a static field before
	 * the list screen starts, so the list shows what the map holds.
	 */
	DialogInterface.OnClickListener showFilteredMessages = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			NewsListActivity.sFilteredNewsFromMap = pointList.getLastDownloadedItems();
			NewsListActivity_.intent(NewsMapActivity.this).start();
		}
	};

	/**
	 * Both counts are reset and recounted by each showMarkers call: all items in the batch, and
	 * those that have coordinates.
	 */
	int newsCount = 0;
	int showedNewsCount = 0;

	GoogleMap.OnMapLongClickListener longClickListener = new GoogleMap.OnMapLongClickListener() {

		@Override
		public void onMapLongClick(LatLng point) {
			map.addMarker(new MarkerOptions().position(point).title(
					"Новое сообщение"));
		}
	};

	@Override
	protected void setSpecialContentView() {
	}
	
	/**
	 * The period list loads the points: the list shows its first period, or the one restored after
	 * a rotation, and its selection calls onNavigationItemSelected.
	 */
	@AfterViews
	protected void AfterViews() {
		// Item positions in the date_periods array map to days back from today in
		// onNavigationItemSelected.
		ArrayAdapter<CharSequence> list = ArrayAdapter.createFromResource(getSupportActionBar().getThemedContext(),
				R.array.date_periods, R.layout.sherlock_spinner_item);
		list.setDropDownViewResource(R.layout.sherlock_spinner_dropdown_item);
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		getSupportActionBar().setListNavigationCallbacks(list, this);
		if (selectedDatePeriodIndex != 0)
			getSupportActionBar().setSelectedNavigationItem(selectedDatePeriodIndex);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.news_map_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {
		// Loads the next batch without resetting partCount, so the subtitle number grows.
		case R.id.next:
			downloadPoints();
			break;
		case R.id.filter:
			// The result comes back to onActivityResult under FILTER_REQUEST_CODE.
			startActivityForResult(new Intent(this, FilterPreference.class), FILTER_REQUEST_CODE);
			break;
		case R.id.filtered_messages:
			// The message lists the filter choices, the period and the counts, and the positive
			// button opens the same news as a list.
			new AlertDialog.Builder(this).setMessage(getFilteredMessageInfo())
					.setPositiveButton("Показать списком", showFilteredMessages).setNegativeButton("Закрыть", null).show();
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}

		return retVal;
	}

	int partCount = 0;

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// Each period is one day: 0 is today, 1 yesterday, 2 two days back, 3 three days back, and
		// any other position falls back to today.
		long now = System.currentTimeMillis();
		long end;
		long begin;
		selectedDatePeriodIndex = itemPosition;
		// One day in milliseconds; for position 2 both bounds become now minus 172800000 ms.
		int oneDay = 86400000;
		switch (itemPosition) {
		case 0:
			end = now;
			begin = now;
			break;
		case 1:
			end = now - oneDay;
			begin = now - oneDay;
			break;
		case 2:
			end = now - oneDay * 2;
			begin = now - oneDay * 2;
			break;
		case 3:
			end = now - oneDay * 3;
			begin = now - oneDay * 3;
			break;
		default:
			end = now;
			begin = now;
			break;
		}

		// Both bounds hold the same formatted day, so only news dated that day pass
		// keepFilteredPoints.
		this.beginDate = dateformatYYYYMMDD.format(new Date(begin));
		this.endDate = dateformatYYYYMMDD.format(new Date(end));

		// Runs on every selection, including the first one the list makes by itself, so each
		// period change starts a fresh download.
		reloadPoints();
		return true;
	}

	@Override
	protected void afterMapInitialazing() {

		// Info windows are built by getInfoContents; clicks reach onInfoWindowClick.
		map.setInfoWindowAdapter(this);
		map.setOnInfoWindowClickListener(this);

	}

	/**
	 * A new period or filter loads from the newest news again.
	 */
	void reloadPoints() {
		pointList = new MapNewsPointList();
		// The request takes the confirmed choice ("3" is all) and whether archived news may come.
		String confirmed = FilterPreference.getConfirmedIndex();
		pointList.getFilter().confirmedType = confirmed.equals("3") ? -1 : Integer.parseInt(confirmed);
		pointList.getFilter().withArchive = !FilterPreference.getArchiveIndex().equals("0");
		// Resetting the batch count makes the subtitle start again at 1 after showMarkers.
		partCount = 0;
		downloadPoints();
	}

	void downloadPoints() {
		// The indicator is switched off by showMarkers on success or by showError on failure.
		setSupportProgressBarIndeterminateVisibility(true);

		downloadPointsBackground();
	}

	/**
	 * Runs off the UI thread; any exception, from the download or from date parsing, ends in an
	 * error dialog instead of markers.
	 */
	@Background
	void downloadPointsBackground() {
		try {
			pointList.downloadMapPoints();
			// Filtering must finish before showMarkers so the markers and counts reflect only the
			// matching news.
			keepFilteredPoints();
			showMarkers(pointList);

		} catch (Exception ex) {
			ex.printStackTrace();
			showError(ex.toString());
		}
	}

	/**
	 * The request has no place for the period, the department and the archive state, so each
	 * loaded batch keeps only the news that match them. The list dialog hands on the same batch.
	 */
	void keepFilteredPoints() throws ParseException {
		// Only role 8 may choose a department; "0" is all.
		String department = MyApp.getInstance().getAccount().isGod() ? FilterPreference.getDepartmentIndex() : "0";
		String archive = FilterPreference.getArchiveIndex();
		Iterator<ShortNewsExt> items = pointList.getLastDownloadedItems().iterator();
		while (items.hasNext()) {
			ShortNewsExt item = items.next();
			// The news date is normalized to yyyy-MM-dd so it can be compared as a string with
			// beginDate and endDate.
			String day = dateformatYYYYMMDD.format(NewsDate.getDate(item.getNewsDate()));
			// An item is removed when its day lies outside the bounds, when a specific department
			// is chosen and differs from the item's, or when the archive choice is not "2" and the
			// item's archive flag differs: "1" keeps only archived items, while "0" keeps only
			// items that are not archived.
			if (day.compareTo(beginDate) < 0 || day.compareTo(endDate) > 0
					|| !department.equals("0") && !department.equals(String.valueOf(item.getDepartmentId()))
					|| !archive.equals("2") && item.isArchive() != archive.equals("1"))
				items.remove();
		}
	}

	/**
	 * Runs on the UI thread and draws from the list passed in.
	 */
	@UiThread
	void showMarkers(MapNewsPointList pointList) {
		setSupportProgressBarIndeterminateVisibility(false);
		// The logo overlay is added after clearMap, and then each marker is added.
		clearMap();
		addCompanyLogo();

		newsCount = 0;
		showedNewsCount = 0;

		// Every item is counted, but only items with a point get a marker, which is kept on the
		// item.
		for (MapNewsPoint item : pointList.getLastDownloadedItemsMap()) {
			newsCount++;
			if (item.hasPoint) {
				showedNewsCount++;
				item.marker = map.addMarker(item.markerOptions);
			}
		}

		if (newsCount == 0) {
			Toast.makeText(this, R.string.no_filtered_messages,
					Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, getMessageCountInfo(), Toast.LENGTH_LONG)
					.show();
		}
		// Counts the batches loaded since the last period or filter change.
		partCount++;

		// Shows how many batches have been loaded since the last period or filter change.
		getSupportActionBar().setSubtitle("Загружена " + partCount + " сотня");

	}

	@UiThread
	void showError(String description) {
		setSupportProgressBarIndeterminateVisibility(false);

		// проинформируем пользователя об ошибке
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(description).setTitle("Ошибка")
				.setPositiveButton("Ok", null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void addCompanyLogo() {
		// The logo is a ground overlay centred on this point, 200 by 109 metres, drawn at zIndex
		// 1.
		LatLng p = new LatLng(55.796565, 37.610296);
		GroundOverlayOptions groundMarker = new GroundOverlayOptions()
				.image(BitmapDescriptorFactory.fromResource(R.drawable.company_logo)).anchor(0.5f, 0.5f)
				.position(p, 200, 109).zIndex(1);
		map.addGroundOverlay(groundMarker);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelling the filter screen leaves the current points as they are.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case FILTER_REQUEST_CODE:
				reloadPoints();
				break;

			default:
				break;
			}
		}
	}

	private String getMessageCountInfo() {
		return String.format("Загружено объектов %s\nОбъектов с точкой %s",
				newsCount, showedNewsCount);
	}

	private String getFilteredMessageInfo() {
		// For example, the bounds are shown with dots instead of dashes as "yyyy.MM.dd -
		// yyyy.MM.dd".
		String period = beginDate.replace('-', '.') + " - "
				+ endDate.replace('-', '.');
		return String.format(
				"Настройки фильтра:\n" + "\tВедомства: %s\n"
						+ "\tСтатус объектов: %s\n"
						+ "\tСостояние объектов: %s\n" + "Период:\n"
						+ "\t%s\n\n" + "%s", getDepartmentValue(),
				getConfirmedValue(), getArchiveValue(), period,
				getMessageCountInfo());
	}

	public String getDepartmentValue() {
		String retVal;
		String selectedDepartmentIndex = FilterPreference
				.getDepartmentIndex();

		// "0" means all departments; any other value is a department id that is looked up for the
		// account's server URL.
		if (selectedDepartmentIndex.equals("0")) {
			retVal = "Все";
		} else {
			String dbUID = MyApp.getInstance().getAccount()
					.getServerURL();
			retVal = MyApp
					.getInstance()
					.getDatabase()
					.DEPARTMENTS
					.getDepartmenById(dbUID,
							Integer.parseInt(selectedDepartmentIndex))
					.getName();
		}

		return retVal;
	}

	public String getConfirmedValue() {
		String retVal;
		String selectedValueIndex = FilterPreference.getConfirmedIndex();

		// "3" means all; any other index reads element index + 1 of confirmed_types_for_map, so
		// "0" shows element 1.
		if (selectedValueIndex.equals("3")) {
			retVal = "Все";
		} else {
			String[] confirmed_values = getResources().getStringArray(
					R.array.confirmed_types_for_map);
			retVal = confirmed_values[Integer.parseInt(selectedValueIndex) + 1];
		}

		return retVal;
	}

	public String getArchiveValue() {
		String retVal;
		String selectedValueIndex = FilterPreference.getArchiveIndex();

		// "2" means all; "0" shows element 1 of archive_types and "1" shows element 2.
		if (selectedValueIndex.equals("2")) {
			retVal = "Все";
		} else {
			String[] archive_values = getResources().getStringArray(
					R.array.archive_types);
			retVal = archive_values[Integer.parseInt(selectedValueIndex) + 1];
		}

		return retVal;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public View getInfoWindow(Marker marker) {

		// Null keeps the map's default window frame, so only getInfoContents supplies the inside.
		return null;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A new view is inflated for each window shown.
		View vMarker = getLayoutInflater().inflate(
				R.layout.news_map_marker_info_window, null);

		ImageView ivBadge = (ImageView) vMarker.findViewById(R.id.badge);

		// The date comes from the news point found for this marker in the current list.
		MapNewsPoint point = pointList.getItem(marker);
		((TextView) vMarker.findViewById(R.id.title)).setText(marker.getTitle());
		((TextView) vMarker.findViewById(R.id.snippet)).setText(marker
				.getSnippet());
		((TextView) vMarker.findViewById(R.id.date)).setText(point.getFormattedNewsDateString());

		return vMarker;
	}

}
