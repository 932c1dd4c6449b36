/*
 * Fetches the action list from the REST API on a new thread and reports the result as Observer
 * messages instead of a return value, and turns a type string into an Action.Type.
 */
package ru.cylalio.app.core.service;

import java.util.List;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.RestResponse;
import ru.cylalio.app.core.model.Action;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.service.interfaces.IActionService;
import ru.cylalio.app.core.storage.Configs;

public class ActionService implements IActionService {

    private static ActionService me;

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ActionService me() {
        if (me == null) me = new ActionService();
        return me;
    }

    @Override
    public void getAll() {
        Thread t = new Thread() {
            @Override
            public void run() {

                try {

                    // Authenticates with the Configs token and uses only the first inner list of
                    // the response data.
                    RestResponse<List<List<Action>>> response = RestApiStorage.me().getApiAction().getAll(Configs.me().getToken()).execute().body();

                    if (response != null) {

                        List<Action> actions = response.getData().get(0);

                        // A null or empty list is an error, so ACTIONS_SUCCESS always carries at
                        // least one action; any thrown exception, including empty outer data
                        // failing get(0), is reported as RETROFIT_ERROR.
                        if (actions == null || actions.size() == 0) {
                            Observer.getInstance().send(MessageType.ACTIONS_ERROR, "Ошибка при получении акций");
                            return;
                        }

                        Observer.getInstance().send(MessageType.ACTIONS_SUCCESS, actions);
                    } else {
                        Observer.getInstance().send(MessageType.ACTIONS_ERROR, "Не удалось получить акции");
                    }

                } catch (Exception e) {
                    Observer.getInstance().send(MessageType.RETROFIT_ERROR, "Не удалось получить акции");
                }
            }
        };
        t.start();
    }

    @Override
    public Action.Type getActionType(String type) {
        // Null or blank text falls back to category; any other text must match a constant name
        // exactly, or valueOf throws IllegalArgumentException.
        if (type == null || type.trim().isEmpty()) return Action.Type.category;
        return Action.Type.valueOf(type);
    }
}
