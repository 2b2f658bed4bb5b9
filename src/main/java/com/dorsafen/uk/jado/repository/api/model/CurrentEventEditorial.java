/*
 * Gson model of an item's editorial block. Only the series id, read from the "seriesRef" key, has
 * a getter, and a non-empty value selects the "series" poster path.
 */
package com.dorsafen.uk.jado.repository.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentEventEditorial implements Serializable {

    @SerializedName("Categories")
    private String[] categories;
    @SerializedName("InHomeBlockingRequired")
    private boolean inHomeBlockingRequired;
    @SerializedName("Rating")
    private RailsRatings railsRatings;
    @SerializedName("Description")
    private String description;
    @SerializedName("TmsId")
    private String tmsId;
    @SerializedName("Year")
    private String year;
    @SerializedName("SeasonNumber")
    private String seasonNumber;
    @SerializedName("seriesRef")
    private String seriesId;

    private String episodeNumber;
    @SerializedName("Synopsis")
    private String synopsis;

    public String getSeriesId() {
        return seriesId;
    }

}
