/*
 * Boots the app inside Robolectric and records where it ends up. launcher finds and starts the
 * MAIN/LAUNCHER activity. rest then advances the main looper and follows each newly started
 * activity through next and launch. start lays out and draws the last screen to a PNG and prints
 * its visible texts through printTexts. Native graphics mode makes the drawing produce real
 * pixels.
 */
package ru.dorrilor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as Android does, with Robolectric as its host: the application class from the
 * manifest, then its launcher activity; then each activity the app starts next, until it rests.
 * Writes the screen it reached to target/start.png and prints its texts. Not a test of its own:
 * run it with mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The host's part: the device has its storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity screen = rest(launcher());
		View decor = screen.getWindow().getDecorView();
		DisplayMetrics display = screen.getResources().getDisplayMetrics();
		// Measured and laid out exactly at the display's pixel size, so the bitmap below, of the
		// same size, holds the whole window.
		decor.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, display.widthPixels, display.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		// try-with-resources closes the file even if compress throws; PNG is lossless, so the
		// quality of 100 has no effect.
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + screen.getClass().getName() + " drawn to " + png.getAbsolutePath());
		printTexts(decor);
	}

	/** The launcher activity that the manifest names (MAIN/LAUNCHER), created and shown. */
	public static Activity launcher() {
		Application app = RuntimeEnvironment.getApplication();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		// resolveActivity returns null when the manifest has no matching activity, which ends in a
		// NullPointerException on this line.
		ActivityInfo info = app.getPackageManager().resolveActivity(main, 0).activityInfo;
		// The class name comes from the manifest entry found above, and NEW_TASK is added as a
		// launcher starts an app.
		return launch(main.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Runs the main looper past the splash and launches what the app starts next, until it rests. */
	public static Activity rest(Activity activity) {
		// The loop stops at the first round in which nothing new is started and returns the last
		// activity reached; an app that keeps starting activities keeps the loop going.
		for (Activity next = activity; next != null; next = next()) {
			activity = next;
			// Four seconds of looper time per screen lets posts delayed by up to 4 s, such as a
			// splash delay, run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		}
		return activity;
	}

	/** Launches the activity that the app started last, as the system does; null when none. */
	public static Activity next() {
		// getNextStartedActivity removes the intent it returns, so each started activity is
		// launched once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : launch(intent);
	}

	static Activity launch(Intent intent) {
		try {
			// Needs an explicit intent: the component supplies the class name, and an implicit
			// intent would have a null component.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	static void printTexts(View view) {
		// Only shown TextViews with text are printed; Buttons and EditTexts are included because
		// they extend TextView.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		// Depth-first walk, each parent before its children, with children in their order in the
		// group.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
