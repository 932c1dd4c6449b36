package ru.cylalio.app.core.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.Action;
import ru.cylalio.app.core.model.NewsResponse;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.network.api.ApiBanner;
import ru.cylalio.app.core.service.interfaces.IBannerService;
import ru.cylalio.app.core.storage.Configs;

/**
 * Singleton service. Each request runs on its own new thread and answers only through Observer
 * messages tagged with the caller's MessageType pair, never through return values.
 */
public class BannerService implements IBannerService {

    private static BannerService me;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static BannerService me() {
        if (me == null) me = new BannerService();
        return me;
    }

    /**
     * Shared runner for the banner endpoints. The payload is a list of lists and only its first
     * inner list is delivered. An empty outer list makes get(0) throw IndexOutOfBoundsException,
     * which the catch reports as errorType.
     */
    private void executeCall(Call<RestResponse<List<List<Action>>>> c, MessageType successType,
                             MessageType errorType) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Call<RestResponse<List<List<Action>>>> call = c;
                    Response<RestResponse<List<List<Action>>>> response = call.execute();
                    // Retrofit gives a null body for non-2xx responses, which is sent as errorType.
                    RestResponse<List<List<Action>>> restResponse = response.body();
                    if (restResponse != null) {
                        // Null data makes data.get(0) throw NullPointerException, which the catch
                        // also reports as errorType.
                        List<List<Action>> data = restResponse.getData();
                        List<Action> banners = data.get(0);
                        if (banners == null || banners.size() == 0) {
                            Observer.getInstance()
                                .send(errorType, "Ошибка при получении акций");
                            return;
                        }
                        Observer.getInstance()
                            .send(successType, banners);
                    } else {
                        Observer.getInstance()
                            .send(errorType, "Не удалось получить акции");
                    }
                } catch (Exception ex) {
                    Observer.getInstance()
                        .send(errorType, "Не удалось получить акции");
                }
            }
        }.start();
    }

    /**
     * Same flow as executeCall, except that the news payload is a flat list and is delivered
     * whole.
     */
    private void executeNewsCall(Call<RestResponse<List<NewsResponse>>> c, MessageType successType,
                             MessageType errorType) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Call<RestResponse<List<NewsResponse>>> call = c;
                    Response<RestResponse<List<NewsResponse>>> response = call.execute();
                    RestResponse<List<NewsResponse>> restResponse = response.body();
                    if (restResponse != null) {
                        List<NewsResponse> banners  = restResponse.getData();
                        if (banners == null || banners.size() == 0) {
                            Observer.getInstance()
                                    .send(errorType, "Ошибка при получении акций");
                            return;
                        }
                        Observer.getInstance()
                                .send(successType, banners);
                    } else {
                        Observer.getInstance()
                                .send(errorType, "Не удалось получить акции");
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Observer.getInstance()
                            .send(errorType, "Не удалось получить акции");
                }
            }
        }.start();
    }

    @Override
    public void getTopBanners() {
        // The arguments to get are positional, and the banner methods pass their locals in
        // different slots. Go by position, not by the local's name, when editing these calls.
        Integer bannerType = Integer.valueOf(1);
        Integer cityId = Integer.valueOf(2);
        Integer propertyType = Integer.valueOf(1);
        ApiBanner api = RestApiStorage.me().getApiBanner();
        executeCall(api.get(bannerType, 4, cityId,
            propertyType, null, Configs.me().getToken()), MessageType.BANNER_TOP_SUCCESS,
            MessageType.BANNER_TOP_ERROR);
    }

    @Override
    public void getHotBanners() {
        Integer bannerType = Integer.valueOf(2);
        Integer cityId = Integer.valueOf(1);
        Integer propertyType = Integer.valueOf(1);
        ApiBanner api = RestApiStorage.me().getApiBanner();
        executeCall(api.get(bannerType, 8, null,
            cityId, propertyType, Configs.me().getToken()), MessageType.BANNER_HOT_SUCCESS,
            MessageType.BANNER_HOT_ERROR);
    }

    @Override
    public void getLimitedBanners() {
        Integer objectType = Integer.valueOf(1);
        Integer objectTypeLimited = 2;
        Integer locationTypeLimit = Integer.valueOf(3);
        ApiBanner api = RestApiStorage.me().getApiBanner();
        // objectType is passed as both the first and the fourth argument.
        executeCall(api.get(objectType, objectTypeLimited,
            locationTypeLimit, objectType, null, Configs.me().getToken()), MessageType.BANNER_LIMITED_SUCCESS,
            MessageType.BANNER_LIMITED_ERROR);
    }

    @Override
    public void getBottomBanners() {
        Integer objectType = Integer.valueOf(1);
        Integer objectTypeLimited = 2;
        Integer locationTypeLimit = Integer.valueOf(4);
        ApiBanner api = RestApiStorage.me().getApiBanner();
        executeCall(api.get(objectType, objectTypeLimited,
            locationTypeLimit, objectType, null, Configs.me().getToken()), MessageType.BANNER_BOTTOM_SUCCESS,
            MessageType.BANNER_BOTTOM_ERROR);
    }

    @Override
    public void getNewsBanners(int page) {
        ApiBanner api = RestApiStorage.me().getApiBanner();
        executeNewsCall(api.getNews(page, Configs.me().getToken()), MessageType.BANNER_NEWS_SUCCESS,
                MessageType.BANNER_NEWS_ERROR);

    }

    @Override
    public void getNewsById(String id) {
        // Single-item request on its own thread. The message types are fixed here instead of being
        // passed in.
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiBanner api = RestApiStorage.me().getApiBanner();
                    Call<RestResponse<NewsResponse>> call = api.getNewsById(id, Configs.me().getToken());
                    Response<RestResponse<NewsResponse>> response = call.execute();
                    RestResponse<NewsResponse> restResponse = response.body();
                    if (restResponse != null) {
                        NewsResponse newsResponse = restResponse.getData();
                        if (newsResponse == null) {
                            Observer.getInstance()
                                    .send(MessageType.BANNER_NEWS_DETAIL_ERROR, "Ошибка при получении акций");
                            return;
                        }
                        Observer.getInstance()
                                .send(MessageType.BANNER_NEWS_DETAIL_SUCCESS, newsResponse);
                    } else {
                        Observer.getInstance()
                                .send(MessageType.BANNER_NEWS_DETAIL_ERROR, "Не удалось получить акции");
                    }
                } catch (Exception ex) {
                    Observer.getInstance()
                            .send(MessageType.BANNER_NEWS_DETAIL_ERROR, "Не удалось получить акции");
                }
            }
        }.start();
    }
}
