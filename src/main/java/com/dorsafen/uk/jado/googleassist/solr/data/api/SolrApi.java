package com.dorsafen.uk.jado.googleassist.solr.data.api;

import com.dorsafen.uk.jado.googleassist.solr.data.response.SolrResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * {@link retrofit2.Retrofit} API for fetching the Solr search based on search query keyword.
 */
public interface SolrApi {

    /**
     * The path is relative to the Retrofit base URL. access_token is sent unchanged as the whole
     * Authorization header value.
     */
    @GET("search/v1/search")
    Call<SolrResponse> searchQuery(@Query("q") String query, @Query("type") String type, @Query("limit") int limit, @Header("Authorization") String access_token);
}
