package ru.cylalio.app.chat;

import static org.junit.Assert.assertNotNull;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The other side of a chat: a user of the replacement server's chat websocket on a connection of the test's own. */
final class ChatUser {
    final int id;
    private final WebSocket socket;
    private final BlockingQueue<JsonObject> frames = new LinkedBlockingQueue<>();

    ChatUser(String socketUrl, int id) throws Exception {
        this.id = id;
        socket = new OkHttpClient().newWebSocket(new Request.Builder().url(socketUrl).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                frames.add(JsonParser.parseString(text).getAsJsonObject());
            }
        });
        // the first frame makes this socket the user's, so that the server relays the user's messages to it
        chats();
    }

    /** This user's chat list. */
    JsonObject chats() throws Exception {
        send("{\"action\":\"loadChats\"}");
        return next("loadChats");
    }

    /** Sends one frame in this user's name. */
    void send(String json) {
        socket.send("{\"user\":" + id + "," + json.substring(1));
    }

    /** Sends a text to another user; the server's echo. */
    JsonObject say(int to, String text) throws Exception {
        send("{\"action\":\"sendMessage\",\"recipent\":" + to + ",\"message\":\"" + text + "\"}");
        return next("sendMessage");
    }

    /** This user's history with another user. */
    JsonObject historyWith(int other) throws Exception {
        send("{\"action\":\"chatHistory\",\"with\":" + other + "}");
        return next("chatHistory");
    }

    /** The next frame of this type (others are skipped), within 10 s. */
    JsonObject next(String type) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        for (JsonObject f; (f = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (type.equals(f.get("type").getAsString())) return f;
        }
        assertNotNull("no " + type + " frame for user " + id, null);
        return null;
    }

    void close() {
        socket.close(1000, null);
    }
}
