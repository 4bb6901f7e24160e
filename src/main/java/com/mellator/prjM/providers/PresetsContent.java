package com.mellator.prjM.providers;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and URIs shared by the presets provider and its clients. The provider builds its
 * table, projection map and URI matcher from these constants, so renaming one changes the column
 * name used by the schema and by every query.
 */
public final class PresetsContent {
    
    /**
     * Prefix of CONTENT_URI and of every URI the provider registers; a URI under any other
     * authority matches nothing there.
     */
    public static final String AUTHORITY = "com.mellator.prjM.presetscontentprovider";

    /**
     *  presets table
     */
    public static final class Presets implements BaseColumns {

        // This class cannot be instantiated
        private Presets() {}

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/presets");

        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of presets.
         */
        public static final String CONTENT_TYPE = "com.mellator.cursor.dir/com.mellator.presets";

        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single preset.
         */
        public static final String CONTENT_ITEM_TYPE = "com.mellator.cursor.item/com.mellator.presets";

        /**
         * The default sort order for this table
         */
        public static final String DEFAULT_SORT_ORDER = " order0 ";

        /**
         * The author
         * <P>Type: TEXT</P>
         */
        public static final String AUTHOR = "author";

        /**
         * The url
         * <P>Type: TEXT</P>
         */
        public static final String URL = "url";

        /**
         * The description
         * <P>Type: TEXT</P>
         */
        public static final String DESCRIPTION = "description";

        /**
         * The playlist
         */
        public static final String PLAYLIST = "playlist";

        /**
         * The rating
         */
        public static final String RATING = "rating";

        /**
         * The order
         */
        public static final String ORDER = "order0";

        /**
         * Deleted flag
         */
        public static final String DELETED = "deleted";


    }
}
