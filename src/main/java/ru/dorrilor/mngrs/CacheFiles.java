/*
 * Resolves files inside the app's external cache directory. getDirectory creates the subdirectory
 * on demand, getFile returns the file only if it already exists, and getBitmap decodes it. The
 * named helpers fix the subdirectory for photos, logos, icons and categories, matching the paths
 * AppServerFiles downloads into.
 */
package ru.dorrilor.mngrs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.File;

import ru.dorrilor.MyApp;

public class CacheFiles {
    public static File getDirectory(String path) {
        File dir = new File(MyApp.getAppContext().getExternalCacheDir(), path);
        // Also creates missing parent directories; an existing directory is left as it is.
        dir.mkdirs();
        return dir;
    }

    public static Bitmap getPhoto(String name) {
        return getBitmap("/department_files/photos/", name);
    }

    public static Bitmap getDepartmentLogo(String name) {
        return getBitmap("/department_files/department_logo/", name);
    }

    public static Bitmap getNewsTypeIcon(String name) {
        return getBitmap("/department_files/department_icons/", name);
    }

    public static Bitmap getCategory(int id) {
        return getBitmap("/department_files/news_category/", "category_" + id + ".png");
    }

    public static Bitmap getBitmap(String path, String name) {
        File image = getFile(path, name);
        return image == null ? null : BitmapFactory.decodeFile(image.getAbsolutePath());
    }

    public static File getFile(String path, String name) {
        File image = new File(getDirectory(path), name);
        if (!image.exists()) {
            Log.w("CacheFiles file not found", "name=" + image.getAbsolutePath());
            // Null signals a cache miss, and AppServerFiles.getFile reacts to it by downloading.
            image = null;
        } else
            Log.i("CacheFiles file found", "name=" + image.getAbsolutePath());
        return image;
    }

    /**
     * Only builds the File object; nothing is created on disk.
     */
    public static File createCacheFile(File path, String fileName) {
        File curFile = new File(path, fileName);
        return curFile;
    }
}
