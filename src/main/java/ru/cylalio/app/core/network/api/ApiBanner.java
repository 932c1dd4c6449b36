/*
 * Declares banner queries and the news feed calls, which use a different path prefix than the
 * banners.
 */
package ru.cylalio.app.core.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.Action;
import ru.cylalio.app.core.model.NewsResponse;

public interface ApiBanner {

    /**
     * Query keys differ from the parameter names (group becomes type, random becomes is_rand,
     * locationId becomes stick), and Retrofit leaves any null Integer out of the URL.
     */
    @GET("/api/banner")
    Call<RestResponse<List<List<Action>>>> get(@Query("type") Integer group, @Query("count") Integer count, @Query("visible") Integer visible,
                                                     @Query("is_rand") Integer random, @Query("stick") Integer locationId, @Query("key_id") String apiKey);

    @GET("/site/getNews")
    Call<RestResponse<List<NewsResponse>>> getNews(@Query("page") Integer page, @Query("key_id") String apiKey);

    /**
     * Same path as getNews. Only the id parameter and the single-item response type tell the two
     * calls apart.
     */
    @GET("/site/getNews")
    Call<RestResponse<NewsResponse>> getNewsById(@Query("id") String id, @Query("key_id") String apiKey);

}
