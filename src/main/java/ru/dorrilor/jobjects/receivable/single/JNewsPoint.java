/*
 * Fetches the coordinates of one news item from news/<id>/point and stores the two-element point
 * array as latitude and longitude.
 */
package ru.dorrilor.jobjects.receivable.single;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.json.ReceivableItemJson;

public class JNewsPoint extends ReceivableItemJson {

	protected int id;
	private double latitude;
	private double longitude;
	
	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public JNewsPoint(int id) {
		super();
		this.id = id;
	}
	
	@Override
	public String getRestPath() {
		
		return String.format("news/%s/point", id);
	}

	@Override
	public String getInnerTag() {
		
		return null;
	}

	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		
		// A null point throws JSONException carrying the localized no_news_point string.
		if (j.isNull("point"))
			throw new JSONException(MyApp.getInstance().getResources().getString(R.string.no_news_point));
		
		JSONArray array = j.getJSONArray("point");
		
		// Index 1 is latitude and index 0 is longitude: point [37.6, 55.7] gives latitude 55.7 and
		// longitude 37.6.
		latitude = array.getDouble(1);
		longitude = array.getDouble(0);
		
	}
}
