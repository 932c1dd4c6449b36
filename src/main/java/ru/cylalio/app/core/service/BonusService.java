/*
 * Reads and applies the user's bonus through the ApiBonus endpoints, each request on its own
 * thread, and reports the result through Observer as BONUS_GET_* or BONUS_APPLY_* messages. Both
 * methods handle the response the same way. On a 401 they forward the message that
 * Mapper.getMessageFromMeta extracts from the error body. A missing body or data gives a fixed
 * error text, and otherwise the Bonus payload is sent. Exceptions pass through
 * Utils.handleException before a fixed error text is sent.
 */
package ru.cylalio.app.core.service;

import retrofit2.Call;
import retrofit2.Response;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.Bonus;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.network.api.ApiBonus;
import ru.cylalio.app.core.service.interfaces.IBonusService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.Mapper;
import ru.cylalio.app.core.util.Utils;

public class BonusService implements IBonusService {

    /**
     * Shared instance handed out by me(); it stays null until the first call.
     */
    private static BonusService me;

    /**
     * Returns the shared instance, creating it on the first call.
     */
    public static BonusService me() {
        if (me == null) me = new BonusService();
        return me;
    }

    @Override
    public void getBonus() {
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiBonus api = RestApiStorage.me().getApiBonus();
                    Call<RestResponse<Bonus>> call = api.get(Configs.me().getToken());
                    Response<RestResponse<Bonus>> response = call.execute();
                    // A 401 is checked before body() because Retrofit leaves the body null for
                    // non-2xx codes and the server's text is only in errorBody. Every other
                    // non-2xx code falls through to the null-body branch and gets the fixed text.
                    if (response.code() == 401) {
                        // Reads the whole error body as a string so Mapper can pull the message
                        // out of its meta section.
                        String msg = response.errorBody().string();
                        msg = Mapper.getMessageFromMeta(msg);
                        Observer.getInstance()
                                .send(MessageType.BONUS_GET_ERROR, msg);
                        return;
                    }
                    RestResponse<Bonus> restResponse = response.body();
                    // Either a missing body or a body without data is treated as failure, so
                    // listeners never receive a null Bonus on success.
                    if (restResponse == null || restResponse.getData() == null) {
                        Observer.getInstance()
                                .send(MessageType.BONUS_GET_ERROR, "Не удалось получить бонус");
                        return;
                    }

                    Observer.getInstance()
                            .send(MessageType.BONUS_GET_SUCCESS, restResponse.getData());
                } catch (Exception ex) {
                    // The exception is handed to Utils.handleException first, and the fixed error
                    // text is then sent in every case.
                    Utils.handleException(ex);
                    Observer.getInstance()
                            .send(MessageType.BONUS_GET_ERROR, "Не удалось получить бонус");
                }
            }
        }.start();
    }

    /**
     * Sends the bonus amount with the token to the apply endpoint and handles the reply exactly as
     * getBonus does, but under the BONUS_APPLY_* types.
     */
    @Override
    public void applyBonus(int bonus) {
        new Thread() {
            @Override
            public void run() {
                try {
                    ApiBonus api = RestApiStorage.me().getApiBonus();
                    Call<RestResponse<Bonus>> call = api.apply(Configs.me().getToken(), bonus);
                    Response<RestResponse<Bonus>> response = call.execute();
                    if (response.code() == 401) {
                        String msg = response.errorBody().string();
                        msg = Mapper.getMessageFromMeta(msg);
                        Observer.getInstance()
                                .send(MessageType.BONUS_APPLY_ERROR, msg);
                        return;
                    }
                    RestResponse<Bonus> restResponse = response.body();
                    if (restResponse == null || restResponse.getData() == null) {
                        Observer.getInstance()
                                .send(MessageType.BONUS_APPLY_ERROR, "Не удалось применить бонус");
                        return;
                    }

                    Observer.getInstance()
                            .send(MessageType.BONUS_APPLY_SUCCESS, restResponse.getData());
                } catch (Exception ex) {
                    Utils.handleException(ex);
                    Observer.getInstance()
                            .send(MessageType.BONUS_APPLY_ERROR, "Не удалось применить бонус");
                }
            }
        }.start();
    }
}
