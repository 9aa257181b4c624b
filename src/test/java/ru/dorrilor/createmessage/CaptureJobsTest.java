/*
 * Robolectric tests that open the report form from the home screen's capture buttons or from the
 * my-messages list, feed it photos, video, audio and gallery picks through faked device apps, and
 * check what ends up in the form's adapter, the database and the local news server. Before each
 * test, setUp marks external storage mounted and installs DeviceMediaStore, so content URIs the
 * form receives can be queried and opened. device() must register an app for an intent before the
 * form starts it. Results then come back through reply() or shoot() in the order the form started
 * activities. fromMyMessages also leaves its screens in static fields that FormJobsTest and
 * LocationJobsTest read right after calling it.
 */
package ru.dorrilor.createmessage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import newsserver.NewsServer;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.dorrilor.Host;
import ru.dorrilor.MyApp;
import ru.dorrilor.armecolog.R;
import ru.dorrilor.extmodels.transmittable.Message;
import ru.dorrilor.formsandactionsonforms.HomeScreenActivity;
import ru.dorrilor.mymodels.MediaItem;
import ru.dorrilor.mynews.MyNewsActivity_;

/** The report form started with a capture or empty, its media, and sent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureJobsTest {
	DeviceMediaStore store;

	@Before
	public void setUp() {
		// onDevice writes under the external storage directory, so storage must read as mounted
		// before any file is placed there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		store = DeviceMediaStore.install();
	}

	/** An app on the device answers the intent. */
	static void device(Intent intent) {
		// Without such an entry the package manager finds no app for the intent; the audio test
		// depends on this, since before device() is called the form shows its no-recorder toast
		// and starts nothing.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "device";
		info.activityInfo.name = intent.getAction();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/**
	 * Clicks the home button, takes the intent the home screen started for a result, and runs the
	 * form through create, start and resume with it, so a capture the form starts on launch is
	 * already queued for started() or shoot().
	 */
	static CreateMessageActivity fromHome(int button) {
		HomeScreenActivity home = Robolectric.setupActivity(HomeScreenActivity.class);
		home.findViewById(button).performClick();
		return Robolectric.buildActivity(CreateMessageActivity.class, shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
	}

	/**
	 * Overwritten by every fromMyMessages call and shared across tests in the same JVM, so callers
	 * read them right after that call; FormJobsTest uses myMessages to hand results back,
	 * LocationJobsTest uses form to drive the lifecycle.
	 */
	static MyNewsActivity_ myMessages;
	static ActivityController<CreateMessageActivity> form;

	/** My messages, menu "create". */
	static CreateMessageActivity fromMyMessages() {
		myMessages = Robolectric.setupActivity(MyNewsActivity_.class);
		shadowOf(myMessages).clickMenuItem(R.id.create);
		IntentForResult create = shadowOf(myMessages).getNextStartedActivityForResult();
		// Create from my messages uses request code 0; the same form uses 10 for the area map and
		// 6 for the location button in the other tests.
		assertEquals(0, create.requestCode);
		return (form = Robolectric.buildActivity(CreateMessageActivity.class, create.intent).setup()).get();
	}

	/**
	 * Idling the main looper runs what the click posted, such as the save, the dismissal and any
	 * toast, before the caller asserts.
	 */
	static void click(int dialogButton) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(dialogButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * Each call consumes one queued start, so the order of calls must follow the order in which
	 * the activity started its requests; null from the shadow would fail here with a
	 * NullPointerException.
	 */
	static IntentForResult started(Activity a, String action) {
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(action, started.intent.getAction());
		return started;
	}

	static void reply(Activity a, IntentForResult request, Uri data) {
		// A null data URI sends a null result Intent, as a camera does after writing to
		// EXTRA_OUTPUT; otherwise the URI is set as the result's data, as a picker or recorder
		// returns it.
		shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, data == null ? null : new Intent().setData(data));
	}

	static void writePhoto(OutputStream out, int width, int height) throws Exception {
		// A blank ARGB bitmap compressed to JPEG at quality 90; closing the stream flushes the
		// bytes before the form reads the file.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/** The camera writes its photo where the intent asks. */
	static void shoot(CreateMessageActivity form, int width, int height) throws Exception {
		// The form must already have started the capture; the photo goes through the content
		// resolver to the EXTRA_OUTPUT URI, and the reply carries no data, so the form has to find
		// the photo at that URI itself.
		IntentForResult camera = started(form, MediaStore.ACTION_IMAGE_CAPTURE);
		writePhoto(form.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), width, height);
		reply(form, camera, null);
	}

	/** A file the device keeps outside the app, listed by MediaStore. */
	Uri onDevice(String name, String table, byte[] data) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
		return store.add(file, table);
	}

	static void assertMedia(MediaItem item, String name, int type) {
		// In the name, "*" stands for "_", eight digits, "_", six digits and "."; so "photo*jpg"
		// matches a path ending in /my_files/photo_12345678_123456.jpg. The failing path is the
		// assertion message. Types as these tests pass them: 0 audio, 1 video, 2 photo.
		assertTrue(item.getFilePath(), item.getFilePath().matches(".*/my_files/" + name.replace("*", "_\\d{8}_\\d{6}\\.")));
		assertEquals(type, item.getFileType());
	}

	static byte[] read(MediaItem item) throws Exception {
		return Files.readAllBytes(new File(item.getFilePath()).toPath());
	}

	@Test
	public void photoFromHomeWithoutAccountIsAddedShrunk() throws Exception {
		// With shrink_photo on, the 2000x1500 capture is expected back at no more than 1000x750.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("shrink_photo", true).commit();
		device(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		CreateMessageActivity form = fromHome(R.id.event_fix_photo_button);
		// No server and no sign-in here, so the form opens with the account warning and the news
		// type spinner disabled.
		assertTrue(dialogMessage().contains("Не настроен аккаунт"));
		assertFalse(form.newsType.isEnabled());
		shoot(form, 2000, 1500);
		assertMedia(form.adapter.getItem(0), "photo*jpg", 2);
		// inJustDecodeBounds fills only outWidth and outHeight without loading pixels; the failure
		// message shows the size as WxH.
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(form.adapter.getItem(0).getFilePath(), bounds);
		assertTrue(bounds.outWidth + "x" + bounds.outHeight, bounds.outWidth <= 1000 && bounds.outHeight <= 750);
	}

	@Test
	public void photoReportFromHomeIsSentAndThenOpensWithNothingToSend() throws Exception {
		// A real local server and signed-in user, so the send can reach it and the saved message
		// can change status.
		NewsServer server = Host.startServer();
		Host.signIn(server, "user", "user");
		device(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		CreateMessageActivity form = fromHome(R.id.event_fix_photo_button);
		shoot(form, 40, 30);
		form.title.setText("Пожар");
		form.description.setText("Дым над лесом");
		// select() idles the looper so the spinner reports the choice before sending.
		LocationJobsTest.select(form.category, 2);
		form.findViewById(R.id.send).performClick();
		// No location yet: saved all the same
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Сохранено. Отправляется...", ShadowToast.getTextOfLatestToast());
		// Sending runs in the background; waitUntil polls until the stored message has the sent
		// status.
		Host.waitUntil(() -> "Отправлено".equals(FormJobsTest.saved().getStatus()));
		// The send updates the one stored row and adds none.
		assertEquals(1, MyApp.getInstance().getDatabase().MESSAGES.getAll().size());
		// The server's received news is read before it is stopped; the photo shot above arrives as
		// one entry of "photos".
		JSONObject news = server.news().get(0);
		server.stop();
		assertEquals("Пожар", news.getString("title"));
		assertEquals(1, news.getJSONArray("photos").length());

		// The sent message reopened from the list: the form uses the browse title and hides the
		// send button.
		myMessages = Robolectric.setupActivity(MyNewsActivity_.class);
		((ListView) myMessages.findViewById(R.id.list)).performItemClick(null, 0, 0);
		CreateMessageActivity sent = Robolectric.buildActivity(CreateMessageActivity.class,
				shadowOf(myMessages).getNextStartedActivityForResult().intent).setup().get();
		assertEquals(sent.getString(R.string.brouse_message_title), sent.getTitle().toString());
		assertEquals(View.GONE, sent.findViewById(R.id.send).getVisibility());
	}

	/** Then the camera leaves no file: EXTRA_OUTPUT is dropped, then its URI is copied, or an error. */
	@Test
	public void videoFromHomeIsProcessedAndAddedOrChecked() throws Exception {
		// The quality preference is a string; the form is expected to pass it to the camera as the
		// integer extra 0.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("capture_video_quality", "0").commit();
		device(new Intent(MediaStore.ACTION_VIDEO_CAPTURE));
		CreateMessageActivity form = fromHome(R.id.event_fix_video_button);
		IntentForResult camera = started(form, MediaStore.ACTION_VIDEO_CAPTURE);
		assertEquals(0, camera.intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, -1));
		Uri out = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// An empty file at the output URI, with that URI returned as data; the form shows its
		// processing toast and keeps new_video disabled until processing ends.
		form.getContentResolver().openOutputStream(out).close();
		reply(form, camera, out);
		assertEquals("Видеофайл обрабатывается...", ShadowToast.getTextOfLatestToast());
		assertFalse(form.new_video.isEnabled());
		// Processing is asynchronous, so the test waits for the item rather than checking at once.
		Host.waitUntil(() -> form.adapter.getCount() == 1);
		assertMedia(form.adapter.getItem(0), "video*3gp", 1);

		form.findViewById(R.id.new_video).performClick();
		camera = started(form, MediaStore.ACTION_VIDEO_CAPTURE);
		// The file the form asked the camera to write is deleted and an empty result returned, so
		// the form finds no video and reports that in a dialog.
		new File(form.capturedFilePath).delete();
		shadowOf(form).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		Host.waitUntil(() -> form.new_video.isEnabled());
		assertTrue(dialogMessage().contains("Камера не вернула видео файл. Попробуйте снова"));

		form.findViewById(R.id.new_video).performClick();
		camera = started(form, MediaStore.ACTION_VIDEO_CAPTURE);
		// After that failure the next capture carries no EXTRA_OUTPUT, and the camera's returned
		// URI is copied into the app's files with its extension kept.
		assertFalse(camera.intent.hasExtra(MediaStore.EXTRA_OUTPUT));
		reply(form, camera, onDevice("DCIM/VID_1.mp4", "video/media", new byte[] { 7 }));
		Host.waitUntil(() -> form.adapter.getCount() == 2);
		assertMedia(form.adapter.getItem(1), "video*mp4", 1);
		assertArrayEquals(new byte[] { 7 }, read(form.adapter.getItem(1)));

		form.findViewById(R.id.new_video).performClick();
		// No output file and no data URI either: the manufacturer dialog is shown and the two
		// earlier videos stay the only items.
		shadowOf(form).receiveResult(started(form, MediaStore.ACTION_VIDEO_CAPTURE).intent, Activity.RESULT_OK, new Intent());
		Host.waitUntil(() -> form.new_video.isEnabled());
		assertTrue(dialogMessage().contains("Производитель данного устройства"));
		assertEquals(2, form.adapter.getCount());
	}

	@Test
	public void audioFromHomeIsCopiedIntoTheAppsFiles() throws Exception {
		// No recorder is registered yet, so the form only toasts and starts nothing.
		CreateMessageActivity form = fromHome(R.id.event_fix_audio_button);
		assertEquals("Отсутствует диктофон", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivityForResult());

		device(new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION));
		form.findViewById(R.id.new_audio).performClick();
		// The recorder returns a MediaStore URI; the bytes 4, 5 are copied into my_files under an
		// audio name ending in m4a, though the source name had a space.
		reply(form, started(form, MediaStore.Audio.Media.RECORD_SOUND_ACTION), onDevice("Recordings/rec 1.m4a", "audio/media", new byte[] { 4, 5 }));
		assertMedia(form.adapter.getItem(0), "audio*m4a", 0);
		assertArrayEquals(new byte[] { 4, 5 }, read(form.adapter.getItem(0)));
	}

	@Test
	public void emptyReportFromMyMessages() {
		// The form from my messages starts no capture, has an empty title and shows its empty
		// view.
		CreateMessageActivity form = fromMyMessages();
		assertNull(shadowOf(form).getNextStartedActivityForResult());
		assertEquals("", form.title.getText().toString());
		assertEquals(View.VISIBLE, form.findViewById(R.id.empty_view).getVisibility());
	}

	@Test
	public void mediaFromGalleryOpenInspectDeleteAndMainPhoto() throws Exception {
		CreateMessageActivity form = fromMyMessages();
		// Index i is both the gallery dialog's item and the table the picker must open: 0 audio, 1
		// video, 2 images.
		Uri[] tables = { MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI };
		// A real 40x30 JPEG, so the viewer gets image/jpeg and the info dialog can report the
		// width 40.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		writePhoto(jpeg, 40, 30);
		Uri[] picked = { onDevice("Music/song.mp3", "audio/media", new byte[] { 1 }),
				onDevice("Movies/clip.mp4", "video/media", new byte[] { 2 }), onDevice("Pictures/pic.jpg", "images/media", jpeg.toByteArray()) };
		for (int i = 0; i < 3; i++) {
			// A picker is registered for each table's ACTION_PICK before its dialog item is
			// clicked.
			device(new Intent(Intent.ACTION_PICK, tables[i]));
			form.findViewById(R.id.from_gallery).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			IntentForResult picker = started(form, Intent.ACTION_PICK);
			assertEquals(tables[i], picker.intent.getData());
			reply(form, picker, picked[i]);
		}
		assertMedia(form.adapter.getItem(0), "gallery*mp3", 0);
		assertMedia(form.adapter.getItem(1), "gallery*mp4", 1);
		assertMedia(form.adapter.getItem(2), "gallery*jpg", 2);

		// Item 2 is the picked jpg; a click opens it in a viewer by MIME type.
		form.gallery.performItemClick(null, 2, 2);
		Intent viewer = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("image/jpeg", viewer.getType());

		// A long click shows an info dialog whose title begins with the file's gallery_ name and
		// whose message includes the width.
		form.gallery.getOnItemLongClickListener().onItemLongClick(form.gallery, null, 2, 2);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Информация\ngallery_"));
		assertTrue(dialogMessage().contains("40"));

		// The delete button in item 0's row (the mp3) asks first; only the positive answer removes
		// it, leaving mp4 and jpg.
		form.adapter.getView(0, null, form.gallery).findViewById(R.id.delete).performClick();
		assertEquals("Удалить?", dialogMessage());
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(2, form.adapter.getCount());

		// One more photo from the camera, selected as the main photo
		device(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		form.findViewById(R.id.new_photo).performClick();
		shoot(form, 40, 30);
		// Position 2 is the camera photo after mp4 and jpg; the saved main-photo value is 1, not
		// the gallery position 2.
		form.gallery.setSelection(2);
		shadowOf(form).clickMenuItem(R.id.create);
		// Saving from the menu asks to confirm, and the positive answer saves and finishes the
		// form.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(form.isFinishing());
		Message saved = FormJobsTest.saved();
		assertEquals(1, saved.getPhotoMain());
		// Saved media paths keep the adapter's order, with the file path first in each entry.
		assertEquals(form.adapter.getItem(2).getFilePath(), saved.getMediaPathsList().get(2)[0]);
	}
}
