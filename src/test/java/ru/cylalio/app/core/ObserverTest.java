/*
 * Exercises the app's bus through the Observer singleton, using a private handler. The handler
 * records each delivery in calls as a method prefix plus the payload, and for one method it also
 * records the delivering thread. The tests register the handler, send messages, and check which
 * subscribe methods ran. They cover choice by message type and payload class, one method serving
 * several types, and no duplicate registration. They also cover sends from a worker thread, which
 * are delivered on the main looper or dropped if the handler unregisters first.
 */
package ru.cylalio.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;

/** The bus rules the screens rely on, through Observer as the app calls it. */
@RunWith(RobolectricTestRunner.class)
public class ObserverTest {

    /**
     * Deliveries in arrival order, each written as the receiving method's prefix followed by the
     * payload.
     */
    private final List<String> calls = new ArrayList<>();
    private final List<Thread> threads = new ArrayList<>();
    private final OttoHandler handler = new OttoHandler();

    @Before
    public void freshApp() throws Exception {
        AppRunner.freshApp();
    }

    @After
    public void unregister() {
        // Observer is shared by every test, so the handler is taken off after each one. Doing this
        // after a test has already unregistered it must not throw, or that test would fail.
        Observer.getInstance().unregister(handler);
    }

    @Test
    public void deliversByMessageTypeAndPayloadType() {
        Observer.getInstance().register(handler);

        // RETROFIT_ERROR reaches exactly one of two methods, chosen by whether the payload is a
        // String or a Throwable. CART_GET_ERROR below has no subscriber here, so it adds nothing.
        Observer.getInstance().send(MessageType.RETROFIT_ERROR, "no network");
        Observer.getInstance().send(MessageType.RETROFIT_ERROR, new IllegalStateException("boom"));
        Observer.getInstance().send(MessageType.CATEGORY_PRODUCTS_ERROR, 7L);
        Observer.getInstance().send(MessageType.CART_GET_ERROR, "not subscribed");

        assertEquals(Arrays.asList("text:no network", "error:boom", "id:7"), calls);
    }

    @Test
    public void oneMethodServesSeveralTypes() {
        Observer.getInstance().register(handler);

        Observer.getInstance().send(MessageType.ITEMS_NEW_SUCCESS, "new");
        Observer.getInstance().send(MessageType.ITEMS_POPULAR_SUCCESS, "popular");

        assertEquals(Arrays.asList("list:new", "list:popular"), calls);
    }

    @Test
    public void registersOnceAndStopsAfterUnregister() {
        Observer.getInstance().register(handler);
        // The second register must not double the deliveries: one send yields one entry, and a
        // single unregister then removes the handler entirely.
        Observer.getInstance().register(handler);
        Observer.getInstance().send(MessageType.CATEGORY_PRODUCTS_ERROR, 1L);

        Observer.getInstance().unregister(handler);
        Observer.getInstance().send(MessageType.CATEGORY_PRODUCTS_ERROR, 2L);

        assertEquals(Arrays.asList("id:1"), calls);
        assertFalse(Observer.getInstance().isRegistered(handler));
    }

    @Test
    public void postFromWorkerIsDeliveredOnMainThread() throws InterruptedException {
        Observer.getInstance().register(handler);

        postFromWorker(MessageType.CATEGORY_PRODUCTS_ERROR, 5L);
        // Nothing has run yet: the worker's send only queued the delivery on the main looper,
        // which runs it when idle is called.
        assertTrue(calls.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("id:5"), calls);
        assertEquals(Arrays.asList(Looper.getMainLooper().getThread()), threads);
    }

    @Test
    public void queuedPostIsDroppedForUnregisteredHandler() throws InterruptedException {
        Observer.getInstance().register(handler);

        postFromWorker(MessageType.CATEGORY_PRODUCTS_ERROR, 5L);
        // The delivery is still queued at this point, so unregistering now means it is dropped
        // when the looper runs.
        Observer.getInstance().unregister(handler);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(calls.isEmpty());
    }

    private void postFromWorker(MessageType type, Object payload) throws InterruptedException {
        Thread worker = new Thread(() -> Observer.getInstance().send(type, payload));
        worker.start();
        // Joining ensures send has returned, so the delivery is already queued before the test
        // goes on.
        worker.join();
    }

    /** Private, as the screens' handlers are. */
    private class OttoHandler extends AbstractOttoHandler {

        /**
         * The two RETROFIT_ERROR methods differ only in parameter type; the bus matches the
         * payload's class to pick one.
         */
        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitErrorText(String message) {
            calls.add("text:" + message);
        }

        @Subscribe(MessageType.RETROFIT_ERROR)
        public void retrofitError(Throwable error) {
            calls.add("error:" + error.getMessage());
        }

        @Subscribe(MessageType.CATEGORY_PRODUCTS_ERROR)
        public void productsError(Long categoryId) {
            calls.add("id:" + categoryId);
            threads.add(Thread.currentThread());
        }

        /**
         * Listing two types in one annotation makes this method receive both.
         */
        @Subscribe({MessageType.ITEMS_NEW_SUCCESS, MessageType.ITEMS_POPULAR_SUCCESS})
        public void products(String list) {
            calls.add("list:" + list);
        }
    }
}
