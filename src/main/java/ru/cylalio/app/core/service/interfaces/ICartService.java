/*
 * Declares cart operations: adding, updating and deleting products, loading the cart, sending it,
 * computing totals and applying a discount code. Every method is void.
 */
package ru.cylalio.app.core.service.interfaces;

import ru.cylalio.app.core.model.cart.Cart;
import ru.cylalio.app.core.model.cart.CartProduct;

public interface ICartService {

    void addProduct(CartProduct product);

    void updateProduct(CartProduct product);

    void deleteProduct(Long id);

    void getUserCart(boolean fromLocalDatabase);

    void sendUserCart(Cart cart);

    /**
     * All three ids are boxed Longs and may be null.
     */
    void getUserCartTotal(Long paymentCompanyId, Long transportId, Long cityId);

    void addDiscountCode(String code);
}
