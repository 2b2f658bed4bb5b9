/*
 * Contract used by RailsContentModel: fetch a template's rails by id and language, and request a
 * poster's raw HTTP response.
 */
package com.dorsafen.uk.jado.repository.api.repository;

import com.dorsafen.uk.jado.repository.api.model.HomeRecommendationsResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.Response;

public interface Repository {

    Single<HomeRecommendationsResponse> requestRailsFromTemplate(String id, String language);

    Observable<Response<?>> requestIHSImage(String type, String eventId, int width, int height);

}
