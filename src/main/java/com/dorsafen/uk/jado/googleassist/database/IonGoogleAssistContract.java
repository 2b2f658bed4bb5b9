package com.dorsafen.uk.jado.googleassist.database;

import android.content.ContentUris;
import android.net.Uri;

/**
 * URIs of the tables IonGoogleAssistProvider serves under the authority com.dorsafen.uk.jado.
 */
public class IonGoogleAssistContract {

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.dorsafen.uk.jado");

    public static class VideoEntry {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("video").build();

        /**
         * For example id 7 gives content://com.dorsafen.uk.jado/video/7.
         */
        public static Uri buildVideoUri(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
    }
}
