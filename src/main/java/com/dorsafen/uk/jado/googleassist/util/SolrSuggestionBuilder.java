/*
 * Runs one Solr suggestion search and reports the outcome through the given callback. build checks
 * connectivity, reads the stored access token, gets the search URL from UrlBuilder using the
 * server URL, locale, query and currentDate, then queues a Volley GET tagged "BTV" on the shared
 * request queue. The reply is handled later in the listeners: the "response" object is parsed with
 * Gson into a SuggestionResponse, a non-empty list goes to onSuccess, and missing data, parse
 * errors and request errors go to onFailure.
 */
package com.dorsafen.uk.jado.googleassist.util;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.dorsafen.uk.jado.googleassist.model.SuggestionCallback;
import com.dorsafen.uk.jado.googleassist.model.SuggestionResponse;
import com.dorsafen.uk.jado.storage.LocalStorageHandler;
import com.dorsafen.uk.jado.util.IonVolleyRequestQueue;

import org.json.JSONException;
import org.json.JSONObject;

public class SolrSuggestionBuilder {

    /**
     * currentDate is placed as-is in the Solr time-range filter, so it must use the same units as
     * the indexed event and catch-up times. Failure messages are "no network", "empty list" or an
     * exception's message.
     */
    public static void build(final Context context, final String serverUrl, boolean isMDSTokenEnabled, String locale, String query,
                             long currentDate, final SuggestionCallback callback) {

        if (!NetworkUtil.isNetworkConnected(context)) {
            callback.onFailure("no network");
            return;
        }

        // The token may be absent; UrlBuilder only splices it in when MDS tokens are enabled and
        // it is non-empty.
        String token = LocalStorageHandler.getInstance().getString("@dorsafen.com-ion:accessTokenId");

        Log.d("GoogleAssist", "--<DEBUG>--  accesstoken present :: " + !CollectionUtil.isEmpty(token));

        String btvRequestedUrl = UrlBuilder.getSolrSearchUrl(context, isMDSTokenEnabled, token, locale, serverUrl, currentDate, query);
        // An empty URL ends the call without invoking the callback, so the caller gets neither
        // success nor failure.
        if (CollectionUtil.isEmpty(btvRequestedUrl)) {
            return;
        }

        // the tokenized url carries the access token, so only its length is logged
        Log.d("GoogleAssist", "--<DEBUG>-- :: btv url length " + btvRequestedUrl.length());

        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonResponse) {
                Log.d("GoogleAssist", "--<DEBUG>-- onResponse()::" + jsonResponse);
                // A null body counts as an empty result rather than as an error.
                if (jsonResponse == null) {
                    callback.onFailure("empty list");
                }
                else {
                    Gson gson = new Gson();
                    try {
                        // The suggestions sit under the top-level "response" object. A missing key
                        // throws JSONException, which is logged and reported as a failure.
                        SuggestionResponse suggestionResponse = gson.fromJson(jsonResponse.getJSONObject("response").toString(), SuggestionResponse.class);
                        // A missing "docs" key and an empty "docs" array both end up here.
                        if (suggestionResponse == null || CollectionUtil.isEmpty(suggestionResponse.getSuggestionsList())) {
                            Log.e("GoogleAssist", "--<DEBUG>--  ERROR :: empty response()");
                            callback.onFailure("empty list");
                        }
                        else {

                            callback.onSuccess(suggestionResponse.getSuggestionsList());
                        }
                    }
                    catch(JSONException jsonException) {
                        Log.e("GoogleAssist", "--<DEBUG>--  Exception :: onResponse() :: ", jsonException);
                        callback.onFailure(jsonException.getMessage());
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("GoogleAssist", "--<DEBUG>--  onErrorResponse() :: " + error);
                callback.onFailure(error.getMessage());
            }
        };

        // With a null request body Volley issues a plain GET and hands the reply to the listener
        // parsed as a JSONObject.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, btvRequestedUrl, null, listener, errorListener);

        // The tag lets Volley cancel all such requests together by tag.
        jsonObjectRequest.setTag("BTV");
        IonVolleyRequestQueue.getInstance(context).addToRequestQueue(jsonObjectRequest);

    }

}
