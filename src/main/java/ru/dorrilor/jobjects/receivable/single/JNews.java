/*
 * Fetches one full news item from news/<id> and reads the news_data object into fields, keeping
 * the raw object available through getJSONObject. Most keys are required and throw JSONException
 * when missing; user_id falls back to 0 and custom_fields is optional. The constructor's id builds
 * the path and is then overwritten by the id in the response.
 */
package ru.dorrilor.jobjects.receivable.single;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.json.ReceivableItemJson;

public class JNews extends ReceivableItemJson {

	protected int id;
	protected int userId;
	protected String userFio;
	protected int departmentId;
	protected String departmentLogo;
	protected String departmentTitle;
	protected String newsDate;
	protected String title;
	protected String text;
	protected String mainPhoto;
	protected String boundsMinx;
	protected String boundsMiny;
	protected String boundsMaxx;
	protected String boundsMaxy;
	protected String[] bounds;
	protected String archive;
	protected int confirmed;
	protected int newsTypeId;
	protected String newsTypeLogo;
	protected String newsTypeName;
	/**
	 * Null until a response contains a non-null custom_fields value.
	 */
	public JSONObject customFields;

	
	
	public JNews(int id) {
		super();
		this.id = id;
	}
	
	@Override
	public String getRestPath() {
		// Example: id 42 gives news/42.
		return "news/" + id;
	}

	@Override
	public String getInnerTag() {
		
		return "news_data";
	}

	JSONObject j;
	
	public JSONObject getJSONObject() {
		return j;
	}

	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {
		
		// Kept before any key is read, so the raw object is available even when a later required
		// key throws.
		this.j = j;
		
		id = j.getInt("id");
		// optInt gives 0 when user_id is absent or cannot be read as a number.
		userId = j.optInt("user_id");
		userFio = j.getString("user_fio");
		departmentId = j.getInt("department_id");
		departmentLogo = j.getString("department_logo");
		departmentTitle = j.getString("department_title");
		newsDate = j.getString("news_date");
		title = j.getString("title");
		text = j.getString("text");
		mainPhoto = "";
		
		archive = j.getString("archive");
		confirmed = j.getInt("confirmed");
		newsTypeId = j.getInt("news_type_id");
		newsTypeLogo = j.getString("news_type_logo");
		newsTypeName = j.getString("news_type_name");
		
		// custom_fields is read as a string and parsed into its own JSONObject, so text that is
		// not valid JSON throws JSONException; an absent or null key leaves customFields
		// unchanged.
		String cftag = "custom_fields";
		if (j.has(cftag) && !j.isNull(cftag))
			customFields = new JSONObject(j.getString(cftag));

	}
	
	public int getId() {
		return id;
	}
	
	public int getUserId() {
		return userId;
	}
	
	public String getUserFio() {
		return userFio;
	}
	
	public int getDepartmentId() {
		return departmentId;
	}
	
	public String getDepartmentLogo() {
		return departmentLogo;
	}
	
	public String getDepartmentTitle() {
		return departmentTitle;
	}

	
	public String getNewsDate() {
		return newsDate;
	}

	
	public String getTitle() {
		return title;
	}

	
	public String getText() {
		return text;
	}

	
	public String getMainPhoto() {
		return mainPhoto;
	}

	
	public String getBoundsMinx() {
		return boundsMinx;
	}

	
	public String getBoundsMiny() {
		return boundsMiny;
	}

	
	public String getBoundsMaxx() {
		return boundsMaxx;
	}

	
	public String getBoundsMaxy() {
		return boundsMaxy;
	}

	
	public String getArchive() {
		return archive;
	}

	
	public int getConfirmed() {
		return confirmed;
	}

	
	public int getNewsTypeId() {
		return newsTypeId;
	}

	
	public String getNewsTypeLogo() {
		return newsTypeLogo;
	}

	
	public String getNewsTypeName() {
		return newsTypeName;
	}
	

	public String[] getBounds() {
		return bounds;
	}
}
