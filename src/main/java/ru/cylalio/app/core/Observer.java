/*
 * Lazily created single instance that wraps one AppBus. It posts messages keyed by MessageType
 * with a payload and makes subscriber registration idempotent.
 */
package ru.cylalio.app.core;

import android.util.Log;

import ru.cylalio.app.core.otto.AppBus;

/**
 * A Singleton class that posts typed messages to the registered subscribers.
 */
public class Observer {

    private final String TAG_ID = "Observer";
    private static Observer observer;

    public static Observer getInstance() {
        if (observer == null) {
            observer = new Observer();
        }
        return observer;
    }

    private Observer() {
        appBus = new AppBus();
    }

    private AppBus appBus;

    /**
     * Posts an empty string as the payload because the other overload calls getClass on it and
     * needs a non-null object.
     */
    public void send(MessageType messageType) {
        this.send(messageType, "");
    }

    public void send(MessageType messageType, Object object) {
        Log.d(TAG_ID, "Post " + messageType.name() + " with object type: + " + object.getClass());
        appBus.post(messageType, object);
    }

    public void register(Object contract) {
        // Skips subscribers that are already registered, so registering twice does nothing;
        // unregister below does the same for subscribers it does not know.
        if (appBus.contains(contract)) {
            return;
        }

        appBus.register(contract);
    }

    public void unregister(Object contract) {
        // Ignore for optional unregister
        if (!appBus.contains(contract)) {
            return;
        }
        appBus.unregister(contract);
    }

    public boolean isRegistered(Object contract) {
        return appBus.contains(contract);
    }
}
