/*
 * A test ContentProvider that stands in for the device's MediaStore. Each row is a position in an
 * in-memory list of file paths: add appends a path and returns a URI ending in that position, and
 * query and openFile parse the last segment back into it. Both the test's own files and the
 * capture files the platform scans through call get rows this way.
 */
package ru.dorrilor.createmessage;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's MediaStore in the tests. A row is a file: the platform's scan of a capture intent's
 * output file (scan_file) adds one, and so does a file the test puts on the device. A row answers
 * its DATA path and opens its file.
 */
public class DeviceMediaStore extends ContentProvider {
	/**
	 * A row's id is its index here; nothing is removed, so ids stay valid for the whole test.
	 */
	private final List<String> paths = new ArrayList<String>();

	public static DeviceMediaStore install() {
		return Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
	}

	/** Lists a file under a table, e.g. audio/media. */
	public Uri add(File file, String table) {
		paths.add(file.getAbsolutePath());
		return Uri.parse("content://media/external/" + table + "/" + (paths.size() - 1));
	}

	private File file(Uri uri) {
		// A last segment that is not a number throws NumberFormatException, and an index never
		// added throws IndexOutOfBoundsException.
		return new File(paths.get(Integer.parseInt(uri.getLastPathSegment())));
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg), "file"));
		return out;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The projection is ignored; the cursor always has one DATA column with one row holding
		// the path.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
		cursor.addRow(new Object[] { file(uri).getPath() });
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The caller's mode string is parsed, so a camera opening the URI for writing gets a
		// writable descriptor.
		return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
	}

	@Override public boolean onCreate() { return true; }
	@Override public String getType(Uri uri) { return null; }
	@Override public Uri insert(Uri uri, ContentValues values) { return null; }
	@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
	@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
