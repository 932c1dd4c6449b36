/*
 * Serves currencies from the local CurrencyDao and syncs both the currency list and the user's
 * chosen currency with the REST currency API. getAll reads only the local table.
 * getAllAndUpdateUserCurrency posts the cached list, replaces the table with the server's list,
 * then fetches the user's currency id and resolves it against the rows just saved.
 * updateUserCurrency sends a new id and resolves the returned one the same way. Both update paths
 * store the resolved Currency through StorageUtils, run on new threads and report through
 * Observer.
 */
package ru.cylalio.app.core.service;

import android.content.Context;

import java.sql.SQLException;
import java.util.List;

import retrofit2.Response;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.db.CurrencyDao;
import ru.cylalio.app.core.db.DBFactory;
import ru.cylalio.app.core.model.Currency;
import ru.cylalio.app.core.model.dto.UserCurrencyDto;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.service.interfaces.ICurrencyService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.app.core.util.Utils;

public class CurrencyService implements ICurrencyService {

    private static CurrencyService instance;

    public static CurrencyService me() {
        if (instance == null) {
            instance = new CurrencyService();
        }
        return instance;
    }

    @Override
    public Currency get(Long id) {
        try {
            return CurrencyDao.getInstance().getById(id);
        } catch (SQLException e) {
            return null;
        }
    }

    @Override
    public void getAll() {
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                    // This method never calls the network, so an empty table is reported as
                    // CURRENCY_LIST_ERROR.
                    List<Currency> currencyList = CurrencyDao.getInstance().getAll();
                    if (currencyList != null && !currencyList.isEmpty()) {
                        Observer.getInstance().send(MessageType.CURRENCY_LIST_SUCCESS, currencyList);
                        return;
                    }
                    Observer.getInstance().send(MessageType.CURRENCY_LIST_ERROR, "Ошибка при получении валют");
                } catch (Exception e) {
                    Utils.handleException(e);
                    Observer.getInstance().send(MessageType.CURRENCY_LIST_ERROR, "Ошибка при получении валют");
                }
            }
        };
        thr.start();
    }

    @Override
    public void getAllAndUpdateUserCurrency(final Context context) {
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                    List<Currency> currencyList = CurrencyDao.getInstance().getAll();
                    // Only the cached list is posted as CURRENCY_LIST_SUCCESS; the server list
                    // saved below is not posted. On a first run with an empty table, subscribers
                    // get no list message.
                    if (currencyList != null && !currencyList.isEmpty()) {
                        Observer.getInstance().send(MessageType.CURRENCY_LIST_SUCCESS, currencyList);
                    }
                    Response<RestResponse<List<Currency>>> response = RestApiStorage.me().getApiCurrency()
                            .getAll(Configs.me().getToken())
                            .execute();

                    RestResponse<List<Currency>> restResponse = response.body();
                    if (restResponse != null) {
                        List<Currency> currencies = restResponse.getData();
                        // This check comes before the clear below, so a null or empty server list
                        // leaves the existing table intact.
                        if (currencies == null || currencies.isEmpty()) {
                            Observer.getInstance().send(MessageType.CURRENCY_LIST_ERROR, "Ошибка при получении валют");
                            return;
                        }
                        // The table is cleared before saving so it holds exactly the server list.
                        // This must happen before the getById lookup below, which depends on the
                        // new rows.
                        DBFactory.getManager().clearCurrencyTable();
                        CurrencyDao.getInstance().save(currencies);

                        Response<RestResponse<UserCurrencyDto>> userCurrencyResponse = RestApiStorage.me().getApiCurrency()
                                .getUserCurrency(Configs.me().getToken())
                                .execute();

                        RestResponse<UserCurrencyDto> userCurrencyRestResponse = userCurrencyResponse.body();
                        if (userCurrencyRestResponse == null || userCurrencyRestResponse.getData() == null) {
                            Observer.getInstance().send(MessageType.CURRENCY_USER_ERROR, "Ошибка при получении валюты пользователя");
                            return;
                        }
                        // The server returns only an id, and this lookup turns it into the locally
                        // stored Currency.
                        Currency currency = CurrencyDao.getInstance().getById(userCurrencyRestResponse.getData().getUserCurrency());
                        StorageUtils.me(context).saveUserCurrency(currency, context);
                        Observer.getInstance().send(MessageType.CURRENCY_USER_SUCCESS, currency);
                    } else {
                        // A null list body is reported as a user-currency error, even though the
                        // cached list may already have been posted as a success.
                        Observer.getInstance().send(MessageType.CURRENCY_USER_ERROR, "Ошибка при получении валюты пользователя");
                    }

                } catch (Exception e) {
                    Utils.handleException(e);
                    Observer.getInstance().send(MessageType.CURRENCY_USER_ERROR, "Ошибка при получении валюты пользователя");
                }
            }
        };
        thr.start();
    }

    @Override
    public void updateUserCurrency(final Context context, final long currencyId) {
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                    Response<RestResponse<UserCurrencyDto>> response = RestApiStorage.me().getApiCurrency()
                            .updateUserCurrency(Configs.me().getToken(), currencyId)
                            .execute();
                    RestResponse<UserCurrencyDto> restResponse = response.body();
                    if (restResponse == null || restResponse.getData() == null) {
                        Observer.getInstance().send(MessageType.CURRENCY_USER_UPDATE_ERROR, "Ошибка при обновлении валюты");
                        return;
                    }
                    UserCurrencyDto dto = restResponse.getData();
                    // The returned id is resolved against the local table, so the result depends
                    // on the table having been filled first, for example by
                    // getAllAndUpdateUserCurrency.
                    Currency currency = CurrencyDao.getInstance().getById(dto.getUserCurrency());
                    StorageUtils.me(context).saveUserCurrency(currency, context);
                    Observer.getInstance().send(MessageType.CURRENCY_USER_UPDATE_SUCCESS, currency);
                } catch (Exception e) {
                    Utils.handleException(e);
                    Observer.getInstance().send(MessageType.CURRENCY_USER_UPDATE_ERROR, "Ошибка при обновлении валюты");
                }
            }
        };
        thr.start();
    }

}
