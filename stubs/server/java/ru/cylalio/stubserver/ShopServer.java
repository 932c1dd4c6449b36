/*
 * The replacement shop server. It stands in for the shop's server, which cannot be had here: the REST API the
 * app reaches through Retrofit, the chat websocket, the image host, the payment page and the app-store page.
 * It listens on 127.0.0.1 at a port chosen at start and works on its own data (see Shop and ChatRelay).
 *
 *   ShopServer server = ShopServer.startForApp();   // also sets cylalio.api.url / socket.url / store.url
 *   ...
 *   server.markPaid(orderId);                       // test code only: the bank stand-in otherwise answers unpaid
 *   server.shutdown();
 */
package ru.cylalio.stubserver;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class ShopServer {

    /** Seeded accounts (stubserver/shop.json): a buyer, and two sellers who own the products. */
    public static final String BUYER_EMAIL = "buyer@shop.example";
    public static final String BUYER_PASSWORD = "buyer123";
    public static final String SELLER_EMAIL = "seller@shop.example";
    public static final String SELLER_PASSWORD = "seller123";

    /** MockWebServer logs every request at INFO; kept here so the quieter level holds. */
    private static final Logger WEB_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final MockWebServer web = new MockWebServer();
    private Shop shop;
    private ChatRelay chat;
    private final Placeholders placeholders = new Placeholders();
    private String base;
    private volatile String failing;

    private ShopServer() {
    }

    public static ShopServer start() {
        ShopServer server = new ShopServer();
        WEB_LOG.setLevel(Level.WARNING);
        try {
            server.web.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) {
                    return server.dispatch(request);
                }
            });
            server.web.start(InetAddress.getByName("127.0.0.1"), 0);
        } catch (IOException e) {
            throw new IllegalStateException("shop server did not start", e);
        }
        server.base = "http://127.0.0.1:" + server.web.getPort() + "/";
        server.shop = new Shop(server.base);
        server.chat = new ChatRelay(server.shop);
        return server;
    }

    /** Starts the server and points the app at it through the system properties the app reads. */
    public static ShopServer startForApp() {
        ShopServer server = start();
        System.setProperty("cylalio.api.url", server.url());
        System.setProperty("cylalio.socket.url", server.socketUrl());
        System.setProperty("cylalio.store.url", server.storeUrl());
        return server;
    }

    /** The REST base URL, ending in "/" as Retrofit's base URL must. */
    public String url() {
        return base;
    }

    public String socketUrl() {
        return "ws://127.0.0.1:" + web.getPort() + "/site/newchat";
    }

    /** The app-store page; the app appends "?id={package}&hl=en". */
    public String storeUrl() {
        return base + "store/apps/details";
    }

    /** Test code only: the bank has taken the order's money, so its payment page now leads to sbrf/ok. */
    public void markPaid(long orderId) {
        shop.markPaid(orderId);
    }

    /** The mails the shop sent to an address (password recovery), oldest first. */
    public List<String> mails(String email) {
        return shop.mails(email);
    }

    /** Test code only: every request whose path starts with this (null: none) answers 500, as a failing server does. */
    public void fail(String pathPrefix) {
        failing = pathPrefix;
    }

    /** How many requests the server has received so far. */
    public int requests() {
        return web.getRequestCount();
    }

    public void shutdown() {
        try {
            web.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------ routing

    private MockResponse dispatch(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        String method = request.getMethod();
        if (path.equals("/site/newchat")) {
            return new MockResponse().withWebSocketUpgrade(chat.listener());
        }
        Map<String, String> q = new HashMap<>();
        for (String name : url.queryParameterNames()) q.put(name, url.queryParameter(name));
        String body = request.getBody().readUtf8();
        if (failing != null && path.startsWith(failing)) return new MockResponse().setResponseCode(500);
        Shop.Reply reply;
        try {
            reply = route(method, path, q, body);
        } catch (IOException | RuntimeException e) {
            reply = Shop.error(400, "Неверный запрос: " + e.getMessage());
        }
        MockResponse response = new MockResponse().setResponseCode(reply.code)
                .setHeader("Content-Type", reply.contentType)
                .setBody(new Buffer().write(reply.body));
        if (reply.location != null) response.setHeader("Location", reply.location);
        return response;
    }

    private Shop.Reply route(String method, String path, Map<String, String> q, String body) throws IOException {
        String key = q.get("key_id");
        String[] p = path.substring(1).split("/");
        String head = p[0];
        if (head.equals("api") && p.length > 1) {
            String what = p[1];
            String id = p.length > 2 ? p[2] : null;
            switch (what) {
                case "menu": return shop.menu();
                case "productCategory": return shop.categoryDetails(Long.parseLong(id));
                case "product": return id != null ? shop.product(Long.parseLong(id), key, q.get("currency")) : shop.products(q);
                case "order-rules": return shop.orderRules();
                case "banner": return shop.banners(q.get("type"), q.get("count"), q.get("visible"), q.get("is_rand"), q.get("stick"));
                case "action": return shop.actions();
                case "collection": return shop.collections();
                case "faq": return shop.faq();
                case "pages": return shop.page(Long.parseLong(id));
                case "currency": return shop.currencies();
                case "order": return id != null ? shop.order(key, Long.parseLong(id)) : shop.orders(key);
                case "registration":
                    if (method.equals("POST")) return shop.register(form(body));
                    break;
                default:
                    break;
            }
        }
        switch (method + " /" + head) {
            case "POST /api-login": return shop.signIn(form(body).get("login"), form(body).get("pas"));
            case "POST /api-recovery": return shop.recoverPassword(json(body));
            case "GET /api-profile": return shop.profile(key);
            case "POST /api-profile": return shop.updateProfile(key, json(body));
            case "POST /api-changepassword": return shop.changePassword(key, json(body));
            case "GET /api-filter": return shop.filterOptions(q.get("category_id"), key);
            case "GET /api-autocomplete": return shop.autocomplete(q.get("q"), q.get("limit"), q.get("page"));
            case "GET /api-search-city": return shop.cities(q.get("city"));
            case "GET /api-bonus": return shop.bonus(key, q.get("bonus"));
            case "GET /api-user-currency": return shop.userCurrency(key);
            case "POST /api-user-currency": return shop.updateUserCurrency(key, q.get("currency"));
            case "GET /api-cart": return shop.cart(key);
            case "POST /api-cart": return shop.addToCart(key, json(body));
            case "PUT /api-cart": return shop.updateCart(key, json(body));
            case "DELETE /api-cart": return shop.deleteFromCart(key, json(body));
            case "GET /api-cart-total": return shop.cartTotal(key, q.get("city_id"), q.get("payment_company"));
            case "GET /api-add-discount": return shop.addDiscount(key, q.get("discount_code"));
            case "GET /api-wish": return shop.wishList(key);
            case "POST /api-wish": return shop.addWish(key, json(body));
            case "DELETE /api-wish": return shop.removeWish(key, json(body));
            case "POST /api-order": return shop.placeOrder(key, json(body));
            case "GET /api-order-pay": return shop.paymentReceipt(key, q.get("id"));
            case "GET /api2": if (p.length > 1 && p[1].equals("commission")) return shop.commission(); break;
            case "GET /site": if (p.length > 1 && p[1].equals("getNews")) return shop.news(q.get("id"), q.get("page")); break;
            case "GET /img": return image(p);
            case "GET /chat-images": return chatImage(p);
            case "GET /store": return shop.storePage();
            case "GET /payment":
            case "POST /payment": return payment(p, q);
            default: break;
        }
        return Shop.error(404, "Не найдено: " + method + " " + path);
    }

    private Shop.Reply image(String[] p) {
        byte[] png = p.length == 3 && p[2].endsWith(".png") ? placeholders.png(p[1]) : null;
        if (png == null) return Shop.error(404, "Нет изображения");
        return new Shop.Reply(200, "image/png", png, null);
    }

    private Shop.Reply chatImage(String[] p) {
        ChatRelay.Image image = p.length == 2 ? chat.image(Long.parseLong(p[1])) : null;
        if (image == null) return Shop.error(404, "Нет изображения");
        return new Shop.Reply(200, image.type, image.bytes, null);
    }

    private Shop.Reply payment(String[] p, Map<String, String> q) {
        String order = q.get("order");
        if (p.length == 2 && p[1].equals("receipt")) return shop.paymentPage(order);
        if (p.length == 2 && p[1].equals("pay")) return shop.pay(order);
        if (p.length == 3 && p[1].equals("sbrf")) return Shop.paymentResult(p[2].equals("ok"));
        return Shop.error(404, "Не найдено");
    }

    private static JsonNode json(String body) throws IOException {
        return body == null || body.trim().isEmpty() ? null : Shop.JSON.readTree(body);
    }

    private static Map<String, String> form(String body) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            fields.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return fields;
    }
}
