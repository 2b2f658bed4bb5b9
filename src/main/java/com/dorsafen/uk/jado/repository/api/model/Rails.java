/*
 * Gson model of one rail: its name, title, layout and id, plus the "sections" list that
 * RailsContentModel walks to request posters.
 */
package com.dorsafen.uk.jado.repository.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * This class does not override equals or hashCode, so as a HashMap key each instance is distinct
 * by identity, even when two rails have the same id.
 */
public class Rails implements Serializable{

    private String name;
    private String title;
    private String layout;
    private String id;

    @SerializedName(value ="sections")
    @Expose
    private List<RailsData> railsDataList;

    @SerializedName(value = "properties")
    @Expose
    private PropertyRails propertyRails;

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public String getLayout() {
        return layout;
    }

    public String getId() {
        return id;
    }

    public List<RailsData> getRailsDataList() {
        return railsDataList;
    }
}
