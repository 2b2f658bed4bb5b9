package com.dorsafen.uk.jado.googleassist.model.facade;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of one search facade result. The keys are the field names, and the deep-link list is
 * read from "deeplinks" ([{"uri": ...}]). Fields missing from the JSON stay null.
 */
public class FacadeSearchItem {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private String type;

    @SerializedName("source")
    private String source;

    @SerializedName("year")
    private String year;

    @SerializedName("description")
    private String description;

    @SerializedName("deeplinks")
    private List<DeepLinkItem> deepLinkList;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public String getSource() {
        return source;
    }

    public String getYear() {
        return year;
    }

    public String getDescription() {
        return description;
    }

    public List<DeepLinkItem> getDeepLinkList() {
        return deepLinkList;
    }
}
