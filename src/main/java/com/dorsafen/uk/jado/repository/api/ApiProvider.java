package com.dorsafen.uk.jado.repository.api;

import com.dorsafen.uk.jado.repository.api.retrofit.ClaroApiService;
import com.dorsafen.uk.jado.repository.api.retrofit.IonApiService;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the ION services for a base URL, with Gson bodies and RxJava 2 results.
 */
public class ApiProvider {

    /**
     * Redirects are not followed: the poster service answers 303 with the image in its Location
     * header, and RailsContentModel reads that answer itself. Retrofit needs a base URL that ends
     * in "/", so one is added when it is missing.
     */
    public static ApiManager getApiManager(String baseUrl) {
        OkHttpClient client = new OkHttpClient.Builder()
                .followRedirects(false)
                .followSslRedirects(false)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        return new RetrofitApiManager(retrofit.create(ClaroApiService.class), retrofit.create(IonApiService.class));
    }
}
