package ru.cylalio.app.core.service.interfaces;

import java.util.List;

public interface IOrderService {

    void getCommission();

    /**
     * The commission ids are strings, while cityId and paymentCompanyId are boxed Longs that may
     * be null.
     */
    void placeOrder(Long cityId, String email, String lastName, String firstName, String patronymic, String phone,
                    String address, Long paymentCompanyId, String comments, List<String> commission);

    void getAllOrders();

    void getOrder(Long orderId);

    void getPaymentReceipt(Long orderId);
}
