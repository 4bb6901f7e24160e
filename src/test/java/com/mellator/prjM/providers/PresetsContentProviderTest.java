/*
 * Exercises the presets provider through the application's ContentResolver. It covers defaults
 * filled on insert, bulk insert as one transaction, queries sorted by the order column, and
 * updates and deletes by id that also honour the caller's where clause. It also covers MIME types,
 * the shortcut URI and unknown paths.
 */
package com.mellator.prjM.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresetsContentProviderTest {

    private static final Uri PRESETS = PresetsContent.Presets.CONTENT_URI;

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Only description and order are set, so the other columns take the provider's defaults.
     */
    private static ContentValues preset(String description, double order) {
        ContentValues values = new ContentValues();
        values.put(PresetsContent.Presets.DESCRIPTION, description);
        values.put(PresetsContent.Presets.ORDER, order);
        return values;
    }

    /**
     * Null when no row is left at the URI, which the delete checks rely on.
     */
    private String description(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(PresetsContent.Presets.DESCRIPTION)) : null;
        }
    }

    @Test
    public void insertFillsDefaultsAndReadsBackById() {
        ContentValues values = new ContentValues();
        values.put(PresetsContent.Presets.URL, "waves.milk");
        // Only URL is given; the returned URI ends in the new row id, which parseId reads back
        // below.
        Uri uri = resolver.insert(PRESETS, values);

        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            assertEquals(ContentUris.parseId(uri), cursor.getLong(cursor.getColumnIndexOrThrow(PresetsContent.Presets._ID)));
            assertEquals("waves.milk", cursor.getString(cursor.getColumnIndexOrThrow(PresetsContent.Presets.URL)));
            assertEquals("", cursor.getString(cursor.getColumnIndexOrThrow(PresetsContent.Presets.AUTHOR)));
            assertEquals("All Presets", cursor.getString(cursor.getColumnIndexOrThrow(PresetsContent.Presets.PLAYLIST)));
            assertEquals(3, cursor.getInt(cursor.getColumnIndexOrThrow(PresetsContent.Presets.RATING)));
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow(PresetsContent.Presets.ORDER)));
            assertEquals(0, cursor.getInt(cursor.getColumnIndexOrThrow(PresetsContent.Presets.DELETED)));
        }
    }

    @Test
    public void bulkInsertCountsRowsAndQueryAllSortsByOrder() {
        // Inserted out of order, so only sorting by the order column yields first, second, third;
        // the query below passes no sort order.
        assertEquals(3, resolver.bulkInsert(PRESETS, new ContentValues[]{
                preset("third", 3), preset("first", 1), preset("second", 2)}));

        try (Cursor cursor = resolver.query(PRESETS, null, null, null, null)) {
            assertEquals(3, cursor.getCount());
            for (String expected : new String[]{"first", "second", "third"}) {
                cursor.moveToNext();
                assertEquals(expected, cursor.getString(cursor.getColumnIndexOrThrow(PresetsContent.Presets.DESCRIPTION)));
            }
        }

        // A row that fails takes the whole batch back with it.
        ContentValues taken = preset("taken", 5);
        // Id 1 is taken by a row inserted above, so this row fails on the primary key.
        taken.put(PresetsContent.Presets._ID, 1);
        assertThrows(SQLException.class, () -> resolver.bulkInsert(PRESETS, new ContentValues[]{preset("fourth", 4), taken}));
        // Still three rows, so fourth, inserted before the failing row, was rolled back too.
        try (Cursor cursor = resolver.query(PRESETS, null, null, null, null)) {
            assertEquals(3, cursor.getCount());
        }
    }

    @Test
    public void updateAndDeleteByIdKeepToThatRowAndItsWhere() {
        Uri first = resolver.insert(PRESETS, preset("first", 1));
        Uri second = resolver.insert(PRESETS, preset("second", 2));
        String where = PresetsContent.Presets.DESCRIPTION + " = ? OR " + PresetsContent.Presets.DESCRIPTION + " = ?";
        String[] args = {"first", "second"};

        // The URI's id and the caller's where must both hold: these rows keep the default rating
        // 3, so rating = 5 matches nothing.
        assertEquals(0, resolver.update(first, preset("renamed", 1), PresetsContent.Presets.RATING + " = 5", null));
        // The where matches both rows, yet only the one named by the URI changes.
        assertEquals(1, resolver.update(first, preset("renamed", 1), where, args));
        assertEquals("renamed", description(first));
        assertEquals("second", description(second));

        // Delete limits itself to the URI's row the same way.
        assertEquals(1, resolver.delete(second, where, args));
        assertNull(description(second));
        assertEquals("renamed", description(first));

        // On the directory URI a null where reaches every remaining row, here just one.
        assertEquals(1, resolver.update(PRESETS, preset("all", 1), null, null));
        assertEquals(1, resolver.delete(PRESETS, null, null));
        assertNull(description(first));
    }

    @Test
    public void typesShortcutsAndUnknownUris() {
        assertEquals(PresetsContent.Presets.CONTENT_TYPE, resolver.getType(PRESETS));
        assertEquals(PresetsContent.Presets.CONTENT_ITEM_TYPE, resolver.getType(ContentUris.withAppendedId(PRESETS, 7)));
        // The suggestion query path under the presets URI is typed as search suggestions.
        Uri suggest = PRESETS.buildUpon().appendPath(SearchManager.SUGGEST_URI_PATH_QUERY).build();
        assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver.getType(suggest));

        Uri shortcut = Uri.parse("content://" + PresetsContent.AUTHORITY + "/" + SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/preset/7");
        // A shortcut refresh URI is answered with a null cursor rather than an exception.
        assertNull(resolver.query(shortcut, null, null, null, null));

        Uri unknown = Uri.parse("content://" + PresetsContent.AUTHORITY + "/playlists");
        // Paths the provider doesn't match throw from getType, update and delete alike.
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, preset("x", 1), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }
}
