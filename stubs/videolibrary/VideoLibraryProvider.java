package videolibrary;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.LinkedHashSet;

/**
 * Stand-in for the device's video library (MediaStore, authority "media") in runs and tests,
 * where no device holds one. A run registers it for the authority "media", e.g.
 * {@code Robolectric.setupContentProvider(VideoLibraryProvider.class, "media")}, and inserts rows
 * into MediaStore.Video.Media.EXTERNAL_CONTENT_URI. It keeps the inserted rows in memory, gives
 * each an _id, and answers a query with the columns asked for (all known columns when none are
 * named), rows in the order inserted. Selection and sort order are not applied.
 */
public class VideoLibraryProvider extends ContentProvider {
    private final ArrayList<ContentValues> rows = new ArrayList<>();
    private final LinkedHashSet<String> columns = new LinkedHashSet<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        columns.add(BaseColumns._ID);
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        long id = nextId++;
        row.put(BaseColumns._ID, id);
        rows.add(row);
        columns.addAll(row.keySet());
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] names = projection != null ? projection : columns.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(names);
        for (ContentValues row : rows) {
            Object[] values = new Object[names.length];
            for (int i = 0; i < names.length; i++) {
                values[i] = row.get(names[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
