/*
 * Declares product listing, detail, search and order-rule calls. The listing methods share the
 * /api/product path and differ only by their query parameters. Several listings put a fixed flag
 * such as recent=1 into the path, and Retrofit appends the @Query parameters after it. Primitive
 * int and long parameters are always sent, while a null String such as filter or sort is left out
 * of the URL.
 */
package ru.cylalio.app.core.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.SearchResponse;
import ru.cylalio.app.core.model.ResponseWithResult;
import ru.cylalio.app.core.model.SearchHintItem;
import ru.cylalio.app.core.model.product.Product;
import ru.cylalio.app.core.model.product.ProductArticle;

public interface ApiProduct {

    /**
     * Currency is a primitive long, so a currency id is always sent with a product request.
     */
    @GET("/api/product/{id}")
    Call<RestResponse<Product>> get(@Path("id") Long id, @Query("currency") long currencyId, @Query("key_id") String apiKey);

    /**
     * The recent=1 flag stays fixed, and limit, page and currency follow it. For example, limit 20
     * and page 1 yield ?recent=1&limit=20&page=1 before the other keys.
     */
    @GET("/api/product?recent=1")
    Call<RestResponse<List<Product>>> getSeenProduct(@Query("limit") int limit, @Query("page") int page, @Query("filter") String filters, @Query("sort") String sort, @Query("currency") long currencyId, @Query("key_id") String apiKey);

    @GET("/api/product?related=1")
    Call<RestResponse<List<Product>>> getSameProduct(@Query("category_id") String catId, @Query("limit") int limit, @Query("page") int page, @Query("filter") String filters, @Query("sort") String sort, @Query("currency") long currencyId, @Query("key_id") String apiKey);

    @GET("/api/product?popular=1")
    Call<RestResponse<List<Product>>> getPopular(@Query("limit") int limit, @Query("page") int page, @Query("filter") String filters, @Query("sort") String sort, @Query("currency") long currencyId, @Query("key_id") String apiKey);

    /**
     * The rating, video and sellout flags are ints, so all three are always sent. A caller cannot
     * leave them out and has to pass a neutral value instead.
     */
    @GET("/api/product")
    Call<RestResponse<List<Product>>> getProducts(@Query("rating") int rating, @Query("video") int videoOnly, @Query("sellout") int selloutOnly, @Query("limit") int limit, @Query("page") int page, @Query("filter") String filters, @Query("sort") String sort, @Query("currency") long currencyId, @Query("key_id") String apiKey);

    /**
     * Same path as getProducts, but it filters by collection_id instead of the three flags.
     */
    @GET("/api/product")
    Call<RestResponse<List<Product>>> getFromCollection(@Query("collection_id") String collectionId, @Query("limit") int limit, @Query("page") int page, @Query("filter") String filters, @Query("sort") String sort, @Query("currency") long currencyId, @Query("key_id") String apiKey);

    @GET("/api/product?sellout=1")
    Call<RestResponse<List<Product>>> getSellout(@Query("limit") int limit, @Query("page") int page, @Query("filter") String filters, @Query("sort") String sort, @Query("currency") long currencyId, @Query("key_id") String apiKey);


    @GET("/api/product?stock=1")
    Call<RestResponse<List<Product>>> getInStock(@Query("limit") int limit, @Query("page") int page, @Query("filter") String filters, @Query("sort") String sort, @Query("currency") long currencyId, @Query("key_id") String apiKey);

    /**
     * Filters by category_id only, unlike getSameProduct, which also adds related=1.
     */
    @GET("/api/product")
    Call<RestResponse<List<Product>>> getFromCategory(@Query("category_id") String catId, @Query("limit") int limit, @Query("page") int page, @Query("filter") String filters, @Query("sort") String sort, @Query("currency") long currencyId, @Query("key_id") String apiKey);

    /**
     * Returns a bare SearchResponse rather than the RestResponse wrapper, and sends no key_id or
     * currency.
     */
    @GET("/api-autocomplete")
    Call<SearchResponse> search(@Query("q") String q, @Query("limit") int limit, @Query("page") int page);

    /**
     * Same endpoint as search, read through a different response type and sent with only the query
     * text.
     */
    @GET("/api-autocomplete")
    Call<RestResponse<ResponseWithResult<List<SearchHintItem>>>> searchHintByKeyword(@Query("q") String q);

    /**
     * Here page comes last, so callers must not reuse the argument order of the other listing
     * methods.
     */
    @GET("/api/product")
    Call<RestResponse<List<Product>>> searchByKeyword(@Query("q") String q, @Query("sort") String sort, @Query("currency") long currencyId, @Query("key_id") String apiKey, @Query("page") int page);

    @GET("/api/order-rules")
    Call<RestResponse<List<ProductArticle>>> getOrderRules(@Query("key_id") String keyId);

}
