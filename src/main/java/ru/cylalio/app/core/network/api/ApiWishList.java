/*
 * Declares calls that read, add to and remove from the user's wish list, all on /api-wish.
 */
package ru.cylalio.app.core.network.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Query;

import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.wishlist.WishList;

public interface ApiWishList {

    @GET("/api-wish")
    Call<RestResponse<WishList>> getUserWishList( @Query("key_id") String keyId);

    @POST("/api-wish")
    Call<RestResponse<WishList>> sendUserWishList(@Body WishList wishList,  @Query("key_id") String keyId);

    @HTTP(method = "DELETE", path = "/api-wish", hasBody = true)
    Call<RestResponse<WishList>> removeProduct(@Body WishList wishList, @Query("key_id") String keyId);
}
