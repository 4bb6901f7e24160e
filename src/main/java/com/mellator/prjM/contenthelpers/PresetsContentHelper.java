package com.mellator.prjM.contenthelpers;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;

import com.mellator.prjM.providers.PresetsContent;

/**
 * Reaches the presets of the presets provider.
 */
public class PresetsContentHelper {

    /**
     * The provider hands on its context; the preset URIs need none of it.
     */
    public PresetsContentHelper(Context context) {
    }

    /**
     * The item URI of one preset, PresetsContent.Presets.CONTENT_URI/id.
     */
    public Uri getPresetUri(long id) {
        return ContentUris.withAppendedId(PresetsContent.Presets.CONTENT_URI, id);
    }
}
