/*
 * Fetches banner lists and news from the banner API on background threads and reports every
 * outcome to the shared Observer, so callers only learn results through the message types that
 * each public method chooses. The get methods build a Call from the ApiBanner held by
 * RestApiStorage and the token from Configs. They then pass it to executeCall or executeNewsCall,
 * which execute it synchronously on a new thread. Each path sends the data under the success type,
 * or a fixed text under the error type when the body is null, the list is null or empty, or an
 * exception is thrown. One lazily created instance is shared through me().
 */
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

public class BannerService implements IBannerService {

    /**
     * Shared instance handed out by me(); it stays null until the first call.
     */
    private static BannerService me;

    /**
     * Returns the shared instance, creating it on the first call; later calls get the same object.
     */
    public static BannerService me() {
        if (me == null) me = new BannerService();
        return me;
    }

    /**
     * Runs the call synchronously on a new thread and turns its outcome into an Observer message.
     * The server's data is a list of lists, and only the first inner list is treated as the
     * banners. For data [[a, b], [c]] the listener receives [a, b] under successType, while a null
     * or empty first list sends errorType with a fixed text.
     */
    private void executeCall(Call<RestResponse<List<List<Action>>>> call, MessageType successType,
                             MessageType errorType) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Response<RestResponse<List<List<Action>>>> response = call.execute();
                    // Retrofit gives a null body for non-2xx responses, which is sent as errorType.
                    RestResponse<List<List<Action>>> restResponse = response.body();
                    if (restResponse != null) {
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
                    // Network failures, parse errors, and a null or index error from a missing or
                    // empty data list all end here and are reported under errorType.
                    Observer.getInstance()
                        .send(errorType, "Не удалось получить акции");
                }
            }
        }.start();
    }

    /**
     * Follows the same thread-and-message flow as executeCall, except that the data is a flat list
     * of NewsResponse sent whole. A null or empty list goes out under errorType, and exceptions
     * print their stack trace before the error is sent.
     */
    private void executeNewsCall(Call<RestResponse<List<NewsResponse>>> call, MessageType successType,
                             MessageType errorType) {
        new Thread() {
            @Override
            public void run() {
                try {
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

    /**
     * Requests group 1 with 4 items, visible 2, random 1 and no location id; the outcome arrives
     * as BANNER_TOP_SUCCESS or BANNER_TOP_ERROR.
     */
    @Override
    public void getTopBanners() {
        // Each local is named after the parameter of get that it is passed as.
        Integer group = 1;
        Integer visible = 2;
        Integer random = 1;
        ApiBanner api = RestApiStorage.me().getApiBanner();
        executeCall(api.get(group, 4, visible,
            random, null, Configs.me().getToken()), MessageType.BANNER_TOP_SUCCESS,
            MessageType.BANNER_TOP_ERROR);
    }

    /**
     * Requests group 2 with 8 items, random 1 and location id 1, passing null for visible; results
     * come back as BANNER_HOT_* messages.
     */
    @Override
    public void getHotBanners() {
        Integer group = 2;
        Integer random = 1;
        Integer locationId = 1;
        ApiBanner api = RestApiStorage.me().getApiBanner();
        executeCall(api.get(group, 8, null,
            random, locationId, Configs.me().getToken()), MessageType.BANNER_HOT_SUCCESS,
            MessageType.BANNER_HOT_ERROR);
    }

    /**
     * Requests group 1 with count 2, visible 3 and no location id, reported as BANNER_LIMITED_*
     * messages.
     */
    @Override
    public void getLimitedBanners() {
        Integer group = 1;
        Integer count = 2;
        Integer visible = 3;
        ApiBanner api = RestApiStorage.me().getApiBanner();
        // group is passed as both the first and the fourth argument, so is_rand is 1 as well.
        executeCall(api.get(group, count,
            visible, group, null, Configs.me().getToken()), MessageType.BANNER_LIMITED_SUCCESS,
            MessageType.BANNER_LIMITED_ERROR);
    }

    /**
     * Uses the same request shape as getLimitedBanners but with visible 4. Group again fills the
     * fourth argument, so 1 is sent there too, and results arrive as BANNER_BOTTOM_* messages.
     */
    @Override
    public void getBottomBanners() {
        Integer group = 1;
        Integer count = 2;
        Integer visible = 4;
        ApiBanner api = RestApiStorage.me().getApiBanner();
        executeCall(api.get(group, count,
            visible, group, null, Configs.me().getToken()), MessageType.BANNER_BOTTOM_SUCCESS,
            MessageType.BANNER_BOTTOM_ERROR);
    }

    /**
     * Passes page and the token to getNews; a page with no items reaches listeners as
     * BANNER_NEWS_ERROR rather than as an empty success.
     */
    @Override
    public void getNewsBanners(int page) {
        ApiBanner api = RestApiStorage.me().getApiBanner();
        executeNewsCall(api.getNews(page, Configs.me().getToken()), MessageType.BANNER_NEWS_SUCCESS,
                MessageType.BANNER_NEWS_ERROR);

    }

    /**
     * Fetches a single news item on its own thread. The API and the call are built inside the try,
     * so a failure while getting them is also reported as BANNER_NEWS_DETAIL_ERROR. A body whose
     * data is null sends that error too; otherwise the NewsResponse itself is sent.
     */
    @Override
    public void getNewsById(String id) {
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
