/*
 * Loads the user's collections over the REST collection API on a new thread and posts the first
 * list of the response through Observer as COLLECTION_LIST_SUCCESS, or COLLECTION_LIST_ERROR on
 * failure. A single shared instance comes from me, and the token comes from Configs.
 */
package ru.cylalio.app.core.service;

import java.util.List;

import retrofit2.Response;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.Collection;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.service.interfaces.ICollectionService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.Mapper;
import ru.cylalio.app.core.util.Utils;

public class CollectionService implements ICollectionService {

    private static CollectionService instance;

    public static CollectionService me() {
        if (instance == null) {
            instance = new CollectionService();
        }
        return instance;
    }

    @Override
    public void getAll() {
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                    Response<RestResponse<List<List<Collection>>>> response = RestApiStorage.me().getApiCollection()
                            .getAll(Configs.me().getToken()).execute();

                    // A 401 is checked before the body, because Retrofit then leaves body() null
                    // and the server's text sits in the error body's meta, which Mapper extracts.
                    // Other non-2xx codes fall through to the generic message.
                    if (response.code() == 401) {
                        Observer.getInstance().send(MessageType.COLLECTION_LIST_ERROR,
                                Mapper.getMessageFromMeta(response.errorBody().string()));
                        return;
                    }
                    RestResponse<List<List<Collection>>> restResponse = response.body();

                    if (restResponse == null || restResponse.getData() == null) {
                        Observer.getInstance().send(MessageType.COLLECTION_LIST_ERROR, "Не удалось получить коллекции");
                        return;
                    }

                    // Only the first inner list is posted; an empty outer list throws here and is
                    // reported through the catch as the generic error.
                    Observer.getInstance().send(MessageType.COLLECTION_LIST_SUCCESS, restResponse.getData().get(0));

                } catch (Exception e) {
                    Utils.handleException(e);
                    Observer.getInstance().send(MessageType.COLLECTION_LIST_ERROR, "Не удалось получить коллекции");
                }
            }
        };
        thr.start();
    }

}
