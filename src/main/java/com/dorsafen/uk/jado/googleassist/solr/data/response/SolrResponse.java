/*
 * Gson model of a Solr search reply: the "results" array as records, plus totalRecords, which
 * stays 0 when absent.
 */
package com.dorsafen.uk.jado.googleassist.solr.data.response;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SolrResponse {

    @SerializedName("results")
    private List<SolrDataRecords> results;

    private int totalRecords;

    public List<SolrDataRecords> getResults() {
        return results;
    }
    public int getTotalRecords() {
        return totalRecords;
    }
}
