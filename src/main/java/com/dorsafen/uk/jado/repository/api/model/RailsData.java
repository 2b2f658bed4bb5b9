/*
 * Gson model of one rail section: a type string, matched without regard to case against
 * ChannelItem, EventItem and ContentItem, and its items under "contents".
 */
package com.dorsafen.uk.jado.repository.api.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class  RailsData implements Serializable {

    private String type;
    @SerializedName("contents")
    private List<RailsContent> railsContentList;

    public String getType() {
        return type;
    }

    public List<RailsContent> getRailsContentList() {
        return railsContentList;
    }
}
