package com.dorsafen.uk.jado.googleassist.model.facade;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model with one item list per source key, "CLARO" and "DORSAFEN", plus the combined "results"
 * list. A list is null when its key is absent.
 */
public class FacadeSearchResponse {

    @SerializedName("CLARO")
    private List<FacadeSearchItem> claroFacadeSearchItemList;

    @SerializedName("DORSAFEN")
    private List<FacadeSearchItem> dorsafenFacadeSearchItemList;

    @SerializedName("results")
    private List<FacadeSearchItem> concatinatedFacadeResultsList;

    public List<FacadeSearchItem> getDorsafenFacadeSearchItemList() {
        return dorsafenFacadeSearchItemList;
    }

    public List<FacadeSearchItem> getClaroFacadeSearchItemList() {
        return claroFacadeSearchItemList;
    }

    public List<FacadeSearchItem> getConcatinatedFacadeResultsList() {
        return concatinatedFacadeResultsList;
    }
}
