/*
 * Contract for the two network calls: loading a template's rails with headers built by the caller,
 * and requesting a poster image as a raw HTTP response.
 */
package com.dorsafen.uk.jado.repository.api;

import com.dorsafen.uk.jado.repository.api.model.HomeRecommendationsResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import retrofit2.Response;

public interface ApiManager {

    //ION Apis

    Single<HomeRecommendationsResponse> requestRailsFromTemplate(Map<String, String> headers, String id);

    Observable<Response<?>> requestIHSImage(String contentType, String eventId, int width, int height);

}
