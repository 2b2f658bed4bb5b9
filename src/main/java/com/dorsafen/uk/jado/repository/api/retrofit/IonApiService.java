package com.dorsafen.uk.jado.repository.api.retrofit;

import com.dorsafen.uk.jado.repository.api.model.HomeRecommendationsResponse;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.Map;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface IonApiService {

    /**
     * A leading slash makes the path absolute, replacing any path part of the Retrofit base URL.
     */
    @GET("/contentdelivery/v1/templateviews/{id}")
    Single<HomeRecommendationsResponse> requestRailsFromTemplate(@HeaderMap Map<String, String> headers,
                                                                 @Path("id") String id);
    /**
     * The Response wrapper exposes the status code and headers; RailsContentModel acts on 202, 303
     * and the Location header. contentType comes with the config's ihsBaseUrl in front of it
     * (RailsContentModel), so the poster is asked of that host and path.
     */
    @GET("{contentType}/{eventId}")
    Observable<Response<Void>> getIHSImage(@Path(value = "contentType", encoded = true) String contentType,
                                        @Path("eventId") String eventId,
                                        @Query("width") int width,
                                        @Query("height") int height
                                        );
}
