/*
 * Part of the replacement shop server, which stands in for the shop's chat websocket (/site/newchat): it keeps
 * the chats between users, their messages and unread counts, and relays each message to the recipient's open
 * sockets. It never closes a socket itself; it only answers a close the client starts.
 */
package ru.cylalio.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class ChatRelay {

    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;

    private static final class Chat {
        long id, first, second;

        long other(long user) {
            return user == first ? second : first;
        }
    }

    private static final class Message {
        long id, chatId, from, to;
        String text, time;
        final List<String> photos = new ArrayList<>();
        boolean read;
    }

    /** An image a user sent, served back at /chat-images/{id}. */
    static final class Image {
        final String type;
        final byte[] bytes;

        Image(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private final Shop shop;
    private final Map<WebSocket, Long> sockets = new LinkedHashMap<>();
    private final Map<Long, Chat> chats = new LinkedHashMap<>();
    private final Map<Long, Message> messages = new LinkedHashMap<>();
    private final Map<Long, Image> images = new LinkedHashMap<>();
    private long nextChatId = 1, nextMessageId = 1, nextImageId = 1;

    ChatRelay(Shop shop) {
        this.shop = shop;
    }

    /** A listener for one websocket connection. */
    WebSocketListener listener() {
        return new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                synchronized (ChatRelay.this) {
                    sockets.put(webSocket, 0L);
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                handle(webSocket, text);
            }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                webSocket.close(1000, null);
                forget(webSocket);
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                forget(webSocket);
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                forget(webSocket);
            }
        };
    }

    private synchronized void forget(WebSocket webSocket) {
        sockets.remove(webSocket);
    }

    synchronized Image image(long id) {
        return images.get(id);
    }

    private static Long number(JsonNode node, String... names) {
        for (String name : names) {
            JsonNode v = node.get(name);
            if (v != null && !v.isNull() && !v.asText().trim().isEmpty()) {
                try {
                    return (long) Double.parseDouble(v.asText().trim());
                } catch (NumberFormatException ignored) {
                    return null;
                }
            }
        }
        return null;
    }

    private static JsonNode field(JsonNode node, String... names) {
        for (String name : names) if (node.hasNonNull(name)) return node.get(name);
        return null;
    }

    private synchronized void handle(WebSocket socket, String text) {
        JsonNode frame;
        try {
            frame = Shop.JSON.readTree(text);
        } catch (IOException e) {
            send(socket, failure("error", "Неверный формат сообщения"));
            return;
        }
        Long user = number(frame, "user", "userId");
        if (user == null || user <= 0) {
            send(socket, failure(frame.path("action").asText("error"), "Не указан пользователь"));
            return;
        }
        // the socket belongs to the user it last spoke for
        sockets.put(socket, user);
        String action = frame.path("action").asText("");
        switch (action) {
            case "loadChats":
                send(socket, chatList(user));
                break;
            case "chatHistory":
                send(socket, history(user, number(frame, "chat_id", "chatId"), number(frame, "with", "second_user_id")));
                break;
            case "sendMessage":
                sendMessage(socket, user, frame);
                break;
            case "updateMessageStatus": {
                Long id = number(frame, "id", "messageId");
                Message m = id == null ? null : messages.get(id);
                if (m != null && m.to == user) m.read = true;
                break;
            }
            case "deleteMessage": {
                Long id = number(frame, "id", "messageId");
                Message m = id == null ? null : messages.get(id);
                if (m != null && (m.from == user || m.to == user)) messages.remove(id);
                ObjectNode reply = NODES.objectNode();
                reply.put("status", m != null);
                reply.put("type", "deleteMessage");
                reply.put("id", String.valueOf(id));
                send(socket, reply);
                break;
            }
            default:
                send(socket, failure(action, "Неизвестное действие"));
        }
    }

    private static ObjectNode failure(String type, String message) {
        ObjectNode o = NODES.objectNode();
        o.put("status", false);
        o.put("type", type.isEmpty() ? "error" : type);
        o.put("message", message);
        return o;
    }

    private static void send(WebSocket socket, JsonNode frame) {
        try {
            socket.send(Shop.JSON.writeValueAsString(frame));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private Chat chatBetween(long a, long b) {
        for (Chat c : chats.values()) {
            if ((c.first == a && c.second == b) || (c.first == b && c.second == a)) return c;
        }
        return null;
    }

    private List<Message> messagesOf(Chat chat) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages.values()) if (m.chatId == chat.id) list.add(m);
        return list;
    }

    private ObjectNode chatList(long user) {
        ObjectNode reply = NODES.objectNode();
        reply.put("status", true);
        reply.put("type", "loadChats");
        ArrayNode data = reply.putArray("data");
        List<Chat> mine = new ArrayList<>();
        for (Chat c : chats.values()) if (c.first == user || c.second == user) mine.add(c);
        // the chat with the newest message first
        mine.sort((x, y) -> Long.compare(lastId(y), lastId(x)));
        for (Chat c : mine) {
            List<Message> list = messagesOf(c);
            int unread = 0;
            for (Message m : list) if (m.to == user && !m.read) unread++;
            Message last = list.isEmpty() ? null : list.get(list.size() - 1);
            ObjectNode o = data.addObject();
            o.put("chat_id", String.valueOf(c.id));
            o.set("recipent", shop.person(c.other(user)));
            o.put("msg_id", last == null ? "" : String.valueOf(last.id));
            o.put("unread_count", unread);
            o.put("is_read", unread == 0 ? 1 : 0);
            o.put("message", last == null ? "" : last.text.isEmpty() && !last.photos.isEmpty() ? "Фото" : last.text);
            o.put("time", last == null ? "" : last.time);
        }
        return reply;
    }

    private long lastId(Chat c) {
        long id = 0;
        for (Message m : messages.values()) if (m.chatId == c.id) id = m.id;
        return id;
    }

    private ObjectNode history(long user, Long chatId, Long with) {
        Chat chat = null;
        long other = 0;
        if (with != null && with > 0) {
            chat = chatBetween(user, with);
            other = with;
        } else if (chatId != null) {
            Chat c = chats.get(chatId);
            if (c != null && (c.first == user || c.second == user)) {
                chat = c;
                other = c.other(user);
            }
        }
        List<Message> list = chat == null ? new ArrayList<Message>() : messagesOf(chat);
        ObjectNode reply = NODES.objectNode();
        reply.put("status", !list.isEmpty());
        reply.put("type", list.isEmpty() ? "NO_HISTORY" : "chatHistory");
        ArrayNode data = reply.putArray("data");
        for (Message m : list) {
            data.add(entry(m, user));
            // what the user has now seen is read
            if (m.to == user) m.read = true;
        }
        if (other > 0) {
            reply.set("recipent", shop.person(other));
        } else {
            ObjectNode nobody = reply.putObject("recipent");
            nobody.put("id", "0");
            nobody.put("name", "");
            nobody.put("fullname", "");
            nobody.put("photo", "");
        }
        return reply;
    }

    private static ObjectNode entry(Message m, long viewer) {
        ObjectNode o = NODES.objectNode();
        o.put("id", String.valueOf(m.id));
        o.put("message", m.text);
        o.put("action", m.from == viewer ? "sent" : "received");
        o.put("time", m.time);
        ArrayNode photos = o.putArray("photos");
        for (String p : m.photos) photos.add(p);
        return o;
    }

    private void sendMessage(WebSocket socket, long user, JsonNode frame) {
        Long to = number(frame, "recipent", "receiver_user_id");
        if (to == null || to <= 0 || to == user || shop.account(to) == null) {
            send(socket, failure("sendMessage", "Неизвестный получатель"));
            return;
        }
        Message m = new Message();
        m.text = frame.path("message").asText("");
        JsonNode sent = field(frame, "images", "sending_images");
        if (sent != null) {
            for (JsonNode image : sent) {
                String url = store(image);
                if (url != null) m.photos.add(url);
            }
        }
        if (m.text.trim().isEmpty() && m.photos.isEmpty()) {
            send(socket, failure("sendMessage", "Пустое сообщение"));
            return;
        }
        Chat chat = chatBetween(user, to);
        if (chat == null) {
            chat = new Chat();
            chat.id = nextChatId++;
            chat.first = user;
            chat.second = to;
            chats.put(chat.id, chat);
        }
        m.id = nextMessageId++;
        m.chatId = chat.id;
        m.from = user;
        m.to = to;
        m.time = now();
        messages.put(m.id, m);

        ObjectNode echo = NODES.objectNode();
        echo.put("status", true);
        echo.put("type", "sendMessage");
        fill(echo, m, "sent", to);
        send(socket, echo);

        ObjectNode push = NODES.objectNode();
        push.put("status", true);
        push.put("type", "MESSAGE_SENT");
        fill(push.putObject("data"), m, "received", user);
        for (Map.Entry<WebSocket, Long> s : sockets.entrySet()) {
            if (to.equals(s.getValue())) send(s.getKey(), push);
        }
    }

    private static void fill(ObjectNode o, Message m, String action, long otherSide) {
        o.put("id", String.valueOf(m.id));
        o.put("time", m.time);
        o.put("message", m.text);
        o.put("action", action);
        o.put("recipent", otherSide);
        o.put("chat_id", String.valueOf(m.chatId));
        ArrayNode photos = o.putArray("photos");
        for (String p : m.photos) photos.add(p);
    }

    /** Keeps an image sent as {"type": "image/jpeg", "image": "data:image/jpeg;base64,..."}; its URL, or null. */
    private String store(JsonNode image) {
        String data = image.path("image").asText("");
        int comma = data.indexOf(',');
        if (!data.startsWith("data:") || comma < 0) return null;
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(data.substring(comma + 1));
        } catch (IllegalArgumentException e) {
            return null;
        }
        String type = data.substring(5, data.indexOf(';') > 0 && data.indexOf(';') < comma ? data.indexOf(';') : comma);
        if (type.isEmpty()) type = image.path("type").asText("image/jpeg");
        long id = nextImageId++;
        images.put(id, new Image(type, bytes));
        return shop.base() + "chat-images/" + id;
    }
}
