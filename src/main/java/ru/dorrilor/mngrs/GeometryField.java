/*
 * Form field whose value is a GeoJSON string edited on the map. getView takes defaultValue as the
 * start value and builds a button. A click sends the current text to GoogleMapActivity for a
 * result, and onActivityResult replaces it with the returned string. showState keeps the button
 * label in step with whether a geometry is set.
 */
package ru.dorrilor.mngrs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.Elements;
import ru.dorrilor.map.GoogleMapActivity;

/**
 * Геометрия на карте: кнопка открывает GoogleMapActivity с текущим GeoJSON и принимает оттуда
 * новый. The value is the GeoJSON text.
 */
class GeometryField extends FieldBody {
	private static final String GEOJSON_EXTRA = "GeoJSONObject";
	Button button;
	String geoJSON;
	/**
	 * Every field gets the map's result, so only the field that opened the map takes it.
	 */
	boolean waitingForMap = false;

	@Override
	protected String getFieldError() {
		return (isRequired && geoJSON == null) ? "Укажите объект на карте" : null;
	}

	@Override
	public View getView(final Context context) {
		// Each getView resets to the default. setInitialValue calls showState, so it needs the
		// button made here first.
		geoJSON = defaultValue;
		button = new Button(context);
		showState();
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, GoogleMapActivity.class);
				intent.putExtra(GEOJSON_EXTRA, geoJSON);
				waitingForMap = true;
				((Activity) context).startActivityForResult(intent, Elements.GOOGLE_MAP_ACTIVITY_RES_CODE);
			}
		});
		return button;
	}

	private void showState() {
		button.setText(geoJSON == null ? "Указать на карте" : "Объект указан. Изменить на карте");
	}

	@Override
	public boolean haveHeader() {
		return true;
	}

	@Override
	protected void setInitialValue(JSONObject j) throws JSONException {
		// The value may come as GeoJSON text or as the object itself.
		if (!j.isNull(VALUE)) {
			// toString gives a JSONObject back as compact JSON text, so both forms are stored as a
			// string.
			geoJSON = j.get(VALUE).toString();
			showState();
		}
	}

	/**
	 * The map sends no geometry back while a route is still recorded: the old one stays.
	 */
	@Override
	public void onActivityResult(Intent data) {
		// A result meant for another field leaves this one unchanged.
		if (!waitingForMap)
			return;
		waitingForMap = false;
		// A result without the extra still ends the wait but keeps the old value.
		if (data != null && data.hasExtra(GEOJSON_EXTRA)) {
			geoJSON = data.getStringExtra(GEOJSON_EXTRA);
			showState();
		}
	}

	@Override
	protected Object getCurrentValue() {
		return geoJSON;
	}

	@Override
	public boolean dataIsCorrect() {
		// Only the required check applies; the GeoJSON text itself is never parsed.
		return getFieldError() == null;
	}
}
