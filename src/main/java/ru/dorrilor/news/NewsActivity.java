/*
 * Shows one news item for viewing and editing. Summary fields from a ShortNewsExt appear at once,
 * then a background load fetches the full News, any pending edits and the status list, and posts
 * the results to the UI thread. Data comes from the server or from a local cache, depending on the
 * network state checked once at creation. fastPatchMediaDownloaded is set only after the full news
 * loads, and it gates the photo, map and upload actions. Added photos, a moved location, a chosen
 * status and custom field values go into a JEditPackage, which is always written to the local
 * database and is uploaded at once only when the network is online.
 */
package ru.dorrilor.news;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;
import com.googlecode.androidannotations.annotations.UiThread;
import com.googlecode.androidannotations.annotations.ViewById;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.acra.ACRA;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.collections.CustomFieldList;
import ru.dorrilor.extmodels.collections.ShortNewsExt;
import ru.dorrilor.extmodels.single.News;
import ru.dorrilor.jobjects.receivable.collections.JComment;
import ru.dorrilor.jobjects.receivable.collections.JCommentList;
import ru.dorrilor.jobjects.receivable.collections.JStatus;
import ru.dorrilor.jobjects.receivable.collections.JStatusList;
import ru.dorrilor.jobjects.transmittable.JEditPackage;
import ru.dorrilor.map.PointMapActivity_;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mngrs.CustomFieldsManager;
import ru.dorrilor.mymodels.Account;
import ru.dorrilor.mymodels.MediaItem;
import ru.dorrilor.tools.Archive;
import ru.dorrilor.tools.BitmapDecoder;
import ru.dorrilor.tools.Confirmed;
import ru.dorrilor.tools.NewsStatus;

@EActivity(R.layout.news_activity)
public class NewsActivity extends SherlockActivity implements View.OnClickListener {

	// region Controls
	@ViewById
	Gallery gallery;
	@ViewById
	ProgressBar gallery_progress;

	@ViewById
	ImageView main_photo;
	@ViewById
	TextView title;
	@ViewById
	TextView description;

	@ViewById
	TextView status;
	@ViewById
	ImageView status_icon;
	@ViewById
	TextView assigned_user;
	@ViewById
	TextView assigned_dep;

	@ViewById
	TextView location;
	@ViewById
	TextView address;
	@ViewById
	LinearLayout location_container;
	@ViewById
	TextView location_empty;

	@ViewById
	ProgressBar progress_bar;
	@ViewById
	TextView archive;
	@ViewById
	ImageView archive_icon;
	@ViewById
	TextView confirmed;
	@ViewById
	ImageView confirmed_icon;

	@ViewById
	TextView news_type;
	@ViewById
	TextView category;

	@ViewById
	TextView news_date;
	@ViewById
	TextView offline_date;

	@ViewById
	LinearLayout dynamical_fields;

	@ViewById
	TextView department_title;
	@ViewById
	TextView author;
	@ViewById
	ImageView department_icon;
	@ViewById
	ImageView news_type_icon;
	@ViewById
	ImageView category_icon;

	@ViewById
	LinearLayout comments_container;
	@ViewById
	LinearLayout comments;
	@ViewById
	EditText my_comment;
	@ViewById
	Button send_comment;
	@ViewById
	TextView no_comments;
	/**
	 * The spinner's tag holds the status id the news had when the list was filled, and save
	 * compares the chosen position against it.
	 */
	@ViewById
	Spinner status_edit_spinner;

	// endregion Controls

	// Data
	int restoredEditStatusSpinnerSelection = -1;
	/**
	 * Read once in onCreate and never refreshed. It decides whether downloadNews and geocoder go
	 * to the server, while save checks the network again on its own.
	 */
	private boolean isOnlineData;
	/**
	 * Filled from the database in loadStatuses on the background thread, then read on the UI
	 * thread by statusSpinnerFill.
	 */
	JStatusList jStatusList;

	// News
	News news;

	// Layout Inflater
	LayoutInflater inflater;

	/**
	 * Static, so it is shared by every instance. When it is set, it takes precedence over the JSON
	 * extra in initializeShortNewsExt.
	 */
	public static ShortNewsExt sTransferShortNewsExt = null;

	@Extra
	protected int shortNewsId;
	@Extra
	protected String shortNewsJsonString;

	/**
	 * Request codes dispatched in onActivityResult. Any other code with RESULT_OK goes to
	 * fieldsManager, except 0, which has its own branch.
	 */
	public static final int GALLERY_PHOTO_REQUEST_CODE = 5;
	public static final int MAP_REQUEST_CODE = 11;
	public static final int PHOTO_REQUEST_CODE = 4;

	/**
	 * Key for capturedFilePath in the saved state, so a camera result still finds its file after
	 * the screen is recreated.
	 */
	private static final String CAPTURED_PATH_KEY = "path";

	/**
	 * Set just before the camera is launched, because the camera writes straight to this path and
	 * the result handler reads it back.
	 */
	String capturedFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The indeterminate progress feature must be requested here for the later
		// setSupportProgressBarIndeterminateVisibility calls to show anything.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setSupportProgressBarIndeterminateVisibility(true);

		inflater = LayoutInflater.from(this);

		// Определяем доступность сети
		isOnlineData = MyApp.getInstance().networkStateIsOnline();

		// editPackage is still null at this point, so the subtitle shows only the network state
		// until loadEditPackageFinish refreshes it.
		getSupportActionBar().setSubtitle(getSubTitleStatus());
		// A saved value of -1, or no saved state, means the spinner's selection is chosen later
		// from the edit package or the current status.
		if (savedInstanceState != null) {
			restoredEditStatusSpinnerSelection = savedInstanceState.getInt(
					"restoredEditStatusSpinnerSelection", -1);
		}
	}

	/**
	 * Builds the action bar subtitle from the network flag, adding a bracketed note when a pending
	 * edit package exists, for example "Онлайн [Имеется обновление для отправки]".
	 */
	private String getSubTitleStatus() {
		String netStatus;
		if (isOnlineData) {
			netStatus = "Онлайн";
		} else {
			netStatus = "Оффлайн";
		}

		String editPackageStatus = "";
		if (editPackage != null) {
			editPackageStatus = "Имеется обновление для отправки";
		}
		if (!editPackageStatus.equals(""))
			editPackageStatus = String.format(" [%s]", editPackageStatus);

		return netStatus + editPackageStatus;
	}

	/**
	 * Runs once the injected views exist, so the listeners and the summary fill can safely touch
	 * them.
	 */
	@AfterViews
	public void afterViews() {
		send_comment.setOnClickListener(commentNewsOnClick);
		gallery.setOnItemClickListener(galleryOnClick);
		gallery.setEmptyView(findViewById(R.id.empty_view));

		// A null result means parsing failed and an error dialog is already showing, so nothing is
		// loaded.
		ShortNewsExt shortNewsExt = initializeShortNewsExt(shortNewsJsonString);
		if (shortNewsExt != null) {
			fillWithShortNewsData(shortNewsExt);
			loadData(shortNewsExt);
		}
	}

	@Background
	public void loadData(ShortNewsExt shortNewsExt) {
		// Order matters. downloadNews posts fillWithMediaContent, which replaces the gallery
		// adapter. loadEditPackage posts readMedia afterwards, so its local items are added to
		// that new adapter. Reversed, they would be appended to the old adapter and then dropped.
		// loadEditPackage also comes before loadStatuses, whose posted statusSpinnerFill reads
		// editPackage to preselect the pending status.
		downloadNews(shortNewsId, shortNewsExt);
		// Runs on the same background thread right after downloadNews.
		loadEditPackage(shortNewsExt.getId());
		loadStatuses(shortNewsExt.getAssignedStatus());
	}

	/**
	 * Rebuilds the dynamic field views for the given news type from customFieldList, so
	 * customFieldList must be filled first, as fillWithNewsData does.
	 */
	private void buildCustomFields(int news_type_id, JSONObject customData) {
		try {
			dynamical_fields.removeAllViews();
			fieldsManager = new CustomFieldsManager(customFieldList, news_type_id);
			fieldsManager.addViews(dynamical_fields, this);
			fieldsManager.setInitialValues(customData);
		} catch (Exception e) {
			e.printStackTrace();
			// Uses showDialog rather than showError, so a field failure is reported but the screen
			// stays open.
			showDialog(null, e.toString());
		}
	}

	// region Edit package
	@UiThread
	public void loadEditPackageFinish() {
		// The subtitle is refreshed now that editPackage may be set.
		getSupportActionBar().setSubtitle(getSubTitleStatus());

		// Media saved across a recreation takes priority over the stored package's media, since it
		// also holds photos added after the package was saved.
		if (restoredMedia != null) {
			readMedia(restoredMedia);
		} else if (editPackage != null) {
			readMedia(editPackage.getMediaPaths());
		}
	}

	/**
	 * Called on the loadData background thread. The database read happens there, and only the
	 * finishing step is posted to the UI thread.
	 */
	private void loadEditPackage(int id) {
		editPackage = JEditPackage.getFromDb(id);
		loadEditPackageFinish();
	}

	// endregion

	// region Load from server or read local
	@UiThread
	public void setOffileDate(long cacheTime) {
		// The cache time is shown only when offline, because only then did the data come from the
		// cache.
		if (!isOnlineData) {
			offline_date.setText(String.format("Закешировано: %s", new Date(
					cacheTime).toLocaleString()));
		}
	}

	/**
	 * Prefers the static transfer object and otherwise parses the JSON extra. Any exception leads
	 * to an error dialog whose Ok closes the screen, plus a silent ACRA report, and the method
	 * returns null.
	 */
	private ShortNewsExt initializeShortNewsExt(String shortNewsJsonString) {
		ShortNewsExt ext = null;
		try {
			if (sTransferShortNewsExt != null) {
				ext = sTransferShortNewsExt;
			} else {
				ext = new ShortNewsExt(shortNewsJsonString);
			}
		} catch (Exception e) {
			showError(e.toString());
			ACRA.getErrorReporter().handleSilentException(e);
		}
		return ext;
	}

	/**
	 * Fills the screen from the summary object before the full news arrives.
	 */
	private void fillWithShortNewsData(ShortNewsExt shn) {
		main_photo.setImageBitmap(shn.getMainPhotoImage());
		title.setText(Html.fromHtml(shn.getTitle()));
		description.setText(Html.fromHtml(shn.getText()));
		description.setMovementMethod(LinkMovementMethod.getInstance());
		news_type.setText(shn.getNewsTypeName());

		Archive.fill(archive, archive_icon, shn.getArchive());
		Confirmed.fill(confirmed, confirmed_icon, shn.getConfirmed());
		NewsStatus.fill(status, status_icon, shn.getAssignedStatus(),
				shn.getStatusName());

		assignedStatusRead(shn);

		news_type.setText(shn.getNewsTypeName());
		category.setText(shn.getCategoryName());

		department_icon.setImageBitmap(shn.getDepartmentLogoImage());
		news_type_icon.setImageBitmap(shn.getNewsTypeLogoImage());
		category_icon.setImageBitmap(shn.getCategoryLogoImage());

		news_date.setText(shn.getNewsDateString());

		setLocation(shn);
		// Status edits are allowed only when getConfirmed() returns 1; for any other value the
		// spinner is disabled.
		if (shn.getConfirmed() != 1)
			status_edit_spinner.setEnabled(false);

		// Gives addMedia an empty adapter to work with until fillWithMediaContent installs the one
		// the gallery shows.
		adapter = new MediaAdapter(this, new ArrayList<MediaItem>());
	}

	private void assignedStatusRead(ShortNewsExt shn) {
		// The literal string "null" marks a missing assignee, and that view is hidden rather than
		// left blank.
		if (!shn.getAssignedDepartmentName().equals("null")) {
			assigned_dep.setText(shn.getAssignedDepartmentName());
		} else {
			assigned_dep.setVisibility(View.GONE);
		}

		if (!shn.getAssignedUserFio().equals("null")) {
			assigned_user.setText(shn.getAssignedUserFio());
		} else {
			assigned_user.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs on the UI thread through fillWithNewsContent. Location views change only when the news
	 * downloaded its point, otherwise the summary location stays.
	 */
	public void fillWithNewsData(News news) {
		department_title.setText(news.getDepartmentTitle());
		author.setText(news.getUserFio());

		if (news.isDownloadNewsPoint()) {
			if (news.newsPointExt.isHaveLocation()) {
				locationShow(news.newsPointExt.getLatitude(),
						news.newsPointExt.getLongitude());
			} else {
				locationHide();
			}
		}

		// The field definitions are loaded from the database each time, before the fields are
		// built.
		customFieldList = new CustomFieldList();
		customFieldList.fillFromDb();
		buildCustomFields(news.getNewsTypeId(), news.customFields);
	}

	/**
	 * Runs on the background thread from loadData. Account data decides the server address and
	 * user mode passed to JStatusList, but the items come from the database.
	 */
	protected void loadStatuses(int currentStatusId) {
		try {
			Account account = MyApp.getInstance().getAccount();
			jStatusList = new JStatusList(account.getServerURL(),
					account.isUser());

			jStatusList.fillFromDb();
			statusSpinnerFill(currentStatusId);
		} catch (Exception e) {
			showError(e.toString());
		}
	}

	/**
	 * Selection priority is the restored position first, then the status in a pending edit
	 * package, then the current status.
	 */
	@UiThread
	protected void statusSpinnerFill(int currentStatusId) {
		List<JStatus> items = jStatusList.getItems();

		ArrayAdapter<JStatus> adapter = new ArrayAdapter<JStatus>(this,
				android.R.layout.simple_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		status_edit_spinner.setAdapter(adapter);
		status_edit_spinner.setTag(currentStatusId);

		// A pending package status counts only when it is neither null nor empty, because save
		// stores null when the status was left unchanged.
		if (restoredEditStatusSpinnerSelection == -1) {
			if (editPackage != null && editPackage.assigned_status != null
					&& !editPackage.assigned_status.equals("")) {
				status_edit_spinner.setSelection(getIndexByValue(items,
						editPackage.getStatusId()));
			} else {
				status_edit_spinner.setSelection(getIndexByValue(items,
						currentStatusId));
			}
		} else {
			status_edit_spinner.setSelection(restoredEditStatusSpinnerSelection);
		}
	}

	/**
	 * Linear search for the position of the status with the given id. When no id matches, the
	 * result equals items.size().
	 */
	int getIndexByValue(List<JStatus> items, int id) {
		int i = 0;
		while (i < items.size() && items.get(i).getId() != id)
			i++;
		return i;
	}

	/**
	 * Set only when the full news loaded. Until then, media, location and upload actions show a
	 * wait toast.
	 */
	boolean fastPatchMediaDownloaded = false;

	/**
	 * Загружает данные новости из источника, соответствующего состоянию сети,
	 * и заполняет ими экран.
	 */
	protected void downloadNews(int id, ShortNewsExt shortNewsExt) {
		// Runs on the background thread. The fill calls below are UI-thread methods, so they are
		// posted rather than run here.
		try {
			news = new News(id, shortNewsExt);
			// isOnlineData picks the source. A false result means there was neither server data
			// nor a cache to use.
			if (news.fillFromSource(isOnlineData)) {
				// Set before the isFinishing check, so the flag is true even when nothing is
				// drawn.
				fastPatchMediaDownloaded = true;
				// Если активити завершается, дальнейшие операции бессмысленны
				if (!isFinishing()) {
					fillWithNewsContent();
					fillWithMediaContent(news.newsMedia.getItems());
					buildCommentsView(news.jCommentList.getItems());
					if (!isOnlineData) {
						setOffileDate(news.getCacheDate());
					}
				}
			} else {
				// Even without a cache, an empty adapter is installed below, so the progress bars
				// hide and locally stored media can still be added.
				showDialog(getString(R.string.no_news_cache_title),
						getString(R.string.no_news_cache));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						offline_date.setText("Не закешировано");
					}
				});
				fillWithMediaContent(new ArrayList<MediaItem>());
			}

		} catch (Exception e) {
			showError(e.toString());
		}
	}

	// endregion Load from server or read local

	// region Event news input/update

	@UiThread
	void fillWithNewsContent() {
		fillWithNewsData(news);
	}

	/**
	 * Replaces the gallery adapter. Items added to the earlier adapter are not carried over, which
	 * is why loadData orders its steps.
	 */
	@UiThread
	void fillWithMediaContent(List<MediaItem> list) {
		downloadDataProgressBarsHide();

		adapter = new MediaAdapter(getContext(), list);
		gallery.setAdapter(adapter);
	}

	/**
	 * hasPoint decides whether the summary coordinates are shown or the empty-location text is.
	 */
	private void setLocation(ShortNewsExt shn) {
		if (shn.hasPoint) {
			locationShow(shn.getLat(), shn.getLon());
		} else {
			locationHide();
		}
	}

	/**
	 * Stores the coordinates in the fields read by the map buttons in onClick, then shows them
	 * with up to six decimals.
	 */
	private void locationShow(double lat, double lon) {
		latitude = lat;
		longitude = lon;

		// The format rounds to at most six decimals, and the replace turns a locale comma into a
		// dot, so 55.7558261 shows as "55.755826" in every locale.
		DecimalFormat df = new DecimalFormat("0.######");
		String latitude = df.format(lat).replace(',', '.');
		String longitude = df.format(lon).replace(',', '.');
		location.setText(String.format("%s , %s", latitude, longitude));

		// The spinner stays visible until geocodeComplete hides it.
		progress_bar.setVisibility(View.VISIBLE);

		// Адрес определяется асинхронно
		geocoder(lat, lon);

		location_container.setVisibility(View.VISIBLE);
		location_empty.setVisibility(View.GONE);
	}

	private void locationHide() {
		location_container.setVisibility(View.GONE);
		location_empty.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs on a background thread. Every path ends in geocodeComplete, so the address spinner
	 * always hides.
	 */
	@Background
	protected void geocoder(double latitude, double longitude) {
		if (isOnlineData) {
			GeocodeParser gp = new GeocodeParser(latitude, longitude);
			gp.run();
			// On error the address is cleared and the parser's result is only logged.
			if (gp.errorOcurred()) {
				geocodeComplete("");
				Log.e("geocoder", gp.getResult());
			} else {
				geocodeComplete(gp.getResult());
			}
		} else {
			// Offline, no lookup is attempted and the address shows a notice instead.
			geocodeComplete("Обратное геокодирование доступно только в онлайн режиме");
		}
	}

	@UiThread
	void geocodeComplete(String string) {
		address.setText(string);
		progress_bar.setVisibility(View.GONE);
	}

	/**
	 * Reloads the comment list from the server after a comment is posted. On failure the old list
	 * stays.
	 */
	@Background
	protected void downloadNewsComments(int id) {
		JCommentList jCommentList = new JCommentList(id);
		boolean success = jCommentList.fillDataFromServer();

		if (success) {
			buildCommentsView(jCommentList.getItems());
		}
	}

	/**
	 * Rebuilds the list from scratch each time, so calling it again after a new comment does not
	 * duplicate entries.
	 */
	@UiThread
	public void buildCommentsView(List<JComment> items) {
		comments_container.setVisibility(View.VISIBLE);
		comments.removeAllViews();
		no_comments.setVisibility(View.GONE);
		if (!items.isEmpty()) {
			for (JComment c : items) {
				View v = inflater.inflate(R.layout.comment, null);
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				// Each nesting level shifts a comment 10 pixels to the right, so level 2 gets a
				// left margin of 20.
				layoutParams.setMargins(c.getLevel() * 10, 4, 4, 4);
				// A type other than 1 marks a special comment, and a reference id marks a reply.
				fillCommentBlock(v, c.getReferenceId() != null, c.getFio(),
						c.getDate(), c.getComment(), c.getType() != 1,
						c.getUpdateText());

				// Each comment's reply button carries its JComment in the tag, which
				// commentThisOnClick reads back.
				Button b = (Button) v.findViewById(R.id.comment_this);
				b.setTag(c);
				b.setOnClickListener(commentThisOnClick);

				comments.addView(v, layoutParams);
			}
		} else {
			no_comments.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Заполняет вью комментария данными.
	 */
	private void fillCommentBlock(View v, boolean isNotRootComment,
			String author, String date, String commentText,
			boolean isSpecialComment, String specialText) {
		// Drops everything after the last colon of the date, so a value ending in "12:30:45" shows
		// as ending in "12:30".
		String s = date.substring(0, date.lastIndexOf(':'));
		((TextView) v.findViewById(R.id.comment_author)).setText(author);
		((TextView) v.findViewById(R.id.comment_date)).setText(s);
		TextView comment = (TextView) v.findViewById(R.id.comment_text);
		if (isSpecialComment) {
			comment.setTypeface(null, Typeface.ITALIC);

			if (!commentText.equals("")) {
				commentText += "<br/>";
			}

			// The special text's HTML list becomes line breaks, so "<ul><li>a</li><li>b</li></ul>"
			// renders as "a" and "b" on two lines, after the comment text and a break.
			comment.setText(Html.fromHtml(commentText
					+ specialText.replace("</li><li>", "<br/>")
							.replace("<ul><li>", "").replace("</li></ul>", "")));
		} else {
			comment.setText(commentText);
			// Only plain replies are greyed. Root comments keep the default colour.
			if (isNotRootComment) {
				comment.setTextColor(Color.rgb(80, 80, 80));
			}
		}
	}

	/**
	 * Dialog for replying to a given comment. A null id instead makes a top-level comment, as the
	 * bottom input does.
	 */
	private void showInputCommentBox(final Integer referencedCommentId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		final EditText et = new EditText(this);
		builder.setTitle("Введите комментарий")
				.setView(et)
				.setPositiveButton("Отправить",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String c = et.getText().toString();
								checkInputCommentAndSend(referencedCommentId,
										c);
							}
						}).setNegativeButton("Отмена", null);
		builder.create().show();
	}

	private void checkInputCommentAndSend(final Integer referencedCommentId,
			String commentText) {
		// Empty text is refused with a toast and nothing is sent. Whitespace-only text passes this
		// check.
		if (commentText.equals("")) {
			Toast.makeText(this,
					"Пустой комментарий опубликован быть не может",
					Toast.LENGTH_SHORT).show();
		} else {
			// The action bar spinner is turned off in completeSendComment or stays on if sending
			// fails.
			setSupportProgressBarIndeterminateVisibility(true);
			ru.dorrilor.jobjects.transmittable.JComment comment;
			// A null reference builds a comment on the news itself, otherwise a reply to that
			// comment id.
			if (referencedCommentId == null) {
				comment = new ru.dorrilor.jobjects.transmittable.JComment(
						commentText, shortNewsId);
			} else {
				comment = new ru.dorrilor.jobjects.transmittable.JComment(
						commentText, shortNewsId, referencedCommentId.intValue());
			}
			sendComment(comment);
		}
	}

	/**
	 * Runs on a background thread. Any exception goes to showError, whose Ok closes the screen.
	 */
	@Background
	protected void sendComment(
			ru.dorrilor.jobjects.transmittable.JComment comment) {
		try {
			comment.fillDataFromServer();
			// downloadNewsComments is itself a background method, so the success toast may show
			// before the refreshed list does.
			downloadNewsComments(shortNewsId);
			completeSendComment();
		} catch (Exception e) {
			showError(e.toString());
		}
	}

	@UiThread
	void completeSendComment() {
		Toast.makeText(NewsActivity.this, "Комментарий опубликован",
				Toast.LENGTH_SHORT).show();
		setSupportProgressBarIndeterminateVisibility(false);
	}

	// endregion Event news input/update

	// region Error
	private void downloadDataProgressBarsHide() {
		// Hides both the action bar spinner and the gallery spinner. Every dialog path calls it,
		// so a failed load does not leave them spinning.
		setSupportProgressBarIndeterminateVisibility(false);
		gallery_progress.setVisibility(View.GONE);
	}

	/**
	 * A plain message dialog. Unlike showError, it leaves the screen open.
	 */
	@UiThread
	void showDialog(String title, String message) {
		downloadDataProgressBarsHide();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message).setTitle(title)
				.setPositiveButton("Ok", null);

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * An error dialog whose Ok finishes the activity, so it is for failures the screen cannot
	 * recover from.
	 */
	@UiThread
	void showError(String message) {
		downloadDataProgressBarsHide();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(message).setTitle("Ошибка")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						NewsActivity.this.finish();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// endregion

	// ====================================================

	// region Listeners

	View.OnClickListener commentThisOnClick = new View.OnClickListener() {

		// Reads the comment stored in the button's tag by buildCommentsView and opens the reply
		// dialog for its id.
		@Override
		public void onClick(View v) {
			Button b = (Button) v;
			JComment c = (JComment) b.getTag();
			Integer referencedCommentId = c.getId();
			showInputCommentBox(referencedCommentId);
		}
	};

	/**
	 * Posts the bottom input as a top-level comment and clears the field right away, even if the
	 * text was rejected as empty.
	 */
	View.OnClickListener commentNewsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			checkInputCommentAndSend(null,
					NewsActivity.this.my_comment.getText().toString());
			NewsActivity.this.my_comment.setText("");
		}
	};

	AdapterView.OnItemClickListener galleryOnClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			try {
				// Opens the tapped file with an app chosen by its MIME type. If no app can handle
				// it, the exception is shown as an error that closes the screen.
				MediaItem mi = adapter.items.get(position);
				File f = new File(mi.getFilePath());
				Intent intent = new Intent();
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(f), mi.getFileMimeType());
				startActivity(intent);
			} catch (Exception e) {
				NewsActivity
						.this.showError("Открыть файл для просмотра не удалось. В системе отсутствуют программы воспринимающие данный формат. Установите программу, и попробуйте снова.");
			}
		}
	};

	/**
	 * Last coordinates shown by locationShow, used by the map and navigation buttons.
	 */
	double latitude;
	double longitude;
	/**
	 * Coordinates from the map picker. They stay 0 until a map result arrives and are sent as the
	 * package location.
	 */
	double lat;
	double lon;

	/**
	 * Opens the point picker at the summary's coordinates. Its result comes back under
	 * MAP_REQUEST_CODE.
	 */
	public void onLocationChangeClick(View v) {
		if (!fastPatchMediaDownloaded) {
			Toast.makeText(getContext(),
					"Дождитесь окончания загрузки медиа файлов",
					Toast.LENGTH_SHORT).show();
		} else {
			PointMapActivity_
					.intent(this)
					.point(new LatLng(news.shn.getLat(), news.shn
									.getLon())).launchForView(false)
					.startForResult(MAP_REQUEST_CODE);
		}
	}

	/**
	 * Set when a map result arrives.
	 */
	private boolean locationChanged = false;

	/**
	 * Adds the edit menu, which holds the upload action.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.edit_news_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Timestamp pattern for names of captured and picked files, giving digits for date and time
	 * joined by an underscore.
	 */
	SimpleDateFormat yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd_HHmmss",
			new Locale("ru"));

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		case R.id.update_upload:
			// Uploading is blocked until the full news has loaded.
			if (!fastPatchMediaDownloaded) {
				Toast.makeText(getContext(),
						"Дождитесь окончания загрузки медиа файлов",
						Toast.LENGTH_SHORT).show();
			} else {
				trySave();
			}
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Code 0 with RESULT_OK closes this screen with RESULT_OK too. The later switch still runs for
	 * it, and code 0 then reaches the default branch.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}

		if (resultCode == RESULT_OK) {
			try {
				String fileName;
				String filePath = null;
				switch (requestCode) {
				case PHOTO_REQUEST_CODE:
					// The camera wrote to capturedFilePath, so the file is shrunk in place and
					// added before the gallery scrolls to it.
					shrinkBitmapIfNeed(capturedFilePath);
					addMedia(capturedFilePath, 2);
					gallerySetLastSelected();
					break;
				case GALLERY_PHOTO_REQUEST_CODE:
					// The copy is named from the current time with no extension. copyFile appends
					// the source file's extension.
					fileName = String.format("gallery_%s",
							yyyyMMdd_HHmmss.format(new Date()));

					filePath = new File(
							CacheFiles.getDirectory("/my_files/"), fileName)
							.getAbsolutePath();

					filePath = copyFile(data.getData(), filePath);
					shrinkBitmapIfNeed(filePath);

					addMedia(filePath, 2);
					gallerySetLastSelected();

					break;
				case MAP_REQUEST_CODE:
					Toast.makeText(getApplicationContext(),
							"Координаты изменены. Отправьте изменения на сервер",
							Toast.LENGTH_LONG).show();

					// A missing extra reads as 0.
					double lat = data.getDoubleExtra("latitude", 0);
					double lon = data.getDoubleExtra("longitude", 0);
					locationShow(lat, lon);

					this.lat = lat;
					this.lon = lon;
					locationChanged = true;
					break;
				default:
					// Codes not handled above belong to the custom field views built by
					// fieldsManager.
					fieldsManager.onActivityResult(requestCode, resultCode, data);
					break;
				}
			} catch (Exception e) {
				// Failures here show a toast and a log entry, but the screen stays open.
				Toast.makeText(getContext(),
						"Ошибка при обработке данных \n" + e, Toast.LENGTH_LONG)
						.show();
				Log.e("newsactivity onActivityResult", e.toString());
			}
		}
	}

	/**
	 * Scrolls to the item just added, which is always last.
	 */
	private void gallerySetLastSelected() {
		gallery.setSelection(gallery.getCount() - 1, false);
	}

	/**
	 * Handles the media and map buttons. All of them wait until the full news has loaded.
	 */
	@Override
	public void onClick(View v) {
		if (!fastPatchMediaDownloaded) {
			Toast.makeText(getContext(),
					"Дождитесь окончания загрузки медиа файлов",
					Toast.LENGTH_SHORT).show();
		} else {
			// Copies the coordinates last shown by locationShow, which may be the picked point
			// rather than the stored one.
			final double latitude = this.latitude;
			final double longitude = this.longitude;

			switch (v.getId()) {
			case R.id.new_photo:
				capturePhoto();
				break;
			case R.id.from_gallery:
				startPick(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						GALLERY_PHOTO_REQUEST_CODE);
				break;
			case R.id.google_on_map:
				// %s writes the doubles through toString, so the separator is always a dot
				// whatever the locale.
				launchGoogleMaps(String.format("geo:0,0?q=%s,%s", latitude,
						longitude));
				break;
			case R.id.google_navigation:
				launchGoogleMaps(String.format(
						"http://maps.google.com/maps?daddr=%s,%s", latitude,
						longitude));
				break;
			case R.id.yandex_on_map: {
				// The float casts and "%f" in the description follow this map app's intent extras.
				// "%f" uses the default locale and six decimals.
				Intent yandex = new Intent(
						"ru.yandex.yandexmaps.action.SHOW_POINT_ON_MAP");
				yandex.setPackage("ru.yandex.yandexmaps");
				yandex.putExtra("lat", (float) latitude);
				yandex.putExtra("lon", (float) longitude);
				yandex.putExtra("desc",
						String.format("%f , %f", latitude, longitude));
				yandex.putExtra("no-balloon", true);

				launchYandexApp(yandex);
				break;
			}
			case R.id.yandex_navigation: {
				Intent yandexNavigation = new Intent(
						"ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");
				yandexNavigation.setPackage("ru.yandex.yandexnavi");
				yandexNavigation.putExtra("lat_to", latitude);
				yandexNavigation.putExtra("lon_to", longitude);

				launchYandexApp(yandexNavigation);
				break;
			}
			case R.id.yandex_panorama: {
				Intent yandex = new Intent(
						"ru.yandex.yandexmaps.action.SHOW_STREET_VIEW");
				yandex.setPackage("ru.yandex.yandexmaps");
				yandex.putExtra("streetview.point.lat", latitude);
				yandex.putExtra("streetview.point.lon", longitude);
				launchYandexApp(yandex);
				break;
			}
			case R.id.google_panorama:
				launchGoogleMaps(String.format(
						"google.streetview:cbll=%s,%s&cbp=1,99.56,,1,-5.27&mz=21",
						latitude, longitude));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Targets the maps app by class and package, then uses the same existence check and store
	 * fallback as the other map apps.
	 */
	private void launchGoogleMaps(String uri) {
		Intent googleMaps = new Intent(android.content.Intent.ACTION_VIEW,
				Uri.parse(uri));
		googleMaps.setClassName("com.google.android.apps.maps",
				"com.google.android.maps.MapsActivity");
		googleMaps.setPackage("com.google.android.apps.maps");
		launchYandexApp(googleMaps);
	}

	/**
	 * Starts the intent if some activity can resolve it, and otherwise opens the store page for
	 * the intent's package.
	 */
	private void launchYandexApp(Intent intent) {
		if (yandexAppsExist(intent)) {
			startActivity(intent);
		} else {
			redirectToMarket(intent);
		}
	}

	/**
	 * показывает страничку с приложением в маркете
	 */
	private void redirectToMarket(Intent yandex) {
		// The package set on the intent becomes the store link's id.
		final String appPackageName = yandex.getPackage();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://details?id=" + appPackageName));
		startActivity(intent);
	}

	/**
	 * True when the package manager finds at least one activity for the intent.
	 */
	private boolean yandexAppsExist(Intent yandexMaps) {
		PackageManager pm = getPackageManager();
		List<ResolveInfo> listWithYandexMapsApp = pm.queryIntentActivities(
				yandexMaps, 0);
		boolean existAppThatCapableOfHandleIntent = listWithYandexMapsApp != null
				&& listWithYandexMapsApp.size() != 0;

		return existAppThatCapableOfHandleIntent;
	}

	/**
	 * Keeps only items flagged canBeDeleted, which addMedia sets on every locally added file. It
	 * then encodes their paths through a temporary JEditPackage.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.i("NewsActivity", "onSaveInstanceState");
		List<MediaItem> items = new ArrayList<MediaItem>();
		for (MediaItem mediaItem : adapter.items) {
			if (mediaItem.canBeDeleted) {
				items.add(mediaItem);
			}
		}

		JEditPackage stunt = new JEditPackage(shortNewsId);
		stunt.setMedia(items);
		stunt.setLocation(lat, lon);
		outState.putString("media", stunt.getMediaPaths());

		// The camera path is saved because the camera result may arrive after this screen is
		// recreated.
		outState.putString(CAPTURED_PATH_KEY, capturedFilePath);
		// The spinner position is saved so the user's unsent choice wins over the package and
		// current status after recreation.
		outState.putInt("restoredEditStatusSpinnerSelection",
				status_edit_spinner.getSelectedItemPosition());
		super.onSaveInstanceState(outState);
	}

	/**
	 * Media path string from the saved state. loadEditPackageFinish prefers it over the database
	 * package.
	 */
	String restoredMedia = null;

	/**
	 * Restores the camera path before onActivityResult can need it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		capturedFilePath = savedInstanceState.getString(CAPTURED_PATH_KEY);
		restoredMedia = savedInstanceState.getString("media");
		super.onRestoreInstanceState(savedInstanceState);
	}

	// endregion Listeners
	// ====================================================
	private boolean capturePhoto() {
		// Launches the camera only when some app handles the capture action, and returns whether
		// it did.
		boolean result = false;
		if (isIntentAvailable(getContext(),
				MediaStore.ACTION_IMAGE_CAPTURE)) {
			String fileName = String.format("photo_%s.jpg",
					yyyyMMdd_HHmmss.format(new Date()));

			File capturedFile = new File(CacheFiles.getDirectory("/my_files/"),
					fileName);
			// The path must be stored before launching, because the camera writes to it and the
			// result handler reads it.
			capturedFilePath = capturedFile.getAbsolutePath();

			Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
			startActivityForResult(photo, PHOTO_REQUEST_CODE);

			result = true;
		}
		return result;
	}

	/**
	 * Starts a picker for the given content URI, or shows a toast when no app can pick from it.
	 */
	private void startPick(Uri data, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK, data);

		List<ResolveInfo> list = getApplicationContext().getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list.size() > 0) {
			startActivityForResult(intent, requestCode);
		} else {
			Log.e("startPick", "intent not available." + "requestCode="
					+ requestCode);
			Toast.makeText(getApplicationContext(),
					"Отсутствует приложние для выбора медиа", Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * True when at least one default activity handles the action.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	// region Gallery
	MediaAdapter adapter;

	/**
	 * Returns this activity, so anonymous listeners can get a Context without qualifying this.
	 */
	public Context getContext() {
		return NewsActivity.this;
	}

	/**
	 * Parses "path,type" entries separated by ";", so "/a.jpg,2;/b.jpg,2" adds two items of type
	 * 2. Null or empty input adds nothing.
	 */
	private void readMedia(String media) {
		if (media == null || media.equals(""))
			return;
		String[] a = media.split(";");
		for (int i = 0; i < a.length; i++) {
			String[] t = a[i].split(",");
			addMedia(t[0], Integer.parseInt(t[1]));
		}
	}

	/**
	 * Создает и добавляет новый медиа элемент.
	 */
	void addMedia(String filePath, int fileType) {
		// The thumbnail is sized from the gallery height for both sides. If the gallery is not
		// laid out yet, that height is 0.
		MediaItem media = new MediaItem(filePath, fileType, gallery.getHeight(),
				gallery.getHeight());
		// The flag marks the item as local, which the save and the saved state use to pick what to
		// send.
		media.canBeDeleted = true;
		adapter.add(media);
	}

	/**
	 * When the app setting asks for it, the image is decoded through shrinkBitmap with the bounds
	 * 700 and 900 and written back over the same file as JPEG at quality 90. A failure only shows
	 * a toast.
	 */
	private void shrinkBitmapIfNeed(String fileName) {
		if (MyApp.getInstance().needShrinkBitmap()) {
			Bitmap bmp = BitmapDecoder.shrinkBitmap(fileName, 700, 900);
			try {
				FileOutputStream out = new FileOutputStream(fileName);
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Сжать фото не удалось", Toast.LENGTH_SHORT).show();
				Log.e("shrinkBitmapIfNeed", e.toString());
			}
		}
	}

	/**
	 * Copies the picked content to the given path plus the source's extension, so a source ending
	 * in ".png" yields a copy ending in ".png". Returns the new path.
	 */
	private String copyFile(Uri dataUri, String newFilePathWitoutExtension)
			throws FileNotFoundException, IOException {
		AssetFileDescriptor fileAsset = getContentResolver()
				.openAssetFileDescriptor(dataUri, "r");

		FileInputStream fis = fileAsset.createInputStream();

		// The extension comes from the file path in the media store, including the dot.
		String fileName = getRealPathFromURI(dataUri);
		String extension = fileName.substring(fileName.lastIndexOf("."));

		Log.w("CreateMessageActivity", "copyFile extension " + extension);

		String newFilePath = newFilePathWitoutExtension + extension;
		FileOutputStream fos = new FileOutputStream(new File(newFilePath));
		byte[] buf = new byte[1024];
		int len;
		// Copies in 1024-byte chunks until read returns 0 or -1.
		while ((len = fis.read(buf)) > 0) {
			fos.write(buf, 0, len);
		}
		fis.close();
		fos.close();

		Log.i("onActivityResult copy from uri", "file copied to newFilePath "
				+ newFilePath);
		return newFilePath;
	}

	/**
	 * Looks up the file path behind a media-store URI from its DATA column in the first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	// endregion Gallery
	JEditPackage editPackage;

	/**
	 * Hands off to save, which reads the spinner and gallery state itself.
	 */
	private void trySave() {
		List<MediaItem> items = new ArrayList<MediaItem>();
		for (MediaItem mediaItem : adapter.items) {
			if (mediaItem.canBeDeleted) {
				items.add(mediaItem);
			}
		}
		int selectedP = status_edit_spinner.getSelectedItemPosition();
		int currentpP = (Integer) status_edit_spinner.getTag();

		save();
	}

	/**
	 * Created in buildCustomFields. save and onActivityResult read it, so it must exist before
	 * they run.
	 */
	CustomFieldsManager fieldsManager;
	CustomFieldList customFieldList;

	/** The upload's dialog. A rotation destroys this screen while the upload runs on. */
	private ProgressDialog pd;

	/**
	 * Dismisses the upload dialog and clears pd, which tells the upload's onPostExecute that this
	 * screen is gone.
	 */
	@Override
	protected void onDestroy() {
		if (pd != null)
			pd.dismiss();
		pd = null;
		super.onDestroy();
	}

	/**
	 * Builds a new edit package from the current screen state, replacing any loaded one, and
	 * stores it. It uploads at once when online, or leaves it in the database otherwise.
	 */
	private void save() {
		editPackage = new JEditPackage(shortNewsId);
		// lat and lon are still 0 unless the map picker returned a point.
		editPackage.setLocation(lat, lon);

		// Status ids are taken to be spinner position plus 1. With position 2 and tag 3 the status
		// is unchanged and stored as null, while position 2 and tag 1 store "3".
		int selectedP = status_edit_spinner.getSelectedItemPosition();
		int currentpP = (Integer) status_edit_spinner.getTag();
		if ((selectedP + 1) == currentpP) { // 1 - base index in db
			// Status not changed
			editPackage.assigned_status = null;
		} else {
			editPackage.assigned_status = (selectedP + 1) + "";
		}

		// Only locally added media goes into the package.
		List<MediaItem> items = new ArrayList<MediaItem>();
		for (MediaItem mediaItem : adapter.items) {
			if (mediaItem.canBeDeleted) {
				items.add(mediaItem);
			}
		}

		editPackage.setMedia(items);
		// If the field values cannot be serialized, a dialog reports it but the package is still
		// saved and sent.
		try {
			editPackage.customFields = fieldsManager.getValues().toString();
		} catch (JSONException e1) {
			showDialog("", e1.toString());
		}
		// Saved before any upload, so the edits remain stored even if the upload fails or the
		// screen is destroyed.
		editPackage.saveToDb();

		// The network is checked again here rather than trusting isOnlineData from creation.
		if (MyApp.getInstance().networkStateIsOnline()) {
			AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>() {
				Handler handler = MyApp.getInstance().UpdateUiHandler;

				@Override
				protected void onPreExecute() {
					pd = new ProgressDialog(NewsActivity.this);
					pd.setMessage("Выполняется обновление...");
					// The dialog cannot be cancelled, so the user cannot leave while the upload
					// runs. A rotation still destroys this activity, and onDestroy the dialog.
					pd.setCancelable(false);
					pd.setIndeterminate(true);
					pd.show();
				}

				@Override
				protected Exception doInBackground(final Void... params) {
					// Runs on a worker thread and returns any failure instead of throwing, so
					// onPostExecute can report it on the UI thread.
					try {
						Observer ob = new Observer() {
							@Override
							public void update(Observable observable, Object data) {

							}
						};
						editPackage.fillDataFromServer(ob, handler);

						// Errors reported by the upload count as failure. Only a clean upload
						// clears need_send and saves the package again.
						if (editPackage.getUploadErrorsText() != null) {
							return new Exception(
									editPackage.getUploadErrorsText());
						} else {
							editPackage.need_send = false;
							editPackage.saveToDb();
						}
						return null;
					} catch (Exception e) {
						return e;
					}
				}

				@Override
				protected void onPostExecute(Exception ex) {
					// The screen was destroyed meanwhile, and its dialog with it.
					if (pd == null)
						return;
					pd.dismiss();
					// On failure the screen stays open so the user can retry. On success it closes
					// with RESULT_OK.
					if (ex != null) {
						showDialog("Произошла ошибка", ex.toString());
					} else {
						setResult(RESULT_OK);
						Toast.makeText(getContext(), "Обновление выполнено",
								Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			};

			// The null array runs the task with no parameters.
			task.execute((Void[]) null);
		} else {
			// Offline, the package stays in the database and the screen still closes with
			// RESULT_OK.
			Toast.makeText(getContext(), "Обновление отложено", Toast.LENGTH_SHORT).show();
			setResult(RESULT_OK);
			finish();
		}
	}

}
