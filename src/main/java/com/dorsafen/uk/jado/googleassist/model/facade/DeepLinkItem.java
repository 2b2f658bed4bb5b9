/*
 * Gson model of one deep link, holding its "uri" value, which is null when absent.
 */
package com.dorsafen.uk.jado.googleassist.model.facade;

import com.google.gson.annotations.SerializedName;

public class DeepLinkItem {

    @SerializedName("uri")
    private String deeplinkUri;

    public String getDeeplinkUri() {
        return deeplinkUri;
    }
}
