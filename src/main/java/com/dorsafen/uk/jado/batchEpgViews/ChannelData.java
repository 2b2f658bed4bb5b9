/*
 * Holds one channel's details, read once from a React Native map with short keys ("n", "i", "s",
 * "f"). The favourite flag can be flipped in place with toggleFav.
 */
package com.dorsafen.uk.jado.batchEpgViews;

import com.facebook.react.bridge.ReadableMap;

public class ChannelData {
    private boolean isFav;
    private String channelNumber, channelName, promoImageURL, serviceId;
    private boolean isApp;
    private boolean isSubscribed;
    public ChannelData(ReadableMap readableMap){
        super();
        // These defaults are overwritten a few lines below by the values read from the map.
        isFav = false;
        isApp = false;
        isSubscribed = false;
        channelName = readableMap.getString("cname");
        channelNumber = readableMap.getString("n");
        promoImageURL = readableMap.getString("i");
        serviceId = readableMap.getString("s");
        // "f" supplies the favourite flag that toggleFav later inverts.
        isFav = readableMap.getBoolean("f");
        isApp = readableMap.getBoolean("isApp");
        isSubscribed = readableMap.getBoolean("isSubscribed");
    }

    public String getChannelNumber() {
        return channelNumber;
    }

    public String getPromoImageURL() {
        return promoImageURL;
    }

    public String getServiceId() {
        return serviceId;
    }

    public boolean getIsFav(){
        return isFav;
    }

    public void toggleFav(){
        // Only this object changes; nothing is written back to the source map.
        this.isFav = !this.isFav;
    }

    public boolean isApp() {
        return isApp;
    }

    public boolean isSubscribed() {
        return isSubscribed;
    }

    public String getChannelName() {
        return channelName;
    }
}
