/*
 * Declares order history, single order, order placement, payment receipt and commission calls.
 */
package ru.cylalio.app.core.network.api;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.commision.Data;
import ru.cylalio.app.core.model.dto.PaymentReceiptDto;
import ru.cylalio.app.core.model.order.HistoryOrder;
import ru.cylalio.app.core.model.order.Order;
import ru.cylalio.app.core.model.order.OrderDto;

public interface ApiOrder {

    @GET("/api/order")
    Call<RestResponse<List<List<Order>>>> getOrders(@Query("key_id") String keyId);

    /**
     * Retrofit rejects a null Long here, because path values must not be null.
     */
    @GET("/api/order/{id}")
    Call<RestResponse<HistoryOrder>> getOrder(@Path("id") Long orderId,@Query("key_id") String keyId);

    @POST("/api-order")
    Call<RestResponse<Order>> placeOrder(@Body OrderDto orderDto, @Query("key_id") String keyId);

    @GET("/api-order-pay")
    Call<RestResponse<PaymentReceiptDto>> getPaymentReceipt(@Query("id") Long paymentId, @Query("key_id") String keyId);

    /**
     * The only call here without key_id, and the only one under /api2.
     */
    @GET("/api2/commission")
    Call<RestResponse<Data>> getCommission();
}
