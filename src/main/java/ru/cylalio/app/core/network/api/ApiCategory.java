/*
 * Declares the category menu, category details and per-category filter option calls.
 */
package ru.cylalio.app.core.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.model.category.CategoryDetails;
import ru.cylalio.app.core.model.category.filter.Filter;

public interface ApiCategory {

    @GET("/api/menu")
    Call<RestResponse<List<List<Category>>>> getAll(@Query("key_id") String apiKey);

    /**
     * The id goes into the URL path, while the key stays a query parameter.
     */
    @GET("/api/productCategory/{id}")
    Call<RestResponse<CategoryDetails>> getDetails(@Path("id") long id, @Query("key_id") String apiKey);

    @GET("/api-filter")
    Call<RestResponse<Filter>> getFilterOptions(@Query("category_id") long categoryId, @Query("key_id") String apiKey);


}
