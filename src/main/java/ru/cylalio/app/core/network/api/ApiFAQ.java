/*
 * Declares the endpoint that fetches all question-and-answer entries as a nested list.
 */
package ru.cylalio.app.core.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.QA;

public interface ApiFAQ {

    @GET("/api/faq")
    Call<RestResponse<List<List<QA>>>> getAll(@Query("key_id") String apiKey);
}
