/*
 * Repository that builds the request headers for template calls and forwards both calls to an
 * ApiManager. The template request reads the stored access token, adds language, device type and
 * target headers, and passes that map along with the template id. Image requests pass through
 * unchanged.
 */
package com.dorsafen.uk.jado.repository.api.repository;

import android.util.Log;

import com.dorsafen.uk.jado.repository.api.ApiManager;
import com.dorsafen.uk.jado.repository.api.model.HomeRecommendationsResponse;
import com.dorsafen.uk.jado.storage.LocalStorageHandler;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Response;

public class RepositoryManager implements Repository {


    private final ApiManager apiManager;

    public RepositoryManager(final ApiManager apiManager) {
        this.apiManager=apiManager;
    }

    @Override
    public Single<HomeRecommendationsResponse> requestRailsFromTemplate(String id, String language) {
        Log.i("RepositoryManager","requestRailsFromTemplate: " );
        // The token is read again on every call, so a token stored later is used by the next
        // request.
        String accessToken = LocalStorageHandler.getInstance().getString("@dorsafen.com-ion:accessTokenId");

        // A new map is built for each call, so headers from one request never carry into another.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer "+accessToken);
        headers.put("Accept-Language",language);
        headers.put("Dorsafen-Device-Type","Android");
        headers.put("Dorsafen-Target","tv");
        // only header names are logged, the bearer token stays out of the log
        Log.i("RepositoryManager",headers.keySet().toString());

        return apiManager.requestRailsFromTemplate(headers,id);
    }

    @Override
    public Observable<Response<?>> requestIHSImage(String contentType, String eventId, int width, int height) {
        return apiManager.requestIHSImage(contentType, eventId, width, height);
    }

}
