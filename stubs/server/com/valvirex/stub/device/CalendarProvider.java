// Stand-in for the device's calendar provider (CalendarContract, authority com.android.calendar), which Robolectric has
// none of: the host part registers it (AppStart, the tests), so the app's own calendar, events and reminders go in it.
package com.valvirex.stub.device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps each table (calendars, events, reminders: the URI's first path segment) as rows of values with their _id;
 * a row is addressed by the id after the table or selected by "column = ?" terms joined with AND.
 */
public class CalendarProvider extends ContentProvider {
    private final Map<String, Map<Long, ContentValues>> tables = new HashMap<>();
    private long lastId;

    @Override
    public boolean onCreate() {
        return true;
    }

    private Map<Long, ContentValues> table(Uri uri) {
        return tables.computeIfAbsent(uri.getPathSegments().get(0), name -> new LinkedHashMap<>());
    }

    private List<ContentValues> rows(Uri uri, String selection, String[] args) {
        List<String> columns = new ArrayList<>();
        Matcher term = Pattern.compile("(\\w+)\\s*=\\s*\\?").matcher(selection == null ? "" : selection);
        while (term.find()) {
            columns.add(term.group(1));
        }
        String id = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : null;
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : table(uri).values()) {
            boolean match = id == null || id.equals(row.getAsString(BaseColumns._ID));
            for (int i = 0; match && i < columns.size(); i++) {
                match = args[i].equals(row.getAsString(columns.get(i)));
            }
            if (match) {
                found.add(row);
            }
        }
        return found;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(BaseColumns._ID, ++lastId);
        table(uri).put(lastId, row);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), lastId);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<ContentValues> rows = rows(uri, selection, args);
        Set<String> names = new LinkedHashSet<>();
        if (projection != null) {
            names.addAll(Arrays.asList(projection));
        } else {
            for (ContentValues row : rows) {
                names.addAll(row.keySet());
            }
        }
        MatrixCursor cursor = new MatrixCursor(names.toArray(new String[0]));
        for (ContentValues row : rows) {
            List<Object> values = new ArrayList<>();
            for (String name : names) {
                values.add(row.get(name));
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<ContentValues> rows = rows(uri, selection, args);
        for (ContentValues row : rows) {
            row.putAll(values);
        }
        return rows.size();
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] args) {
        List<ContentValues> rows = rows(uri, selection, args);
        for (ContentValues row : rows) {
            table(uri).remove(row.getAsLong(BaseColumns._ID));
        }
        return rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
