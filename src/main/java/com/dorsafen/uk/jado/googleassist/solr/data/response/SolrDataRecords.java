/*
 * Gson record exposing a channelNumber value, null when the JSON omits it.
 */
package com.dorsafen.uk.jado.googleassist.solr.data.response;

public class SolrDataRecords {
    private String channelNumber;

    public String getChannelNumber() {
        return channelNumber;
    }
}
