package ru.cylalio.app.core.service.interfaces;

public interface IWishLIstService {

    /**
     * Adding needs city and currency ids; removing needs only the product id.
     */
    void addProduct(Long productId, Long cityId, Long currencyId);

    void removeProduct(Long productId);

    void getUserWishList();
}
