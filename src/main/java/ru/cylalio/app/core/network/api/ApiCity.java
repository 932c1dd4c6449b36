/*
 * Declares a city search by name text that returns a list of matching cities.
 */
package ru.cylalio.app.core.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.City;

public interface ApiCity {

    @GET("/api-search-city")
    Call<RestResponse<List<City>>> searchCity(@Query("city") String city, @Query("key_id") String apiKey);
}
