/*
 * Declares the cart calls. Reading, adding, updating and deleting all share /api-cart and differ
 * by HTTP method, and every call carries key_id.
 */
package ru.cylalio.app.core.network.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.dto.DiscountDto;
import ru.cylalio.app.core.model.cart.Cart;
import ru.cylalio.app.core.model.cart.CartToDelete;
import ru.cylalio.app.core.model.cart.CartTotal;

public interface ApiCart {

    @GET("/api-cart")
    Call<RestResponse<Cart>> getUserCart(@Query("key_id") String keyId);

    /**
     * Retrofit omits a null Long parameter from the query, so any of the three ids can be left
     * out.
     */
    @GET("/api-cart-total")
    Call<RestResponse<CartTotal>> getUserCartTotal(@Query("city_id") Long cityId, @Query("payment_company") Long paymentCompanyId,
                                                   @Query("transport_id") Long transportId, @Query("key_id") String keyId);

    @POST("/api-cart")
    Call<RestResponse<Cart>> sendUserCart(@Body Cart cart,  @Query("key_id") String keyId);

    @HTTP(method = "DELETE", path = "/api-cart", hasBody = true)
    Call<RestResponse<Cart>> deleteProduct(@Body CartToDelete cart,  @Query("key_id") String keyId);

    @PUT("/api-cart")
    Call<RestResponse<Cart>> updateProduct(@Body Cart cart,  @Query("key_id") String keyId);

    @GET("/api-add-discount")
    Call<RestResponse<DiscountDto>> addDiscountCode(@Query("discount_code") String discountCode,  @Query("key_id") String keyId);
}
