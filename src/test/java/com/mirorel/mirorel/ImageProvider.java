/*
 * A test-only content provider that stands in for the image picker: the path of a content URI is
 * used as a file path on disk. query returns one row holding that path in MediaStore's DATA
 * column, or null when the authority ends in "cloud". That lets callers be tested both with and
 * without a readable path. openFile opens the file read-only whatever mode is asked, and writes do
 * nothing.
 */
package com.mirorel.mirorel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/** The picker's side for the tests: serves the image file named by the URI's path, with no path column for a "cloud" authority. */
public class ImageProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Returns null, not an empty cursor, so callers get no cursor at all.
        if (uri.getAuthority().endsWith("cloud")) return null;
        MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
        cursor.addRow(new Object[]{uri.getPath()});
        return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri) {
        // Every URI reports the same image type, whatever file it names.
        return "image/png";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
