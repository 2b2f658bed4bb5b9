/*
 * Gson wrapper for the Solr "response" object: its "docs" array becomes suggestionsList, which
 * stays null when the key is missing.
 */
package com.dorsafen.uk.jado.googleassist.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SuggestionResponse {

    @SerializedName("docs")
    public List<SuggestionElement> suggestionsList;

    public List<SuggestionElement> getSuggestionsList() {
        return suggestionsList;
    }

    @Override
    public String toString() {
        return "SuggestionResponse{" +
                "suggestionElement=" + suggestionsList +
                '}';
    }
}
