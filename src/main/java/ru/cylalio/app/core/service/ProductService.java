/*
 * Fetches single products, product lists, search results, search hints and order-rule articles
 * from the backend, and reports each outcome as an Observer message instead of a return value.
 * Every public operation starts its own Thread, runs a blocking Retrofit call from
 * RestApiStorage.me().getApiProduct(), and then sends a SUCCESS or ERROR MessageType with a
 * payload such as a Product, a ProductListDto, a plain list or an error text. Most calls read the
 * user token and a currency id through StorageUtils or Utils, using the Context held by one shared
 * singleton, and turn the sort map into a query value through CategoryService. Callers learn
 * results only by listening for the matching MessageType, and those messages are sent from the
 * worker thread rather than the caller's thread.
 */
package ru.cylalio.app.core.service;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.SearchResponse;
import ru.cylalio.app.core.dto.ProductListDto;
import ru.cylalio.app.core.model.ResponseWithResult;
import ru.cylalio.app.core.model.SearchHintItem;
import ru.cylalio.app.core.model.dto.CategoryProductsDto;
import ru.cylalio.app.core.model.product.Product;
import ru.cylalio.app.core.model.product.ProductArticle;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.service.interfaces.IProductService;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.core.util.Utils;

/**
 * Every public method returns at once and any result arrives later as an Observer message, so two
 * calls of the same method may deliver their messages in either order.
 */
public class ProductService implements IProductService {

    /**
     * Process-wide instance, created lazily by whichever me overload runs first and reused by
     * every later call.
     */
    private static ProductService me;
    /**
     * Read inside each worker thread for StorageUtils, Utils and CategoryService lookups; it is
     * set once at construction and stays null for an instance built by the no-argument constructor
     * or by me().
     */
    private Context context;

    /**
     * With a null context, every later lookup passes null to StorageUtils.me,
     * Utils.getCurrentCurrencyId and CategoryService.me.
     */
    public ProductService() { this.context = null; }

    /**
     * Keeps the given context for the life of this instance.
     */
    public ProductService(Context context) {
        this.context = context;
    }

    /**
     * Returns the shared instance, creating one without a context only if none exists yet.
     */
    public static ProductService me() {
        if(me == null)
            me = new ProductService();
        return me;
    }

    /**
     * The context is used only when the instance is first created; if me() or an earlier
     * me(context) already ran, this argument is ignored and the existing instance keeps its
     * original context.
     */
    public static ProductService me(Context context) {
        if(me == null)
            me = new ProductService(context);
        return me;
    }

    /**
     * Loads one product by id on a new thread and sends PRODUCT_SUCCESS with the Product, or
     * PRODUCT_ERROR with an error text when the data is null or the call throws.
     */
    @Override
    public void get(final Long id) {
        new Thread() {
            public void run() {
                try {
                    // execute() blocks this worker thread until the response arrives; the currency
                    // comes from Utils.getCurrentCurrencyId here, not from the stored user
                    // currency that most list methods use.
                    retrofit2.Response<RestResponse<Product>> response = RestApiStorage.me()
                            .getApiProduct()
                            .get(id,
                                    Utils.getCurrentCurrencyId(context),
                                    StorageUtils.me(context).getToken())
                            .execute();

                    // Retrofit leaves body() null for a non-2xx status, so such a response sends
                    // no message at all; only a parsed body reaches the null-data check.
                    if(response != null && response.body() != null) {
                        Product product = response.body().getData();
                        if(product == null)
                            Observer.getInstance()
                                    .send(MessageType.PRODUCT_ERROR, "Ошибка при получении товара");
                        else
                            Observer.getInstance()
                                    .send(MessageType.PRODUCT_SUCCESS, product);
                    }

                }
                catch (Exception e) {
                    // The exception goes to Utils.handleException first, then the same error
                    // message as in the null-data case is sent.
                    Utils.handleException(e);

                    Observer.getInstance()
                            .send(MessageType.PRODUCT_ERROR, "Ошибка при получении товара");
                }


            };
        }.start();
    }

    /**
     * Requests one page of products from getProducts with all three leading int arguments set to 0
     * and reports it with ITEMS_NEW messages.
     */
    @Override
    public void getNew(final int count,
                       final int page,
                       final String filterParameters,
                       final Map<String, String> sortOptions) {
        new Thread() {
            public void run() {
                try {
                    // The three leading ints are the only difference between getNew, getWithVideo,
                    // getProductsSellout and getRating: all 0 here, while getRating sets the first
                    // to 1, getWithVideo the second and getProductsSellout the third.
                    retrofit2.Response<RestResponse<List<Product>>> response = RestApiStorage.me()
                            .getApiProduct()
                            .getProducts(0,
                                    0,
                                    0,
                                    count,
                                    page,
                                    filterParameters,
                                    CategoryService.me(context)
                                            .formSortOptionsParameter(sortOptions),
                                    StorageUtils.me(context).getUserCurrency(),
                                    StorageUtils.me(context).getToken())
                            .execute();
                    // As in get, a null response body ends the thread without sending anything.
                    if(response != null && response.body() != null) {

                        List<Product> products = response.body().getData();

                        // Null and empty lists are treated alike, so a page that returns [] sends
                        // ITEMS_NEW_ERROR rather than an empty success; a non-empty list is
                        // wrapped with the ProductListDto flag fixed to false.
                        if(products == null || products.size() == 0)
                            Observer.getInstance()
                                    .send(MessageType.ITEMS_NEW_ERROR, "Ошибка при получении товаров");
                        else
                            Observer.getInstance()
                                    .send(MessageType.ITEMS_NEW_SUCCESS, new ProductListDto(products, false));
                    }

                }
                catch (Exception e) {
                    // An exception here goes only to Utils.handleException; no ITEMS_NEW message
                    // follows, so listeners receive nothing for a failed call.
                    Utils.handleException(e);
                }


            };
        }.start();
    }

    /**
     * Same flow as getNew with the second flag set, reporting ITEMS_WITH_VIDEO messages; its
     * parameters are not declared final but are effectively final, which Java 8 and later accept
     * for capture by the anonymous Thread.
     */
    @Override
    public void getWithVideo(int count, int page, String filterParameters, Map<String, String> sortOptions) {
        new Thread() {
            public void run() {
                try {
                    retrofit2.Response<RestResponse<List<Product>>> response = RestApiStorage.me()
                            .getApiProduct()
                            .getProducts(0,
                                    1,
                                    0,
                                    count,
                                    page,
                                    filterParameters,
                                    CategoryService.me(context)
                                            .formSortOptionsParameter(sortOptions),
                                    StorageUtils.me(context).getUserCurrency(),
                                    StorageUtils.me(context).getToken())
                            .execute();
                    if(response != null && response.body() != null) {

                        List<Product> products = response.body().getData();

                        // Null or empty data sends ITEMS_WITH_VIDEO_ERROR; a non-empty list is
                        // wrapped with the flag false whatever the page.
                        if(products == null || products.size() == 0)
                            Observer.getInstance()
                                    .send(MessageType.ITEMS_WITH_VIDEO_ERROR, "Ошибка при получении товаров");
                        else
                            Observer.getInstance()
                                    .send(MessageType.ITEMS_WITH_VIDEO_SUCCESS, new ProductListDto(products, false));
                    }

                }
                catch (Exception e) {
                    // As in getNew, a thrown exception produces no message.
                    Utils.handleException(e);
                }


            };
        }.start();
    }

    /**
     * Same flow as getNew with the third flag set, reporting ITEMS_SELLOUT messages; getSellout is
     * a separate path with its own endpoint and the CATEGORY_PRODUCTS message pair.
     */
    @Override
    public void getProductsSellout(final int count,
                                   final int page,
                                   final String filterParameters,
                                   final Map<String, String> sortOptions) {
        new Thread() {
            public void run() {
                try {
                    // The stored user currency from StorageUtils is sent here, unlike getSellout,
                    // which uses Utils.getCurrentCurrencyId.
                    retrofit2.Response<RestResponse<List<Product>>> response = RestApiStorage.me()
                            .getApiProduct()
                            .getProducts(0,
                                    0,
                                    1,
                                    count,
                                    page,
                                    filterParameters,
                                    CategoryService.me(context)
                                            .formSortOptionsParameter(sortOptions),
                                    StorageUtils.me(context).getUserCurrency(),
                                    StorageUtils.me(context).getToken())
                            .execute();
                    if(response != null && response.body() != null) {

                        List<Product> products = response.body().getData();

                        // Null or empty data sends ITEMS_SELLOUT_ERROR; otherwise the list goes
                        // out with the flag false.
                        if(products == null || products.size() == 0)
                            Observer.getInstance()
                                    .send(MessageType.ITEMS_SELLOUT_ERROR, "Ошибка при получении товаров");
                        else
                            Observer.getInstance()
                                    .send(MessageType.ITEMS_SELLOUT_SUCCESS, new ProductListDto(products, false));
                    }

                }
                catch (Exception e) {
                    // A thrown exception produces no ITEMS_SELLOUT message.
                    Utils.handleException(e);
                }


            };
        }.start();
    }

    /**
     * Same flow as getNew with the first flag set, reporting ITEMS_RATING messages.
     */
    @Override
    public void getRating(final int count,
                          final int page,
                          final String filterParameters,
                          final Map<String, String> sortOptions) {
        new Thread() {
            public void run() {
                try {
                    retrofit2.Response<RestResponse<List<Product>>> response = RestApiStorage.me()
                            .getApiProduct()
                            .getProducts(1,
                                    0,
                                    0,
                                    count,
                                    page,
                                    filterParameters,
                                    CategoryService.me(context)
                                            .formSortOptionsParameter(sortOptions),
                                    StorageUtils.me(context).getUserCurrency(),
                                    StorageUtils.me(context).getToken())
                            .execute();
                    if(response != null && response.body() != null) {

                        List<Product> products = response.body().getData();

                        // Null or empty data sends ITEMS_RATING_ERROR; otherwise the list is sent
                        // with the flag false.
                        if(products == null || products.size() == 0)
                            Observer.getInstance()
                                    .send(MessageType.ITEMS_RATING_ERROR, "Ошибка при получении товаров");
                        else
                            Observer.getInstance()
                                    .send(MessageType.ITEMS_RATING_SUCCESS, new ProductListDto(products, false));
                    }

                }
                catch (Exception e) {
                    // A thrown exception produces no ITEMS_RATING message.
                    Utils.handleException(e);
                }


            };
        }.start();
    }

    /**
     * Uses the dedicated getPopular endpoint, which takes no leading flags, and unlike getNew it
     * also sends ITEMS_POPULAR_ERROR when the call throws.
     */
    @Override
    public void getPopular(final int count,
                           final int page,
                           final String filterParameters,
                           final Map<String, String> sortOptions) {
        new Thread() {
            public void run() {
                try {
                    // Paging, filter, sort value, user currency and token are passed in the same
                    // order as for getProducts, minus the three flags.
                    retrofit2.Response<RestResponse<List<Product>>> response = RestApiStorage.me()
                            .getApiProduct()
                            .getPopular(count,
                                    page,
                                    filterParameters,
                                    CategoryService.me(context)
                                            .formSortOptionsParameter(sortOptions),
                                    StorageUtils.me(context).getUserCurrency(),
                                    StorageUtils.me(context).getToken())
                            .execute();
                    if(response != null && response.body() != null) {

                        List<Product> products = response.body().getData();

                        // Null or empty data sends ITEMS_POPULAR_ERROR; otherwise the list goes
                        // out with the flag false.
                        if(products == null || products.size() == 0)
                            Observer.getInstance()
                                    .send(MessageType.ITEMS_POPULAR_ERROR, "Ошибка при получении товаров");
                        else
                            Observer.getInstance()
                                    .send(MessageType.ITEMS_POPULAR_SUCCESS, new ProductListDto(products, false));
                    }

                }
                catch (Exception e) {
                    Utils.handleException(e);

                    // Listeners receive the same error text for an empty result and for an
                    // exception, so the two cases share one message.
                    Observer.getInstance()
                            .send(MessageType.ITEMS_POPULAR_ERROR, "Ошибка при получении товаров");
                }


            };
        }.start();
    }

    /**
     * Mirrors getPopular with the getInStock endpoint and ITEMS_IN_STOCK messages, sending an
     * error for empty data and for exceptions alike.
     */
    @Override
    public void getInStock(final int count,
                           final int page,
                           final String filterParameters,
                           final Map<String, String> sortOptions) {
        new Thread() {
            public void run() {
                try {
                    // Currency is the stored user currency from StorageUtils, as in the other list
                    // calls.
                    retrofit2.Response<RestResponse<List<Product>>> response = RestApiStorage.me()
                            .getApiProduct()
                            .getInStock(count,
                                    page,
                                    filterParameters,
                                    CategoryService.me(context)
                                            .formSortOptionsParameter(sortOptions),
                                    StorageUtils.me(context).getUserCurrency(),
                                    StorageUtils.me(context).getToken())
                            .execute();
                    if(response != null && response.body() != null) {

                        List<Product> products = response.body().getData();

                        if(products == null || products.size() == 0)
                            Observer.getInstance()
                                    .send(MessageType.ITEMS_IN_STOCK_ERROR, "Ошибка при получении товаров");
                        else
                            Observer.getInstance()
                                    .send(MessageType.ITEMS_IN_STOCK_SUCCESS, new ProductListDto(products, false));
                    }

                }
                catch (Exception e) {
                    // After handleException, ITEMS_IN_STOCK_ERROR is sent with the same text used
                    // for empty data.
                    Utils.handleException(e);

                    Observer.getInstance()
                            .send(MessageType.ITEMS_IN_STOCK_ERROR, "Ошибка при получении товаров");
                }


            };
        }.start();
    }

    /**
     * Reports through CATEGORY_PRODUCTS_SUCCESS and CATEGORY_PRODUCTS_ERROR, the pair also used by
     * getFromCategory and getFromCollection, so a listener on those types receives sellout results
     * as well.
     */
    @Override
    public void getSellout(final int count,
                           final int page,
                           final String filterParameters,
                           final Map<String, String> sortOptions) {
        new Thread() {
            public void run() {
                try {
                    // Currency comes from Utils.getCurrentCurrencyId, as in get, rather than from
                    // StorageUtils.getUserCurrency.
                    retrofit2.Response<RestResponse<List<Product>>> response = RestApiStorage.me()
                            .getApiProduct()
                            .getSellout(count,
                                    page,
                                    filterParameters,
                                    CategoryService.me(context)
                                            .formSortOptionsParameter(sortOptions),
                                    Utils.getCurrentCurrencyId(context),
                                    StorageUtils.me(context).getToken())
                            .execute();
                    if(response != null && response.body() != null) {

                        List<Product> products = response.body().getData();

                        // Unlike getFromCategory, an empty list here is an error, and the
                        // ProductListDto flag is always false regardless of page.
                        if(products == null || products.size() == 0)
                            Observer.getInstance()
                                    .send(MessageType.CATEGORY_PRODUCTS_ERROR, "Ошибка при получении товаров");
                        else
                            Observer.getInstance()
                                    .send(MessageType.CATEGORY_PRODUCTS_SUCCESS, new ProductListDto(products, false));
                    }

                }
                catch (Exception e) {
                    // An exception sends CATEGORY_PRODUCTS_ERROR with text, after
                    // Utils.handleException.
                    Utils.handleException(e);

                    Observer.getInstance()
                            .send(MessageType.CATEGORY_PRODUCTS_ERROR, "Ошибка при получении товаров");
                }


            };
        }.start();
    }

    // Loads the category products together with similar and recently seen products
    @Override
    public void getFromCategory(long categoryId, int limit, int page, String filterOptions, Map<String, String> sortOptions, boolean isRelatedProducts) {
        // forMainTab is always false here, so a true isRelatedProducts sends the category results
        // as CATEGORY_RELATED_PRODUCTS messages and never as CATEGORY_PRODUCTS_MAIN_TAB_SUCCESS.
        getFromCategory(categoryId, limit, page, filterOptions, sortOptions, false, isRelatedProducts);
        // Each helper starts its own thread, so the three requests run in parallel and their
        // messages can arrive in any order; a listener must not rely on the category list coming
        // before the similar or seen lists.
        getFromCategorySameProducts(categoryId, limit, page, filterOptions, sortOptions, false, isRelatedProducts);
        // This request takes no category id, so it is identical for every category with the same
        // paging, filter and sort.
        getFromCategorySeenProducts(limit, page, filterOptions, sortOptions, false, isRelatedProducts);
    }

    /**
     * Loads products from the getSameProduct endpoint and reports them as
     * CATEGORY_SAME_PRODUCTS_SUCCESS even when the list is empty; only an exception yields
     * CATEGORY_SAME_PRODUCTS_ERROR.
     */
    private void getFromCategorySameProducts(final long categoryId,
                                             final int count,
                                             final int page,
                                             final String filterOptions,
                                             final Map<String, String> sortOptions,
                                             final boolean forMainTab,
                                             final boolean isRelatedProducts) {
        new Thread() {
            public void run() {
                try {
                    String token = StorageUtils.me(context).getToken();

                    // A categoryId of 0 is sent as an empty string and any other id as its decimal
                    // text, for example 17 becomes "17"; a null filter is sent as an empty string
                    // too.
                    retrofit2.Response<RestResponse<List<Product>>> response = RestApiStorage.me()
                            .getApiProduct()
                            .getSameProduct(categoryId != 0 ? String.valueOf(categoryId) : "",
                                    count,
                                    page,
                                    filterOptions != null ? filterOptions : "",
                                    CategoryService.me(context)
                                            .formSortOptionsParameter(sortOptions),
                                    StorageUtils.me(context).getUserCurrency(),
                                    token)
                            .execute();

                    if(response != null && response.body() != null) {

                        List<Product> products = response.body().getData();

                        // A null or empty result is sent as success with a new empty ArrayList, so
                        // listeners never get a null list; the flag is page == 1, e.g. true on
                        // page 1 and false on page 2.
                        if(products == null || products.size() == 0) {
                            Observer.getInstance()
                                    .send(MessageType.CATEGORY_SAME_PRODUCTS_SUCCESS,
                                            new ProductListDto(new ArrayList<>(),
                                                    page == 1));
                            // Returning here keeps the non-empty send below from running, so
                            // exactly one message goes out per parsed response.
                            return;
                        }

                        Observer.getInstance()
                                .send(MessageType.CATEGORY_SAME_PRODUCTS_SUCCESS,
                                        new ProductListDto(products,
                                                page == 1));
                    }

                }
                catch (Exception e) {
                    // Only an exception leads to CATEGORY_SAME_PRODUCTS_ERROR, always with a text
                    // payload.
                    Utils.handleException(e);

                    Observer.getInstance()
                            .send(MessageType.CATEGORY_SAME_PRODUCTS_ERROR, "Ошибка при получении товаров");
                }


            };
        }.start();
    }

    /**
     * Loads the list from the getSeenProduct endpoint, which takes no category id, and reports it
     * the same way as the similar-products call but with CATEGORY_SEEN_PRODUCTS message types.
     */
    private void getFromCategorySeenProducts(final int count,
                                             final int page,
                                             final String filterOptions,
                                             final Map<String, String> sortOptions,
                                             final boolean forMainTab,
                                             final boolean isRelatedProducts) {
        new Thread() {
            public void run() {
                try {
                    String token = StorageUtils.me(context).getToken();

                    // The token is passed last, after the stored user currency, as in the other
                    // category requests.
                    retrofit2.Response<RestResponse<List<Product>>> response = RestApiStorage.me()
                            .getApiProduct()
                            .getSeenProduct(count,
                                    page,
                                    filterOptions != null ? filterOptions : "",
                                    CategoryService.me(context)
                                            .formSortOptionsParameter(sortOptions),
                                    StorageUtils.me(context).getUserCurrency(),
                                    token)
                            .execute();

                    if(response != null && response.body() != null) {

                        List<Product> products = response.body().getData();

                        // Empty or null data is still a success with an empty list and the page ==
                        // 1 flag, so page 1 with no results sends an empty list flagged true.
                        if(products == null || products.size() == 0) {
                            Observer.getInstance()
                                    .send(MessageType.CATEGORY_SEEN_PRODUCTS_SUCCESS,
                                            new ProductListDto(new ArrayList<>(),
                                                    page == 1));
                            return;
                        }


                        Observer.getInstance()
                                .send(MessageType.CATEGORY_SEEN_PRODUCTS_SUCCESS,
                                        new ProductListDto(products,
                                                page == 1));
                    }

                }
                catch (Exception e) {
                    // An exception sends CATEGORY_SEEN_PRODUCTS_ERROR with text after
                    // Utils.handleException.
                    Utils.handleException(e);

                    Observer.getInstance()
                            .send(MessageType.CATEGORY_SEEN_PRODUCTS_ERROR, "Ошибка при получении товаров");
                }


            };
        }.start();
    }

    /**
     * Loads one page of a category and chooses the message type from the two flags: forMainTab
     * takes precedence over isRelatedProducts, and with neither set the result goes out as
     * CATEGORY_PRODUCTS_SUCCESS.
     */
    @Override
    public void getFromCategory(final long categoryId,
                                final int count,
                                final int page,
                                final String filterOptions,
                                final Map<String, String> sortOptions,
                                final boolean forMainTab,
                                final boolean isRelatedProducts) {
        new Thread() {
            public void run() {
                try {
                    String token = StorageUtils.me(context).getToken();

                    // Category id 0 and a null filter become empty strings, exactly as in
                    // getFromCategorySameProducts.
                    retrofit2.Response<RestResponse<List<Product>>> response = RestApiStorage.me()
                            .getApiProduct()
                            .getFromCategory(categoryId != 0 ? String.valueOf(categoryId) : "",
                                    count,
                                    page,
                                    filterOptions != null ? filterOptions : "",
                                    CategoryService.me(context)
                                            .formSortOptionsParameter(sortOptions),
                                    StorageUtils.me(context).getUserCurrency(),
                                    token)
                            .execute();

                    if(response != null && response.body() != null) {

                        List<Product> products = response.body().getData();

                        // The empty case ignores forMainTab: a main-tab request with no products
                        // sends CATEGORY_PRODUCTS_SUCCESS, or the related variant, with an empty
                        // ProductListDto and never a CategoryProductsDto.
                        if(products == null || products.size() == 0) {

                            if(isRelatedProducts)
                                Observer.getInstance()
                                        .send(MessageType.CATEGORY_RELATED_PRODUCTS_SUCCESS,
                                                new ProductListDto(new ArrayList<>(),
                                                        page == 1));
                            else
                                Observer.getInstance()
                                        .send(MessageType.CATEGORY_PRODUCTS_SUCCESS,
                                                new ProductListDto(new ArrayList<>(),
                                                        page == 1));

                            return;
                        }

                        // The main-tab payload is a CategoryProductsDto that pairs categoryId with
                        // the products and carries no page flag.
                        if(forMainTab) {
                            // LinkedHashSet drops any product equal to an earlier one under
                            // Product's equals and hashCode while keeping first-seen order, so a
                            // page [A, B, A] becomes {A, B}; the size argument only presizes the
                            // set.
                            Set<Product> set = new LinkedHashSet<>(products.size());
                            for (Product product : products) {
                                set.add(product);
                            }
                            Observer.getInstance()
                                    .send(MessageType.CATEGORY_PRODUCTS_MAIN_TAB_SUCCESS, new CategoryProductsDto(categoryId, set));
                        }
                        else if(isRelatedProducts) {
                            // Related results keep duplicates and use the page == 1 flag, the same
                            // as the plain case below.
                            Observer.getInstance()
                                    .send(MessageType.CATEGORY_RELATED_PRODUCTS_SUCCESS,
                                            new ProductListDto(products,
                                                    page == 1));
                        }
                        else {
                            // Plain category results use the page == 1 flag, for example true for
                            // page 1 and false for page 3.
                            Observer.getInstance()
                                    .send(MessageType.CATEGORY_PRODUCTS_SUCCESS,
                                            new ProductListDto(products,
                                                    page == 1));
                        }
                    }

                }
                catch (Exception e) {
                    Utils.handleException(e);

                    // The error type depends only on isRelatedProducts, so a failed main-tab
                    // request sends CATEGORY_PRODUCTS_ERROR with text.
                    if(isRelatedProducts)
                        Observer.getInstance()
                                .send(MessageType.CATEGORY_RELATED_PRODUCTS_ERROR, "Ошибка при получении товаров");
                    else
                        Observer.getInstance()
                            .send(MessageType.CATEGORY_PRODUCTS_ERROR, "Ошибка при получении товаров");
                }


            };
        }.start();
    }

    /**
     * Loads one page of a collection and reports it with the CATEGORY_PRODUCTS message pair shared
     * with getFromCategory and getSellout.
     */
    @Override
    public void getFromCollection(final long collectionId,
                                  final int count,
                                  final int page,
                                  final String filterOptions,
                                  final Map<String, String> sortOptions) {
        new Thread() {
            public void run() {
                try {
                    String token = StorageUtils.me(context).getToken();

                    // A collectionId of 0 becomes an empty string and a null filter is sent as an
                    // empty string, as for categories.
                    retrofit2.Response<RestResponse<List<Product>>> response = RestApiStorage.me()
                            .getApiProduct()
                            .getFromCollection(collectionId != 0 ? String.valueOf(collectionId) : "",
                                    count,
                                    page,
                                    filterOptions != null ? filterOptions : "",
                                    CategoryService.me(context)
                                            .formSortOptionsParameter(sortOptions),
                                    StorageUtils.me(context).getUserCurrency(),
                                    token)
                            .execute();
                    if(response != null && response.body() != null) {

                        List<Product> products = response.body().getData();

                        // The empty case sends CATEGORY_PRODUCTS_ERROR with the collection id
                        // boxed as a Long, while the exception path sends a String, so a listener
                        // on this type must check the payload's class before casting it.
                        if(products == null || products.size() == 0)
                            Observer.getInstance()
                                    .send(MessageType.CATEGORY_PRODUCTS_ERROR, Long.valueOf(collectionId));
                        else
                            Observer.getInstance()
                                    .send(MessageType.CATEGORY_PRODUCTS_SUCCESS,
                                            new ProductListDto(products,
                                                    false));
                    }

                }
                catch (Exception e) {
                    Utils.handleException(e);

                    // The exception path uses the same error text as the other list methods.
                    Observer.getInstance()
                            .send(MessageType.CATEGORY_PRODUCTS_ERROR, "Ошибка при получении товаров");
                }


            };
        }.start();
    }

    /**
     * Runs a keyword product search and sends the raw product list, not a ProductListDto, as
     * PRODUCT_SEARCH_SUCCESS.
     */
    @Override
    public void searchByKeyword(final String keyword,
                                final Map<String, String> sortOptions,
                                final int page) {
        new Thread() {
            public void run() {
                try {
                    String token = StorageUtils.me(context).getToken();

                    // A null keyword is sent as an empty string, and page is the last argument
                    // here, after the token, unlike the list endpoints.
                    retrofit2.Response<RestResponse<List<Product>>> response = RestApiStorage.me()
                            .getApiProduct()
                            .searchByKeyword(keyword != null ? keyword : "",
                                    CategoryService.me(context)
                                            .formSortOptionsParameter(sortOptions),
                                    StorageUtils.me(context).getUserCurrency(),
                                    token,
                                    page)
                            .execute();

                    if(response != null && response.body() != null) {

                        List<Product> products = response.body().getData();

                        // Only null data is an error; an empty list is a search with no hits, so
                        // [] is sent as PRODUCT_SEARCH_SUCCESS.
                        if(products == null)
                            Observer.getInstance()
                                    .send(MessageType.PRODUCT_SEARCH_ERROR, "Поиск не дал результатов");
                        else
                            Observer.getInstance()
                                    .send(MessageType.PRODUCT_SEARCH_SUCCESS, products);
                    }

                }
                catch (Exception e) {
                    // An exception sends PRODUCT_SEARCH_ERROR with the same no-results text used
                    // for null data.
                    Utils.handleException(e);

                    Observer.getInstance()
                            .send(MessageType.PRODUCT_SEARCH_ERROR, "Поиск не дал результатов");
                }


            };
        }.start();
    }

    /**
     * Fetches search hints for a query without token or currency and sends the hint list as
     * PRODUCT_SEARCH_HINT_SUCCESS.
     */
    @Override
    public void searchHintByKeyword(final String query) {
        new Thread() {
            public void run() {
                try {
                    retrofit2.Response<RestResponse<ResponseWithResult<List<SearchHintItem>>>> response =
                            RestApiStorage.me()
                            .getApiProduct()
                            .searchHintByKeyword(query != null ? query : "")
                            .execute();

                    if(response != null && response.body() != null) {

                        // The data is a ResponseWithResult wrapper and getResult() unwraps the
                        // list; if getData() returns null the call throws inside the try, so the
                        // catch below sends PRODUCT_SEARCH_HINT_ERROR.
                        List<SearchHintItem> searchHintItems = response.body().getData().getResult();

                        // An empty hint list counts as success; only a null list is sent as an
                        // error.
                        if(searchHintItems == null)
                            Observer.getInstance()
                                    .send(MessageType.PRODUCT_SEARCH_HINT_ERROR, "Поиск не дал результатов");
                        else
                            Observer.getInstance()
                                    .send(MessageType.PRODUCT_SEARCH_HINT_SUCCESS, searchHintItems);
                    }

                }
                catch (Exception e) {
                    // Every exception, including one from unwrapping the data above, ends in
                    // PRODUCT_SEARCH_HINT_ERROR.
                    Utils.handleException(e);

                    Observer.getInstance()
                            .send(MessageType.PRODUCT_SEARCH_HINT_ERROR, "Поиск не дал результатов");
                }


            };
        }.start();
    }

    /**
     * Runs the home search with query, limit and page, sends no token or currency to the endpoint,
     * and on success forwards the whole SearchResponse body rather than just the products.
     */
    @Override
    public void search(final String query,
                       final int limit,
                       final int page) {
        new Thread() {
            public void run() {
                try {
                    StorageUtils.me(context).getToken();

                    // A null query is sent as an empty string; the response type is
                    // SearchResponse, not the RestResponse wrapper used elsewhere.
                    retrofit2.Response<SearchResponse> response = RestApiStorage.me()
                            .getApiProduct()
                            .search(query != null ? query : "",
                                    limit,
                                    page)
                            .execute();

                    if(response != null && response.body() != null) {

                        // Products come from getData().getResult(); a null data object or result
                        // list throws here and ends in the catch, which sends HOME_SEARCH_ERROR.
                        List<Product> products = response.body().getData().getResult();

                        // An empty result goes out as HOME_SEARCH_SUCCESS_COUNT with a no-results
                        // text, so zero hits and failures arrive under different message types.
                        if(response.body().getData() == null || products.size() == 0)
                            Observer.getInstance()
                                    .send(MessageType.HOME_SEARCH_SUCCESS_COUNT, "Поиск не дал результатов");
                        else
                            Observer.getInstance()
                                    .send(MessageType.HOME_SEARCH_SUCCESS, response.body());
                    }

                }
                catch (Exception e) {
                    Utils.handleException(e);

                    // Only exceptions produce HOME_SEARCH_ERROR.
                    Observer.getInstance()
                            .send(MessageType.HOME_SEARCH_ERROR, "Поиск не дал результатов");
                }


            };
        }.start();
    }

    /**
     * Loads order-rule articles using the user token and sends the list as ORDER_RULES_SUCCESS.
     */
    @Override
    public void getOrderRules() {
        new Thread() {
            public void run() {
                try {
                    String token = StorageUtils.me(context).getToken();

                    retrofit2.Response<RestResponse<List<ProductArticle>>> response = RestApiStorage.me()
                            .getApiProduct()
                            .getOrderRules(token)
                            .execute();

                    if(response != null && response.body() != null) {

                        List<ProductArticle> orderRuleArticles = response.body().getData();

                        // Null data sends ORDER_RULES_ERROR with an empty string, while an
                        // exception sends an error text, so the payload alone separates the two;
                        // an empty list is a success.
                        if(orderRuleArticles == null)
                            Observer.getInstance()
                                    .send(MessageType.ORDER_RULES_ERROR, "");
                        else
                            Observer.getInstance()
                                    .send(MessageType.ORDER_RULES_SUCCESS, orderRuleArticles);
                    }

                }
                catch (Exception e) {
                    Utils.handleException(e);

                    // After Utils.handleException, the error is sent with a non-empty text, unlike
                    // the null-data case above.
                    Observer.getInstance()
                            .send(MessageType.ORDER_RULES_ERROR, "Ошибка при получении информации");
                }


            };
        }.start();
    }
}
