package com.dorsafen.uk.jado.googleassist.solr.data;

import com.dorsafen.uk.jado.googleassist.solr.data.api.SolrApi;
import com.dorsafen.uk.jado.googleassist.solr.data.response.SolrResponse;
import com.dorsafen.uk.jado.googleassist.util.GoogleAssistUtil;
import com.dorsafen.uk.jado.storage.LocalStorageHandler;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Channel lookup by spoken name on the config's baseUrl. Channels are asked for with type
 * "channel", and one record, the only one the provider reads. The access token goes as
 * "Bearer <token>", as for the other ION calls.
 */
public class SolrRequest {

    private static SolrRequest instance;

    private SolrRequest() {
    }

    public static synchronized SolrRequest getInstance() {
        if (instance == null) {
            instance = new SolrRequest();
        }
        return instance;
    }

    /**
     * Built for the current baseUrl on each call, with "/" added when it is missing.
     */
    public Call<SolrResponse> getSolrApi(String channelName) {
        String baseUrl = GoogleAssistUtil.getInstance().getServerUrl();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        String accessToken = LocalStorageHandler.getInstance().getString("@dorsafen.com-ion:accessTokenId");
        return retrofit.create(SolrApi.class).searchQuery(channelName, "channel", 1, "Bearer " + accessToken);
    }
}
