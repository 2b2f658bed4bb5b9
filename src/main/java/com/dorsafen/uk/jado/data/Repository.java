package com.dorsafen.uk.jado.data;

import com.dorsafen.uk.jado.googleassist.model.facade.FacadeSearchResponse;

import io.reactivex.Single;

/**
 * Search facade calls for Google Assistant suggestions.
 */
public interface Repository {

    Single<FacadeSearchResponse> getSearchFacadeResults(String query, boolean isMDSTokenEnabled, String locale);
}
