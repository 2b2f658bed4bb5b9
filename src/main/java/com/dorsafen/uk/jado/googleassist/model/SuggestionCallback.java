package com.dorsafen.uk.jado.googleassist.model;

import java.util.List;

/**
 * Callback for a suggestion search: delivers the found suggestions on success, or a failure message.
 */
public interface SuggestionCallback {
    /**
     * From SolrSuggestionBuilder, onSuccess always gets a non-empty list.
     */
    void onSuccess(List<SuggestionElement> response);
    void onFailure(String response);
}
