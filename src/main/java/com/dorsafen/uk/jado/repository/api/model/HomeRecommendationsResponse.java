/*
 * Top-level Gson model of a template view response: the rails listed under the key "rails".
 */
package com.dorsafen.uk.jado.repository.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeRecommendationsResponse {

    @SerializedName("rails")
    private List<Rails> railsList ;

    public List<Rails> getRailsList() {
        return railsList;
    }
}
