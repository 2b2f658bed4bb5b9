package com.dorsafen.uk.jado.data.api.retrofit;

import com.dorsafen.uk.jado.data.api.ApiManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the search facade service for a base URL, with Gson bodies and RxJava 2 results.
 */
public class ApiProvider {

    /**
     * Retrofit needs a base URL that ends in "/", so one is added when it is missing.
     */
    public static ApiManager getApiManager(String baseUrl) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return retrofit.create(ApiManager.class);
    }
}
