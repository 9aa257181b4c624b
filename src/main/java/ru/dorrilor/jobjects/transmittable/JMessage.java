/*
 * Builds the JSON body for posting a news item to the "news" REST path. Fields are set through the
 * long constructor or the setters. At send time getJSONStringer turns the news type, category and
 * department names into numeric ids by looking them up in the app database against the current
 * account's server URL; the department is looked up only when isGod() is true. Scalar fields go in
 * a nested "values" object, and each non-null media array is written as a top-level array beside
 * it. The reply from the inherited POST flow is ignored because fillWithJsonData does nothing.
 */
package ru.dorrilor.jobjects.transmittable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

import ru.dorrilor.MyApp;
import ru.dorrilor.jobjects.receivable.collections.JCategory;
import ru.dorrilor.jobjects.receivable.collections.JDepartment;
import ru.dorrilor.jobjects.receivable.collections.JNewsType;
import ru.dorrilor.json.TransmittableJson;
import ru.dorrilor.mymodels.Account;

public class JMessage extends TransmittableJson {

	protected String title;
	protected String text;
	/**
	 * Held as display names and resolved to ids only inside getJSONStringer, so they are looked up
	 * against whichever account is current at send time.
	 */
	protected String newsType, category;
	protected String department;
	protected String newsDate, newsHour, newsMinute;
	/**
	 * Holds the text produced by a JSONStringer, and it is sent as a quoted string under
	 * "custom_fields", not as a nested object.
	 */
	protected String customFields;
	protected int photoMain;
	protected String[] point;
	/**
	 * Each array in a media group is written on its own, and the lengths of the item, Name and
	 * Desc arrays are not compared.
	 */
	protected String[] photos, photosName, photosDesc;
	protected String[] video, videoName, videoDesc;
	protected String[] files, filesName, filesDesc;
	protected String[] sounds, soundsName, soundsDesc;
	protected String[] difvideo, difvideoName, difvideoDesc;
	
	
	public void setCustomFields(JSONStringer customFields) {
		// Takes the builder's text at call time, so changes made to the same JSONStringer
		// afterwards are not sent.
		this.customFields = customFields.toString();
	}
	
	public String getCustomFields(){
		return customFields;
	}

	@Override
	public String getRestPath() {
		return "news";
	}

	/**
	 * Leaves the object unchanged, so whatever data the server returns after the post is
	 * discarded.
	 */
	@Override
	protected void fillWithJsonData(JSONObject j) throws JSONException {

	}

	@Override
	public String getInnerTag() {
		return null;
	}

	@Override
	public JSONStringer getJSONStringer() throws JSONException {
		// The account gives both the server URL that scopes each name lookup and the flag that
		// decides whether the department is resolved.
		Account account = MyApp.getInstance().getAccount();
		JNewsType jnewsType = MyApp.getInstance().getDatabase().NEWSTYPES
				.getNewsTypeByName(account.getServerURL(), newsType);
		int newsTypeId = jnewsType.getId();

		JCategory jCategory = MyApp.getInstance().getDatabase().CATEGORIES
				.getCategoryByName(account.getServerURL(), category);
		int categoryId = jCategory.getId();
		// Stays 0 for accounts where isGod() is false; the department name is then never looked up
		// and department_id is sent as 0.
		int departmentId = 0;
		if (account.isGod()) {
			JDepartment jDepartment = MyApp.getInstance().getDatabase().DEPARTMENTS
					.getDepartmenByName(account.getServerURL(), department);
			departmentId = jDepartment.getId();
		}
		// Opens the outer object and writes action "put". It then writes the scalars into a nested
		// "values" object and closes only that inner object, so the arrays below land in the outer
		// one. For example, with only photos = {"a.jpg"} set, the result is
		// {"action":"put","values":{...},"photos":["a.jpg"]}.
		JSONStringer js = new JSONStringer().object().key("action")
				.value("put").key("values").object().key("news_date")
				.value(newsDate).key("news_hour").value(newsHour)
				.key("news_minute").value(newsMinute).key("title").value(title)
				.key("text").value(text).key("news_type_id")
				.value(newsTypeId).key("category").value(categoryId)
				.key("department_id").value(departmentId).key("photo_main")
				.value(photoMain)
				.key("custom_fields").value(customFields)
				.endObject();
		int i;

		// Every array below follows the same rule. A null array omits its key entirely, an empty
		// one writes the key with [], and elements keep their order.
		if (point != null) {
			js.key("point").array();
			for (i = 0; i < point.length; i++) {
				js.value(point[i]);
			}
			js.endArray();
		}

		if (photos != null) {
			js.key("photos").array();
			for (i = 0; i < photos.length; i++) {
				js.value(photos[i]);
			}
			js.endArray();
		}

		if (photosName != null) {
			js.key("photos_name").array();
			for (i = 0; i < photosName.length; i++) {
				js.value(photosName[i]);
			}
			js.endArray();
		}

		if (photosDesc != null) {
			js.key("photos_desc").array();
			for (i = 0; i < photosDesc.length; i++) {
				js.value(photosDesc[i]);
			}
			js.endArray();
		}

		if (video != null) {
			js.key("video").array();
			for (i = 0; i < video.length; i++) {
				js.value(video[i]);
			}
			js.endArray();
		}

		if (videoName != null) {
			js.key("video_name").array();
			for (i = 0; i < videoName.length; i++) {
				js.value(videoName[i]);
			}
			js.endArray();
		}

		if (videoDesc != null) {
			js.key("video_desc").array();
			for (i = 0; i < videoDesc.length; i++) {
				js.value(videoDesc[i]);
			}
			js.endArray();
		}

		if (files != null) {
			js.key("files").array();
			for (i = 0; i < files.length; i++) {
				js.value(files[i]);
			}
			js.endArray();
		}

		if (filesName != null) {
			js.key("files_name").array();
			for (i = 0; i < filesName.length; i++) {
				js.value(filesName[i]);
			}
			js.endArray();
		}

		if (filesDesc != null) {
			js.key("files_desc").array();
			for (i = 0; i < filesDesc.length; i++) {
				js.value(filesDesc[i]);
			}
			js.endArray();
		}

		if (sounds != null) {
			js.key("sounds").array();
			for (i = 0; i < sounds.length; i++) {
				js.value(sounds[i]);
			}
			js.endArray();
		}

		if (soundsName != null) {
			js.key("sounds_name").array();
			for (i = 0; i < soundsName.length; i++) {
				js.value(soundsName[i]);
			}
			js.endArray();
		}

		if (soundsDesc != null) {
			js.key("sounds_desc").array();
			for (i = 0; i < soundsDesc.length; i++) {
				js.value(soundsDesc[i]);
			}
			js.endArray();
		}

		if (difvideo != null) {
			js.key("difvideo").array();
			for (i = 0; i < difvideo.length; i++) {
				js.value(difvideo[i]);
			}
			js.endArray();
		}

		if (difvideoName != null) {
			js.key("difvideo_name").array();
			for (i = 0; i < difvideoName.length; i++) {
				js.value(difvideoName[i]);
			}
			js.endArray();
		}

		if (difvideoDesc != null) {
			js.key("difvideo_desc").array();
			for (i = 0; i < difvideoDesc.length; i++) {
				js.value(difvideoDesc[i]);
			}
			js.endArray();
		}

		// Closes the outer object opened at the start, so toString() on the returned stringer
		// gives the full body.
		js.endObject();
		return js;
	}

	/**
	 * Stores the arrays by reference. Later changes the caller makes to them show up in the next
	 * getJSONStringer call.
	 */
	public JMessage(String newsDate, String newsHour, String newsMinute,
			String title, String text, String newsType, String category,
			String department, int photoMain,

			String[] point,

			String[] photos, String[] photosName, String[] photosDesc,

			String[] video, String[] videoName, String[] videoDesc,

			String[] files, String[] filesName, String[] filesDesc,

			String[] sounds, String[] soundsName, String[] soundsDesc,

			String[] difvideo, String[] difvideoName, String[] difvideoDesc) {
		this.newsDate = newsDate;
		this.newsHour = newsHour;
		this.newsMinute = newsMinute;
		this.title = title;
		this.text = text;
		this.newsType = newsType;
		this.category = category;
		this.department = department;
		this.photoMain = photoMain;
		this.point = point;
		this.photos = photos;
		this.photosName = photosName;
		this.photosDesc = photosDesc;
		this.video = video;
		this.videoName = videoName;
		this.videoDesc = videoDesc;
		this.files = files;
		this.filesName = filesName;
		this.filesDesc = filesDesc;
		this.sounds = sounds;
		this.soundsName = soundsName;
		this.soundsDesc = soundsDesc;
		this.difvideo = difvideo;
		this.difvideoName = difvideoName;
		this.difvideoDesc = difvideoDesc;
	}

	/**
	 * Leaves every reference field null and photoMain 0. No setters exist for the date, time or
	 * media fields, so those stay null and every media key is omitted.
	 */
	public JMessage() {}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getNewsType() {
		return newsType;
	}

	public String getCategory() {
		return category;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public void setPhotoMain(int photoMain) {
		this.photoMain = photoMain;
	}

	public String getNewsDate() {
		return newsDate;
	}

	public String getNewsHour() {
		return newsHour;
	}

	public String getNewsMinute() {
		return newsMinute;
	}

	public String getDepartment() {
		return department;
	}

	public int getPhotoMain() {
		return photoMain;
	}

	/**
	 * Each array getter returns the stored array itself, so edits made through it change what is
	 * sent.
	 */
	public String[] getPoint() {
		return point;
	}

	public String[] getPhotos() {
		return photos;
	}

	public String[] getPhotosName() {
		return photosName;
	}

	public String[] getPhotosDesc() {
		return photosDesc;
	}

	public String[] getVideo() {
		return video;
	}

	public String[] getVideoName() {
		return videoName;
	}

	public String[] getVideoDesc() {
		return videoDesc;
	}

	public String[] getFiles() {
		return files;
	}

	public String[] getFilesName() {
		return filesName;
	}

	public String[] getFilesDesc() {
		return filesDesc;
	}

	public String[] getSounds() {
		return sounds;
	}

	public String[] getSoundsName() {
		return soundsName;
	}

	public String[] getSoundsDesc() {
		return soundsDesc;
	}

	public String[] getDifvideo() {
		return difvideo;
	}

	public String[] getDifvideoName() {
		return difvideoName;
	}

	public String[] getDifvideoDesc() {
		return difvideoDesc;
	}
}
