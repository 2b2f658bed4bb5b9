/*
 * Gson-filled model of the event a channel item is currently showing, holding its editorial block,
 * ids, title and poster address. Gson matches each key to the field name, unless @SerializedName
 * gives a capitalised or different JSON key. RailsContentModel reads the editorial series id or
 * the event id to build a poster request, then writes the resulting address back through
 * setImageUrl.
 */
package com.dorsafen.uk.jado.repository.api.model;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentEvent implements Serializable {

    private static final String TAG = CurrentEvent.class.getName();

    @SerializedName("editorial")
    private CurrentEventEditorial currentEventEditorial ;
    private String id;
    private String eventId;
    private Period period;
    @SerializedName("Title")
    private String title;
    @SerializedName("Synopsis")
    private String synopsis;
    @SerializedName("Rating")
    private  RailsRatings  railsRatings;
    private String imageUrl;
    private long programID;


    private String drmId;
    private boolean isFreemium;
    private boolean isnPvr;
    private boolean isStartOver;
    private boolean isCatchUp;
    private String type;

    public CurrentEventEditorial getCurrentEventEditorial() {
        return currentEventEditorial;
    }

    public String getId() {
        return id;
    }

    public String getEventId() {
        return eventId;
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

    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Called with the Location header of a 303 poster response. The object sits inside the shared
     * rails map, so the recommendations handler sees the new address.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getProgramID() {
        return programID;
    }

    /**
     * Logs each value before storing it.
     */
    public void setProgramID(long programID) {
        Log.d(TAG, " CurrentEvent setProgramID: "+programID);
        this.programID = programID;
    }
}
