// Stand-in for the device's media store (MediaStore, authority media), which Robolectric has none of: the host part
// registers it, so the pictures placed on the device are the rows the app's pickers and readers find.
package com.valvirex.stub.device;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Keeps each media table (external/images/media, ...) as the calendar stand-in keeps its tables, a row addressed by
 * the id after the table's path.
 */
public class MediaStoreProvider extends CalendarProvider {

    /** The table's path as one segment, then the row's id if the URI names one. */
    private static Uri kept(Uri uri) {
        List<String> path = uri.getPathSegments();
        boolean row = path.get(path.size() - 1).matches("\\d+");
        Uri.Builder kept = uri.buildUpon().path(TextUtils.join("-", row ? path.subList(0, path.size() - 1) : path));
        return row ? kept.appendPath(path.get(path.size() - 1)).build() : kept.build();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, ContentUris.parseId(super.insert(kept(uri), values)));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return super.query(kept(uri), projection, selection, args, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return super.update(kept(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return super.delete(kept(uri), selection, args);
    }

    /** A picture's bytes, read from the file its row names (_data), as the media store serves them. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFileHelper(uri, mode);
    }
}
