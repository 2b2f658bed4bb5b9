package com.dorsafen.uk.jado.data.api;

import com.dorsafen.uk.jado.googleassist.model.facade.FacadeSearchResponse;

import io.reactivex.Single;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * Retrofit service of the search facade: the search path that SolrApi uses too ("search/v1/search"),
 * relative to the config's baseUrl, with every parameter in the query string.
 */
public interface ApiManager {

    @GET("search/v1/search")
    Single<FacadeSearchResponse> getSearchFacadeResults(@QueryMap Map<String, String> params);
}
