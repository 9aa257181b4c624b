/*
 * Lets the user place one point on a map and return its rounded coordinates, or, with
 * launchForView set, only shows a point passed in. Both launchForView and point arrive as extras.
 * When the map is ready, afterMapInitialazing registers click, long-press and drag listeners only
 * in edit mode, draws the logo, and places the marker and centres the camera if a point was given.
 * A long press adds or moves the single marker, and each move or drag updates the subtitle. The
 * accept item returns the marker's position, or offers the device location when no marker exists,
 * through acceptPoint.
 */
package ru.dorrilor.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.Extra;

import ru.dorrilor.armecolog.R;

@EActivity(R.layout.base_map_activity)
public class PointMapActivity extends BaseMapActivity implements
		GoogleMap.OnMarkerDragListener, GoogleMap.OnMapClickListener,
		GoogleMap.OnMapLongClickListener {

	public static final String LAUNCH_FOR_VIEW = "LAUNCH_FOR_VIEW";
	/**
	 * Keys of the doubles put into the result intent by acceptPoint.
	 */
	public static final String LATITUDE = "latitude";
	public static final String LONGITUDE = "longitude";

	private static final String TAP_ON_MAP = "Установите точку нажав на карту";

	/**
	 * When true, there is no accept item, no map listeners and no draggable marker.
	 */
	@Extra
	boolean launchForView = false;

	/**
	 * Optional starting point; when present, the marker is placed there and the camera moves to
	 * it.
	 */
	@Extra
	LatLng point = null;

	private boolean hasPoint() {
		return (point != null || marker != null);
	}

	/**
	 * The single marker, created by the first markerAdd call and moved by later calls.
	 */
	Marker marker = null;

	@Override
	protected void setSpecialContentView() {
	}

	MenuItem.OnMenuItemClickListener acceptClick = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {

			// With no marker placed, the map's known device location is offered instead; without
			// one, the user is told to tap the map.
			if (marker == null) {
				// Точку не установили
				// Остается предложить визарду использовать координаты телефона
				final Location myLocation = map.getMyLocation();
				if (myLocation == null) {
					Toast.makeText(getApplicationContext(), TAP_ON_MAP,
							Toast.LENGTH_SHORT).show();
				} else {

					AlertDialog.Builder builder = new AlertDialog.Builder(
							PointMapActivity.this);
					builder.setMessage(
							"Использовать координаты моего местоположения?")
							.setTitle("Подтвердите")
							.setPositiveButton("Использовать",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											acceptPoint(new LatLng(
													myLocation.getLatitude(),
													myLocation.getLongitude()));
										}
									})
							.setNegativeButton("Нет", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Toast.makeText(getApplicationContext(),
											TAP_ON_MAP, Toast.LENGTH_SHORT)
											.show();
								}
							});
					// Create the AlertDialog
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			} else {
				// A placed marker is accepted directly, with no confirmation.
				acceptPoint(marker.getPosition());
			}

			return true;
		}
	};

	private void acceptPoint(LatLng point) {

		// Rounds to 7 decimal places before returning, for example 55.12345678 becomes 55.1234568.
		LatLng accepted = roundPoint(point);
		Intent intent = new Intent();
		intent.putExtra(LATITUDE, accepted.latitude);
		intent.putExtra(LONGITUDE, accepted.longitude);
		// The caller reads LATITUDE and LONGITUDE from this intent, and finish closes the map.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// In view mode no accept item is added, so nothing can be returned.
		if (!launchForView) {
			menu.add("Использовать")
					.setIcon(R.drawable.abs__ic_cab_done_holo_dark)
					.setOnMenuItemClickListener(acceptClick)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return super.onCreateOptionsMenu(menu);
	}

	private void setSubTitle(LatLng point) {
		LatLng rounded = roundPoint(point);
		setSubTitle(String.format("%s , %s", rounded.latitude, rounded.longitude));
	}

	// Округление координат до 7 знаков после запятой
	private LatLng roundPoint(LatLng roundPoint) {
		double d = (double) 10000000;
		// The coordinate is scaled by 10^7, rounded to a whole number and scaled back; 37.61029649
		// gives 376102964.9, rounds to 376102965, and becomes 37.6102965.
		double valueLat = (double) Math.round(roundPoint.latitude * d) / d;
		double valueLng = (double) Math.round(roundPoint.longitude * d) / d;
		return new LatLng(valueLat, valueLng);
	}

	private void setSubTitle(String value) {
		getSupportActionBar().setSubtitle(value);
	}

	@Override
	protected void afterMapInitialazing() {
		// Switches off the progress indicator, as nothing is loaded here.
		setSupportProgressBarIndeterminateVisibility(false);
		if (!launchForView) {
			map.setOnMapClickListener(this);
			map.setOnMapLongClickListener(this);
			map.setOnMarkerDragListener(this);
		}

		// так же выводим логотип компании
		addCompanyLogo();

		// When a point was given, the marker is placed and the subtitle shows its coordinates;
		// otherwise the subtitle asks the user to tap the map.
		if (hasPoint()) {
			markerAdd(point);
			CameraUpdate center = CameraUpdateFactory.newLatLng(point);
			map.moveCamera(center);
		} else {
			setSubTitle(TAP_ON_MAP);
		}
	}

	private void addCompanyLogo() {
		// Uses the same logo, position and size as the news map.
		LatLng p = new LatLng(55.796565, 37.610296);
		GroundOverlayOptions groundMarker = new GroundOverlayOptions()
				.image(BitmapDescriptorFactory.fromResource(R.drawable.company_logo)).anchor(0.5f, 0.5f)
				.position(p, 200, 109).zIndex(1);
		map.addGroundOverlay(groundMarker);
	}

	/**
	 * Short taps do nothing; only a long press places the marker.
	 */
	@Override
	public void onMapClick(LatLng point) {
	}

	@Override
	public void onMapLongClick(LatLng point) {
		markerAdd(point);
	}

	private void markerAdd(LatLng point) {
		// Keeps a single marker: it is created the first time and moved afterwards, and it is
		// draggable only in edit mode.
		if (marker == null) {
			marker = map.addMarker(new MarkerOptions().position(point));
			if (!launchForView)
				marker.setDraggable(true);
		} else {
			marker.setPosition(point);
		}
		setSubTitle(point);
	}

	@Override
	public void onMarkerDrag(Marker marker) {
		// Updates the subtitle with the rounded position throughout the drag.
		setSubTitle(marker.getPosition());
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

}
