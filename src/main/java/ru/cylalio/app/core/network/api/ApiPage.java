/*
 * Declares calls that fetch content pages by id.
 */
package ru.cylalio.app.core.network.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.Page;

public interface ApiPage {

    @GET("/api/pages/{id}")
    Call<RestResponse<Page>> get(@Path("id") Long id, @Query("key_id") String keyId);

    /**
     * The page id is fixed in the path, so this behaves like get(155L, keyId).
     */
    @GET("/api/pages/155")
    Call<RestResponse<Page>> getBonus(@Query("key_id") String keyId);
}
