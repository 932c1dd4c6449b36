/*
 * Keeps the wish list in sync between the server and a local table reached through WishListDao.
 * Each public method runs on a new Thread and calls the wish list REST API with the Configs token.
 * On a usable reply it clears the local table, saves the server's product list and sends
 * WISHLIST_PRODUCT_COUNT with that list next to the method's own result message. removeProduct
 * relies on the stored rows: it looks up the server entry id by product id, so the table must
 * already hold server entries for a removal to carry an id.
 */
package ru.cylalio.app.core.service;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.db.DBFactory;
import ru.cylalio.app.core.db.WishListDao;
import ru.cylalio.app.core.model.wishlist.WishList;
import ru.cylalio.app.core.model.wishlist.WishListProduct;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.service.interfaces.IWishListService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.Utils;

public class WishListService implements IWishListService {
    private static WishListService me;

    public static WishListService me(){
        if (me == null){
            me = new WishListService();
        }
        return me;
    }

    @Override
    public void getUserWishList() {
        new Thread() {
            @Override
            public void run() {
                try {
                    // The stored list is sent first, so the count can update before the network
                    // call finishes; a null result skips this message.
                    List<WishListProduct> wishListProducts =
                            WishListDao.getInstance().getWishListProducts();
                    if (wishListProducts != null){
                        Observer.getInstance().send(MessageType.WISHLIST_PRODUCT_COUNT, wishListProducts);
                    }
                    // Empty reply used for a 401 or for missing data, so observers get
                    // WISHLIST_GET_SUCCESS with zero products in both cases.
                    WishList defaultEmptyList = new WishList();
                    defaultEmptyList.setWishListProducts(new ArrayList<>());

                    Response<RestResponse<WishList>> response = RestApiStorage.me().getApiWishList()
                            .getUserWishList(Configs.me().getToken())
                            .execute();
                    // A 401 is reported as success with the empty list, not as an error, and the
                    // local table is left untouched.
                    if (response.code() == 401){
                        Observer.getInstance().send(MessageType.WISHLIST_GET_SUCCESS, defaultEmptyList);
                        return;
                    }
                    RestResponse<WishList> restResponse = response.body();
                    // For a non-2xx status other than 401, restResponse is null, so getData throws
                    // and the catch sends WISHLIST_GET_ERROR.
                    WishList serverWishList = restResponse.getData();
                    if (serverWishList == null) {
                        Observer.getInstance().send(MessageType.WISHLIST_GET_SUCCESS, defaultEmptyList);
                        return;
                    }
                    if (serverWishList.getWishListProducts() != null) {
                        // The local table then holds the server's entries, whose ids removeProduct looks up.
                        DBFactory.getManager().clearWishListProductsTable();
                        WishListDao.getInstance().save(serverWishList.getWishListProducts());
                        Observer.getInstance().send(MessageType.WISHLIST_PRODUCT_COUNT, serverWishList.getWishListProducts());
                    }
                    // This is sent even when the product list is null, in which case the local
                    // table and count are left as they were.
                    Observer.getInstance().send(MessageType.WISHLIST_GET_SUCCESS, restResponse.getData());
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    Observer.getInstance().send(MessageType.WISHLIST_GET_ERROR, "Ошибка при получении отложенных товаров");
                }
            }
        }.start();
    }

    /**
     * Posts a one-item list for the given product, colour and size with the stored user id; the
     * server's reply is treated as the whole list and replaces the local table.
     */
    @Override
    public void addProduct(Long productId, Long colorId, Long sizeId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    WishList wishList = new WishList();
                    List<WishListProduct> wishListProductList = new ArrayList<>();
                    WishListProduct product = new WishListProduct();
                    product.setProductId(productId);
                    product.setColorId(colorId);
                    product.setSizeId(sizeId);
                    product.setUserId(Configs.me().getLong(Configs.ConfigParameters.USER_ID));
                    wishListProductList.add(product);
                    wishList.setWishListProducts(wishListProductList);

                    RestResponse<WishList> response = RestApiStorage.me().getApiWishList()
                            .sendUserWishList(wishList, Configs.me().getToken())
                            .execute()
                            .body();
                    if (response != null) {
                        // If getData() is null this line throws, and the catch sends the same
                        // error text as a null product list does.
                        List<WishListProduct> products = response.getData().getWishListProducts();
                        if (products == null){
                            Observer.getInstance().send(MessageType.WISHLIST_ADD_PRODUCT_ERROR, "Ошибка при добавлении товара в отложенный список");
                            return;
                        }
                        // Clearing before saving makes the local table hold exactly the server's
                        // returned list.
                        DBFactory.getManager().clearWishListProductsTable();
                        WishListDao.getInstance().save(products);
                        Observer.getInstance().send(MessageType.WISHLIST_ADD_PRODUCT_SUCCESS, response.getData());
                        Observer.getInstance().send(MessageType.WISHLIST_PRODUCT_COUNT, products);
                    } else {
                        Observer.getInstance().send(MessageType.WISHLIST_ADD_PRODUCT_ERROR, "Ошибка при добавлении товара в отложенный список");
                    }
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    Observer.getInstance().send(MessageType.WISHLIST_ADD_PRODUCT_ERROR, "Ошибка при добавлении товара в отложенный список");
                }
            }
        }.start();
    }

    /**
     * Sends the server a one-item list naming the stored entry id for productId, then replaces the
     * local table with the list the server returns.
     */
    @Override
    public void removeProduct(Long productId) {
        new Thread(){
            @Override
            public void run() {
                try{
                    List<WishListProduct> localWishProductList =
                            WishListDao.getInstance().getWishListProducts();
                    WishList wishList = new WishList();
                    List<WishListProduct> wishListProductList = new ArrayList<>();
                    WishListProduct wishListProduct = new WishListProduct();
                    // The loop does not stop at the first match, so if several stored entries
                    // share productId the last one's id is sent. With no match, or no local rows,
                    // setId is never called on the entry.
                    if (localWishProductList != null){
                        for (WishListProduct product : localWishProductList){
                            if (product.getProductId().equals(productId)){
                                wishListProduct.setId(product.getId());
                            }
                        }
                    }
                    wishListProductList.add(wishListProduct);
                    wishList.setWishListProducts(wishListProductList);
                    Call<RestResponse<WishList>> call = RestApiStorage.me().getApiWishList()
                            .removeProduct(wishList, Configs.me().getToken());
                    WishList defaultEmptyList = new WishList();
                    defaultEmptyList.setWishListProducts(new ArrayList<>());
                    Response<RestResponse<WishList>> response = call.execute();
                    // On 401 observers are told the removal succeeded and the count is zero, while
                    // the local table keeps its rows.
                    if (response.code() == 401){
                        Observer.getInstance().send(MessageType.WISHLIST_REMOVE_PRODUCT_SUCCESS, defaultEmptyList);
                        Observer.getInstance().send(MessageType.WISHLIST_PRODUCT_COUNT, new ArrayList<WishListProduct>());
                        return;
                    }
                    RestResponse<WishList> restResponse = response.body();
                    WishList serverWishList = restResponse.getData();
                    // The table is cleared before the null check, so a reply without data leaves
                    // it empty, matching the zero count sent next.
                    DBFactory.getManager().clearWishListProductsTable();
                    if (serverWishList == null) {
                        Observer.getInstance().send(MessageType.WISHLIST_REMOVE_PRODUCT_SUCCESS, defaultEmptyList);
                        Observer.getInstance().send(MessageType.WISHLIST_PRODUCT_COUNT, new ArrayList<WishListProduct>());
                        return;
                    }
                    // response.body() returns the same parsed object as restResponse, so this
                    // reads the same data again.
                    List<WishListProduct> serverProducts = response.body().getData().getWishListProducts();
                    WishListDao.getInstance().save(serverProducts);
                    Observer.getInstance().send(MessageType.WISHLIST_REMOVE_PRODUCT_SUCCESS, response.body().getData());
                    Observer.getInstance().send(MessageType.WISHLIST_PRODUCT_COUNT, serverProducts);
                } catch (Exception ex){
                    // Every failure ends here with the removal error text, including a null body
                    // from a non-2xx status other than 401. If the failure comes after the clear,
                    // the local table may already be empty.
                    Observer.getInstance().send(MessageType.WISHLIST_REMOVE_PRODUCT_ERROR, "Ошибка при удалении из списка отложенных");
                }
            }
        }.start();
    }
}
