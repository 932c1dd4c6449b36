/*
 * Loads the help questions and answers over the REST FAQ API on a new thread and posts the first
 * list of the response through Observer as FAQ_GET_SUCCESS, or FAQ_GET_ERROR on failure. A single
 * shared instance comes from me, and the token comes from Configs.
 */
package ru.cylalio.app.core.service;

import java.util.List;

import retrofit2.Response;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.QA;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.service.interfaces.IFAQService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.Mapper;
import ru.cylalio.app.core.util.Utils;

public class FAQService implements IFAQService {

    private static FAQService instance;

    public static FAQService me() {
        if (instance == null) {
            instance = new FAQService();
        }
        return instance;
    }

    @Override
    public void getAll() {
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                    Response<RestResponse<List<List<QA>>>> response = RestApiStorage.me().getApiFAQ()
                            .getAll(Configs.me().getToken()).execute();

                    // On a 401 the body is null, so the server's message is read from the error
                    // body's meta through Mapper. Other failing codes end with the generic message
                    // below.
                    if (response.code() == 401) {
                        Observer.getInstance().send(MessageType.FAQ_GET_ERROR,
                                Mapper.getMessageFromMeta(response.errorBody().string()));
                        return;
                    }
                    RestResponse<List<List<QA>>> restResponse = response.body();

                    if (restResponse == null || restResponse.getData() == null) {
                        Observer.getInstance().send(MessageType.FAQ_GET_ERROR, "Не удалось получить справку");
                        return;
                    }

                    // Only the first inner list is used; an empty outer list throws and is
                    // reported through the catch as the generic error.
                    Observer.getInstance().send(MessageType.FAQ_GET_SUCCESS, restResponse.getData().get(0));

                } catch (Exception e) {
                    Utils.handleException(e);
                    Observer.getInstance().send(MessageType.FAQ_GET_ERROR, "Не удалось получить справку");
                }
            }
        };
        thr.start();
    }

}
