/*
 * Gson model of one item in a rail section, whether it is a channel, event or content item.
 * RailsContentModel reads the item's series id, editorial block or id to build a poster request.
 * For channel items it reads the nested current event instead. The poster address is written back
 * later through setImageUrl, and the recommendations handler reads it through the shared rails
 * map.
 */
package com.dorsafen.uk.jado.repository.api.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RailsContent implements Serializable{

    private static final String TAG = RailsContent.class.getName();

    private String id;
    /**
     * Series reference at the item's top level, used by content items. Event items read the
     * "seriesRef" inside the editorial block instead.
     */
    @SerializedName("seriesRef")
    private String seriesId;
    @SerializedName("editorial")
    private CurrentEventEditorial currentEventEditorial ;
    private Period period;
    @SerializedName("Title")
    private String title;
    @SerializedName("Synopsis")
    private String synopsis;
    @SerializedName("Rating")
    private RailsRatings rating;
   private Channel channel;
   private CurrentEvent currentEvent;
   private String eventId;
   private String contentType;
   private String imageUrl;
   private long programID;
    private String drmId;
    private boolean isStartOver;
    private boolean isCatchUp;
    private String serviceRef;
    private String type;
    private boolean isnPvr;

    public CurrentEventEditorial getCurrentEventEditorial() {
        return currentEventEditorial;
    }

    public Period getPeriod() {
        return period;
    }

    public String getTitle() {
        return title;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public String getId() {
        return id;
    }

    public Channel getChannel() {
        return channel;
    }

    public CurrentEvent getCurrentEvent() {
        return currentEvent;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public long getProgramID() {
        return programID;
    }

    /**
     * Logs each value before storing it.
     */
    public void setProgramID(long programID) {
        Log.d(TAG, " RailsContent setProgramID: "+programID);
        this.programID = programID;
    }
}
