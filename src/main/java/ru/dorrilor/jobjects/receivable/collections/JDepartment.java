/*
 * Holds one department record, either parsed from a server JSON object or rebuilt from stored
 * values through the full constructor. Getters expose its fields, and toString returns the name
 * for direct display in lists.
 */
package ru.dorrilor.jobjects.receivable.collections;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ParsingJson;

public class JDepartment extends ParsingJson {
	
	protected int id;
	protected String name;
	protected String logo;
	protected int rightId;
	protected String peopleDep;
	protected String armView;
	protected String usersCount; //некоторые списки не приходит это поле
	
	public JDepartment(){}
	
	public JDepartment(int id, String name, String logo, int rightId, String peopleDep, String armView, String usersCount){
		this.id = id;
		this.name = name;
		this.logo = logo;
		this.rightId = rightId;
		this.peopleDep = peopleDep;
		this.armView = armView;
		this.usersCount = usersCount;
	}

	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		// Every key except users_count is required; the first missing one throws JSONException out
		// of the method, with the fields read before it already set.
		id = j.getInt("id");
		name = j.getString("name");
		logo = j.getString("logo");
		rightId = j.getInt("right_id");
		peopleDep = j.getString("people_dep");
		armView = j.getString("arm_view");
		// users_count is optional: when getString throws, the exception is only logged. usersCount
		// then keeps its previous value, which is null for an object made with the empty
		// constructor.
		try{ usersCount = j.getString("users_count"); }
		catch(JSONException e){ Log.w("JDepartment fillWithJsonData", e.toString()); }
	}

	@Override
	public String toString() {
		return name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogo() {
		return logo;
	}

	public int getRightId() {
		return rightId;
	}

	public String getPeopleDep() {
		return peopleDep;
	}

	public String getArmView() {
		return armView;
	}

	public String getUsersCount() {
		return usersCount;
	}
}
