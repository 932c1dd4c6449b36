/*
 * Keeps the user's cart in step between the server and a local table, running each operation on
 * its own thread and sending each result through Observer. getUserCart first reports the cached
 * products from CartDao and then, unless told to stay local, fetches the server cart. The write
 * operations (send, update, add, delete) post a Cart or CartToDelete body. When the reply carries
 * a product list, they replace the local table by clearing it and then saving the list, so the
 * cache mirrors the server's reply. getUserCartTotal and addDiscountCode only forward details and
 * leave the table alone. Exceptions go to Utils.handleException and become the operation's error
 * message.
 */
package ru.cylalio.app.core.service;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.db.CartDao;
import ru.cylalio.app.core.db.DBFactory;
import ru.cylalio.app.core.dto.DiscountDto;
import ru.cylalio.app.core.model.cart.Cart;
import ru.cylalio.app.core.model.cart.CartProduct;
import ru.cylalio.app.core.model.cart.CartToDelete;
import ru.cylalio.app.core.model.cart.CartTotal;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.network.api.ApiCart;
import ru.cylalio.app.core.service.interfaces.ICartService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.Utils;

public class CartService implements ICartService {

    /**
     * Shared instance handed out by me(); it stays null until the first call.
     */
    private static CartService me;

    /**
     * Returns the shared instance, creating it on the first call; all callers share the same
     * object.
     */
    public static CartService me() {
        if (me == null) me = new CartService();
        return me;
    }

    /**
     * Can emit two rounds of messages: first the cached list as CART_PRODUCT_COUNT and
     * CART_GET_SUCCESS, then the server's result. Listeners therefore see CART_GET_SUCCESS with a
     * List<CartProduct> payload from the cache and later with a Cart payload from the server.
     */
    @Override
    public void getUserCart(boolean fromLocalDatabase) {
        new Thread() {
            @Override
            public void run() {
                try {
                    List<CartProduct> localCartProducts = CartDao.getInstance().getCartProducts();
                    // A null cached list is reported as CART_GET_ERROR, but the method still goes
                    // on to the server request unless fromLocalDatabase is set.
                    if (localCartProducts != null) {
                        Observer.getInstance()
                                .send(MessageType.CART_PRODUCT_COUNT, localCartProducts);
                        Observer.getInstance()
                                .send(MessageType.CART_GET_SUCCESS, localCartProducts);

                    } else {
                        Observer.getInstance()
                                .send(MessageType.CART_GET_ERROR, "Корзина пуста");
                    }
                    // With fromLocalDatabase true, only the cached cart is reported and the
                    // server is not contacted.
                    if (fromLocalDatabase) return;

                    ApiCart api = RestApiStorage.me().getApiCart();
                    Call<RestResponse<Cart>> call = api.getUserCart(Configs.me().getToken());
                    Response<RestResponse<Cart>> response = call.execute();
                    RestResponse<Cart> restResponse = response.body();
                    if (restResponse != null) {
                        // getData() is read without a null check; a body without data throws, and
                        // the catch turns that into CART_GET_ERROR.
                        List<CartProduct> cartProducts = restResponse.getData().getCartProducts();
                        if (cartProducts != null) {
                            // The count is sent even for an empty server list, before the empty
                            // case is reported as CART_GET_ERROR. In that case the local table
                            // keeps its old rows because the method returns before clearing it.
                            Observer.getInstance()
                                .send(MessageType.CART_PRODUCT_COUNT, cartProducts);
                        }
                        if (cartProducts == null || cartProducts.isEmpty()) {
                            Observer.getInstance()
                                .send(MessageType.CART_GET_ERROR, "Ошибка при получении корзины");
                            return;
                        }
                        //если всё ок, то очищаем таблицу для корзины и вставляем туда новые значения
                        DBFactory.getManager().clearCartProductsTable();
                        // Saving only after the clear leaves the table holding just the server's
                        // list rather than old rows mixed with new ones.
                        CartDao.getInstance().save(cartProducts);
                        Observer.getInstance()
                                .send(MessageType.CART_GET_SUCCESS, restResponse.getData());
                    } else {
                        Observer.getInstance()
                                .send(MessageType.CART_GET_ERROR, "Ошибка при получении корзины");
                    }
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    Observer.getInstance()
                        .send(MessageType.CART_GET_ERROR, "Ошибка при получении корзины");
                }
            }
        }.start();
    }

    /**
     * Fetches price details for the cart. A null cityId falls back to USER_CITY_ID from Configs;
     * for example, with cityId null and a stored city 5 the request uses 5. The payment company
     * and transport ids are passed as given, null included. Only getDetails() of the CartTotal is
     * forwarded on success.
     */
    @Override
    public void getUserCartTotal(Long paymentCompanyId, Long transportId, Long cityId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiCart api = RestApiStorage.me().getApiCart();
                    Long currCityId = cityId != null ? cityId :
                            Configs.me().getLong(Configs.ConfigParameters.USER_CITY_ID);
                    Call<RestResponse<CartTotal>> call = api.getUserCartTotal(currCityId,
                            paymentCompanyId, transportId, Configs.me().getToken());
                    Response<RestResponse<CartTotal>> response = call.execute();
                    RestResponse<CartTotal> restResponse = response.body();
                    // A missing body, missing data or missing details each count as failure, so
                    // success always carries non-null details.
                    if (restResponse == null ||
                            restResponse.getData() == null || restResponse.getData().getDetails() == null) {
                        Observer.getInstance()
                                .send(MessageType.CART_TOTAL_GET_ERROR, "Ошибка при получении деталей корзины");
                        return;
                    }

                    Observer.getInstance()
                            .send(MessageType.CART_TOTAL_GET_SUCCESS, restResponse.getData().getDetails());
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    Observer.getInstance()
                            .send(MessageType.CART_TOTAL_GET_ERROR, "Ошибка при получении деталей корзины");
                }
            }
        }.start();
    }

    /**
     * Posts the whole cart and replaces the local table with the server's reply. Unlike
     * getUserCart, only a null product list is rejected; an empty list clears the table and is
     * reported as CART_SEND_SUCCESS.
     */
    @Override
    public void sendUserCart(Cart cart) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiCart api = RestApiStorage.me().getApiCart();
                    Call<RestResponse<Cart>> call = api.sendUserCart(cart, Configs.me().getToken());
                    Response<RestResponse<Cart>> response = call.execute();
                    RestResponse<Cart> restResponse = response.body();
                    if (restResponse != null) {
                        List<CartProduct> cartProducts = restResponse.getData().getCartProducts();
                        if (cartProducts == null) {
                            Observer.getInstance()
                                    .send(MessageType.CART_SEND_ERROR, "Ошибка при отправке корзины");
                            return;
                        }
                        //если всё ок, то очищаем таблицу для корзины и вставляем туда новые значения
                        DBFactory.getManager().clearCartProductsTable();
                        CartDao.getInstance().save(cartProducts);
                        Observer.getInstance()
                                .send(MessageType.CART_SEND_SUCCESS, restResponse.getData());
                    } else {
                        Observer.getInstance()
                                .send(MessageType.CART_SEND_ERROR, "Ошибка при отправке корзины");
                    }
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    Observer.getInstance()
                            .send(MessageType.CART_SEND_ERROR, "Ошибка при отправке корзины");
                }
            }
        }.start();
    }

    /**
     * Wraps the single product in a one-item Cart and posts it to the update endpoint. The passed
     * CartProduct is modified in place: cart id, total price and user id are set on the caller's
     * object. Results use the same CART_SEND_* types as sendUserCart.
     */
    @Override
    public void updateProduct(CartProduct cartProduct) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Cart cart = new Cart();
                    List<CartProduct> list = new ArrayList<>();
                    // Every request sets the cart id to 1, whatever the product held before.
                    cartProduct.setCartId(1L);
                    // The total multiplies all three factors as a long; for example price 150,
                    // numberInLine 6 and quantity 2 give 1800.
                    long totalPrice = cartProduct.getPrice() *
                            cartProduct.getNumberInLine() *
                            cartProduct.getQuantity();
                    cartProduct.setTotalPrice(totalPrice);
                    cartProduct.setUserId(Configs.me().getLong(Configs.ConfigParameters.USER_ID));
                    list.add(cartProduct);
                    cart.setCartProducts(list);
                    ApiCart api = RestApiStorage.me().getApiCart();
                    Call<RestResponse<Cart>> call = api.updateProduct(cart, Configs.me().getToken());
                    Response<RestResponse<Cart>> response = call.execute();
                    RestResponse<Cart> restResponse = response.body();
                    if (restResponse != null) {
                        List<CartProduct> cartProducts = restResponse.getData().getCartProducts();
                        if (cartProducts == null) {
                            Observer.getInstance()
                                    .send(MessageType.CART_SEND_ERROR, "Ошибка при отправке корзины");
                            return;
                        }
                        //если всё ок, то очищаем таблицу для корзины и вставляем туда новые значения
                        DBFactory.getManager().clearCartProductsTable();
                        CartDao.getInstance().save(cartProducts);
                        Observer.getInstance()
                                .send(MessageType.CART_SEND_SUCCESS, restResponse.getData());
                    } else {
                        Observer.getInstance()
                                .send(MessageType.CART_SEND_ERROR, "Ошибка при отправке корзины");
                    }
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    Observer.getInstance()
                            .send(MessageType.CART_SEND_ERROR, "Ошибка при отправке корзины");
                }
            }
        }.start();
    }

    /**
     * Builds the same one-item Cart as updateProduct but posts it through the sendUserCart
     * endpoint, mutating the passed product the same way and reporting CART_SEND_* messages.
     */
    @Override
    public void addProduct(CartProduct cartProduct) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Cart cart = new Cart();
                    List<CartProduct> list = new ArrayList<>();
                    cartProduct.setCartId(1L);
                    // Unlike updateProduct, numberInLine is left out of the total: price 150 and
                    // quantity 2 give 300.
                    long totalPrice = cartProduct.getPrice() * cartProduct.getQuantity();
                    cartProduct.setTotalPrice(totalPrice);
                    cartProduct.setUserId(Configs.me().getLong(Configs.ConfigParameters.USER_ID));
                    list.add(cartProduct);
                    cart.setCartProducts(list);
                    ApiCart api = RestApiStorage.me().getApiCart();
                    Call<RestResponse<Cart>> call = api.sendUserCart(cart, Configs.me().getToken());
                    Response<RestResponse<Cart>> response = call.execute();
                    RestResponse<Cart> restResponse = response.body();
                    if (restResponse != null) {
                        List<CartProduct> cartProducts = restResponse.getData().getCartProducts();
                        if (cartProducts == null) {
                            Observer.getInstance()
                                    .send(MessageType.CART_SEND_ERROR, "Ошибка при отправке корзины");
                            return;
                        }
                        //если всё ок, то очищаем таблицу для корзины и вставляем туда новые значения
                        DBFactory.getManager().clearCartProductsTable();
                        CartDao.getInstance().save(cartProducts);
                        Observer.getInstance()
                                .send(MessageType.CART_SEND_SUCCESS, restResponse.getData());
                    } else {
                        Observer.getInstance()
                                .send(MessageType.CART_SEND_ERROR, "Ошибка при отправке корзины");
                    }
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    Observer.getInstance()
                            .send(MessageType.CART_SEND_ERROR, "Ошибка при отправке корзины");
                }
            }
        }.start();
    }

    /**
     * Sends a CartToDelete holding one product id. The server replies with the remaining cart,
     * which replaces the local table, so an empty remaining list clears it. Results are
     * CART_DELETE_PRODUCT_* messages.
     */
    @Override
    public void deleteProduct(Long productId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    CartToDelete cart = new CartToDelete();
                    // Only the one id passed in is added, so each call deletes a single product.
                    cart.addProductToDelete(productId);
                    ApiCart api = RestApiStorage.me().getApiCart();
                    Call<RestResponse<Cart>> call = api.deleteProduct(cart, Configs.me().getToken());
                    Response<RestResponse<Cart>> response = call.execute();
                    RestResponse<Cart> restResponse = response.body();
                    if (restResponse != null) {
                        List<CartProduct> cartProducts = restResponse.getData().getCartProducts();
                        if (cartProducts == null) {
                            Observer.getInstance()
                                    .send(MessageType.CART_DELETE_PRODUCT_ERROR, "Ошибка при удалении товара");
                            return;
                        }
                        //если всё ок, то очищаем таблицу для корзины и вставляем туда новые значения
                        DBFactory.getManager().clearCartProductsTable();
                        CartDao.getInstance().save(cartProducts);
                        Observer.getInstance()
                                .send(MessageType.CART_DELETE_PRODUCT_SUCCESS, restResponse.getData());
                    } else {
                        Observer.getInstance()
                                .send(MessageType.CART_DELETE_PRODUCT_ERROR, "Ошибка при удалении товара");
                    }
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    Observer.getInstance()
                            .send(MessageType.CART_DELETE_PRODUCT_ERROR, "Ошибка при удалении товара");
                }
            }
        }.start();
    }

    /**
     * Submits a promo code and forwards only getDetails() of the returned DiscountDto on success;
     * the local cart table is not touched.
     */
    @Override
    public void addDiscountCode(String discountCode) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiCart api = RestApiStorage.me().getApiCart();
                    // A null code is sent as an empty string, and surrounding spaces are trimmed,
                    // so " SALE10 " is sent as "SALE10".
                    String code = discountCode != null ? discountCode.trim() : "";
                    Call<RestResponse<DiscountDto>> call = api.addDiscountCode(code, Configs.me().getToken());
                    Response<RestResponse<DiscountDto>> response = call.execute();
                    RestResponse<DiscountDto> restResponse = response.body();
                    if (restResponse == null || restResponse.getData() == null) {
                        Observer.getInstance()
                            .send(MessageType.CART_ADD_DISCOUNT_ERROR, "Неверный промокод");
                        return;
                    }
                    Observer.getInstance()
                        .send(MessageType.CART_ADD_DISCOUNT_SUCCESS, restResponse.getData().getDetails());
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    // Exceptions send a different fixed text from the one sent for a missing body
                    // or data, so the two failures stay distinct for listeners.
                    Observer.getInstance()
                        .send(MessageType.CART_ADD_DISCOUNT_ERROR, "Произошла ошибка");
                }
            }
        }.start();
    }

}
