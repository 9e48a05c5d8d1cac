package phonedata;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stand-in for the phone's call log and contacts providers, which Robolectric lacks. Tests
 * register it under CallLog.AUTHORITY and ContactsContract.AUTHORITY. Inserted rows are kept in
 * SQLite, one table per URI path, and queries are answered with their projection, selection,
 * arguments and sort order.
 */
public class PhoneDataProvider extends ContentProvider {
    private SQLiteDatabase database;

    @Override
    public boolean onCreate() {
        database = SQLiteDatabase.create(null);
        return true;
    }

    private static String table(Uri uri) {
        return "path" + uri.getPath().replaceAll("\\W", "_");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        // Columns get the type of their first value, as the phone's typed columns compare "1" to 1.
        StringBuilder columns = new StringBuilder();
        for (String column : values.keySet()) {
            columns.append(columns.length() == 0 ? "" : ", ").append(column)
                    .append(values.get(column) instanceof Number ? " INTEGER" : " TEXT");
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns + ")");
        return ContentUris.withAppendedId(uri, database.insert(table, null, values));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = table(uri);
        // A path that has no rows yet answers an empty cursor, as the phone's providers do.
        if (DatabaseUtils.queryNumEntries(database, "sqlite_master", "name = ?", new String[]{table}) == 0) {
            return new MatrixCursor(projection);
        }
        return database.query(table, projection, selection, selectionArgs, null, null, sortOrder);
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
