/*
 * Turns a React Native bridge map describing playable content into a ContentInfoHolder for the
 * insight agent. The type key decides which other keys are read and which holder setters receive
 * them. Missing keys are skipped, so the holder carries only what the map supplied.
 */
package com.dorsafen.uk.jado.insight;

import android.util.Log;

import com.facebook.react.bridge.ReadableMap;
import com.dorsafen.uk.jado.googleassist.util.CollectionUtil;

import dorsafen.insight.agent.utils.ContentInfoHolder;

public class InsightUtil {

    public static ContentInfoHolder createContentData(ReadableMap param) {
        ContentInfoHolder contentData = new  ContentInfoHolder();
        Log.i("InsightQos", "createContentData enter: " + param);
        // A null map, or one without type, returns an empty holder with nothing set.
        if (param == null || !param.hasKey("type")) {
            Log.e("InsightQos", "createContentData: id or type is null, so creating mock data");
            
        } else {
            String id = null;
            String type = param.getString("type");
            String name = null;
            // Title precedence: eventTitle beats title, and name overrides both; for {eventTitle:
            // A, name: B} the name used is B.
            if(param.hasKey("eventTitle")){
                name = param.getString("eventTitle");
            }else if(param.hasKey("title")) {
                name = param.getString("title");
            }
            if(param.hasKey("name")) {
                name = param.getString("name");
            }

            contentData.setType(type);

            // Types outside the listed cases have only the type set on the holder.
            switch (type) {
                case "BTV_EVENT":
                case "CU":
                case "STCU":
                case "LIVE":
                case "SO":
                    // For live-style types, contentId becomes the channel id and eventId becomes
                    // the event id.
                    if(param.hasKey("contentId")) {
                        id = param.getString("contentId");
                        contentData.setChannelId(id);
                    }
                    if(param.hasKey("eventId")) {
                        id = param.getString("eventId");
                        contentData.setEventId(id);
                    }
                    // The event name is set before channelName reuses the name variable, so the
                    // two values do not overwrite each other.
                    if(!CollectionUtil.isEmpty(name)) contentData.setEventName(name);
                    if(param.hasKey("channelName")) {
                        name = param.getString("channelName");
                        contentData.setChannelName(name);
                    }
                    if(param.hasKey("channelUrl")) {
                        String url = param.getString("channelUrl");
                        contentData.setUri(url);
                    }
                    break;
                case "VOD":
                    // VOD maps contentUrl to the URI and contentId to the content id, and stores
                    // the title as a content name rather than an event name.
                    if(param.hasKey("contentUrl")) {
                        String url = param.getString("contentUrl");
                        contentData.setUri(url);
                    }

                    if(param.hasKey("contentId")) {
                        id = param.getString("contentId");
                        contentData.setContentId(id);
                    }

                    if(!CollectionUtil.isEmpty(name)) contentData.setContentName(name);

                    break;
                case "CDVR":
                case "NPVR":
                    if(param.hasKey("contentUrl")) {
                        String url = param.getString("contentUrl");
                        contentData.setUri(url);
                    }
                    if(param.hasKey("eventId")) {
                        id = param.getString("eventId");
                        contentData.setEventId(id);
                    }
                    if(!CollectionUtil.isEmpty(name)) contentData.setEventName(name);
                    if(param.hasKey("channelName")) {
                        name = param.getString("channelName");
                        contentData.setChannelName(name);
                    }
                    // Recordings read the channel id from channelId, not from contentId as the
                    // live types do.
                    if(param.hasKey("channelId")) {
                        id = param.getString("channelId");
                        contentData.setChannelId(id);
                    }
                    break;
            }
        }

        return contentData;

    }

}
