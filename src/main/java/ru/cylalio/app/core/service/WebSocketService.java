/*
 * Holds one lazily created instance with the Context passed to the first me() call; later calls
 * return that instance and ignore their argument.
 */
package ru.cylalio.app.core.service;

import android.content.Context;

import ru.cylalio.app.core.service.interfaces.IWebSocketService;

public class WebSocketService implements IWebSocketService {

    private static WebSocketService me;
    private Context context;

    public static WebSocketService me(Context context){
        if (me == null){
            me = new WebSocketService(context);
        }
        return me;
    }

    WebSocketService(Context context){
        this.context = context;
    }

}
