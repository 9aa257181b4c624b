/*
 * Holds one news type, either parsed from a server JSON object or built from stored values through
 * the full constructor. It carries the type's name, icons, map icons and default-type flag, and
 * toString returns the name for display.
 */
package ru.dorrilor.jobjects.receivable.collections;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ParsingJson;

public class JNewsType extends ParsingJson {
	
	protected String serverUrl;
	
	private int id;
	private String name;
	private String icon;
	private String icon3d;	
	private String mapIcon;
	private String mapIconHighlight;
	private String defaultType; //введено, чтобы выделить сигналы, которые являются типом по умолчанию
	
	public JNewsType(){
		
	}
	
	public JNewsType(int id, String name, String icon, String icon3d, String mapIcon, String mapIconHighlight, String defaultType){
		this.id = id; this.name = name; this.icon = icon; this.icon3d = icon3d; this.mapIcon = mapIcon; this.mapIconHighlight = mapIconHighlight; this.defaultType = defaultType;
	}

	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		// default_type is optional and is read first under a broad catch: if it is missing or
		// unreadable, defaultType becomes "f". For an object with news_type_id 3 and no
		// default_type, defaultType is "f".
		String def_val = "f";
		try{ def_val = j.getString("default_type"); }
		catch(Exception e){ Log.w("JNewsType fillFromJSONObject default_type ex", e.toString()); }
		// The id comes from news_type_id, not id. This key and the other remaining keys are
		// required, and any that is absent throws JSONException.
		id = j.getInt("news_type_id");
		name = j.getString("name");
		icon = j.getString("icon");
		icon3d = j.getString("icon3d");
		mapIcon = j.getString("map_icon");
		mapIconHighlight = j.getString("map_icon_highlight");
		defaultType = def_val;
	}

	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getIcon3d() {
		return icon3d;
	}

	public String getMapIcon() {
		return mapIcon;
	}

	public String getMapIconHighlight() {
		return mapIconHighlight;
	}
	
	public String getDefaultType() {
		return defaultType;
	}

	@Override
	public String toString() {
		return name;
	}
}
