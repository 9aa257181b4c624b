/*
 * Parses one news summary from JSON into flat fields and keeps the source object, so it can be
 * re-serialized with getJson and rebuilt later with fillFromDb. Keys in the first group are
 * required and throw JSONException when absent. Assignment, status and location keys are optional,
 * and a failure among them is only logged. The photo number comes from num_main_photo, falling
 * back to main_photo and setting isOldApi when the newer key is missing.
 */
package ru.dorrilor.jobjects.receivable.collections;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ParsingJson;

public class JShortNews extends ParsingJson {

	protected int id;
	protected int departmentId;
	protected String departmentLogo;
	protected String newsDate;
	protected int confirmed;
	protected String title;
	protected String text;
	protected int newsTypeId;
	protected int categoryId;
	protected String assignedTo;
	protected String assignedDepartmentName;
	protected int assignedStatus;
	protected String statusName;
	protected int assignedToUser;
	protected String assignedUserFio;
	protected String restricted;
	protected int notice;
	protected double lon, lat;
	/**
	 * True only when the JSON has a non-null lat; lon and lat mean something only then.
	 */
	public boolean hasPoint = false;
	protected String newsTypeIcon;
	protected String newsTypeName;
	protected String numMainPhoto;
	protected String archive;
	protected String categoryName;
	public boolean isOldApi = false;
	
	public double getLon() {
		return lon;
	}
	
	public double getLat() {
		return lat;
	}

	@Override
	// реализует абстрактный метод родительского класса, заполняющий поля из объекта JSONObject
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		
		
		// Stored before any key is read, so even a fill that throws part-way keeps the raw object
		// for getJson.
		this.j = j;
		id = j.getInt("id");
		departmentId = j.getInt("department_id");
		departmentLogo = j.getString("department_logo");
		newsDate = j.getString("news_date");
		confirmed = j.getInt("confirmed");
		title = j.getString("title");	
		text = j.getString("text");
		
		newsTypeId = j.getInt("news_type_id");
		categoryId = j.getInt("category_id");
		newsTypeIcon = j.getString("news_type_icon");
		newsTypeName = j.getString("news_type_name");
		archive = j.getString("archive");
		categoryName = j.getString("category_name");	
		
		try {
			
			restricted = j.optString("restricted");
			notice = j.optInt("notice");
			assignedStatus = j.optInt("assigned_status");
			statusName = j.optString("status_name");
			// hasPoint becomes true only when lat exists and is not null; a lat that is present
			// but null leaves hasPoint and the coordinates unchanged.
			if (!j.has("lat"))
				hasPoint = false;
			else {
				
				if (!j.isNull("lat")) {
					
					hasPoint = true;
					// lon is read with getDouble, so a missing lon throws here, the catch below
					// logs it, and the assignment lines after this block are skipped.
					lon = j.getDouble("lon");
					lat = j.getDouble("lat");
					
				}	
			}
			
			assignedTo = j.optString("assigned_to");
			assignedDepartmentName = j.optString("assigned_department_name");
			assignedToUser = j.optInt("assigned_to_user");
			assignedUserFio = j.optString("assigned_user_fio");
		}
		
		catch(Exception e) {
			
			Log.w("JShortNews assigned and other tag not found", e.toString());
			
		}
		
		try {
			
			// Example: an object with main_photo but no num_main_photo lands in the catch, sets
			// isOldApi and takes main_photo; if both keys are missing, the second getString throws
			// out of the method.
			numMainPhoto = j.getString("num_main_photo");
			
		}
		
		// вероятно эта новость получена с сервера старой версии
		catch (Exception e) {
			
			Log.w("JShortNews fillWithJsonData old api catched(used main_photo)", e.toString());		
			isOldApi = true;
			numMainPhoto = j.getString("main_photo");
			
		}
	}
	
	/**
	 * Set only by fillWithJsonData, so getJson needs a prior fill.
	 */
	JSONObject j;
	
	public String getJson() {
		return j.toString();
	}
	
	public void fillFromDb(String jsonString) {
		
		try {
			
			// This local j shadows the field; the field itself is set inside fillWithJsonData.
			JSONObject j = new JSONObject(jsonString);
			fillWithJsonData(j);
			
		} catch (JSONException e) {
			// Malformed text or a missing required key is only logged; fields set before the
			// failure stay filled.
			Log.e("JShortNews fillFromDb", e.toString());
		}
		
	}
	
	

	public int getId() {
		return id;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public String getDepartmentLogo() {
		return departmentLogo;
	}

	public String getNewsDate() {
		return newsDate;
	}

	public int getConfirmed() {
		return confirmed;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public int getNewsTypeId() {
		return newsTypeId;
	}

	public int getCategoryId() {
		return categoryId;
	}

	public String getAssignedTo() {
		return assignedTo;
	}

	public String getAssignedDepartmentName() {
		return assignedDepartmentName;
	}

	public int getAssignedStatus() {
		return assignedStatus;
	}

	public String getStatusName() {
		return statusName;
	}

	public int getAssignedToUser() {
		return assignedToUser;
	}

	public String getAssignedUserFio() {
		return assignedUserFio;
	}

	public String getRestricted() {
		return restricted;
	}
	
	public int getNotice() {
		return notice;
	}

	public String getNewsTypeIcon() {
		return newsTypeIcon;
	}

	public String getNewsTypeName() {
		return newsTypeName;
	}

	public String getNumMainPhoto() {
		return numMainPhoto;
	}

	public String getArchive() {
		return archive;
	}

	public String getCategoryName() {
		return categoryName;
	}







	
}
