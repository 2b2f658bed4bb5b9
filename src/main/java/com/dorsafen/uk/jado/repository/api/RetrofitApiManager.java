/*
 * Implements ApiManager by passing each call to the IonApiService Retrofit interface and returning
 * its reactive stream, with the image response's type widened.
 */
package com.dorsafen.uk.jado.repository.api;

import com.dorsafen.uk.jado.repository.api.model.HomeRecommendationsResponse;
import com.dorsafen.uk.jado.repository.api.retrofit.ClaroApiService;
import com.dorsafen.uk.jado.repository.api.retrofit.IonApiService;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import retrofit2.Response;

public class RetrofitApiManager implements ApiManager{

    private ClaroApiService claroApiService;
    /**
     * Only the two-argument constructor sets this field, and both request methods dereference it,
     * so callers must use that constructor before making either call.
     */
    private IonApiService ionApiService;

    public RetrofitApiManager(ClaroApiService claroApiService) {
        this.claroApiService = claroApiService;
    }

    public RetrofitApiManager(ClaroApiService claroApiService, IonApiService ionApiService) {
        this.claroApiService = claroApiService;
        this.ionApiService = ionApiService;
    }

    @Override
    public Single<HomeRecommendationsResponse> requestRailsFromTemplate(Map<String, String> headers, String id) { return ionApiService.requestRailsFromTemplate(headers,id); }

    /**
     * The identity map changes only the static element type, from Response<Void> to Response<?>;
     * the status code and headers pass through untouched.
     */
    @Override
    public Observable<Response<?>> requestIHSImage(String contentType, String eventId, int width, int height) {
        // Retrofit refuses a wildcard in a service's return type, so the service answers Response<Void>.
        return ionApiService.getIHSImage(contentType, eventId, width, height).map(response -> response);
    }

}
