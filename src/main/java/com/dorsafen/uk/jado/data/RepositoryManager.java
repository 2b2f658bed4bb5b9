package com.dorsafen.uk.jado.data;

import com.dorsafen.uk.jado.data.api.ApiManager;
import com.dorsafen.uk.jado.googleassist.model.facade.FacadeSearchResponse;
import com.dorsafen.uk.jado.googleassist.util.CollectionUtil;
import com.dorsafen.uk.jado.googleassist.util.UrlBuilder;
import com.dorsafen.uk.jado.storage.LocalStorageHandler;

import io.reactivex.Single;

import java.util.Map;

/**
 * Builds the facade request: the fixed parameters of UrlBuilder, the query as "q" and the locale
 * as "locale".
 */
public class RepositoryManager implements Repository {

    private final ApiManager apiManager;

    private RepositoryManager(ApiManager apiManager) {
        this.apiManager = apiManager;
    }

    /**
     * Each call wraps the service it is given, so a changed base URL takes effect at once.
     */
    public static Repository getInstance(ApiManager apiManager) {
        return new RepositoryManager(apiManager);
    }

    @Override
    public Single<FacadeSearchResponse> getSearchFacadeResults(String query, boolean isMDSTokenEnabled, String locale) {
        String accessToken = LocalStorageHandler.getInstance().getString("@dorsafen.com-ion:accessTokenId");
        Map<String, String> params = UrlBuilder.getOptionalParamsForFacadeSearch(isMDSTokenEnabled, accessToken);
        params.put("q", query);
        // Retrofit refuses null query values, so an unknown locale is left out.
        if (!CollectionUtil.isEmpty(locale)) {
            params.put("locale", locale);
        }
        return apiManager.getSearchFacadeResults(params);
    }
}
