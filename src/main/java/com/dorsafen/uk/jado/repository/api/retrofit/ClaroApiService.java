/*
 * Retrofit service contract that declares no endpoints.
 */
package com.dorsafen.uk.jado.repository.api.retrofit;

public interface ClaroApiService {
}
