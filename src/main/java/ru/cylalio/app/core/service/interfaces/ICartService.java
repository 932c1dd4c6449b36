package ru.cylalio.app.core.service.interfaces;

import ru.cylalio.app.core.model.cart.Cart;
import ru.cylalio.app.core.model.cart.CartProduct;

public interface ICartService {

    void addProduct(CartProduct product);

    void updateProduct(CartProduct product);

    void deleteProduct(Long id);

    void getUserCart(boolean withDetails);

    void sendUserCart(Cart cart);

    /**
     * All three ids are boxed Longs and may be null. Here the discount is an id, not
     * addDiscountCode's string.
     */
    void getUserCartTotal(Long cityId, Long paymentId, Long dicountCode);

    void addDiscountCode(String code);
}
