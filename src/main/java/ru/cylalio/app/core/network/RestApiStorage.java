/*
 * Hands out Retrofit proxies for the store's REST interfaces and keeps one proxy per interface
 * class. Callers get the shared instance from me() and call a typed getter. Every getter goes
 * through get(), which builds an OkHttp client and a Retrofit instance and creates a proxy only
 * when the class is not yet cached. A 403 response is noted in two static fields that outlive the
 * instance, and destroy() drops the instance so the next me() starts with an empty cache.
 */
package ru.cylalio.app.core.network;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.jackson.JacksonConverterFactory;

import ru.cylalio.app.core.network.api.ApiAction;
import ru.cylalio.app.core.network.api.ApiAuth;
import ru.cylalio.app.core.network.api.ApiBanner;
import ru.cylalio.app.core.network.api.ApiBonus;
import ru.cylalio.app.core.network.api.ApiCart;
import ru.cylalio.app.core.network.api.ApiCategory;
import ru.cylalio.app.core.network.api.ApiCity;
import ru.cylalio.app.core.network.api.ApiCollection;
import ru.cylalio.app.core.network.api.ApiCurrency;
import ru.cylalio.app.core.network.api.ApiFAQ;
import ru.cylalio.app.core.network.api.ApiOrder;
import ru.cylalio.app.core.network.api.ApiPage;
import ru.cylalio.app.core.network.api.ApiProduct;
import ru.cylalio.app.core.network.api.ApiProfile;
import ru.cylalio.app.core.network.api.ApiWishList;

public class RestApiStorage {

    /**
     * Each key is an interface class and its value is the proxy created from that key, which is
     * why the cast in get() matches the requested type.
     */
    private Map<Class<?>, Object> apiMap;

    private static RestApiStorage instance;
    /**
     * Only ever set to 403, by the interceptor in get(). It stays 0 until a forbidden response
     * arrives, nothing here resets it, and being static it survives destroy().
     */
    private static int lastHttpCode;
    private static String lastHttpUrl;

    public RestApiStorage() {
        apiMap = new HashMap<>();
    }

    /**
     * Creates the instance on the first call and again after destroy(), and returns the same one
     * in between.
     */
    public static RestApiStorage me() {
        if (instance == null) {
            instance = new RestApiStorage();
        }
        return instance;
    }

    public static void destroy() {
        instance = null;
    }

    public ApiAuth getApiAuth() {
        return get(ApiAuth.class);
    }

    public ApiProfile getApiProfile() {
        return get(ApiProfile.class);
    }

    public ApiProduct getApiProduct() {
        return get(ApiProduct.class);
    }

    public ApiBanner getApiBanner() {
        return get(ApiBanner.class);
    }

    public ApiAction getApiAction(){
        return get(ApiAction.class);
    }

    public ApiCategory getApiCategory(){
        return get(ApiCategory.class);
    }

    public ApiCollection getApiCollection(){
        return get(ApiCollection.class);
    }

    public ApiCart getApiCart(){
        return get(ApiCart.class);
    }

    public ApiWishList getApiWishList(){
        return get(ApiWishList.class);
    }

    public ApiCurrency getApiCurrency(){
        return get(ApiCurrency.class);
    }

    public ApiOrder getApiOrder() {
        return get(ApiOrder.class);
    }

    public ApiCity getApiCity() {
        return get(ApiCity.class);
    }

    public ApiPage getApiPage() {
        return get(ApiPage.class);
    }

    public ApiFAQ getApiFAQ() {
        return get(ApiFAQ.class);
    }

    public ApiBonus getApiBonus() {
        return get(ApiBonus.class);
    }

    /**
     * The base URL comes from the cylalio.api.url system property, with a built-in default.
     * Retrofit needs it to end in '/', and because every interface path starts with '/', paths
     * resolve from the host root.
     */
    private Retrofit.Builder getBuilder(OkHttpClient httpClient) {
        JacksonConverterFactory jacksonConverterFactory = JacksonConverterFactory.create();

        return new Retrofit.Builder()
                .baseUrl(System.getProperty("cylalio.api.url", "https://mobapi.store.example/"))
                .client(httpClient)
                .addConverterFactory(jacksonConverterFactory);
    }

    private <T> T get(Class<T> _class) {
        // A new client and Retrofit are built on every call but used only when the class is not
        // cached. A cached proxy keeps the client it was first created with.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        httpClient.readTimeout(40, TimeUnit.SECONDS);
        httpClient.writeTimeout(40, TimeUnit.SECONDS);
        // Network interceptor that forwards an unchanged copy of the request.
        httpClient.addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request=chain.request().newBuilder().build();
                return chain.proceed(request);
            }
        });
        // Application interceptor that sees the final response after redirects. For example, a 403
        // on /API-Cart stores 403 and "/api-cart".
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                // Remember the last forbidden request
                if (response.code() == 403) {
                    lastHttpCode = response.code();
                    lastHttpUrl = response.request().url().encodedPath().toLowerCase();
                }
                return response;
            }
        });
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // With level NONE this interceptor passes traffic through and writes no log.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClient.addInterceptor(logging);
        Retrofit retrofit = getBuilder(httpClient.build()).build();
        Object api = apiMap.get(_class);
        if (api == null) {
            api = retrofit.create(_class);
            apiMap.put(_class, api);
        }
        return (T) api;
    }


}
