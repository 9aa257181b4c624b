/*
 * Holds a status id, name and visible value, either built directly or read from the JSON keys id,
 * name and visible, all of them required.
 */
package ru.dorrilor.jobjects.receivable.collections;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ParsingJson;

public class JStatus extends ParsingJson {

	protected int id;
	protected String name;
	protected String visible;
	
	
	public JStatus(int id, String name, String visible) {
		super();
		this.id = id;
		this.name = name;
		this.visible = visible;
	}
	
	public JStatus() {
		super();
	}

	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		id = j.getInt("id");
		name = j.getString("name");
		visible = j.getString("visible");
	}

	public int getId() {
		return id;
	}


	public String getName() {
		return name;
	}

	/**
	 * String conversion yields the name alone, which is null on an unfilled instance.
	 */
	@Override
	public String toString() {
		return name;
	}
	
	public String getVisible() {
		return visible;
	}
	


}
