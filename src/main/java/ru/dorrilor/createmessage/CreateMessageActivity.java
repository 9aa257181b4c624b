/*
 * Runs the form for composing, viewing or editing one message: title, description, category, news
 * type and department chosen from the local database, media files, a location and the extra fields
 * tied to the chosen news type. The message comes from the static hand-off field, from the object
 * retained across a configuration change, or is created new, and it is kept in that retained
 * holder together with any running video task so both outlive rotation. Camera, recorder, gallery,
 * map and location screens are started with request codes and their results come back through
 * onActivityResult, which copies or shrinks files into the cache directory and appends them to the
 * gallery adapter. Saving copies the widgets back into the message, stores it and, for the send
 * action, hands it to the upload queue before closing. The views must be built before the message
 * is loaded, because loading writes straight into them.
 */
package ru.dorrilor.createmessage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dorrilor.LocationManagement;
import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.database.Database;
import ru.dorrilor.extmodels.collections.CustomFieldList;
import ru.dorrilor.extmodels.transmittable.Message;
import ru.dorrilor.formsandactionsonforms.GpsManagementActivity;
import ru.dorrilor.jobjects.receivable.collections.JCategory;
import ru.dorrilor.jobjects.receivable.collections.JDepartment;
import ru.dorrilor.jobjects.receivable.collections.JNewsType;
import ru.dorrilor.location.LocationEditDialog;
import ru.dorrilor.map.PointMapActivity_;
import ru.dorrilor.mngrs.CacheFiles;
import ru.dorrilor.mngrs.CustomFieldsManager;
import ru.dorrilor.mngrs.UploadingMessageQueue;
import ru.dorrilor.mymodels.Account;
import ru.dorrilor.mymodels.INeedyInTheLocation;
import ru.dorrilor.mymodels.MediaItem;
import ru.dorrilor.tools.BitmapDecoder;

/**
 * Implements INeedyInTheLocation so that LocationManagement can push fixes into onLocationChanged.
 * As the click listener it handles the audio, photo, video and gallery buttons by view id.
 */
public class CreateMessageActivity extends SherlockActivity implements INeedyInTheLocation, View.OnClickListener {

	/**
	 * Static hand-off for an existing message. A caller sets it before starting this activity, and
	 * initializeMessage takes it and clears it so a later launch does not pick up the same object.
	 */
	public static Message sTransferMessage = null;

	Database database = MyApp.getInstance().getDatabase();

	/**
	 * Target file chosen just before a capture activity is started and read back in
	 * onActivityResult. It is written to the saved state because this activity can be destroyed
	 * while the camera is in front.
	 */
	String capturedFilePath;

	Account account = MyApp.getInstance().getAccount();
	/**
	 * After initializeMessage this is the same object as nonConfigurationInstance.message, so
	 * edits made through either reference are shared.
	 */
	Message message;

	MediaAdapter adapter;
	Spinner category, newsType, department;
	EditText title, description;
	Gallery gallery;
	LinearLayout customFieldsContainer;
	CustomFieldsManager fieldsManager;
	CustomFieldList customFieldList;
	LocationView location;
	LocationManagement locationManagement;
	View new_video;

	/**
	 * Returned from onRetainNonConfigurationInstance. initializeMessage replaces it with the
	 * retained copy, so the message and the video task survive a rotation.
	 */
	NonConfigurationInstance nonConfigurationInstance = new NonConfigurationInstance();

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(CAPTURED_PATH_KEY, capturedFilePath);
		// Pushes the adapter's current items into the message first, so that getMediaPaths
		// describes what the gallery shows now and not the media last saved.
		message.setMedia(adapter.items);
		outState.putString("media", message.getMediaPaths());
		if (this.fieldsManager != null)
			try {
				// Custom field values are kept as JSON text. On restore they go to
				// restoredCustomValues, which buildCustomFields prefers over the values stored in
				// the message.
				outState.putString("customvalues", fieldsManager.getValues().toString());
			} catch (JSONException e) {
				Log.e("Create message onSaveInstanceState", e.toString());
			}

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// This runs after onCreate, so readMedia appends to the adapter that onCreate has already
		// built. On the retained-instance path this bundle is the only source that brings the
		// media back.
		capturedFilePath = savedInstanceState.getString(CAPTURED_PATH_KEY);
		readMedia(savedInstanceState.getString("media"));
		restoredCustomValues = savedInstanceState.getString("customvalues");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		return nonConfigurationInstance;
	}

	/**
	 * Second-resolution timestamp used to build the names of captured and copied files.
	 */
	SimpleDateFormat yyyyMMdd_HHmmss = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("ru"));

	/**
	 * Opens the tapped item in whatever external viewer handles its MIME type, using a file URI.
	 */
	AdapterView.OnItemClickListener galleryClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MediaItem mi = adapter.items.get(position);
			File file = new File(mi.getFilePath());
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), mi.getFileMimeType());
			startActivity(intent);
		}
	};

	/**
	 * Shows the file's info in a dialog. It returns false so the event is not reported as
	 * consumed, and any failure is only logged.
	 */
	AdapterView.OnItemLongClickListener galleryLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				MediaItem mi = adapter.getItem(position);
				showDialog("Информация\n" + mi.getFileName(), mi.getFileInfo());

			} catch (Exception e) {
				Log.e("galleryLongClick exception", e.toString());
			}
			return false;
		}
	};

	private static final String CAPTURED_PATH_KEY = "path";
	/**
	 * Codes 0 to 2 also serve as LAUNCH_MODE values read by launchMediaCapture. In
	 * onActivityResult they select how the result is turned into a media item.
	 */
	public static final int PHOTO_REQUEST_CODE = 0, VIDEO_REQUEST_CODE = 1, AUDIO_REQUEST_CODE = 2, GALLERY_AUDIO_REQUEST_CODE = 3, GALLERY_VIDEO_REQUEST_CODE = 4,
			GALLERY_PHOTO_REQUEST_CODE = 5;
	public static final int LOCATION_EDIT_REQUEST_CODE = 6;
	static final int MAP_REQUEST_CODE = 7;
	static final int CHANGE_COORDINATES_REQUEST_CODE = 8;
	public final static String LAUNCH_MODE = "launch_mode";
	/**
	 * Preference flag saying whether the video camera is given EXTRA_OUTPUT. It defaults to true
	 * and is turned off by deprecatePutExtraOutput once the camera has returned neither the file
	 * nor a URI.
	 */
	private static final String ALLOW_PUT_EXTRA_OUTPUT_KEY = "allowPutExtraOutput";
	String restoredCustomValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("create message", "onCreate ");

		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		// May start a capture activity right away. Its result only comes back after onCreate has
		// finished, by which time the gallery and adapter exist.
		launchMediaCapture();

		setContentView(R.layout.create_message_activity);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setSupportProgressBarIndeterminateVisibility(false);
		// The order matters: the views and LocationView must exist before initializeMessage fills
		// them, and checkStatus and loadSpinnersData read fields of the message chosen there.
		initializeVariables();
		initializeMessage();
		checkStatus();
		loadSpinnersData();
		// Moves the gallery selection to the index the message gives for its main photo.
		// findPhotoMain turns the selection back into a photo index when saving.
		gallery.setSelection(nonConfigurationInstance.message.getPhotoMainIndexInMediaSet());
		customFieldsContainer = (LinearLayout) findViewById(R.id.dynamical_fields);
		customFieldList = new CustomFieldList();
		// Custom fields belong to the account's server; without an account there are none.
		if (account != null)
			customFieldList.fillFromDb();
		// A message that is not editable opens read-only.
		if (!message.isEditable())
			disableInterface();
	}

	/**
	 * Replaces all custom field views with the ones defined for the given news type, then fills
	 * them. Values from the saved state take priority, otherwise the message's stored JSON is
	 * used. Any failure, including malformed JSON, is shown in a dialog.
	 */
	private void buildCustomFields(int news_type_id) {
		try {
			customFieldsContainer.removeAllViews();
			fieldsManager = new CustomFieldsManager(customFieldList, news_type_id);
			fieldsManager.addViews(customFieldsContainer, this);
			if (message != null) {
				if (restoredCustomValues != null) {
					fieldsManager.setInitialValues(new JSONObject(restoredCustomValues));
				}

				else {
					String customFields = message.getCustomFields();
					if (customFields != null)
						fieldsManager.setInitialValues(new JSONObject(customFields));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			showDialog("", e.toString());
		}
	}

	/**
	 * Picks the message in priority order: the static hand-off, then the instance retained across
	 * a configuration change, then a new message. Location tracking is started only in the
	 * new-message case.
	 */
	public void initializeMessage() {
		if (sTransferMessage == null) {
			Object savedInstance = getLastNonConfigurationInstance();
			if (savedInstance != null) {
				nonConfigurationInstance = (NonConfigurationInstance) savedInstance;
				// If the video task is still running, the busy state is shown again and the task
				// is pointed at this new activity so that its callbacks reach a live instance.
				if (nonConfigurationInstance.capturedVideoProcessAsuncTask != null && nonConfigurationInstance.capturedVideoProcessAsuncTask.getStatus() == AsyncTask.Status.RUNNING) {
					capturedVideoProcessThreadStarted();
					nonConfigurationInstance.capturedVideoProcessAsuncTask.changeActivity(this);
				}
				message = nonConfigurationInstance.message;
				// Passes false, so media are not reread from the message here; they come back from
				// the saved bundle in onRestoreInstanceState.
				fillUIFromMessage(false);
				Log.i("CreateMessageActivity", "Nonconfiguration instance restored");
			} else // this new message activity
			{
				nonConfigurationInstance.message = new Message();
				message = nonConfigurationInstance.message;
				startLocationFinding();
			}
		} else // message passed in through sTransferMessage
		{
			nonConfigurationInstance.message = sTransferMessage;
			message = nonConfigurationInstance.message;
			sTransferMessage = null;
			// Passes true, so the transferred message's media are loaded into the gallery.
			fillUIFromMessage(true);
		}
	}

	private void initializeVariables() {
		// LocationView looks up its views in field initializers and in its constructor, so it has
		// to be created after setContentView.
		location = new LocationView();

		category = (Spinner) findViewById(R.id.category);
		newsType = (Spinner) findViewById(R.id.newsType);
		department = (Spinner) findViewById(R.id.department);
		title = (EditText) findViewById(R.id.title);
		description = (EditText) findViewById(R.id.description);

		findViewById(R.id.new_audio).setOnClickListener(this);
		new_video = findViewById(R.id.new_video);
		new_video.setOnClickListener(this);
		findViewById(R.id.new_photo).setOnClickListener(this);
		findViewById(R.id.from_gallery).setOnClickListener(this);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setOnItemLongClickListener(galleryLongClick);
		gallery.setOnItemClickListener(galleryClick);
		gallery.setEmptyView(findViewById(R.id.empty_view));
		// The adapter starts empty. Every item enters it through addMedia.
		adapter = new MediaAdapter(getContext(), new ArrayList<MediaItem>());
		gallery.setAdapter(adapter);
		// Finds the news type's id by looking up its name in the database for the account's
		// server, then rebuilds the custom fields for that id. loadSpinnersData gives this spinner
		// items only when an account exists.
		newsType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				JNewsType newsTypeItem = (JNewsType) newsType.getItemAtPosition(position);
				JNewsType jnewsType = MyApp.getInstance().getDatabase().NEWSTYPES.getNewsTypeByName(account.getServerURL(), newsTypeItem.getName());

				int newsTypeId = jnewsType.getId();
				buildCustomFields(newsTypeId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * If listening cannot start, the reason text from LocationManagement is shown in place of
	 * coordinates.
	 */
	private void startLocationFinding() {
		locationManagement = new LocationManagement(this);
		boolean locIsStarted = locationManagement.startListening();
		if (!locIsStarted)
			location.setResult(locationManagement.notStartedBecauseMessage);
	}

	/**
	 * An id of -1 marks a message that has never been saved, so any other id switches the screen
	 * title to the edit wording.
	 */
	private void fillUIFromMessage(boolean isTransferedMessage) {
		if (message.getId() != -1)
			setTitle(getString(R.string.edit_message_title));
		title.setText(message.getTitle());
		description.setText(message.getText());
		if (isTransferedMessage) {
			readMedia(nonConfigurationInstance.message);
		}
		if (message.getLocation() == null)
			location.setResult("Не определено");
		else
			location.setResult(message.getLocation());
	}

	/**
	 * The warning about disabled location sources is shown only for editable messages and is
	 * hidden again once all sources are enabled.
	 */
	@Override
	protected void onResume() {
		/* show the warning while some location sources are disabled */
		if (!LocationManagement.AllSourcesEnabled()) {
			if (message.isEditable())
				location.locationWarningContainer.setVisibility(View.VISIBLE);
		} else
			location.locationWarningContainer.setVisibility(View.GONE);
		super.onResume();
	}

	/**
	 * Each entry is a path and a numeric type. onActivityResult uses 0 for audio, 1 for video and
	 * 2 for photo.
	 */
	private void readMedia(Message message) {
		for (String[] item : message.getMediaPathsList()) {
			addMedia(item[0], Integer.parseInt(item[1]));
		}
	}

	/* entries are "path,type" separated by ';' */
	private void readMedia(String media) {
		if (media == null || media.equals(""))
			return;

		// For example, "a.jpg,2;b.3gp,1" yields addMedia("a.jpg", 2) followed by addMedia("b.3gp",
		// 1).
		String[] entries = media.split(";");
		for (int i = 0; i < entries.length; i++) {
			String[] parts = entries[i].split(",");
			addMedia(parts[0], Integer.parseInt(parts[1]));
		}
	}

	/**
	 * Locks every input, hides the capture and send buttons, and turns off the per-item delete
	 * buttons in the adapter.
	 */
	private void disableInterface() {
		setTitle(getString(R.string.brouse_message_title));
		title.setEnabled(false);
		description.setEnabled(false);
		category.setEnabled(false);
		newsType.setEnabled(false);
		department.setEnabled(false);
		adapter.showDeleteButton = false;
		findViewById(R.id.new_audio).setVisibility(View.GONE);
		findViewById(R.id.new_video).setVisibility(View.GONE);
		findViewById(R.id.new_photo).setVisibility(View.GONE);
		findViewById(R.id.from_gallery).setVisibility(View.GONE);
		findViewById(R.id.send).setVisibility(View.GONE);
		((TextView) findViewById(R.id.empty_view)).setText("Медиа файлы отсутствуют");
		location.setDisable();
	}

	/**
	 * Collects warning lines into one dialog. Without an account there is a single line. With an
	 * account, a saved message flagged need_edit is checked against the reference lists, and the
	 * department is checked only for god accounts.
	 */
	public void checkStatus() {
		String warnings = "";
		if (account == null)
			warnings += (" - Не настроен аккаунт.Справочники категорий и типов недоступны. Настройте аккаунт через меню главного окна\n");
		else
		/* сообщение изменяется */
		if (message.getId() != -1)
		{
			if (message.need_edit) {
				warnings += categoryIsIncorrect();
				warnings += newsTypeIsIncorrect();
				if (account.isGod())
					warnings += departmentIsIncorrect();
			}
		}

		if (!warnings.equals(""))
			showDialog("Предупреждение", warnings);
	}

	/**
	 * Returns an empty string when the message's department name matches an entry for the server,
	 * and the warning line otherwise. A null department or an empty list gives the warning line.
	 */
	private String departmentIsIncorrect() {
		List<JDepartment> departments = database.DEPARTMENTS.getAll(account.getServerURL());
		boolean findedDepartment = false;
		for (JDepartment department : departments) {
			if (message.getDepartment() == null)
				break;
			if (message.getDepartment().equals(department.getName()))
				findedDepartment = true;
		}

		return findedDepartment ? "" : " - Установите организацию\n";
	}

	/**
	 * Same check as departmentIsIncorrect, applied to the news type name.
	 */
	private String newsTypeIsIncorrect() {
		List<JNewsType> newsTypes = database.NEWSTYPES.getAll(account.getServerURL());
		boolean findedNewsType = false;
		for (JNewsType newsType : newsTypes) {
			if (message.getNewsType() == null)
				break;
			if (message.getNewsType().equals(newsType.getName()))
				findedNewsType = true;
		}

		return findedNewsType ? "" : " - Установите тип\n";
	}

	/**
	 * Same check as departmentIsIncorrect, applied to the category name.
	 */
	private String categoryIsIncorrect() {
		List<JCategory> categories = database.CATEGORIES.getAll(account.getServerURL());
		boolean findedCategory = false;
		for (JCategory item : categories) {
			if (message.getCategory() == null)
				break;
			if (message.getCategory().equals(item.getName()))
				findedCategory = true;
		}

		return findedCategory ? "" : " - Установите категорию\n";
	}

	private void loadSpinnersData() {
		if (account != null) {
			// Each spinner selects the entry whose name equals the message's value. The last match
			// wins, and no match leaves index 0. For example, categories [A, B, C] with message
			// category "B" select index 1.
			int selectIndex = 0, i;

			List<JCategory> categories = database.CATEGORIES.getAll(account.getServerURL());

			for (i = 0; i < categories.size(); i++)
				if (categories.get(i).getName().equals(message.getCategory()))
					selectIndex = i;

			ArrayAdapter<JCategory> categoryAdapter = new ArrayAdapter<JCategory>(this, android.R.layout.simple_spinner_item, categories);
			categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			category.setAdapter(categoryAdapter);
			category.setSelection(selectIndex);

			List<JNewsType> newsTypes = database.NEWSTYPES.getAll(account.getServerURL());

			selectIndex = 0;
			for (i = 0; i < newsTypes.size(); i++)
				if (newsTypes.get(i).getName().equals(message.getNewsType()))
					selectIndex = i;

			ArrayAdapter<JNewsType> newsTypeAdapter = new ArrayAdapter<JNewsType>(this, android.R.layout.simple_spinner_item, newsTypes);
			newsTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			newsType.setAdapter(newsTypeAdapter);
			newsType.setSelection(selectIndex);

			/* only for god */
			if (account.isGod()) {
				findViewById(R.id.ll_department).setVisibility(View.VISIBLE);
				List<JDepartment> departments = database.DEPARTMENTS.getAll(account.getServerURL());

				selectIndex = 0;
				for (i = 0; i < departments.size(); i++)
					if (departments.get(i).getName().equals(message.getDepartment()))
						selectIndex = i;

				ArrayAdapter<JDepartment> departmentAdapter = new ArrayAdapter<JDepartment>(this, android.R.layout.simple_spinner_item, departments);
				departmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				department.setAdapter(departmentAdapter);
				department.setSelection(selectIndex);
			}
		}

		else {
			// Without an account there are no reference lists to offer, so the spinners are
			// disabled and stay empty.
			category.setEnabled(false);
			newsType.setEnabled(false);
			department.setEnabled(false);
		}
	}

	private void launchMediaCapture() {
		// With no extra the value is -1, which falls to the default branch and starts nothing.
		int launcMode = getIntent().getIntExtra(LAUNCH_MODE, -1);
		getIntent().removeExtra(LAUNCH_MODE); /* for press back problem */
		switch (launcMode) {
		case PHOTO_REQUEST_CODE:
			capturePhoto();
			break;
		case VIDEO_REQUEST_CODE:
			captureVideo();
			break;
		case AUDIO_REQUEST_CODE:
			captureAudio();
			break;
		default:
			break; /*
					 * if nothing or -1 launch mode it doesn't matter now
					 */
		}
	}

	/**
	 * The recorder intent takes no output path, so the stored path has no extension. copyFile
	 * later copies the returned content there and appends the source's extension.
	 */
	private void captureAudio() {
		if (!isIntentAvailable(getContext(), MediaStore.Audio.Media.RECORD_SOUND_ACTION)) {
			Log.e("RECORD_SOUND_ACTION", "intent not available");
			Toast.makeText(this, "Отсутствует диктофон", Toast.LENGTH_LONG).show();
			return;
		}

		String fileName = String.format("audio_%s", yyyyMMdd_HHmmss.format(new Date()));
		File capturedFile = new File(CacheFiles.getDirectory("/my_files/"), fileName);
		capturedFilePath = capturedFile.getAbsolutePath();
		Intent audio = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
		startActivityForResult(audio, AUDIO_REQUEST_CODE);

	}

	/**
	 * Returns false without any message when no camera app can take the intent. The quality comes
	 * from the user preference and is passed as EXTRA_VIDEO_QUALITY.
	 */
	private boolean captureVideo() {

		if (!isIntentAvailable(getContext(), MediaStore.ACTION_VIDEO_CAPTURE))
			return false;
		Intent video = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		String fileName = String.format("video_%s.3gp", yyyyMMdd_HHmmss.format(new Date()));
		File capturedFile = new File(CacheFiles.getDirectory("/my_files/"), fileName);
		capturedFilePath = capturedFile.getAbsolutePath();
		// When this is off, the camera chooses where to save, and findCorrectVideoPath recovers
		// the file from the returned URI.
		if (allowPutExtraOutput())
			video.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));
		video.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, getVideoQuality());
		startActivityForResult(video, VIDEO_REQUEST_CODE);
		return true;

	}

	private boolean allowPutExtraOutput() {
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		return pref.getBoolean(ALLOW_PUT_EXTRA_OUTPUT_KEY, true);
	}

	/**
	 * commit writes synchronously, so the flag is already set when the exception raised right
	 * after it reaches the user.
	 */
	private void deprecatePutExtraOutput() {
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putBoolean(ALLOW_PUT_EXTRA_OUTPUT_KEY, false);
		edit.commit();
	}

	/**
	 * Reads the list preference as a string, default "1". A value that is not numeric makes
	 * parseInt throw.
	 */
	private int getVideoQuality() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		String strIndex = preferences.getString("capture_video_quality", "1");
		int index = Integer.parseInt(strIndex);
		Log.i("CreateMessage VideoQuality", "index=" + index);
		return index;
	}

	/**
	 * The camera writes straight to the chosen file, which onActivityResult may then shrink in
	 * place.
	 */
	private boolean capturePhoto() {
		if (!isIntentAvailable(getContext(), MediaStore.ACTION_IMAGE_CAPTURE))
			return false;

		String fileName = String.format("photo_%s.jpg", yyyyMMdd_HHmmss.format(new Date()));
		File capturedFile = new File(CacheFiles.getDirectory("/my_files/"), fileName);
		capturedFilePath = capturedFile.getAbsolutePath();
		Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturedFile));

		startActivityForResult(photo, PHOTO_REQUEST_CODE);
		return true;

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			Log.i("create message", "onActivityResult " + resultCode + " -1");
			// Only RESULT_OK is handled; cancelled captures add nothing. Any exception below ends
			// up in the error dialog with its text.
			if (resultCode == RESULT_OK)
				switch (requestCode) {
				case PHOTO_REQUEST_CODE:
					shrinkBitmapIfNeed(capturedFilePath);
					addMedia(capturedFilePath, 2);
					break;
				case VIDEO_REQUEST_CODE:
					// Video is handled on a background task, because locating or copying the file
					// can take time.
					runAsyncCapturedVideoProcess(data);
					break;
				case AUDIO_REQUEST_CODE:
					// The recorder returns a content URI. The copy receives an extension and
					// becomes the new captured path.
					Uri recordedAudio = data.getData();
					capturedFilePath = copyFile(recordedAudio, capturedFilePath);
					addMedia(capturedFilePath, 0);
					break;
				case GALLERY_AUDIO_REQUEST_CODE:
					// Gallery picks are copied into the cache directory under a gallery_ prefix,
					// so the message keeps its own file.
					String fileName = String.format("gallery_%s", yyyyMMdd_HHmmss.format(new Date()));
					String filePath = new File(CacheFiles.getDirectory("/my_files/"), fileName).getAbsolutePath();
					filePath = copyFile(data.getData(), filePath);
					addMedia(filePath, 0);
					break;
				case GALLERY_VIDEO_REQUEST_CODE:
					fileName = String.format("gallery_%s", yyyyMMdd_HHmmss.format(new Date()));
					filePath = new File(CacheFiles.getDirectory("/my_files/"), fileName).getAbsolutePath();
					filePath = copyFile(data.getData(), filePath);
					addMedia(filePath, 1);
					break;
				case GALLERY_PHOTO_REQUEST_CODE:
					fileName = String.format("gallery_%s", yyyyMMdd_HHmmss.format(new Date()));
					filePath = new File(CacheFiles.getDirectory("/my_files/"), fileName).getAbsolutePath();
					filePath = copyFile(data.getData(), filePath);
					shrinkBitmapIfNeed(filePath);
					addMedia(filePath, 2);
					break;

				case LOCATION_EDIT_REQUEST_CODE:
					// The location comes back nested in a bundle, the same shape
					// startGpsManagement sends. A gps or network provider is labelled as found
					// automatically, any other provider as entered by the user.
					Location location = data.getBundleExtra("location").getParcelable("location");

					this.location.setResult(location);
					/* set status "определено автоматически" */
					if (location.getProvider().equals(LocationManager.GPS_PROVIDER)
							|| location.getProvider().equals(LocationManager.NETWORK_PROVIDER))
						this.location.locationStatus.setText("Местоположение определено");
					/* set status "определено пользователем" */
					else
						this.location.locationStatus.setText("Местоположение введено пользователем");
					// Stops further fixes from overwriting the location the user just picked.
					if (locationManagement != null)
						locationManagement.stopListening();
					break;
				/* location finded on map */
				case MAP_REQUEST_CODE:
					// 200 lies outside the valid latitude and longitude ranges, so a missing extra
					// gives an out-of-range point rather than a plausible one.
					Double latitude = data.getDoubleExtra("latitude", 200);
					Double longitude = data.getDoubleExtra("longitude", 200);
					// A provider name other than gps or network marks this location as manual.
					Location manualLocation = new Location("Пользователь");
					manualLocation.setLatitude(latitude);
					manualLocation.setLongitude(longitude);
					manualLocation.setTime(System.currentTimeMillis());

					this.location.setResult(manualLocation);
					// set status "определено пользователем"
					this.location.locationStatus.setText("Местоположение введено пользователем");

					if (locationManagement != null)
						locationManagement.stopListening();
					break;
				// Result of LocationEditDialog, which uses the extra_ key names it was started
				// with.
				case CHANGE_COORDINATES_REQUEST_CODE:
					latitude = data.getDoubleExtra("extra_latitude", 200);
					longitude = data.getDoubleExtra("extra_longitude", 200);
					Location typedLocation = new Location("Пользователь");
					typedLocation.setLatitude(latitude);
					typedLocation.setLongitude(longitude);
					typedLocation.setTime(System.currentTimeMillis());

					this.location.setResult(typedLocation);
					// set status "определено пользователем"
					this.location.locationStatus.setText("Местоположение введено пользователем");
					if (locationManagement != null)
						locationManagement.stopListening();
					break;

				default:
					// Any other request code belongs to an activity started by a custom field
					// view, so the result is forwarded to the fields manager.
					if (fieldsManager != null)
						fieldsManager.onActivityResult(requestCode, resultCode, data);
					else
						Toast.makeText(getContext(), "Перевороты карты не поддерживаются", Toast.LENGTH_SHORT).show();
					break;
				}
		} catch (Exception ex) {

			Log.e("onActivityResult", ex.toString());
			showError(ex.getMessage() + "\n" + ex.toString());
		}

	}

	/**
	 * When the app setting asks for it, the photo is decoded with the bounds 700 and 900 and
	 * written back over the same file as JPEG at quality 90. If that fails, the user gets a toast
	 * and the file is left as it was.
	 */
	private void shrinkBitmapIfNeed(String fileName) {
		if (MyApp.getInstance().needShrinkBitmap()) {
			Bitmap bmp = BitmapDecoder.shrinkBitmap(fileName, 700, 900);
			try {
				FileOutputStream out = new FileOutputStream(fileName);
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Сжать фото не удалось", Toast.LENGTH_SHORT).show();
				Log.e("shrinkBitmapIfNeed", e.toString());
			}

		}
	}

	private void runAsyncCapturedVideoProcess(Intent data) throws Exception {

		// Keeping the task in the retained holder lets it survive rotation, and lets trySave and
		// finishActivity see that it is still running.
		nonConfigurationInstance.capturedVideoProcessAsuncTask = new CapturedVideoProcessTask(this, capturedFilePath);
		nonConfigurationInstance.capturedVideoProcessAsuncTask.execute(data);
	}

	/**
	 * Shows the busy spinner and disables the video button while the task runs. The task calls
	 * this, and initializeMessage calls it after a rotation.
	 */
	void capturedVideoProcessThreadStarted() {
		Toast.makeText(getContext(), "Видеофайл обрабатывается...", Toast.LENGTH_SHORT).show();
		setSupportProgressBarIndeterminateVisibility(true);
		new_video.setEnabled(false);
	}

	void capturedVideoProcessThreadFinished() {
		setSupportProgressBarIndeterminateVisibility(false);
		new_video.setEnabled(true);
	}

	void addMedia(String filePath, int fileType) {
		// The thumbnail is requested at the gallery's current height for both width and height.
		MediaItem media = new MediaItem(filePath, fileType, gallery.getHeight(), gallery.getHeight());
		adapter.add(media);
	}

	void showError(String message) {
		setSupportProgressBarIndeterminateVisibility(false);
		showDialog("Ошибка", message);
	}

	void showDialog(String title, String message) {
		// Any open dialog also stops the title-bar progress spinner.
		setSupportProgressBarIndeterminateVisibility(false);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setTitle(title).setPositiveButton("Ok", null);
		builder.create().show();
	}

	@Override
	protected void onPause() {
		Log.i("onPause", "called onPause");
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops location listening so that no fixes arrive after the activity is gone.
		if (locationManagement != null)
			locationManagement.stopListening();
		super.onDestroy();
	}

	/**
	 * Returns true when at least one activity resolves the action under MATCH_DEFAULT_ONLY.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
		final PackageManager packageManager = context.getPackageManager();
		final Intent intent = new Intent(action);
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_audio:
			captureAudio();
			break;
		case R.id.new_photo:
			capturePhoto();
			break;
		case R.id.new_video:
			captureVideo();
			break;
		case R.id.from_gallery:
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			// The positions in the add_from_gallery array are handled as 0 audio, 1 video and 2
			// photo. Any other position does nothing.
			builder.setTitle("Добавить из галереи").setItems(R.array.add_from_gallery, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						startPick(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, GALLERY_AUDIO_REQUEST_CODE);
						break;
					case 1:
						startPick(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, GALLERY_VIDEO_REQUEST_CODE);
						break;
					case 2:
						startPick(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, GALLERY_PHOTO_REQUEST_CODE);
						break;
					}
				}

				// Runs the same availability check as isIntentAvailable inline, and shows a toast
				// instead of starting when nothing can pick.
				private void startPick(Uri data, int requestCode) {
					Intent intent = new Intent(Intent.ACTION_PICK, data);
					List<ResolveInfo> list = getApplicationContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() > 0)
						startActivityForResult(intent, requestCode);
					else {
						Log.e("startPick", "intent not available.requestCode=" + requestCode);
						Toast.makeText(getApplicationContext(), "Отсутствует приложние для выбора медиа", Toast.LENGTH_LONG).show();
					}

				}
			});

			builder.create().show();
			break;
		}
	}

	@Override
	public Context getContext() {
		return this;
	}

	/**
	 * If the file at the captured path exists, the camera honoured EXTRA_OUTPUT and the path is
	 * returned unchanged. Otherwise the returned URI is copied to the same base name without .3gp,
	 * because copyFile adds the source's extension. With no URI, the first failure turns
	 * EXTRA_OUTPUT off and asks the user to retry; a failure with it already off reports the
	 * device as unsupported.
	 */
	String findCorrectVideoPath(Intent data, String capturedVideoFilePath) throws Exception {
		if (!new File(capturedVideoFilePath).exists()) {
			Log.w("onActivityResult video", "capturedVideoFilePath File don't exist - not saved in capturedFilePath");
			try {
				Uri dataUri = data.getData();
				if (dataUri == null) {
					Log.w("onActivityResult video", "data.getData() is null");

					if (allowPutExtraOutput()) {
						deprecatePutExtraOutput();
						Log.w("onActivityResult video", "deprecatePutExtraOutput");
						throw new Exception(
								"Камера не вернула видео файл. Попробуйте снова.\nКонфигурация запуска камеры изменена. Ошибка больше повторяться не должна");
					}

					Log.e("onActivityResult video", "allowPutExtraOutput=false and data.getData()=null");

					/* don't work allowPutExtraOutput() - its device work wrong */
					throw new Exception(
							"Производитель данного устройства предоставил програмный интерфейс(API)камеры не соответствующий документации Android. Получить видео файл не удалось. Сообщите в поддержку(меню->о программе->поддержка) о данной ситуации и предоставьте данные своего устройства(производитель,модель,версия операционной системы Android)");
				}
				capturedVideoFilePath = copyFile(dataUri, capturedVideoFilePath.replace(".3gp", ""));
			} catch (IOException ex) {
				Log.e("onActivityResult video", "copy video file throw ioexception\n" + ex.toString());
				throw new Exception("При получении видео файла произошел сбой\n" + ex.toString());
			}
		} else
			Log.i("onActivityResult video", "device camera app works as described in the documentation");

		return capturedVideoFilePath;
	}

	/**
	 * Copies the content behind the URI in 1 KiB chunks to the given base path plus the source's
	 * extension, and returns the resulting path.
	 */
	private String copyFile(Uri dataUri, String newFilePathWitoutExtension) throws FileNotFoundException, IOException {
		AssetFileDescriptor fileAsset = getContentResolver().openAssetFileDescriptor(dataUri, "r");
		FileInputStream fis = fileAsset.createInputStream();

		String fileName = getRealPathFromURI(dataUri);
		// For example, a source path of /sdcard/DCIM/x.mp4 gives ".mp4". A name with no dot makes
		// substring(-1) throw, which the caller reports.
		String extension = fileName.substring(fileName.lastIndexOf("."));
		Log.w("CreateMessageActivity", "copyFile extension " + extension);
		String newFilePath = newFilePathWitoutExtension + extension;
		FileOutputStream fos = new FileOutputStream(new File(newFilePath));
		byte[] buf = new byte[1024];
		int len;
		while ((len = fis.read(buf)) > 0)
			fos.write(buf, 0, len);

		fis.close();
		fos.close();
		Log.i("onActivityResult copy from uri", "file copied to newFilePath " + newFilePath);
		return newFilePath;
	}

	/**
	 * Reads the DATA column of the first row through managedQuery, so the activity manages the
	 * cursor's lifecycle.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public void onListeningCancelled(String msg) {

	}

	@Override
	public void onLocationChanged(Location location) {
		message.setLocation(location);
		this.location.setResult(location);
	}

	@Override
	public void onGpsStatusChanged(int usedSat, int visibleSat) {

	}

	/**
	 * Groups the location widgets and their clicks. The location field's initializer runs before
	 * the constructor body, so that button already exists when the constructor attaches the
	 * listener.
	 */
	class LocationView implements View.OnClickListener {
		Button locationButton;
		View locationWarningContainer;
		Button mapButton;

		public LocationView() {
			location.setOnClickListener(this);
			locationStatus = (TextView) findViewById(R.id.location_status);
			progressBar = (ProgressBar) findViewById(R.id.progressBar);
			locationButton = (Button) findViewById(R.id.location_button);
			locationButton.setOnClickListener(this);
			mapButton = (Button) findViewById(R.id.map_button);
			mapButton.setOnClickListener(this);
			locationWarningContainer = findViewById(R.id.location_warning_container);
			findViewById(R.id.location_warning).setOnClickListener(this);
		}

		/**
		 * Set by the first setResult(Location) and never cleared. It guards every use of
		 * currentLocation.
		 */
		boolean haveLocation = false;
		private Button location = (Button) findViewById(R.id.location);
		private TextView locationStatus;
		private ProgressBar progressBar;
		Location currentLocation;

		/**
		 * Replaces the button text and hides the search progress; it is used for fixes and for
		 * status text alike.
		 */
		private void setResult(String message) {
			location.setText(message);
			progressBar.setVisibility(ProgressBar.GONE);
		}

		/**
		 * The text has the form latitude , longitude [accuracy]-provider followed by the local
		 * time of the fix.
		 */
		public void setResult(Location l) {
			haveLocation = true;
			currentLocation = l;
			locationStatus.setText("Местоположение найдено. уточняется...");
			String message = l.getLatitude() + " , " + l.getLongitude() + "  [" + l.getAccuracy() + "]" + "-" + l.getProvider() + " "
					+ new Date(l.getTime()).toLocaleString();
			setResult(message);
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.location_button:
				startGpsManagement();
				break;
			case R.id.map_button:
				// The map opens on the current point when one is known, and otherwise with a null
				// point.
				if (haveLocation)
					PointMapActivity_.intent(CreateMessageActivity.this).point(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()))
							.startForResult(MAP_REQUEST_CODE);
				else
					PointMapActivity_.intent(CreateMessageActivity.this).point(null).startForResult(MAP_REQUEST_CODE);
				break;
			case R.id.location_warning:
				startGpsManagement();
				break;
			case R.id.location:
				// The editor is pre-filled with the coordinates only once a location exists. Its
				// result arrives under CHANGE_COORDINATES_REQUEST_CODE.
				intent = new Intent(getApplicationContext(), LocationEditDialog.class);
				if (haveLocation) {
					intent.putExtra("extra_location", true);
					intent.putExtra("extra_latitude", currentLocation.getLatitude());
					intent.putExtra("extra_longitude", currentLocation.getLongitude());
				}
				startActivityForResult(intent, CHANGE_COORDINATES_REQUEST_CODE);
				break;
			}
		}

		/**
		 * Passes the message's location in a bundle under "location", so onActivityResult can read
		 * back the same nesting.
		 */
		private void startGpsManagement() {
			Intent intent = new Intent(CreateMessageActivity.this, GpsManagementActivity.class);
			intent.putExtra("launch_for_configure", true);
			if (message.getLocation() != null) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("location", message.getLocation());
				intent.putExtra("location", bundle);
			}
			startActivityForResult(intent, LOCATION_EDIT_REQUEST_CODE);
		}

		/**
		 * Leaves the location text visible but not clickable, and hides the button, status and
		 * warning.
		 */
		void setDisable() {
			locationButton.setVisibility(View.INVISIBLE);
			location.setEnabled(false);
			locationStatus.setVisibility(View.GONE);
			locationWarningContainer.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Read-only messages get no menu items; editable ones get the save menu.
		if (!message.isEditable())
			return super.onCreateOptionsMenu(menu);
		else {
			getSupportMenuInflater().inflate(R.menu.create_news_menu, menu);
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up navigation goes through the same unsaved-changes check as the back key. The menu's
		// create item saves without sending.
		case android.R.id.home:
			finishActivity();
			break;
		case R.id.create:
			trySave(false);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Save-and-send action. It takes a View, the form needed by a click handler declared in a
	 * layout.
	 */
	public void onCreateClick(View v) {
		trySave(true);
	}

	@Override
	public void onBackPressed() {
		finishActivity();
	}

	/**
	 * Read-only messages close at once. While the video task runs, only a notice is shown. A new
	 * message counts as changed when any text is entered, media exist or a spinner is past index
	 * 0; a saved message is compared field by field with its stored values.
	 */
	public void finishActivity() {
		if (!message.isEditable()) {
			finish();
		} else if (!capturedVideoProcessAsynkTaskRunning()) {
			String warning = "";

			if (message.getId() == -1) {
				if (!title.getText().toString().equals(""))
					warning += "- Заголовок\n";
				if (!description.getText().toString().equals(""))
					warning += "- Описание\n";
				if (!adapter.isEmpty())
					warning += "- Медиафайлы\n";
				if (category.getSelectedItemPosition() > 0)
					warning += "- Категория\n";
				if (newsType.getSelectedItemPosition() > 0)
					warning += "- Тип новости\n";
				if (department.getSelectedItemPosition() > 0)
					warning += "- Организация\n";
			} else {
				if (!title.getText().toString().equals(message.getTitle()))
					warning += "- Заголовок\n";
				if (!description.getText().toString().equals(message.getText()))
					warning += "- Описание\n";

				if (!message.equalsMedia(adapter.items))
					warning += "- Медиафайлы\n";

				if (category.getSelectedItem() != null && !((JCategory) category.getSelectedItem()).getName().equals(message.getCategory()))
					warning += "- Категория\n";
				if (newsType.getSelectedItem() != null && !((JNewsType) newsType.getSelectedItem()).getName().equals(message.getNewsType()))
					warning += "- Тип новости\n";
				// The department is compared only for god accounts, the only ones whose department
				// spinner is filled.
				if (!(account == null) && account.isGod())
					if (!((JDepartment) department.getSelectedItem()).getName().equals(message.getDepartment()))
						warning += "- Организация\n";
			}
			if (!warning.equals("")) {
				warning = "Выйти без сохранения данных?\n" + warning;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog lets the user leave without saving or save without sending.
				builder.setMessage(warning).setTitle("Предупреждение").setPositiveButton("Выйти", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).setNegativeButton("Сохранить", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						trySave(false);
					}
				});
				builder.create().show();
			} else
				finish();
		}
	}

	/**
	 * Stops while the video task runs. An empty title or description, a missing location or an
	 * accuracy above 100 metres asks for confirmation; for example, accuracy 150 triggers the
	 * low-accuracy line.
	 */
	private void trySave(final Boolean send) {
		if (capturedVideoProcessAsynkTaskRunning())
			return;

		String warning = "";
		if (title.getText().toString().equals(""))
			warning += "- Отсутствует заголовок\n";
		if (description.getText().toString().equals(""))
			warning += "- Отсутствует описание\n";
		if (!location.haveLocation)
			warning += "- Местоположение не определено";
		else if (location.currentLocation.getAccuracy() > 100)
			warning += "- Малая точность определения местоположения";

		if (!warning.equals("")) {
			warning = "Сохранить объект?\nимеются следующие замечания:\n" + warning;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(warning).setTitle("Предупреждение").setPositiveButton("Сохранить", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Confirming without text stores "-" in the empty fields.
					if (title.getText().toString().equals(""))
						title.setText("-");
					if (description.getText().toString().equals(""))
						description.setText("-");

					save(send);
				}
			}).setNegativeButton("Исправить", null);
			builder.create().show();
		} else
			save(send);

	}

	/**
	 * Also shows a notice dialog when it returns true, so callers need not show one.
	 */
	private boolean capturedVideoProcessAsynkTaskRunning() {
		if (nonConfigurationInstance.capturedVideoProcessAsuncTask != null
				&& nonConfigurationInstance.capturedVideoProcessAsuncTask.getStatus() == AsyncTask.Status.RUNNING) {
			showDialog("Уведомление", "Осуществляется обработка видеофайла в фоновом потоке. Дождитесь завершения операции");
			return true;
		} else
			return false;
	}

	/**
	 * Copies the widgets into the message. With an account the status becomes BLANK and need_edit
	 * is cleared; without one need_edit is set, which blocks sending and makes checkStatus list
	 * the problems when the message is reopened.
	 */
	private void save(Boolean send) {
		message.setTitle(title.getText().toString());
		message.setText(description.getText().toString());
		if (category.getSelectedItem() != null)
			message.setCategory(((JCategory) category.getSelectedItem()).getName());
		if (newsType.getSelectedItem() != null)
			message.setNewsType(((JNewsType) newsType.getSelectedItem()).getName());

		if (account != null) {
			if (account.isGod())
				message.setDepartment(((JDepartment) department.getSelectedItem()).getName());
			message.setStatus(Message.Status.BLANK);
			message.need_edit = false;
		} else
			message.need_edit = true;

		message.setMedia(adapter.items);
		message.setPhotoMain(findPhotoMain());
		message.setLocation(location.currentLocation);
		if (fieldsManager != null)
			try {
				message.setCustomFields(fieldsManager.getValues());
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("message save", e.toString());
			}
		// Storing comes first, so the message has its id before it is handed to the upload queue.
		message.saveToDb();
		// Send hands the saved message to sending, as My messages' send does, unless it needs edits
		// first. The form closes at once, so nothing follows the send; its end is stored in the row.
		if (send && !message.need_edit) {
			UploadingMessageQueue senderQueue = new UploadingMessageQueue();
			senderQueue.download(message.getId(), message, new Observer() {
				@Override
				public void update(Observable observable, Object data) {
				}
			});
			senderQueue.start();
			Toast.makeText(getContext(), "Сохранено. Отправляется...", Toast.LENGTH_SHORT).show();

		} else
			Toast.makeText(getContext(), "Сохранено", Toast.LENGTH_SHORT).show();

		// RESULT_OK tells the caller that a message was stored.
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Converts the gallery position into an index among photos only. Photos at positions 0 through
	 * the selection are counted, and one is subtracted. For example, items [video, photo, audio,
	 * photo] with position 3 count 2 and return 1. With no selection the position is -1 and the
	 * result is -1.
	 */
	private int findPhotoMain() {
		int galleryPosition = gallery.getSelectedItemPosition();
		ArrayList<MediaItem> mis = adapter.items;
		int photoCount = 0;
		for (int i = 0; i < mis.size(); i++) {
			if (i > galleryPosition)
				break;
			if (mis.get(i).isPhoto())
				photoCount++;
		}
		Log.i("CreateMessageActivity findPhotoMain", String.format("galleryPosition = %s mainphotoindex=%s", galleryPosition, photoCount - 1));
		return photoCount - 1;
	}

}
