/*
 * Both bonus calls use the same GET endpoint, and apply differs only by adding the bonus amount as
 * a query parameter.
 */
package ru.cylalio.app.core.network.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.Bonus;

public interface ApiBonus {

    @GET("/api-bonus")
    Call<RestResponse<Bonus>> get(@Query("key_id") String keyId);

    @GET("/api-bonus")
    Call<RestResponse<Bonus>> apply(@Query("key_id") String keyId, @Query("bonus") int bonus);

}
