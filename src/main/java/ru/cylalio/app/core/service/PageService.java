/*
 * Loads content pages from the page REST API on a background thread and reports results through
 * the shared Observer. Both methods run the same sequence: they execute the call synchronously
 * with the Configs token and forward the server's parsed message on a 401. On success they send
 * the page data; when the body or data is missing, or an exception is thrown, they send a fixed
 * error text. get and getBonus differ only in endpoint, argument and the MessageType pair they
 * use.
 */
package ru.cylalio.app.core.service;

import retrofit2.Response;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.Page;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.service.interfaces.IPageService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.Mapper;
import ru.cylalio.app.core.util.Utils;

public class PageService implements IPageService {
    private static PageService me;

    public static PageService me(){
        if (me == null){
            me = new PageService();
        }
        return me;
    }

    @Override
    public void get(Long pageId) {
        new Thread() {
            @Override
            public void run() {
                try {
                    // A null pageId is replaced by 0 before the call is built.
                    Response<RestResponse<Page>> response = RestApiStorage.me().getApiPage()
                            .get(pageId != null ? pageId : 0, Configs.me().getToken())
                            .execute();
                    // The early return matters because body() is null for a 401, and the null
                    // check below would otherwise send a second, generic error.
                    if (response.code() == 401){
                        Observer.getInstance().send(MessageType.PAGE_GET_ERROR,
                                Mapper.getMessageFromMeta(response.errorBody().string()));
                        return;
                    }
                    RestResponse<Page> restResponse = response.body();
                    if (restResponse != null && restResponse.getData() != null) {
                        Observer.getInstance().send(MessageType.PAGE_GET_SUCCESS, restResponse.getData());
                    } else {
                        Observer.getInstance().send(MessageType.PAGE_GET_ERROR, "Не удалось получить информацию");
                    }
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    // The exception path uses a different text from the missing-data path above,
                    // so the two failures produce distinguishable messages.
                    Observer.getInstance().send(MessageType.PAGE_GET_ERROR, "Ошибка при получении статьи");
                }
            }
        }.start();
    }

    /**
     * Uses the same flow as get, but the endpoint takes no id and results use the PAGE_BONUS_GET
     * messages; here the missing-data and exception paths share one text.
     */
    @Override
    public void getBonus() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Response<RestResponse<Page>> response = RestApiStorage.me().getApiPage()
                            .getBonus(Configs.me().getToken())
                            .execute();
                    if (response.code() == 401){
                        Observer.getInstance().send(MessageType.PAGE_BONUS_GET_ERROR,
                                Mapper.getMessageFromMeta(response.errorBody().string()));
                        return;
                    }
                    RestResponse<Page> restResponse = response.body();
                    if (restResponse != null && restResponse.getData() != null) {
                        Observer.getInstance().send(MessageType.PAGE_BONUS_GET_SUCCESS, restResponse.getData());
                    } else {
                        Observer.getInstance().send(MessageType.PAGE_BONUS_GET_ERROR, "Не удалось получить информацию");
                    }
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    Observer.getInstance().send(MessageType.PAGE_BONUS_GET_ERROR, "Не удалось получить информацию");
                }
            }
        }.start();
    }
}
