/*
 * Holds TV provider channels and programs in two insertion-ordered maps keyed by ids from one
 * shared counter. The first path segment of the URI picks the map. query returns every row of that
 * map, with _ID added first. delete takes the channel id from the path or from the "channel" query
 * parameter and removes programs by matching their channel id as a string.
 */
package com.dorsafen.uk.jado.repository;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's TV provider (authority android.media.tv) as far as the home-screen recommendations
 * use it: preview channels and their programs kept in memory by id. Deleting a channel deletes its
 * programs, as the TV provider does.
 */
public class FakeTvProvider extends ContentProvider {
    /**
     * Public so tests can read the provider's contents directly.
     */
    public final Map<Long, ContentValues> channels = new LinkedHashMap<>();
    public final Map<Long, ContentValues> programs = new LinkedHashMap<>();
    /**
     * A single counter serves both maps, so a channel and a program never share an id.
     */
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    private Map<Long, ContentValues> table(Uri uri) {
        // The first segment "channel" selects channels, and any other segment selects programs.
        return uri.getPathSegments().get(0).equals("channel") ? channels : programs;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map.Entry<Long, ContentValues> row : table(uri).entrySet()) {
            // Selection and sort order are ignored, so every row of the table is returned.
            // RowBuilder.add(column, value) skips columns that are not in the projection.
            MatrixCursor.RowBuilder builder = cursor.newRow().add(BaseColumns._ID, row.getKey());
            for (String column : row.getValue().keySet()) {
                builder.add(column, row.getValue().get(column));
            }
        }
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = nextId++;
        // Stores a copy, so later changes to the caller's ContentValues don't reach the stored
        // row.
        table(uri).put(id, new ContentValues(values));
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Expects an id at the end of the URI and merges the new values into that row.
        table(uri).get(ContentUris.parseId(uri)).putAll(values);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // For channel/3 the channel segment gives "3", so channel 3 is removed along with its
        // programs. Without an id segment, the "channel" query parameter picks the channel, and
        // only its programs are removed.
        String channel = uri.getPathSegments().size() > 1 ? uri.getLastPathSegment() : uri.getQueryParameter("channel");
        channels.keySet().removeIf(id -> uri.getPathSegments().size() > 1 && id == Long.parseLong(channel));
        int before = programs.size();
        // Channel ids are compared as text: a stored Long 3 reads as "3". The return value counts
        // only the programs removed.
        programs.values().removeIf(program -> program.getAsString(TvContract.PreviewPrograms.COLUMN_CHANNEL_ID).equals(channel));
        return before - programs.size();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
