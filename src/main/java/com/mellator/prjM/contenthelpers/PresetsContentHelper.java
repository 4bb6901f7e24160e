package com.mellator.prjM.contenthelpers;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.mellator.prjM.providers.PresetsContent;

/**
 * Reaches the presets of the presets provider for a context.
 */
public class PresetsContentHelper {

    private final Context context;

    public PresetsContentHelper(Context context) {
        this.context = context;
    }

    /**
     * The item URI of one preset, PresetsContent.Presets.CONTENT_URI/id.
     */
    public Uri getPresetUri(long id) {
        return ContentUris.withAppendedId(PresetsContent.Presets.CONTENT_URI, id);
    }
}
