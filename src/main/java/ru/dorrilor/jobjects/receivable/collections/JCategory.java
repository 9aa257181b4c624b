/*
 * Holds one signal category, either parsed from a server JSON object or built from stored values
 * through the full constructor. Getters expose its fields, and toString returns the name so the
 * object can be shown directly in a list.
 */
package ru.dorrilor.jobjects.receivable.collections;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ParsingJson;

public class JCategory extends ParsingJson {
	
	private int id;
	private String name;
	private String icon;	
	private int orderImportant; //порядок важности

	public JCategory(int id, String name, String icon, int orderImportant){
		this.id = id; this.name = name; this.icon = icon; this.orderImportant = orderImportant;
	}

	public JCategory(){}
	
	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException{
		// All four keys are required; the first missing key throws JSONException out of the
		// method, and the fields read before it stay set.
		id = j.getInt("id");
		name = j.getString("name");		
		icon = j.getString("icon");
		orderImportant = j.getInt("order_important");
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

	public int getOrderImportant() {
		return orderImportant;
	}

	@Override
	public String toString() {
		return name;
	}
}
