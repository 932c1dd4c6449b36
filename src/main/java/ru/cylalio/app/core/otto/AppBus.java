package ru.cylalio.app.core.otto;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ru.cylalio.app.core.MessageType;

/**
 * Delivers messages to the {@link Subscribe} methods of registered objects. A method is called
 * when its annotation names the message type and the posted object fits its parameter type.
 * Delivery is on the main thread: a post from another thread is queued there, and the
 * objects registered when it runs receive it.
 */
public class AppBus {

    private final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void register(Object subscriber) {
        List<Method> methods = new ArrayList<>();
        // Handlers are private inner classes, so their methods are opened for reflective calls.
        for (Method method : subscriber.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1) {
                method.setAccessible(true);
                methods.add(method);
            }
        }
        synchronized (registrations) {
            registrations.add(new Registration(subscriber, methods));
        }
    }

    public void unregister(Object subscriber) {
        synchronized (registrations) {
            registrations.remove(find(subscriber));
        }
    }

    public boolean contains(Object subscriber) {
        synchronized (registrations) {
            return find(subscriber) != null;
        }
    }

    public void post(final MessageType messageType, final Object object) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The handlers are picked on the main thread, so one registered before then hears it.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    post(messageType, object);
                }
            });
            return;
        }
        final List<Registration> targets;
        synchronized (registrations) {
            targets = new ArrayList<>(registrations);
        }
        for (final Registration registration : targets) {
            for (final Method method : registration.methods) {
                if (handles(method, messageType, object) && contains(registration.subscriber)) {
                    invoke(registration, method, object);
                }
            }
        }
    }

    private static boolean handles(Method method, MessageType messageType, Object object) {
        if (!method.getParameterTypes()[0].isInstance(object)) {
            return false;
        }
        for (MessageType type : method.getAnnotation(Subscribe.class).value()) {
            if (type == messageType) {
                return true;
            }
        }
        return false;
    }

    private static void invoke(Registration registration, Method method, Object object) {
        try {
            method.invoke(registration.subscriber, object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException("Could not dispatch to " + method, e.getCause());
        }
    }

    private Registration find(Object subscriber) {
        for (Registration registration : registrations) {
            if (registration.subscriber == subscriber) {
                return registration;
            }
        }
        return null;
    }

    private static class Registration {
        final Object subscriber;
        final List<Method> methods;

        Registration(Object subscriber, List<Method> methods) {
            this.subscriber = subscriber;
            this.methods = methods;
        }
    }
}
