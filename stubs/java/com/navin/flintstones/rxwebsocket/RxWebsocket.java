/*
 * Stand-in for the rxwebsocket library's RxWebsocket (com.navin.flintstones.rxwebsocket), which no registry
 * here serves: a websocket client over OkHttp's WebSocket that reports its connection, the frames it receives
 * and the messages it sends as RxJava 2 events. Written from its callers: core/network/WebSocketBuilder.kt,
 * di/Module.kt, fragment/chat/ChatViewModel.kt and fragment/chat/detail/ChatDetailViewModel.kt.
 */
package com.navin.flintstones.rxwebsocket;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * One websocket connection at a time to one URL. Every subscriber of eventStream sees the same events:
 * Open when the socket opens (or connect is called on an open socket), Message for each text frame,
 * QueuedMessage for each message handed to the socket, and Closed when the socket closes or fails.
 */
public class RxWebsocket {

    public interface Event {
    }

    public static class Open implements Event {
    }

    public static class Closed implements Event {
    }

    /**
     * A text frame from the server. data(type) reads it with the converters given to the Builder.
     */
    public static class Message implements Event {
        private final RxWebsocket websocket;
        private final String data;

        private Message(RxWebsocket websocket, String data) {
            this.websocket = websocket;
            this.data = data;
        }

        public String data() {
            return data;
        }

        public <T> T data(Class<T> type) throws Exception {
            return websocket.<T>responseConverter(type).convert(data);
        }
    }

    /**
     * A message that the socket has taken to send.
     */
    public static class QueuedMessage<T> implements Event {
        private final T message;

        private QueuedMessage(T message) {
            this.message = message;
        }

        public T message() {
            return message;
        }
    }

    public static class Builder {
        private final List<WebSocketConverter.Factory> converterFactories = new ArrayList<>();

        public Builder addConverterFactory(WebSocketConverter.Factory factory) {
            converterFactories.add(factory);
            return this;
        }

        public RxWebsocket build(OkHttpClient client, String url) {
            return new RxWebsocket(client, url, new ArrayList<>(converterFactories));
        }
    }

    private final OkHttpClient client;
    private final String url;
    private final List<WebSocketConverter.Factory> converterFactories;
    private final Subject<Event> events = PublishSubject.<Event>create().toSerialized();

    // Guarded by this: the current socket (null when there is none), whether it is open, and the connect
    // calls waiting for it to open.
    private WebSocket socket;
    private boolean open;
    private final List<SingleEmitter<Open>> waitingForOpen = new ArrayList<>();

    private RxWebsocket(OkHttpClient client, String url, List<WebSocketConverter.Factory> converterFactories) {
        this.client = client;
        this.url = url;
        this.converterFactories = converterFactories;
    }

    public Observable<Event> eventStream() {
        return events.hide();
    }

    /**
     * Opens the socket unless it is open or opening. On an open socket it reports Open again. Succeeds when the
     * socket is open, fails when it closes or fails before that.
     */
    public Single<Open> connect() {
        return Single.create(emitter -> {
            boolean alreadyOpen;
            synchronized (this) {
                alreadyOpen = open;
                if (!alreadyOpen) {
                    waitingForOpen.add(emitter);
                    if (socket == null) {
                        socket = client.newWebSocket(new Request.Builder().url(url).build(), new Listener());
                    }
                }
            }
            if (alreadyOpen) {
                Open event = new Open();
                events.onNext(event);
                emitter.onSuccess(event);
            }
        });
    }

    /**
     * Converts the message to a text frame and hands it to the open socket. Fails when the socket is not open.
     */
    @SuppressWarnings("unchecked")
    public <T> Single<QueuedMessage<T>> send(T message) {
        return Single.fromCallable(() -> {
            WebSocket current;
            synchronized (this) {
                current = open ? socket : null;
            }
            if (current == null) {
                throw new IllegalStateException("The websocket is not open");
            }
            String frame = ((WebSocketConverter<T, String>) requestConverter(message.getClass())).convert(message);
            if (!current.send(frame)) {
                throw new IllegalStateException("The websocket did not take the message");
            }
            QueuedMessage<T> queued = new QueuedMessage<>(message);
            events.onNext(queued);
            return queued;
        });
    }

    @SuppressWarnings("unchecked")
    private <T> WebSocketConverter<String, T> responseConverter(Type type) {
        for (WebSocketConverter.Factory factory : converterFactories) {
            WebSocketConverter<String, ?> converter = factory.responseBodyConverter(type);
            if (converter != null) {
                return (WebSocketConverter<String, T>) converter;
            }
        }
        throw new IllegalStateException("No converter reads " + type);
    }

    private WebSocketConverter<?, String> requestConverter(Type type) {
        for (WebSocketConverter.Factory factory : converterFactories) {
            WebSocketConverter<?, String> converter = factory.requestBodyConverter(type);
            if (converter != null) {
                return converter;
            }
        }
        throw new IllegalStateException("No converter writes " + type);
    }

    private List<SingleEmitter<Open>> takeWaiting() {
        List<SingleEmitter<Open>> waiting = new ArrayList<>(waitingForOpen);
        waitingForOpen.clear();
        return waiting;
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            List<SingleEmitter<Open>> waiting;
            synchronized (RxWebsocket.this) {
                if (webSocket != socket) {
                    return;
                }
                open = true;
                waiting = takeWaiting();
            }
            Open event = new Open();
            events.onNext(event);
            for (SingleEmitter<Open> emitter : waiting) {
                emitter.onSuccess(event);
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            events.onNext(new Message(RxWebsocket.this, text));
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close frame; onClosed follows.
            webSocket.close(code, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            ended(webSocket, new IllegalStateException("The websocket closed: " + code + " " + reason));
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            ended(webSocket, t);
        }

        private void ended(WebSocket webSocket, Throwable cause) {
            List<SingleEmitter<Open>> waiting;
            synchronized (RxWebsocket.this) {
                if (webSocket != socket) {
                    return;
                }
                socket = null;
                open = false;
                waiting = takeWaiting();
            }
            events.onNext(new Closed());
            for (SingleEmitter<Open> emitter : waiting) {
                emitter.tryOnError(cause);
            }
        }
    }
}
