/*
 * Builds the URLs and routing strings that Google Assist results need: the Solr search URL with an
 * optional access token, the query parameters for a facade search, image URLs for two image
 * services, and content-type and intent strings that tell the app how to open a result. Image
 * paths are chosen from a result's scope and entity, or its content id, and each image URL ends
 * with a fixed 270 by 400 size query. Several methods read the image content and image types from
 * GoogleAssistUtil, which loads configuration on first use.
 */
package com.dorsafen.uk.jado.googleassist.util;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.dorsafen.uk.jado.R;
import com.dorsafen.uk.jado.googleassist.model.SuggestionElement;
import com.dorsafen.uk.jado.googleassist.model.facade.DeepLinkItem;
import com.dorsafen.uk.jado.googleassist.model.facade.FacadeSearchItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UrlBuilder {

    /**
     * Size and text flag appended to every image URL by the two suffix helpers below.
     */
    private static String isTextRequired = "text=no";
    private static int width = 270;
    private static int height = 400;

    /**
     * Returns a new map on each call with a fixed limit of 100, device Android and grouping by
     * series; the token entry is added only when MDS tokens are enabled and the token is
     * non-empty, otherwise the map has exactly three entries.
     */
    public static Map<String, String> getOptionalParamsForFacadeSearch(boolean isMDSTokenEnabled, String token) {

        Map<String, String> optionalParams = new HashMap<>();

        optionalParams.put("limit", "100");
        optionalParams.put("device", "Android");        
        optionalParams.put("group", "series");

        if (isMDSTokenEnabled && !CollectionUtil.isEmpty(token)) {
            optionalParams.put("token", token);
        }

        Log.d("GoogleAssist", "getFacadeSearchOptionalParams exit: " + optionalParams);

        return optionalParams;
    }

    public static String getSolrSearchUrl(Context context, boolean isMDSTokenEnabled, String token, String locale, String serverUrl, long currentDate, String query) {

        String btvRequestedUrl;

        // Only the query text is URI-encoded; the filter and locale are appended raw. The filter
        // admits BTV programmes whose event spans currentDate or starts after it, BTV contents
        // whose catch-up window spans currentDate, VOD scope, and a final clause on series
        // entities with NOT entity:season; wt=json asks for a JSON reply and rows=15 caps it at
        // fifteen documents. For example, currentDate 1000 yields eventStart:[* TO 1000] AND
        // eventEnd:[1000 TO *].
        btvRequestedUrl = serverUrl
                + context.getString(R.string.solr_base_url)
                + context.getString(R.string.solr_query_param_title) + Uri.encode(query)
                + "&fq=( scope:btv AND entity:programme AND ((eventStart:[* TO " + currentDate + "] AND eventEnd:[" + currentDate + " TO *]) OR (eventStart:[" + currentDate + " TO *]))) OR ( scope:btv AND entity:content AND catchupStart:[ * TO " + currentDate + "] AND catchupEnd:[" + currentDate + " TO *]) OR scope:vod OR entity:series NOT entity:season"
                + context.getString(R.string.filter_locale)
                + locale + "&wt=json&rows=15";

        // Logged before the token is spliced in, so this line never contains the token.
        Log.i("GoogleAssist", "getSolrSearchUrl BTV without token: exit: " + btvRequestedUrl);

        if (isMDSTokenEnabled && !CollectionUtil.isEmpty(token)) {
            btvRequestedUrl = getTokenizedUrl(context.getString(R.string.token), btvRequestedUrl, token);
        }

        return btvRequestedUrl;
    }

    /**
     * Splits at the first '?' and puts tokenString plus token in front of the original query. For
     * example, "h/p?q=x" with token "t" gives "h/p" + tokenString + "t&q=x".
     */
    private static String getTokenizedUrl(String tokenString, String btvRequestedUrl, String token) {
        // The limit of 2 keeps any later '?' inside the query part.
        String[] splitBtvRequestedUrl = btvRequestedUrl.split("[?]", 2);
        btvRequestedUrl = splitBtvRequestedUrl[0] + tokenString + token + "&" + splitBtvRequestedUrl[1];
        return btvRequestedUrl;
    }


    public static String getIMDSImageUrl(String imageServiceBaseUrl, String id, String entity, String contentType) {
        // a "series" entity uses the series image path; everything else uses the content type,
        // falling back to the configured global content type when none is given
        if (contentType == null) 
            contentType = GoogleAssistUtil.getInstance().getImdsContentType();
        // The image type comes from configuration for every entity. Example: base "I", id "7",
        // entity "series" gives "I/series/7/" + imageType +
        // "?width=270&height=400&imageFormat=webp"; an empty entity or any other entity puts
        // contentType where "series" would be.
        String imageType = GoogleAssistUtil.getInstance().getImdsImageType();
        if (CollectionUtil.isEmpty(entity)) {
            return imageServiceBaseUrl +  "/" + contentType + "/" + id +  "/" + imageType + getWidthHeightStringForImds();
        }
        switch(entity) {
            case "series" : 
                return imageServiceBaseUrl + "/series" + "/" + id + "/" + imageType + getWidthHeightStringForImds();
            default : // all other event image calls, which is programme , content etc.
                return imageServiceBaseUrl + "/" + contentType + "/" + id +  "/" + imageType + getWidthHeightStringForImds();
        }
    }

    /**
     * Uses the element's content id instead of its own id whenever content is non-null, and always
     * uses the configured content type, ignoring scope and entity; an empty content string still
     * replaces id because only null is tested.
     */
    public static String getIMDSImageUrl(String imageServiceBaseUrl, SuggestionElement solrSearchItem) {
        String id = solrSearchItem.getId();
        String content = solrSearchItem.getContent();
        String finalContent = id;
        if (content != null ) 
            finalContent = content;
        String contentType = GoogleAssistUtil.getInstance().getImdsContentType();
        String imageType = GoogleAssistUtil.getInstance().getImdsImageType();

        return imageServiceBaseUrl + "/" + contentType + "/" + finalContent +  "/" + imageType + getWidthHeightStringForImds();

    }


    /**
     * Maps the entity to an IHS folder: series to /series/, programme to /programs/, and content,
     * any other value or an empty entity to /contents/. Example: base "H", id "42", entity
     * "programme" gives "H/programs/42?width=270&height=400&text=no".
     */
    public static String getIHSImageUrl(String ihsBaseUrl, String id, String entity) {
        if (CollectionUtil.isEmpty(entity)) {
            return ihsBaseUrl + "/contents/" + id + getWidthHeightString();
        }
        switch(entity) {
            case "series" :
                return ihsBaseUrl + "/series/" + id + getWidthHeightString();
            case "programme" :
                return ihsBaseUrl + "/programs/" + id + getWidthHeightString();
            case "content" :
            default :
                return ihsBaseUrl + "/contents/" + id + getWidthHeightString();
        }
    }

    /**
     * Chooses the path by scope first, then by entity: btv and vod go to their helpers, while an
     * empty or unknown scope uses /contents/ with the element id. The content id is consulted only
     * for btv programmes.
     */
    public static String getIHSImageUrl(String ihsBaseUrl, SuggestionElement solrSearchItem) {
        String id = solrSearchItem.getId();
        String scope = solrSearchItem.getScope();
        String entity = solrSearchItem.getEntity();
        String content = solrSearchItem.getContent();


        if (CollectionUtil.isEmpty(scope)) {
            return ihsBaseUrl + "/contents/" + id + getWidthHeightString();
        }
        switch(scope) {
            case "btv" :
                return getBtvUrl(ihsBaseUrl, entity, id, content);
            case "vod" :
                return getVodUrl(ihsBaseUrl, entity, id);
            default :
                return ihsBaseUrl + "/contents/" + id + getWidthHeightString();
        }
    }


    /**
     * For btv an empty entity falls back to /programs/ rather than /contents/. A programme that
     * carries a content id is shown with that content's image under /contents/; without one it
     * uses its own id under /programs/.
     */
    private static String getBtvUrl(final String ihsBaseUrl, final String entity, final String id, final String content) {
        if (CollectionUtil.isEmpty(entity)) {
            return ihsBaseUrl + "/programs/" + id + getWidthHeightString();
        }
        switch(entity) {
            case "series" :
                return ihsBaseUrl + "/series/" + id + getWidthHeightString();
            case "programme" :
                if (CollectionUtil.isEmpty(content))
                    return ihsBaseUrl + "/programs/" + id + getWidthHeightString();
                else
                    return ihsBaseUrl + "/contents/" + content + getWidthHeightString();
            case "content" :
                return ihsBaseUrl + "/contents/" + id + getWidthHeightString();
            default : 
                return ihsBaseUrl + "/contents/" + id + getWidthHeightString();
        }

    }

    /**
     * VOD never uses /programs/: only series gets its own folder, and everything else maps to
     * /contents/.
     */
    private static String getVodUrl(final String ihsBaseUrl, final String entity, final String id) {
        if (CollectionUtil.isEmpty(entity)) {
            return ihsBaseUrl + "/contents/" + id + getWidthHeightString();
        }
        switch(entity) {
            case "series" :
                return ihsBaseUrl + "/series/" + id + getWidthHeightString();
            case "content" :
                return ihsBaseUrl + "/contents/" + id + getWidthHeightString();
            default : 
                return ihsBaseUrl + "/contents/" + id + getWidthHeightString();
        }
    }


    /**
     * IHS suffix, giving ?width=270&height=400&text=no with the current field values.
     */
    private static String getWidthHeightString() {
        return "?" + "width=" + width + "&" + "height=" + height + "&" + isTextRequired;
    }

    /**
     * The IMDS suffix swaps the text flag for imageFormat=webp, giving
     * ?width=270&height=400&imageFormat=webp.
     */
    private static String getWidthHeightStringForImds() {
        return "?" + "width=" + width + "&" + "height=" + height + "&" + "imageFormat=" + "webp" ; 
    }
    
    /**
     * Returns null only for an empty scope. Java matches the "vod" label even though it follows
     * default, so only vod takes the second branch and every other scope, btv included, takes the
     * first. Example: scope "vod" with entity "series" gives VOD_SERIES; scope "btv" with a
     * missing entity gives BTV_EVENT.
     */
    public static String getContentType(SuggestionElement solrSearchItem) {
        String scope = solrSearchItem.getScope();
        // A missing entity counts as an unknown one.
        String entity = CollectionUtil.isEmpty(solrSearchItem.getEntity()) ? "" : solrSearchItem.getEntity();
        Log.d("GoogleAssist", "getContentType scope: " + scope + " entity: " + entity);

        if (CollectionUtil.isEmpty(scope)) {
            return null;
        }
        switch(scope) {
            case "btv" : // every scope other than vod is treated as btv
            default :
                // The empty-string default set for entity above keeps this switch from throwing on
                // null.
                switch(entity){
                    case "series" : {
                        return "BTV_SERIES";
                    }
                    case "programme" : {
                        return "BTV_EVENT";
                    }
                    case "content" : {
                        return "BTV_CONTENT";
                    }
                    default : {
                        return "BTV_EVENT";
                    }
                }
            case "vod" :
                switch(entity){
                    case "series" : {
                        return "VOD_SERIES";
                    }
                    default : 
                        return "VOD";
            }
        }
    }

    /**
     * Facade types map to VOD for vod and ltcu, SERIES for series, and BTV_EVENT for anything
     * else; an empty type gives null, which getIntentData treats as no intent.
     */
    public static String getContentType(FacadeSearchItem facadeSearchItem) {
        String type = facadeSearchItem.getType();

        if (CollectionUtil.isEmpty(type)) {
            return null;
        }
        switch(type) {
            case "vod" : return "VOD";
            case "series" : return "SERIES";
            case "ltcu" : return "VOD";
            default : return "BTV_EVENT";
        }
    }

    /**
     * Builds the string used to open a facade result, or null when source or id is empty. CLARO
     * results need their first deep link's URI and yield uri?CLARO; every other source yields
     * id?contentType, so id "123" with type "ltcu" gives "123?VOD". Only the first deep link is
     * ever read.
     */
    public static String getIntentData(FacadeSearchItem facadeSearchItem) {
        String source = facadeSearchItem.getSource();
        String id = facadeSearchItem.getId();
        List<DeepLinkItem> deepLinkItemList = facadeSearchItem.getDeepLinkList();
        String deeplinkUri = null;

        if (!CollectionUtil.isEmpty(deepLinkItemList)) {
            deeplinkUri = deepLinkItemList.get(0).getDeeplinkUri();
        }

        if (CollectionUtil.isEmpty(source)) {
            return null;
        }
        if (CollectionUtil.isEmpty(id)) {
            return null;
        }
        switch(source) {
            case "CLARO" : {
                if (CollectionUtil.isEmpty(deeplinkUri)) {
                    return null;
                }
                else {
                    return deeplinkUri + "?" + source;
                }
            }
            default : {
                String contentType = getContentType(facadeSearchItem);
                if (CollectionUtil.isEmpty(contentType)) {
                    return null;
                }
                else {
                    return id + "?" + contentType;
                }
            }
        }
    }
}
