package ru.cylalio.app.core.service.interfaces;

import java.util.List;

public interface IOrderService {

    void getCommission();

    /**
     * productIds are strings, while cityId and paymentId are boxed Longs that may be null.
     */
    void placeOrder(Long cityId, String firstName, String lastName, String middleName, String phone, String email,
                    String other_contact, Long paymentId, String delivery, List<String> productIds);

    void getAllOrders();

    void getOrder(Long orderId);

    void getPaymentReceipt(Long orderId);
}
