/*
 * Searches cities by name over the REST city API on a new thread and posts the matches through
 * Observer as CITY_LIST_SUCCESS, or CITY_LIST_ERROR when the body or its data is missing or the
 * call throws. A single shared instance comes from me, and the token comes from Configs.
 */
package ru.cylalio.app.core.service;

import java.util.List;

import retrofit2.Response;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.City;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.service.interfaces.IGeoService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.Utils;

public class GeoService implements IGeoService {

    private static GeoService instance;

    public static GeoService me() {
        if (instance == null) {
            instance = new GeoService();
        }
        return instance;
    }

    @Override
    public void findCityByName(final String cityName) {
        Thread thr = new Thread() {
            @Override
            public void run() {
                try {
                    // A null name is sent as an empty string and any other name is trimmed, so "
                    // Omsk " is sent as "Omsk".
                    Response<RestResponse<List<City>>> response = RestApiStorage.me().getApiCity()
                            .searchCity(cityName != null ? cityName.trim() : "", Configs.me().getToken())
                            .execute();
                    RestResponse<List<City>> restResponse = response.body();
                    // Only null data counts as an error; an empty list of matches is still posted
                    // as a success.
                    if (restResponse != null && restResponse.getData() != null) {
                        Observer.getInstance().send(MessageType.CITY_LIST_SUCCESS, restResponse.getData());
                    } else {
                        Observer.getInstance().send(MessageType.CITY_LIST_ERROR, "Не удалось найти город");
                    }

                } catch (Exception e) {
                    Utils.handleException(e);
                    Observer.getInstance().send(MessageType.CITY_LIST_ERROR, "Не удалось найти город");
                }
            }
        };
        thr.start();
    }

}
