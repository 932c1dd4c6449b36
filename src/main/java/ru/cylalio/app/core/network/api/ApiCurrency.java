/*
 * Declares the calls that list currencies and read or change the user's chosen currency.
 */
package ru.cylalio.app.core.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.Currency;
import ru.cylalio.app.core.model.dto.UserCurrencyDto;

public interface ApiCurrency {

    @GET("/api/currency")
    Call<RestResponse<List<Currency>>> getAll(@Query("key_id") String apiKey);

    @GET("/api-user-currency")
    Call<RestResponse<UserCurrencyDto>> getUserCurrency(@Query("key_id") String apiKey);

    /**
     * A POST with no body: both the key and the chosen currency id travel as query parameters.
     */
    @POST("/api-user-currency")
    Call<RestResponse<UserCurrencyDto>> updateUserCurrency(@Query("key_id") String apiKey, @Query("currency") long currencyId);

}
