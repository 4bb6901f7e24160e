/*
 * Converts a cursor of preset rows into a suggestion cursor for the search framework. Each preset
 * gets its id, its description as the shown text and its item URI from PresetsContentHelper as
 * intent data.
 */
package com.mellator.prjM.search;

import android.app.SearchManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.BaseColumns;

import com.mellator.prjM.contenthelpers.PresetsContentHelper;
import com.mellator.prjM.providers.PresetsContent;

/**
 * Turns preset rows into the rows that the search framework shows as suggestions.
 */
public class PresetSearchSuggester {

    private static final String[] COLUMNS = {
            BaseColumns._ID,
            SearchManager.SUGGEST_COLUMN_TEXT_1,
            SearchManager.SUGGEST_COLUMN_INTENT_DATA
    };

    private final PresetsContentHelper presetsContentHelper;

    public PresetSearchSuggester(PresetsContentHelper presetsContentHelper) {
        this.presetsContentHelper = presetsContentHelper;
    }

    /**
     * One suggestion row per preset row, in the same order; the preset cursor is closed.
     */
    public Cursor toSuggestions(Cursor presets) {
        // The count only sizes the initial capacity.
        MatrixCursor suggestions = new MatrixCursor(COLUMNS, presets.getCount());
        int idColumn = presets.getColumnIndexOrThrow(PresetsContent.Presets._ID);
        int descriptionColumn = presets.getColumnIndexOrThrow(PresetsContent.Presets.DESCRIPTION);
        // Reads on from the cursor's current position, so rows before it are skipped.
        while (presets.moveToNext()) {
            long id = presets.getLong(idColumn);
            suggestions.addRow(new Object[]{
                    id,
                    presets.getString(descriptionColumn),
                    presetsContentHelper.getPresetUri(id).toString()
            });
        }
        // The caller must not use the preset cursor afterwards.
        presets.close();
        return suggestions;
    }
}
