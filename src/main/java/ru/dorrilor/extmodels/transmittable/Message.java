/*
 * Holds a user-composed message that is kept as a local draft row and later sent with its media
 * files. Attached media live in mediaPaths as a "path,type;" string that setMedia writes and
 * getMediaPathsList parses back into pairs. Sending goes through fillDataFromServer: each file is
 * uploaded to an endpoint chosen by its type, and the returned temporary names fill the photo,
 * sound and video arrays before the inherited send runs. On an authorization failure it refreshes
 * the token once and starts over. Upload errors pile up in uploadErrors for getUploadErrorsText,
 * and status plus need_edit decide the shown state and whether the draft can be edited.
 */
package ru.dorrilor.extmodels.transmittable;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Handler;

import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observer;

import ru.dorrilor.MyApp;
import ru.dorrilor.database.SavableToDbModel;
import ru.dorrilor.jobjects.transmittable.JMessage;
import ru.dorrilor.mngrs.UploadingFile;
import ru.dorrilor.mymodels.MediaItem;
import ru.dorrilor.server.RestServer;
import ru.dorrilor.tools.FileInformation;

public class Message extends JMessage implements SavableToDbModel {
	/**
	 * -1 marks a message that has no database row yet; saveToDb swaps it for the row id.
	 */
	protected int id = -1;

	protected String locationProvider;
	protected float locationAccuracy;
	/**
	 * Type codes follow the upload switch: 0 is audio, 1 is video, 2 is photo. For example,
	 * "a.jpg,2;b.mp3,0;" holds a photo and then a sound.
	 */
	protected String mediaPaths = "";
	Bitmap mainPhotoImage = null;

	public Message() {
		// The SimpleDateFormat fields are instance initializers, so they are ready before this
		// constructor body runs.
		setCreateDate(new Date());
	}

	/**
	 * Rebuilds a stored message; strcf goes straight into customFields.
	 */
	public Message(int id, String newsDate, String newsHour, String newsMinute, String newsTitle,
			String newsText, String newsType, String category, String department, int photoMain,
			String[] point, String[] photos, String[] photosName, String[] photosDesc,
			String[] video, String[] videoName, String[] videoDesc, String[] files,
			String[] filesName, String[] filesDesc, String[] sounds, String[] soundsName,
			String[] soundsDesc, String[] difvideo, String[] difvideoName, String[] difvideoDesc,
			String status, boolean need_edit, String locationProvider, float locationAccuracy,
			String mediaPaths, String strcf) {
		super(newsDate, newsHour, newsMinute, newsTitle, newsText, newsType, category, department,
				photoMain, point, photos, photosName, photosDesc, video, videoName, videoDesc,
				files, filesName, filesDesc, sounds, soundsName, soundsDesc, difvideo, difvideoName,
				difvideoDesc);
		this.id = id;

		this.status = status;
		this.need_edit = need_edit;
		this.locationProvider = locationProvider;
		this.locationAccuracy = locationAccuracy;

		this.mediaPaths = mediaPaths;

		this.customFields = strcf;
	}

	/**
	 * Filled by uploadFile; apart from a call to notAuthorizedException, nothing here empties it,
	 * so errors from earlier sends remain.
	 */
	List<String> uploadErrors = new ArrayList<String>();
	boolean tokenUpdated = false;

	public String getUploadErrorsText() {
		String text = null;
		// Returns null when there were no errors, otherwise a header line plus one "-"-prefixed
		// line per error.
		if (!uploadErrors.isEmpty()) {
			text = "При загрузке файлов произошли следующие ошибки:\n";
			for (String err : uploadErrors)
				text += "-" + err + "\n";
		}

		return text;
						

	}

	public boolean fillDataFromServer(Observer observer, Handler handler) throws Exception {
		RestServer server = RestServer.getAppServer();

		List<String> soundsNames = new ArrayList<String>();
		List<String> soundsTname = new ArrayList<String>();
		List<String> videoNames = new ArrayList<String>();
		List<String> videoTname = new ArrayList<String>();
		List<String> photosNames = new ArrayList<String>();
		List<String> photosName_temp = new ArrayList<String>();

		String tname = null;
		URL urlraw = null;
		// Files are uploaded one at a time in list order. A failed file is left out of the arrays,
		// and a type other than 0 to 2 is skipped. A non-numeric type makes parseInt throw.
		for (String[] mp : getMediaPathsList()) {
			// 0-0 путь к файлу
			switch (Integer.parseInt(mp[1])) {
			// 0-1 MediaType
		
			case 0: // аудио
				// The authenticated URL is built for each file, so the restart after updateToken
				// builds new ones.
				urlraw = new URL(server.getAuthenticatedUrlString("upload/sounds"));
				tname = uploadFile(observer, urlraw, mp[0], handler);
				if (tname != null) {
					soundsNames.add(FileInformation.getFileName(mp[0]));
					soundsTname.add(tname);
				}
				break;
			case 1: // видео
				urlraw = new URL(server.getAuthenticatedUrlString("upload/video"));
				tname = uploadFile(observer, urlraw, mp[0], handler);
				if (tname != null) {
					videoNames.add(FileInformation.getFileName(mp[0]));
					videoTname.add(tname);
				}
				break;
			case 2: // фото
				urlraw = new URL(server.getAuthenticatedUrlString("upload/photos"));
				tname = uploadFile(observer, urlraw, mp[0], handler);
				if (tname != null) {
					photosNames.add(FileInformation.getFileName(mp[0]));
					photosName_temp.add(tname);
				}
				break;
			}

		}
		// An authorization error causes one token refresh and a full restart, so every file is
		// uploaded again; a second one stays among the upload errors.
		if(!tokenUpdated && notAuthorizedException(uploadErrors)){
			server.updateToken();
			tokenUpdated = true;
			return  fillDataFromServer(observer, handler);
		}
		// Reset after a pass without an authorization restart, so a later send may refresh the
		// token again.
		tokenUpdated = false;
			
		sounds = soundsTname.toArray(new String[0]);
		soundsName = soundsNames.toArray(new String[0]);
		// Uploaded video goes into difvideo and difvideoName, not the video arrays. All six arrays
		// are replaced wholesale.
		difvideo = videoTname.toArray(new String[0]);
		difvideoName = videoNames.toArray(new String[0]);

		photos = photosName_temp.toArray(new String[0]);
		photosName = photosNames.toArray(new String[0]);

		// The message is sent with the files that did upload; the errors are reported beside it.
		return super.fillDataFromServer();
	}
	
	/**
	 * Checks only the first error. If it carries the authorization text, every error is cleared so
	 * the restart begins empty, and true is returned.
	 */
	private boolean notAuthorizedException(List<String> uploadErrors) {
		String title = null;
		boolean isExistServerExc = false;
		for (String err : uploadErrors) {
			isExistServerExc = true;
			title = err;
			break;
		}
		if(isExistServerExc && title.contains("Вы не прошли авторизацию в системе")){
			uploadErrors.clear();
				
			return true;
		}else{
			return false;
		}
		
	}

	private String uploadFile(Observer observer, URL urlraw, String filePath, Handler handler) {

		File file = new File(filePath);

		UploadingFile uploadingFile = new UploadingFile(urlraw, file, observer, handler);
		// run() is called on this thread, and the status is read right after it. A null result
		// means an error "errorText fileName" was added.
		uploadingFile.run();
		// 3 - файл загружен
		if (uploadingFile.getStatus() == UploadingFile.COMPLETE) {

			if (uploadingFile.getUploadedFileTempName() != null) {
				return uploadingFile.getUploadedFileTempName();
			} else {
				uploadErrors.add(uploadingFile.getErrorText() + " " + file.getName());
				return null;
			}
		} else {
			uploadErrors.add(uploadingFile.getErrorText() + " " + file.getName());
			return null;
		}
	}

	@Override
	public void saveToDb() {
		// insert is called on every save, whether or not the message already has an id.
		Long rowId = MyApp.getInstance().getDatabase().MESSAGES.insert(this);
		// A new message takes its row's id, so that a later save (after sending) updates that row.
		if (id == -1)
			id = rowId.intValue();
	}

	public void deleteFromDb() {
		MyApp.getInstance().getDatabase().MESSAGES.delete(this);
	}

	/**
	 * getPhotoMain is a zero-based index among photos only. With types [0,2,1,2] and photoMain 1
	 * this returns 3. If there are no photos the result is -1; a negative photoMain, or one not
	 * below the number of photos, gives the first photo.
	 */
	public int getPhotoMainIndexInMediaSet() {
		int ind = 0;
		int photoMain = getPhotoMain();
		int filetype = -1;

		int phInd = 0;
		List<String[]> allMedia = getMediaPathsList();
		// The loop runs until phInd passes photoMain, so ind ends one beyond the chosen photo. For
		// types [1,2] and photoMain 0, ind 1 makes phInd 1, the loop stops at ind 2, and 1 is
		// returned.
		for (; ind < allMedia.size() && phInd <= (photoMain); ind++) {
			String[] t = allMedia.get(ind);
			filetype = Integer.parseInt(t[1]);
			if (filetype == 2) {
				phInd++;

			}

		}
		if (phInd > 0 && phInd > photoMain)
			return ind - 1;
		else {
			// Fallback: the first photo in the media list.
			for (ind = 0; ind < allMedia.size(); ind++) {
				String[] t = allMedia.get(ind);
				filetype = Integer.parseInt(t[1]);
				if (filetype == 2) {
					return ind;
				}
			}
		}
		return -1;

	}

	/**
	 * The index is computed up to three times. When no photo exists, the last loaded bitmap is
	 * returned again, which starts as null.
	 */
	public Bitmap getMainPhotoImage() {

		// Установим миниатюру основной фотографии в
		// общем потоке медиа элементов

		if (getPhotoMainIndexInMediaSet() >= 0) {
			List<String[]> allMedia = getMediaPathsList();
			if (allMedia.size() > getPhotoMainIndexInMediaSet()) {
				String[] t = allMedia.get(getPhotoMainIndexInMediaSet());
				// Decoded at 100 by 100 and cached in mainPhotoImage.
				MediaItem mediaItem = new MediaItem(t[0], Integer.parseInt(t[1]), 100, 100);
				mainPhotoImage = mediaItem.getImage();
			}
		}
		return mainPhotoImage;
	}

	/**
	 * Stores the day, hour and minute as three separate strings in the inherited fields.
	 */
	protected void setCreateDate(Date date) {
		newsDate = sdf.format(date);
		newsHour = sdfh.format(date);
		newsMinute = sdfm.format(date);
	}

	public Location getLocation() {
		Location res = null;

		// point holds longitude first and latitude second, as setLocation writes them; with any
		// other length the result is null.
		if (point != null && point.length == 2) {
			res = new Location(locationProvider);
			res.setLatitude(Double.parseDouble(point[1]));
			res.setLongitude(Double.parseDouble(point[0]));
			res.setAccuracy(locationAccuracy);
		}
		return res;

	}

	public void setLocation(Location loc) {

		// A null location leaves the previous point, provider and accuracy unchanged.
		if (loc != null) {

			point = new String[] {
					"" + loc.getLongitude(),
					"" + loc.getLatitude() };
			locationProvider = loc.getProvider();
			locationAccuracy = loc.getAccuracy();
		}
	}

	/**
	 * Status values are the stored and shown texts themselves; isEditable compares them by value.
	 */
	static public class Status {
		static public final String BLANK = "Черновик";
		static public final String SENDED = "Отправлено";
		static public final String SENDING = "Отправляется на сервер...";

	}

	public String status = Status.BLANK;

	public int getId() {
		return id;
	}

	public void setMedia(ArrayList<MediaItem> media) {
		String strPaths = "";
		for (MediaItem mediaItem : media) {
			strPaths += mediaItem.getFilePath() + ","
					+ mediaItem.getFileType() + ";";
		}
		mediaPaths = strPaths;
	}

	/**
	 * Builds the same string setMedia would write, so a change in order, path or type counts as
	 * different.
	 */
	public boolean equalsMedia(ArrayList<MediaItem> newMediaItems) {
		String strNewMedia = "";
		for (MediaItem mediaItem : newMediaItems) {
			strNewMedia += mediaItem.getFilePath() + ","
					+ mediaItem.getFileType() + ";";
		}

		return mediaPaths.equals(strNewMedia);
	}

	public String getLocationProvider() {
		return locationProvider;
	}

	public float getLocationAccuracy() {
		return locationAccuracy;
	}

	public String getMediaPaths() {
		return mediaPaths;
	}

	public List<String[]> getMediaPathsList() {
		List<String[]> resMedia = new ArrayList<String[]>();
		if (mediaPaths != null && mediaPaths.length() != 0) {
			String[] media = mediaPaths.split(";");
			for (int i = 0; i < media.length; i++) {
				// Entries without exactly one comma are dropped, such as a path that contains a
				// comma.
				String[] t = media[i].split(",");
				if (t != null && t.length == 2)
					resMedia.add(t);
			}
		}
		return resMedia;
	}

	public String getStatus() {
		// need_edit overrides the stored status only for display; isEditable still checks the raw
		// status.
		return 	need_edit ?NEED_EDIT:status;
		
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isEditable() {
		return (!status.equals(Status.SENDED) && !status.equals(Status.SENDING));

	}

	SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", new Locale("ru"));
	SimpleDateFormat sdfh = new SimpleDateFormat("HH", new Locale("ru"));
	SimpleDateFormat sdfm = new SimpleDateFormat("mm", new Locale("ru"));
	static public final String NEED_EDIT = "Требуется корректировка";
	public boolean need_edit = false;
	
}
