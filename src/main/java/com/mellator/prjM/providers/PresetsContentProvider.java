/*
 * Serves the presets table to other components through a content provider: each URI is matched to
 * a code (whole table, one row, search suggestions or shortcut refresh), and query, insert,
 * update, delete and getType branch on that code. All database access goes through one
 * DatabaseHelper created in onCreate and opened only when a readable or writable database is first
 * requested. Inserts fill every missing column with a default before writing, and each write sends
 * a change notification so cursors registered in query can refresh. Search-suggestion queries
 * replace the caller's arguments with a wildcarded search text and the current playlist from
 * shared preferences, then turn the cursor into suggestion rows.
 */
package com.mellator.prjM.providers;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.mellator.prjM.contenthelpers.PresetsContentHelper;
import com.mellator.prjM.search.PresetSearchSuggester;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class PresetsContentProvider extends ContentProvider {

    // global constants for the tables and database
    public static final String TABLE_NAME = "presets";
    /**
     * Same table name under a second constant; every SQL statement in this class uses this one.
     */
    public static final String PRESETS_TABLE_NAME = TABLE_NAME;

    private static final String TAG="PresetsContentProvider";

    // database
    private DatabaseHelper databaseHelper;

    // URI and MIME type definitions
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int ALL = 1;
    private static final int ID = 2;
    private static final int REFRESH_SHORTCUT = 4;
    private static final int SEARCH_SUGGEST = 5;

    static {
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, TABLE_NAME, ALL);
        // The "#" wildcard matches digits only, so for an ID URI path segment 1 is always a
        // number, e.g. "presets/42"; query, delete and update read that segment directly.
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, TABLE_NAME+"/#", ID);

        // The suggestion URI matches with or without trailing text, but query never reads that
        // text from the path; the search text comes from selectionArgs[0].
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, TABLE_NAME+"/" + SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, TABLE_NAME+"/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);

        // Shortcut-refresh URIs sit directly under the authority, not under the presets path.
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, REFRESH_SHORTCUT);
        URI_MATCHER.addURI(PresetsContent.AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/preset/*", REFRESH_SHORTCUT);
    }

    // projection maps
    // If you want to query a table you need to define a projection map
    public static final HashMap<String, String> PROJECT_MAP;
    static {
        // Each column maps to itself, so the map passes columns through unchanged; with a
        // projection map set, SQLiteQueryBuilder rejects a requested column that is not a key
        // here.
        PROJECT_MAP = new HashMap<String, String>();
        PROJECT_MAP.put(PresetsContent.Presets._ID, PresetsContent.Presets._ID);
        PROJECT_MAP.put(PresetsContent.Presets.AUTHOR, PresetsContent.Presets.AUTHOR);
        PROJECT_MAP.put(PresetsContent.Presets.DESCRIPTION, PresetsContent.Presets.DESCRIPTION);
        PROJECT_MAP.put(PresetsContent.Presets.URL, PresetsContent.Presets.URL);
        PROJECT_MAP.put(PresetsContent.Presets.RATING, PresetsContent.Presets.RATING);
        PROJECT_MAP.put(PresetsContent.Presets.PLAYLIST, PresetsContent.Presets.PLAYLIST);
        PROJECT_MAP.put(PresetsContent.Presets.ORDER, PresetsContent.Presets.ORDER);
        PROJECT_MAP.put(PresetsContent.Presets.DELETED, PresetsContent.Presets.DELETED);
    }

    /**
     * Also used as the fallback when no current playlist is stored in preferences.
     */
    private static final String DEFAULT_PLAYLIST = "All Presets";

    // defaults for inserts
    private static final int DEFAULT_RATING = 3;
    private static final int DEFAULT_ORDER = 0;

    @Override
    public boolean onCreate() {
        // Only builds the helper; no database file is opened or created until the first query or
        // write.
        databaseHelper = new DatabaseHelper(getContext());

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // construct the query builder object
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(PRESETS_TABLE_NAME);

        int match = URI_MATCHER.match(uri);
        switch (match) {
            case ALL:
                qb.setProjectionMap(PROJECT_MAP);
                break;
            case REFRESH_SHORTCUT:
                return refreshShortcut(uri);
            case SEARCH_SUGGEST:
                Log.e(getTag(),"search suggest");
                qb.setProjectionMap(PROJECT_MAP);

                // With no arguments the pattern becomes "%%", which matches every non-null value.
                String q = selectionArgs.length == 0 ? "" : selectionArgs[0];

                String playlist = PreferenceManager.getDefaultSharedPreferences(getContext())
                        .getString("current_preset_playlist", PresetsContentProvider.DEFAULT_PLAYLIST);

                // wildcard the search text and pass the current playlist as the second argument.
                // The caller's arguments are replaced, so the selection must have exactly two
                // placeholders, in this order: LIKE text, then playlist. For example "rain"
                // becomes "%rain%".
                selectionArgs = new String[]{"%"+q+"%", playlist};
                break;
            case ID:
            // Any URI not matched above is treated as a row URI, e.g. "presets/42" adds the
            // condition _id='42' with the id quoted as text.
            default:
                // If this is a row query, limit the result set to that row
                qb.setProjectionMap(PROJECT_MAP);
                qb.appendWhere(BaseColumns._ID + "=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
        }

        // If no sort order is specified use the default
        String orderBy;
        // The default orders rows ascending by the order0 column.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = PresetsContent.Presets.DEFAULT_SORT_ORDER;
        } else {
            orderBy = sortOrder;
        }

        // Get the database and run the query
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        // With a null projection the builder selects the values of the projection map, i.e. every
        // mapped column.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(getContext().getContentResolver(), uri);

        // The notification URI is set on the raw cursor before it is wrapped, so the conversion to
        // suggestion rows is the last step.
        if (match == SEARCH_SUGGEST) {
            return new PresetSearchSuggester(new PresetsContentHelper(getContext())).toSuggestions(c);
        }
        return c;
    }

    /**
     * Convenience method to get tag
     * @return tag
     */
    protected String getTag() {
        // Uses the runtime class, so a subclass logs under its own simple name.
        return this.getClass().getSimpleName();
    }

    @Override
    public String getType(Uri uri) {
        // Unlike query, an unmatched URI here throws instead of being treated as a row URI.
        switch (URI_MATCHER.match(uri)) {
            case ALL:
                return PresetsContent.Presets.CONTENT_TYPE;
            case ID:
                return PresetsContent.Presets.CONTENT_ITEM_TYPE;
            case SEARCH_SUGGEST:
                return SearchManager.SUGGEST_MIME_TYPE;
            case REFRESH_SHORTCUT:
                return SearchManager.SHORTCUT_MIME_TYPE;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    /**
     * Fills in default values for every preset column that is missing.
     *
     * @param values set of preset values, may mutate these values rather than a copy
     */
    private void fillContentValueDefaults(ContentValues values) {
        // Each default is applied per key, so a caller's explicit value, including a null one, is
        // kept.
        if (!values.containsKey(PresetsContent.Presets.AUTHOR)) {
            values.put(PresetsContent.Presets.AUTHOR, "");
        }
        if (!values.containsKey(PresetsContent.Presets.DESCRIPTION)) {
            values.put(PresetsContent.Presets.DESCRIPTION, "");
        }
        if (!values.containsKey(PresetsContent.Presets.URL)) {
            values.put(PresetsContent.Presets.URL, "");
        }
        if (!values.containsKey(PresetsContent.Presets.RATING)) {
            values.put(PresetsContent.Presets.RATING, DEFAULT_RATING);
        }
        if (!values.containsKey(PresetsContent.Presets.PLAYLIST)) {
            values.put(PresetsContent.Presets.PLAYLIST, DEFAULT_PLAYLIST);
        }
        if (!values.containsKey(PresetsContent.Presets.ORDER)) {
            values.put(PresetsContent.Presets.ORDER, DEFAULT_ORDER);
        }
        if (!values.containsKey(PresetsContent.Presets.DELETED)) {
            values.put(PresetsContent.Presets.DELETED, false);
        }
    }

    @Override
    public int bulkInsert(final Uri uri, final ContentValues[] values) {
        // The uri argument is ignored; every row goes into the presets table through insertHelper.
        final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
        // All rows commit in one transaction; if a row fails, setTransactionSuccessful is skipped
        // and endTransaction rolls them all back.
        db.beginTransaction();
        try {
            for (final ContentValues row : values) {
                insertHelper(db, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Reaching this line means every row was inserted, since a failed row throws out of the
        // loop; an empty array returns 0.
        return values.length;
    }

    @Override
    public Uri insert(Uri uri, ContentValues inValues) {
        final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
        // Ignores the uri, like bulkInsert.
        return insertHelper(db, inValues);
    }

    /**
     * Takes the database from the caller so bulkInsert can run all its inserts inside its own
     * transaction.
     */
    public Uri insertHelper(SQLiteDatabase db, ContentValues inValues) {
        // Work on a copy so the caller's values are not modified.
        final ContentValues values;
        if (inValues != null) {
            values = new ContentValues(inValues);
        }
        else {
            values = new ContentValues();
        }

        fillContentValueDefaults(values);

        // AUTHOR is the null-column hack, but defaults have already filled every column, so the
        // row is never empty.
        long id = db.insert(PRESETS_TABLE_NAME, PresetsContent.Presets.AUTHOR, values);

        // SQLiteDatabase.insert returns -1 on failure, which lands in the exception branch.
        if (id > 0) {
            // For example id 7 yields the presets content URI with "/7" appended.
            Uri p = ContentUris.withAppendedId(PresetsContent.Presets.CONTENT_URI, id);

            // Sent for every inserted row, including each row of a bulk insert while its
            // transaction is still open.
            getContext().getContentResolver().notifyChange(p, null);

            if (Log.isLoggable(getTag(), Log.INFO)) {
                Log.i(getTag(), String.format("new preset %s (url=%s)", p, values.getAsString(PresetsContent.Presets.URL)));
            }

            return p;
        } else {
            throw new SQLException("Failed to insert row into presets db");
        }
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case ALL:
                count = db.delete(PRESETS_TABLE_NAME, where, whereArgs);
                break;
            case ID:
                // Taken from the "#" match, so it holds only digits before being concatenated into
                // SQL.
                String preset_id = uri.getPathSegments().get(1);
                // For "presets/5" with where "deleted=1" this builds "_id=5 AND (deleted=1)"; the
                // parentheses keep an OR in the caller's clause from escaping the id limit.
                count = db.delete(PRESETS_TABLE_NAME, PresetsContent.Presets._ID + "=" + preset_id +
                        (!TextUtils.isEmpty(where) ? " AND (" +
                                where + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Notifies on the URI that was requested, even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int count;
        switch (URI_MATCHER.match(uri)) {
            case ALL:
                count = db.update(PRESETS_TABLE_NAME, values, where, whereArgs);
                break;
            case ID:
                // Same id-plus-where combination as delete, e.g. "_id=5 AND (deleted=1)".
                String preset_id = uri.getPathSegments().get(1);
                count = db.update(PRESETS_TABLE_NAME, values,PresetsContent.Presets._ID + "=" + preset_id +
                                (!TextUtils.isEmpty(where) ? " AND (" +
                                        where + ')' : ""), whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // As in delete, observers are notified whatever the count.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Shortcut refresh is not supported; always returns no cursor.
     */
    private Cursor refreshShortcut(Uri uri) {
        return null;
    }

    public static String[] getProjection() {
        // Column order follows HashMap iteration, not the table layout, so callers must look
        // columns up by name.
        return PROJECT_MAP.values().toArray(new String[0]);
    }

    /**
     * The constructor is private; instances come from the provider's onCreate or from forContext.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        private static final ConcurrentMap<Context, DatabaseHelper> helpersByContext
                = new ConcurrentHashMap<Context, DatabaseHelper>();

        private static final String DATABASE_NAME = "preset3.db";
        /**
         * Raising this version runs onUpgrade, which only adds missing indexes; changes to
         * createSchema reach only new databases.
         */
        private static final int DATABASE_VERSION = 13;
        private static final boolean DESTROY_ON_UPGRADE = false;

        private DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createSchema(db);
        }

        private void createSchema(SQLiteDatabase db) {
            final String createMainTable = "CREATE TABLE " + PRESETS_TABLE_NAME + " ("
                    + PresetsContent.Presets._ID + " INTEGER PRIMARY KEY,"
                    + PresetsContent.Presets.AUTHOR + " TEXT,"
                    + PresetsContent.Presets.DESCRIPTION + " TEXT,"
                    + PresetsContent.Presets.URL + " TEXT,"
                    + PresetsContent.Presets.PLAYLIST + " TEXT,"
                    + PresetsContent.Presets.ORDER + " DOUBLE,"
                    + PresetsContent.Presets.DELETED + " BOOL,"
                    + PresetsContent.Presets.RATING + " INTEGER);";

            // Indexes are built right after the table so a new database has the same indexes an
            // upgraded one gets.
            db.execSQL(createMainTable);
            updateIndexes(db);
        }

        public void updateIndexes(SQLiteDatabase db) {

            // "if not exists" lets this run on every upgrade without failing on indexes that are
            // already there.
            final String indexes = "create index if not exists preset_index_1 on " + PRESETS_TABLE_NAME + " ("
                    + PresetsContent.Presets.URL + ", "
                    + PresetsContent.Presets.PLAYLIST + ", "
                    + PresetsContent.Presets.DELETED + ");"

                    + "create index if not exists preset_index_2 on " + PRESETS_TABLE_NAME + " ("
                    + PresetsContent.Presets.URL + ", "
                    + PresetsContent.Presets.DELETED + "); "
                + ""
                    + "create index if not exists preset_index_3 on " + PRESETS_TABLE_NAME + " ("
                    + PresetsContent.Presets._ID + ")"
                    ;

            // execSQL runs a single statement only, so run each index statement on its own
            for (String statement : indexes.split(";")) {
                // Skips blank pieces, such as one left by a trailing or doubled separator.
                if (!statement.trim().isEmpty()) {
                    db.execSQL(statement);
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Keeps existing rows and columns; only indexes are added.
            updateIndexes(db);
        }

        public static DatabaseHelper forContext(Context context) {
            // Returns a new helper on each call.
            return new DatabaseHelper(context);
        }
    }


}
