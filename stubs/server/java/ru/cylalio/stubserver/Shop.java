/*
 * Part of the replacement shop server, which stands in for the shop's server: the shop's own data and rules
 * (accounts, catalogue, carts, wish lists, orders, payments), kept in memory and seeded from stubserver/shop.json.
 * Every answer is worked out from this state; what one call stores, the next call returns.
 */
package ru.cylalio.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Shop {

    // JSON keys of the wrapper objects, as the app's model classes name them
    static final String CART = "Cart";
    static final String WISH = "Wish";
    static final String CART_TOTAL = "CartTotal";
    static final String DISCOUNT = "Discount";
    static final String BONUS = "Bonus";
    static final String USER_KEY = "key";
    static final String USER_PROFILE = "profile";
    static final String HISTORY_ORDER = "order";
    static final String HISTORY_POSITIONS = "positions";

    static final ObjectMapper JSON = new ObjectMapper();
    private static final JsonNodeFactory NODES = JsonNodeFactory.instance;
    private static final String[] ACCOUNT_TYPES = {"Физическое лицо", "Юридическое лицо", "И.П."};
    private static final String[] AVATAR_COLOURS = {"5c6bc0", "26a69a", "ef6c00", "8e24aa", "43a047", "e53935"};
    private static final int RECENT_LIMIT = 20;
    private static final int NEWS_PAGE = 3;
    private static final int HINT_LIMIT = 5;

    /** An answer: HTTP code, content type and body. */
    static final class Reply {
        final int code;
        final String contentType;
        final byte[] body;
        final String location;

        Reply(int code, String contentType, byte[] body, String location) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
            this.location = location;
        }

        static Reply json(int code, JsonNode node) {
            try {
                return new Reply(code, "application/json; charset=utf-8", JSON.writeValueAsBytes(node), null);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }

        static Reply html(int code, String html) {
            return new Reply(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
        }

        static Reply redirect(String location) {
            return new Reply(302, "text/html; charset=utf-8", new byte[0], location);
        }
    }

    static final class Account {
        long id;
        String email, passwordMd5, firstname, lastname, patronymic, phone, dob, passport, otherContact, shopName;
        int sex, type, mailing, bonus;
        long cityId, currencyId;
        double balance;
        final List<CartLine> cart = new ArrayList<>();
        String discountCode;
        int usedBonus;
        final List<WishEntry> wishes = new ArrayList<>();
        final List<Long> recent = new ArrayList<>();
    }

    static final class CartLine {
        long id, productId, colorId, sizeId;
        int quantity;
    }

    static final class WishEntry {
        long id, productId;
        Long colorId, sizeId;
    }

    static final class Product {
        long id, categoryId, userId;
        String name, frontName, description, video, orign, certificate, freeDelivery, guarantees, created, updated, countdown;
        double price, weight, bonus;
        Double oldPrice;
        int numberInLine, rating, inStock, newGood, sellOut, toTop, onesize;
        long hits;
        List<Long> colors = new ArrayList<>(), collections = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        List<String> accessories = new ArrayList<>();
        Map<String, Long> attributes = new LinkedHashMap<>();

        int discount() {
            return oldPrice == null || oldPrice <= price ? 0 : (int) Math.round((oldPrice - price) * 100 / oldPrice);
        }
    }

    static final class Category {
        long id;
        Long parentId;
        String title, sizeChart;
        final List<Category> children = new ArrayList<>();
    }

    static final class Order {
        long id, userId, currencyId, cityId;
        Long paymentCompanyId;
        String code, createdAt, firstName, lastName, patronymic, phone, email, address, comments, currencyName;
        double sum, oldSum, discountSum;
        boolean paid;
        List<String> commission = new ArrayList<>();
        final List<ObjectNode> positions = new ArrayList<>();
    }

    private final String base;
    private final JsonNode seed;
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<Long, Product> products = new LinkedHashMap<>();
    private final Map<Long, Category> categories = new LinkedHashMap<>();
    private final List<Category> topCategories = new ArrayList<>();
    private final Map<Long, JsonNode> colours = new LinkedHashMap<>();
    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final Map<String, List<String>> mailbox = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long nextAccountId, nextLineId = 1, nextWishId = 1, nextOrderId = 1001;

    Shop(String base) {
        this.base = base;
        try (InputStream in = Shop.class.getResourceAsStream("/stubserver/shop.json")) {
            seed = JSON.readTree(in);
        } catch (IOException e) {
            throw new IllegalStateException("stubserver/shop.json", e);
        }
        for (JsonNode c : seed.get("colors")) colours.put(c.get("id").asLong(), c);
        for (JsonNode c : seed.get("categories")) topCategories.add(readCategory(c, null));
        for (JsonNode p : seed.get("products")) {
            Product product = readProduct(p);
            products.put(product.id, product);
        }
        for (JsonNode u : seed.get("users")) {
            Account a = new Account();
            a.id = u.get("id").asLong();
            a.email = u.get("email").asText();
            a.passwordMd5 = md5(u.get("password").asText());
            a.firstname = u.get("firstname").asText();
            a.lastname = u.get("lastname").asText();
            a.patronymic = u.get("patronymic").asText();
            a.phone = u.get("phone").asText();
            a.sex = u.get("sex").asInt();
            a.dob = u.get("dob").asText();
            a.type = u.get("type").asInt();
            a.passport = u.get("passport").asText();
            a.cityId = u.get("city_id").asLong();
            a.mailing = u.get("mailing").asInt();
            a.otherContact = u.get("other_contact").asText();
            a.balance = u.get("balance").asDouble();
            a.bonus = u.get("bonus").asInt();
            a.currencyId = u.get("currency_id").asLong();
            a.shopName = u.path("shop_name").asText(null);
            accounts.put(a.id, a);
            nextAccountId = Math.max(nextAccountId, a.id + 1);
        }
    }

    private Category readCategory(JsonNode node, Long parentId) {
        Category c = new Category();
        c.id = node.get("id").asLong();
        c.parentId = parentId;
        c.title = node.get("title").asText();
        c.sizeChart = node.path("size_chart").asText(null);
        categories.put(c.id, c);
        for (JsonNode child : node.get("items")) c.children.add(readCategory(child, c.id));
        return c;
    }

    private Product readProduct(JsonNode n) {
        Product p = new Product();
        p.id = n.get("id").asLong();
        p.categoryId = n.get("category_id").asLong();
        p.userId = n.get("user_id").asLong();
        p.name = n.get("name").asText();
        p.frontName = n.get("front_name").asText();
        p.description = n.get("description").asText();
        p.video = n.path("main_video").asText(null);
        p.orign = n.path("orign").asText(null);
        p.countdown = n.path("countdown").asText(null);
        p.certificate = n.path("certificate").asText(null);
        p.freeDelivery = n.path("free_delivery").asText(null);
        p.guarantees = n.path("guarantees").asText(null);
        p.created = n.get("created").asText();
        p.updated = n.get("updated").asText();
        p.price = n.get("price").asDouble();
        p.oldPrice = n.hasNonNull("old_price") ? n.get("old_price").asDouble() : null;
        p.weight = n.get("weight").asDouble();
        p.bonus = n.path("bonus").asDouble();
        p.numberInLine = n.get("number_in_line").asInt();
        p.rating = n.get("rating").asInt();
        p.hits = n.get("hits").asLong();
        p.inStock = n.get("in_stock").asInt();
        p.newGood = n.get("new_good").asInt();
        p.sellOut = n.get("sell_out").asInt();
        p.toTop = n.get("to_top").asInt();
        p.onesize = n.get("onesize").asInt();
        for (JsonNode c : n.get("colors")) p.colors.add(c.asLong());
        for (JsonNode s : n.get("sizes")) p.sizes.add(s.asInt());
        for (JsonNode c : n.path("collections")) p.collections.add(c.asLong());
        for (JsonNode a : n.path("accessories")) p.accessories.add(a.asText());
        Iterator<Map.Entry<String, JsonNode>> it = n.path("attributes").fields();
        while (it.hasNext()) {
            Map.Entry<String, JsonNode> e = it.next();
            p.attributes.put(e.getKey(), e.getValue().asLong());
        }
        return p;
    }

    // ------------------------------------------------------------------ envelope

    static Reply ok(JsonNode data) {
        return ok(data, "");
    }

    static Reply ok(JsonNode data, String message) {
        return Reply.json(200, envelope("SUCCESS", message, data));
    }

    /** An error in the envelope: meta.status ERROR, meta.message, data null. */
    static Reply error(int code, String message) {
        return Reply.json(code, envelope("ERROR", message, null));
    }

    private static ObjectNode envelope(String status, String message, JsonNode data) {
        ObjectNode root = NODES.objectNode();
        ObjectNode meta = root.putObject("meta");
        meta.put("status", status);
        meta.put("message", message);
        root.set("data", data == null ? NODES.nullNode() : data);
        return root;
    }

    private static Reply unauthorized() {
        return error(401, "Необходимо войти в аккаунт");
    }

    private static ArrayNode wrapped(ArrayNode list) {
        ArrayNode outer = NODES.arrayNode();
        outer.add(list);
        return outer;
    }

    // ------------------------------------------------------------------ helpers

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String abs(String path) {
        if (path == null || path.startsWith("http")) return path;
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The first field of an object that holds an array: the list of a wrapper such as {"Cart": [...]}. */
    private static JsonNode items(JsonNode body, String key) {
        if (body == null) return null;
        if (body.has(key) && body.get(key).isArray()) return body.get(key);
        if (body.isArray()) return body;
        for (JsonNode field : body) if (field.isArray()) return field;
        return null;
    }

    /** The details object of a wrapper such as {"Order": {...}}: the named one, else the first object field. */
    private static JsonNode details(JsonNode body, String... keys) {
        if (body == null) return null;
        for (String key : keys) if (body.has(key) && body.get(key).isObject()) return body.get(key);
        for (JsonNode field : body) if (field.isObject()) return field;
        return body;
    }

    /** A text field under any of the names a client may use for it; null when absent. */
    private static String text(JsonNode node, String... names) {
        if (node == null) return null;
        for (String name : names) {
            JsonNode v = node.get(name);
            if (v != null && !v.isNull()) return v.asText();
        }
        return null;
    }

    private static Long number(JsonNode node, String... names) {
        String v = text(node, names);
        if (v == null || v.trim().isEmpty()) return null;
        try {
            return (long) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // ------------------------------------------------------------------ accounts

    /** The account a key_id belongs to; null for a guest (missing, empty or unknown key). */
    synchronized Account who(String keyId) {
        if (blank(keyId)) return null;
        Long id = tokens.get(keyId);
        return id == null ? null : accounts.get(id);
    }

    synchronized Account account(long id) {
        return accounts.get(id);
    }

    private Account byLogin(String login) {
        if (login == null) return null;
        String l = login.trim();
        for (Account a : accounts.values()) {
            if (a.email.equalsIgnoreCase(l) || (!blank(a.phone) && a.phone.equals(l))) return a;
        }
        return null;
    }

    private String issueToken(Account a) {
        String token = new BigInteger(130, random).toString(32);
        tokens.put(token, a.id);
        return token;
    }

    private static ObjectNode loginDto(String token) {
        ObjectNode dto = NODES.objectNode();
        dto.put("key", token);
        return dto;
    }

    synchronized Reply signIn(String login, String pas) {
        Account a = byLogin(login);
        if (a == null || pas == null || !a.passwordMd5.equalsIgnoreCase(pas.trim())) {
            return error(401, "Неверный логин или пароль");
        }
        return ok(loginDto(issueToken(a)));
    }

    synchronized Reply register(Map<String, String> form) {
        String email = form.get("RegistrationForm[email]");
        String password = form.get("RegistrationForm[password]");
        String verify = form.get("RegistrationForm[verifyPassword]");
        String firstname = form.get("Profile[firstname]");
        if (blank(email) || !email.contains("@")) return error(200, "Введите корректный E-Mail");
        if (byLogin(email) != null) return error(200, "Пользователь с таким E-Mail уже зарегистрирован");
        if (blank(firstname)) return error(200, "Введите имя");
        if (password == null || password.length() < 4) return error(200, "Пароль должен быть не короче 4 символов");
        if (!password.equals(verify)) return error(200, "Пароли не совпадают");
        Account a = new Account();
        a.id = nextAccountId++;
        a.email = email.trim();
        a.passwordMd5 = md5(password);
        a.firstname = firstname.trim();
        a.lastname = nz(form.get("Profile[lastname]")).trim();
        a.patronymic = nz(form.get("Profile[patronymic]")).trim();
        a.phone = nz(form.get("Profile[phone]")).trim();
        a.dob = "";
        a.passport = "";
        a.otherContact = "";
        a.currencyId = seed.get("defaultCurrency").asLong();
        accounts.put(a.id, a);
        return ok(loginDto(issueToken(a)));
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private ObjectNode user(Account a) {
        ObjectNode user = NODES.objectNode();
        ObjectNode p = user.putObject(USER_PROFILE);
        p.put("id", a.id);
        p.put("email", a.email);
        p.put("firstname", a.firstname);
        p.put("lastname", a.lastname);
        p.put("patronymic", a.patronymic);
        p.put("phone", a.phone);
        p.put("sex", a.sex);
        p.put("dob", a.dob);
        p.put("type", a.type);
        ArrayNode types = p.putArray("typeList");
        for (String t : ACCOUNT_TYPES) types.add(t);
        p.put("passport", a.passport);
        p.put("cityId", a.cityId);
        JsonNode city = find(seed.get("cities"), a.cityId);
        p.put("city", city == null ? "" : city.get("name").asText());
        p.put("mailing", a.mailing);
        p.put("otherContact", a.otherContact);
        Currency cur = currency(a);
        p.put("balance", cur.conv(a.balance));
        p.put("bonus", a.bonus);
        p.put("bonusSum", cur.conv(a.bonus));
        int count = 0;
        double ordersSum = 0;
        for (Order o : orders.values()) {
            if (o.userId == a.id) {
                count++;
                ordersSum += o.sum * currencyById(o.currencyId).rate;
            }
        }
        p.put("ordersCount", count);
        p.put("ordersSum", cur.conv(ordersSum));
        double wishSum = 0;
        for (WishEntry w : a.wishes) wishSum += products.get(w.productId).price;
        p.put("wishCount", a.wishes.size());
        p.put("wishSum", cur.conv(wishSum));
        return user;
    }

    synchronized Reply profile(String keyId) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        return ok(user(a));
    }

    synchronized Reply updateProfile(String keyId, JsonNode body) {
        Account a = who(keyId);
        if (a == null) return error(501, "Необходимо войти в аккаунт");
        JsonNode p = details(body, USER_PROFILE, "Profile");
        String email = text(p, "email");
        if (email != null) {
            Account other = byLogin(email);
            if (blank(email) || !email.contains("@")) return error(501, "Введите корректный E-Mail");
            if (other != null && other != a) return error(501, "Этот E-Mail уже занят");
            a.email = email.trim();
        }
        String v;
        if ((v = text(p, "firstname")) != null) a.firstname = v;
        if ((v = text(p, "lastname")) != null) a.lastname = v;
        if ((v = text(p, "patronymic")) != null) a.patronymic = v;
        if ((v = text(p, "phone")) != null) a.phone = v;
        if ((v = text(p, "dob")) != null) a.dob = v;
        if ((v = text(p, "passport")) != null) a.passport = v;
        if ((v = text(p, "otherContact", "other_contact")) != null) a.otherContact = v;
        Long n;
        if ((n = number(p, "sex")) != null) a.sex = n.intValue();
        if ((n = number(p, "type")) != null && n >= 0 && n < ACCOUNT_TYPES.length) a.type = n.intValue();
        if ((n = number(p, "mailing")) != null) a.mailing = n == 1 ? 1 : 0;
        if ((n = number(p, "cityId", "city_id")) != null) {
            if (n != 0 && find(seed.get("cities"), n) == null) return error(501, "Неизвестный город");
            a.cityId = n;
        }
        return ok(user(a), "Профиль сохранён");
    }

    synchronized Reply changePassword(String keyId, JsonNode body) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        JsonNode d = details(body);
        String old = text(d, "oldPassword", "old_password");
        String password = text(d, "password", "newPassword", "new_password");
        String verify = text(d, "verifyPassword", "verify_password");
        if (old == null || !a.passwordMd5.equals(md5(old))) return error(200, "Неверный текущий пароль");
        if (password == null || password.length() < 4) return error(200, "Пароль должен быть не короче 4 символов");
        if (!password.equals(verify)) return error(200, "Пароли не совпадают");
        a.passwordMd5 = md5(password);
        return ok(null, "Пароль успешно изменён");
    }

    synchronized Reply recoverPassword(JsonNode body) {
        JsonNode d = details(body);
        String login = text(d, "loginOrEmail", "login_or_email", "email", "login");
        Account a = byLogin(login);
        if (a == null) return error(200, "Пользователь не найден");
        String password = new BigInteger(40, random).toString(36);
        a.passwordMd5 = md5(password);
        List<String> mails = mailbox.get(a.email.toLowerCase(Locale.ROOT));
        if (mails == null) mailbox.put(a.email.toLowerCase(Locale.ROOT), mails = new ArrayList<>());
        mails.add("Ваш новый пароль: " + password);
        ObjectNode data = NODES.objectNode();
        data.put("message", "Новый пароль отправлен на " + a.email);
        return ok(data);
    }

    synchronized List<String> mails(String email) {
        List<String> mails = mailbox.get(email.toLowerCase(Locale.ROOT));
        return mails == null ? new ArrayList<String>() : new ArrayList<>(mails);
    }

    // ------------------------------------------------------------------ currencies and geography

    static final class Currency {
        long id;
        String name, symbol;
        double rate;

        double conv(double baseAmount) {
            return round2(baseAmount / rate);
        }
    }

    private Currency currencyById(long id) {
        for (JsonNode c : seed.get("currencies")) {
            if (c.get("id").asLong() == id) {
                Currency cur = new Currency();
                cur.id = id;
                cur.name = c.get("name").asText();
                cur.symbol = c.get("symbol").asText();
                cur.rate = c.get("rate").asDouble();
                return cur;
            }
        }
        return null;
    }

    private Currency currency(Account a) {
        Currency cur = a == null ? null : currencyById(a.currencyId);
        return cur != null ? cur : currencyById(seed.get("defaultCurrency").asLong());
    }

    /** The currency asked for by a "currency" parameter, else the user's own. */
    private Currency currency(Account a, String param) {
        Long id = null;
        try {
            if (!blank(param)) id = Long.parseLong(param.trim());
        } catch (NumberFormatException ignored) {
        }
        Currency cur = id == null ? null : currencyById(id);
        return cur != null ? cur : currency(a);
    }

    synchronized Reply currencies() {
        ArrayNode list = NODES.arrayNode();
        for (JsonNode c : seed.get("currencies")) {
            ObjectNode o = list.addObject();
            o.put("id", c.get("id").asLong());
            o.put("name", c.get("name").asText());
            o.put("symbol", c.get("symbol").asText());
        }
        return ok(list);
    }

    synchronized Reply userCurrency(String keyId) {
        ObjectNode data = NODES.objectNode();
        data.put("UserCurrency", currency(who(keyId)).id);
        return ok(data);
    }

    synchronized Reply updateUserCurrency(String keyId, String currencyParam) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        Currency cur;
        try {
            cur = currencyById(Long.parseLong(currencyParam));
        } catch (RuntimeException e) {
            cur = null;
        }
        if (cur == null) return error(200, "Неизвестная валюта");
        a.currencyId = cur.id;
        ObjectNode data = NODES.objectNode();
        data.put("UserCurrency", cur.id);
        return ok(data);
    }

    private static JsonNode find(JsonNode list, long id) {
        for (JsonNode n : list) if (n.get("id").asLong() == id) return n;
        return null;
    }

    synchronized Reply cities(String query) {
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        ArrayNode list = NODES.arrayNode();
        for (JsonNode c : seed.get("cities")) {
            if (c.get("name").asText().toLowerCase(Locale.ROOT).contains(q)) {
                ObjectNode o = list.addObject();
                o.put("id", c.get("id").asLong());
                o.put("name", c.get("name").asText());
            }
        }
        return ok(list);
    }

    // ------------------------------------------------------------------ catalogue

    private ObjectNode categoryJson(Category c) {
        ObjectNode o = NODES.objectNode();
        o.put("id", c.id);
        o.put("title", c.title);
        if (c.parentId == null) o.putNull("parent_id");
        else o.put("parent_id", c.parentId);
        o.put("root", false);
        ArrayNode items = o.putArray("items");
        Set<Character> letters = new LinkedHashSet<>();
        for (Category child : c.children) {
            ObjectNode childJson = categoryJson(child);
            // the letter index shows on the first entry of each letter among the siblings
            if (letters.add(Character.toUpperCase(child.title.charAt(0)))) {
                childJson.put("first_letter", String.valueOf(Character.toUpperCase(child.title.charAt(0))));
            }
            items.add(childJson);
        }
        return o;
    }

    synchronized Reply menu() {
        ArrayNode list = NODES.arrayNode();
        Set<Character> letters = new LinkedHashSet<>();
        for (Category c : topCategories) {
            ObjectNode o = categoryJson(c);
            if (letters.add(Character.toUpperCase(c.title.charAt(0)))) {
                o.put("first_letter", String.valueOf(Character.toUpperCase(c.title.charAt(0))));
            }
            list.add(o);
        }
        return ok(wrapped(list));
    }

    synchronized Reply categoryDetails(long id) {
        Category c = categories.get(id);
        if (c == null) return error(200, "Категория не найдена");
        ObjectNode o = NODES.objectNode();
        o.put("id", c.id);
        o.put("title", c.title);
        String chart = null;
        for (Category k = c; k != null && chart == null; k = k.parentId == null ? null : categories.get(k.parentId)) {
            chart = k.sizeChart;
        }
        o.put("size_chart", chart);
        return ok(o);
    }

    private Set<Long> subtree(long categoryId) {
        Set<Long> ids = new LinkedHashSet<>();
        Category c = categories.get(categoryId);
        if (c != null) collect(c, ids);
        return ids;
    }

    private void collect(Category c, Set<Long> ids) {
        ids.add(c.id);
        for (Category child : c.children) collect(child, ids);
    }

    private String colourHex(long colourId) {
        JsonNode c = colours.get(colourId);
        return c == null ? "9e9e9e" : c.get("code").asText().substring(1);
    }

    private List<String> images(Product p, long colourId) {
        String hex = colourHex(colourId);
        List<String> list = new ArrayList<>();
        list.add(abs("/img/" + hex + "/p" + p.id + "-c" + colourId + "-1.png"));
        list.add(abs("/img/" + shade(hex) + "/p" + p.id + "-c" + colourId + "-2.png"));
        return list;
    }

    /** A darker shade of a colour, for a product's second picture. */
    private static String shade(String hex) {
        int rgb = Integer.parseInt(hex, 16);
        int r = (rgb >> 16 & 0xff) * 3 / 4, g = (rgb >> 8 & 0xff) * 3 / 4, b = (rgb & 0xff) * 3 / 4;
        return String.format("%02x%02x%02x", r, g, b);
    }

    private String sizeInfo(int size) {
        return seed.get("sizes").path(String.valueOf(size)).asText("");
    }

    private String attributeItemName(String code, long id) {
        for (JsonNode attr : seed.get("attributes")) {
            if (attr.get("code").asText().equals(code)) {
                for (JsonNode item : attr.get("items")) {
                    if (item.get("id").asLong() == id) return item.get("name").asText();
                }
            }
        }
        return null;
    }

    private String attributeName(String code) {
        for (JsonNode attr : seed.get("attributes")) {
            if (attr.get("code").asText().equals(code)) return attr.get("name").asText();
        }
        return code;
    }

    private ObjectNode colourJson(long colourId) {
        JsonNode c = colours.get(colourId);
        ObjectNode o = NODES.objectNode();
        o.put("id", colourId);
        o.put("group_id", c.get("group_id").asLong());
        o.put("name", c.get("name").asText());
        o.put("code", c.get("code").asText());
        return o;
    }

    private int wishCount(Account a, long productId) {
        int n = 0;
        if (a != null) for (WishEntry w : a.wishes) if (w.productId == productId) n++;
        return n;
    }

    private ObjectNode productJson(Product p, Account viewer, Currency cur) {
        ObjectNode o = NODES.objectNode();
        o.put("id", p.id);
        o.put("category_id", p.categoryId);
        o.put("name", p.name);
        o.put("front_name", p.frontName);
        o.put("description", p.description);
        o.put("total_price", cur.conv(p.price));
        if (p.sellOut == 1) o.put("sellout_total_price", cur.conv(p.price));
        if (p.oldPrice != null) o.put("old_price", cur.conv(p.oldPrice));
        o.put("discount", p.discount());
        o.put("number_in_line", p.numberInLine);
        o.put("weight", Math.round(p.weight * 1000)); // grams, as the product screen shows it
        o.put("line_weight", round2(p.weight * p.numberInLine));
        o.put("in_stock", p.inStock);
        o.put("new_good", p.newGood);
        o.put("sell_out", p.sellOut);
        o.put("to_top", p.toTop);
        o.put("onesize", p.onesize);
        o.put("main_image", images(p, p.colors.get(0)).get(0));
        if (p.video != null) o.put("main_video", abs(p.video));
        o.put("user_id", p.userId);
        Account seller = accounts.get(p.userId);
        if (seller != null && seller.shopName != null) o.put("shop_name", seller.shopName);
        o.put("rating", p.rating);
        o.put("hits", p.hits);
        o.put("bonus", p.bonus);
        o.put("certificate", p.certificate);
        o.put("free_delivery", p.freeDelivery);
        o.put("guarantees", p.guarantees);
        if (p.countdown != null) o.put("countdown", p.countdown);
        o.put("_created_date", p.created);
        o.put("_update_date", p.updated);
        ArrayNode images = o.putArray("images");
        ArrayNode colors = o.putArray("colors");
        long imageId = 1;
        for (long colourId : p.colors) {
            ObjectNode colour = colourJson(colourId);
            ArrayNode colourImages = colour.putArray("images");
            for (String url : images(p, colourId)) {
                colourImages.add(url);
                ObjectNode image = images.addObject();
                image.put("id", p.id * 100 + imageId++);
                image.put("image", url);
            }
            colors.add(colour);
        }
        ArrayNode sizes = o.putArray("sizes");
        for (int size : p.sizes) {
            ObjectNode s = sizes.addObject();
            s.put("id", size);
            s.put("name", String.valueOf(size));
            s.put("info", sizeInfo(size));
        }
        // A one-size product offers its single size, the size 0 of its cart lines.
        if (p.sizes.isEmpty()) sizes.addObject().put("id", 0).put("name", "Единый");
        ArrayNode accessories = o.putArray("accessories");
        for (String a : p.accessories) accessories.addObject().put("name", a);
        ArrayNode options = o.putArray("options");
        for (Map.Entry<String, Long> e : p.attributes.entrySet()) {
            ObjectNode option = options.addObject();
            option.put("label", attributeName(e.getKey()));
            option.put("value", nz(attributeItemName(e.getKey(), e.getValue())));
        }
        if (p.orign != null) o.putObject("orign").put("name", p.orign);
        o.putArray("variants");
        o.put("count_wish_list", wishCount(viewer, p.id));
        return o;
    }

    synchronized Reply product(long id, String keyId, String currencyParam) {
        Product p = products.get(id);
        if (p == null) return error(200, "Товар не найден");
        Account a = who(keyId);
        p.hits++;
        if (a != null) {
            a.recent.remove(Long.valueOf(id));
            a.recent.add(0, id);
            while (a.recent.size() > RECENT_LIMIT) a.recent.remove(a.recent.size() - 1);
        }
        return ok(productJson(p, a, currency(a, currencyParam)));
    }

    /** The product list of /api/product: one of the special lists, a category, a collection or a search. */
    synchronized Reply products(Map<String, String> q) {
        Account a = who(q.get("key_id"));
        Currency cur = currency(a, q.get("currency"));
        List<Product> list = new ArrayList<>();
        Comparator<Product> order = byNewest();
        if ("1".equals(q.get("recent"))) {
            if (a != null) for (long id : a.recent) list.add(products.get(id));
            order = null;
        } else {
            list.addAll(products.values());
        }
        if (!blank(q.get("category_id"))) {
            Set<Long> ids = subtree(Long.parseLong(q.get("category_id").trim()));
            list.removeIf(p -> !ids.contains(p.categoryId));
        }
        if (!blank(q.get("collection_id"))) {
            long collection = Long.parseLong(q.get("collection_id").trim());
            list.removeIf(p -> !p.collections.contains(collection));
        }
        if (q.get("q") != null) list.removeIf(p -> !matches(p, q.get("q")));
        if ("1".equals(q.get("sellout"))) list.removeIf(p -> p.sellOut != 1);
        if ("1".equals(q.get("stock"))) list.removeIf(p -> p.inStock != 1);
        if ("1".equals(q.get("video"))) list.removeIf(p -> p.video == null);
        if ("1".equals(q.get("rating"))) {
            list.removeIf(p -> p.rating <= 0);
            order = byRating();
        }
        if ("1".equals(q.get("popular"))) order = byHits();
        if ("1".equals(q.get("related"))) order = byRecommended();
        applyFilter(list, q.get("filter"), cur);
        Comparator<Product> sort = sort(q.get("sort"));
        if (sort != null) order = sort;
        if (order != null) list.sort(order);
        ArrayNode out = NODES.arrayNode();
        for (Product p : page(list, q.get("limit"), q.get("page"), 20)) out.add(productJson(p, a, cur));
        return ok(out);
    }

    private static <T> List<T> page(List<T> list, String limitParam, String pageParam, int defaultLimit) {
        int limit = parseInt(limitParam, defaultLimit);
        int page = Math.max(1, parseInt(pageParam, 1));
        if (limit <= 0) limit = defaultLimit;
        int from = (page - 1) * limit;
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + limit)));
    }

    private static int parseInt(String s, int fallback) {
        try {
            return blank(s) ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Comparator<Product> byNewest() {
        return (x, y) -> y.created.compareTo(x.created);
    }

    private static Comparator<Product> byHits() {
        return (x, y) -> Long.compare(y.hits, x.hits);
    }

    private static Comparator<Product> byRating() {
        return (x, y) -> y.rating != x.rating ? Integer.compare(y.rating, x.rating) : Long.compare(y.hits, x.hits);
    }

    private static Comparator<Product> byRecommended() {
        return (x, y) -> x.toTop != y.toTop ? Integer.compare(y.toTop, x.toTop) : byRating().compare(x, y);
    }

    /** The sort values CategoryService builds: key or key.direction, joined by "-". */
    private static Comparator<Product> sort(String sort) {
        if (blank(sort)) return null;
        Comparator<Product> result = null;
        for (String part : sort.split("-")) {
            String key = part.contains(".") ? part.substring(0, part.indexOf('.')) : part;
            Comparator<Product> c;
            switch (key) {
                case "popular": c = byHits(); break;
                case "rating": c = byRating(); break;
                case "price_asc": c = (x, y) -> Double.compare(x.price, y.price); break;
                case "price_desc": c = (x, y) -> Double.compare(y.price, x.price); break;
                case "discount": c = (x, y) -> Integer.compare(y.discount(), x.discount()); break;
                case "update": c = (x, y) -> y.updated.compareTo(x.updated); break;
                case "recommended": c = byRecommended(); break;
                default: continue;
            }
            result = result == null ? c : result.thenComparing(c);
        }
        return result;
    }

    private static boolean matches(Product p, String query) {
        String text = (p.name + " " + p.frontName + " " + p.description).toLowerCase(Locale.ROOT);
        for (String word : query.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
            if (!word.isEmpty() && !text.contains(word)) return false;
        }
        return true;
    }

    /**
     * The filter string of FilterDialogFragment.buildFilterUrl():
     * filter-color-{id}-size-{min-max}-price-{min-max}[-{attribute code}-{id-id...}]...; an empty or
     * missing slot means "any" (the big-sizes list sends only filter-size-50-70).
     */
    private void applyFilter(List<Product> list, String filter, Currency cur) {
        if (blank(filter) || !filter.startsWith("filter")) return;
        String[] t = filter.split("-", -1);
        int colourAt = indexOf(t, "color"), size = indexOf(t, "size"), price = indexOf(t, "price");
        String colour = colourAt < 0 ? "" : String.join("-", java.util.Arrays.asList(t).subList(colourAt + 1, slotEnd(t, colourAt)));
        if (!colour.isEmpty()) {
            long id = Long.parseLong(colour);
            list.removeIf(p -> !p.colors.contains(id));
        }
        List<String> sizeRange = size < 0 ? new ArrayList<>() : java.util.Arrays.asList(t).subList(size + 1, slotEnd(t, size));
        if (sizeRange.size() == 2 && !sizeRange.get(0).isEmpty()) {
            double min = Double.parseDouble(sizeRange.get(0)), max = Double.parseDouble(sizeRange.get(1));
            list.removeIf(p -> {
                for (int s : p.sizes) if (s >= min && s <= max) return false;
                return true;
            });
        }
        if (price < 0) return;
        int i = price + 1;
        List<Double> prices = new ArrayList<>();
        while (i < t.length && prices.size() < 2 && isNumber(t[i])) prices.add(Double.parseDouble(t[i++]));
        if (prices.isEmpty() && i < t.length && t[i].isEmpty()) i++;
        if (prices.size() == 2) {
            double min = prices.get(0), max = prices.get(1);
            list.removeIf(p -> cur.conv(p.price) < min || cur.conv(p.price) > max);
        }
        while (i < t.length) {
            String code = t[i++];
            Set<Long> ids = new LinkedHashSet<>();
            while (i < t.length && isNumber(t[i])) ids.add((long) Double.parseDouble(t[i++]));
            if (code.isEmpty() || ids.isEmpty()) continue;
            list.removeIf(p -> !ids.contains(p.attributes.get(code)));
        }
    }

    /** Where the slot after tokens[from] ends: at the next of color, size and price, or at the end. */
    private static int slotEnd(String[] tokens, int from) {
        for (int i = from + 1; i < tokens.length; i++) {
            if (tokens[i].equals("color") || tokens[i].equals("size") || tokens[i].equals("price")) return i;
        }
        return tokens.length;
    }

    private static int indexOf(String[] tokens, String word) {
        for (int i = 0; i < tokens.length; i++) if (tokens[i].equals(word)) return i;
        return -1;
    }

    private static boolean isNumber(String s) {
        if (s.isEmpty()) return false;
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    synchronized Reply filterOptions(String categoryParam, String keyId) {
        Currency cur = currency(who(keyId));
        long categoryId = blank(categoryParam) ? 0 : Long.parseLong(categoryParam.trim());
        List<Product> list = new ArrayList<>(products.values());
        if (categoryId != 0) {
            Set<Long> ids = subtree(categoryId);
            list.removeIf(p -> !ids.contains(p.categoryId));
        }
        Set<Long> colourIds = new LinkedHashSet<>();
        int minSize = Integer.MAX_VALUE, maxSize = 0;
        double minPrice = Double.MAX_VALUE, maxPrice = 0;
        Map<String, Set<Long>> attributes = new LinkedHashMap<>();
        for (Product p : list) {
            colourIds.addAll(p.colors);
            for (int s : p.sizes) {
                minSize = Math.min(minSize, s);
                maxSize = Math.max(maxSize, s);
            }
            minPrice = Math.min(minPrice, cur.conv(p.price));
            maxPrice = Math.max(maxPrice, cur.conv(p.price));
            for (Map.Entry<String, Long> e : p.attributes.entrySet()) {
                if (!attributes.containsKey(e.getKey())) attributes.put(e.getKey(), new LinkedHashSet<Long>());
                attributes.get(e.getKey()).add(e.getValue());
            }
        }
        ObjectNode options = NODES.objectNode();
        ArrayNode colors = options.putArray("colors");
        // the filter's colour spinner opens on this "any colour" entry (FilterRecyclerAdapter.DEFAULT_ID)
        colors.addObject().put("id", -131).put("name", "Все цвета").put("code", "#FFFFFF");
        for (long id : colourIds) {
            ObjectNode c = colourJson(id);
            c.putArray("images").add(abs("/img/" + colourHex(id) + "/colour-" + id + ".png"));
            colors.add(c);
        }
        ArrayNode sizes = options.putArray("sizes");
        sizes.add(String.valueOf(minSize == Integer.MAX_VALUE ? 0 : minSize));
        sizes.add(String.valueOf(maxSize));
        ArrayNode prices = options.putArray("prices");
        prices.add(list.isEmpty() ? 0 : (int) Math.floor(minPrice));
        prices.add((int) Math.ceil(maxPrice));
        ArrayNode attrs = options.putArray("attributes");
        for (JsonNode attr : seed.get("attributes")) {
            Set<Long> used = attributes.get(attr.get("code").asText());
            if (used == null) continue;
            ObjectNode a = attrs.addObject();
            a.put("name", attr.get("name").asText());
            a.put("code", attr.get("code").asText());
            ArrayNode items = a.putArray("items");
            for (JsonNode item : attr.get("items")) {
                if (used.contains(item.get("id").asLong())) items.add(item.deepCopy());
            }
        }
        ObjectNode filter = NODES.objectNode();
        filter.set("options", options);
        return ok(filter);
    }

    /** /api-autocomplete: with limit/page the product search, without them the search hints. */
    synchronized Reply autocomplete(String query, String limit, String pageParam) {
        List<Product> found = new ArrayList<>();
        if (!blank(query)) {
            for (Product p : products.values()) if (matches(p, query)) found.add(p);
        }
        found.sort(byHits());
        ObjectNode data = NODES.objectNode();
        ArrayNode result = data.putArray("result");
        data.put("totalFound", found.size());
        if (limit != null || pageParam != null) {
            Currency cur = currency(null);
            for (Product p : page(found, limit, pageParam, 20)) result.add(productJson(p, null, cur));
        } else {
            for (Product p : page(found, null, null, HINT_LIMIT)) {
                ObjectNode hint = result.addObject();
                hint.put("id", String.valueOf(p.id));
                hint.put("label", highlight(p.name, query));
                hint.put("image", images(p, p.colors.get(0)).get(0));
            }
            if (!found.isEmpty()) {
                ObjectNode more = result.addObject();
                more.put("id", "0");
                more.put("label", "<b>Все результаты (" + found.size() + ")</b>");
                more.put("image", "");
            }
        }
        return ok(data);
    }

    private static String highlight(String name, String query) {
        String word = query.trim().split("\\s+")[0];
        int at = name.toLowerCase(Locale.ROOT).indexOf(word.toLowerCase(Locale.ROOT));
        if (word.isEmpty() || at < 0) return name;
        return name.substring(0, at) + "<b>" + name.substring(at, at + word.length()) + "</b>" + name.substring(at + word.length());
    }

    synchronized Reply orderRules() {
        return ok(seed.get("orderRules").deepCopy());
    }

    // ------------------------------------------------------------------ content

    private ObjectNode withImage(JsonNode node, String field) {
        ObjectNode o = node.deepCopy();
        o.put(field, abs(node.get(field).asText()));
        return o;
    }

    synchronized Reply banners(String type, String count, String visible, String isRand, String stick) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode b : seed.get("banners")) {
            if (type != null && b.get("group").asInt() != parseInt(type, -1)) continue;
            if (visible != null && b.get("visible").asInt() != parseInt(visible, -1)) continue;
            if (stick != null && b.get("stick").asInt() != parseInt(stick, -1)) continue;
            list.add(b);
        }
        if ("1".equals(isRand)) Collections.shuffle(list, random);
        ArrayNode out = NODES.arrayNode();
        for (JsonNode b : page(list, count, "1", list.size() == 0 ? 1 : list.size())) {
            ObjectNode o = withImage(b, "image");
            o.remove("group");
            o.remove("visible");
            o.remove("stick");
            out.add(o);
        }
        return ok(wrapped(out));
    }

    synchronized Reply actions() {
        ArrayNode out = NODES.arrayNode();
        for (JsonNode a : seed.get("actions")) out.add(withImage(a, "image"));
        return ok(wrapped(out));
    }

    synchronized Reply collections() {
        ArrayNode out = NODES.arrayNode();
        for (JsonNode c : seed.get("collections")) out.add(withImage(c, "image"));
        return ok(wrapped(out));
    }

    synchronized Reply news(String id, String pageParam) {
        List<JsonNode> all = new ArrayList<>();
        for (JsonNode n : seed.get("news")) all.add(n);
        if (id != null) {
            for (JsonNode n : all) if (n.get("id").asText().equals(id.trim())) return ok(withImage(n, "img"));
            return error(200, "Новость не найдена");
        }
        ArrayNode out = NODES.arrayNode();
        for (JsonNode n : page(all, String.valueOf(NEWS_PAGE), pageParam, NEWS_PAGE)) out.add(withImage(n, "img"));
        return ok(out);
    }

    synchronized Reply page(long id) {
        JsonNode page = find(seed.get("pages"), id);
        if (page == null) return error(200, "Страница не найдена");
        return ok(page.deepCopy());
    }

    synchronized Reply faq() {
        return ok(wrapped((ArrayNode) seed.get("faq").deepCopy()));
    }

    synchronized Reply commission() {
        ObjectNode data = NODES.objectNode();
        data.set("commission", seed.get("commission").deepCopy());
        return ok(data);
    }

    // ------------------------------------------------------------------ cart

    private ObjectNode lineJson(Account a, CartLine line, Currency cur) {
        Product p = products.get(line.productId);
        ObjectNode o = NODES.objectNode();
        o.put("id", line.id);
        o.put("cart_id", a.id);
        o.put("user_id", a.id);
        o.put("product_id", p.id);
        o.put("color_id", line.colorId);
        o.put("size_id", line.sizeId);
        o.put("quantity", line.quantity);
        o.put("number_in_line", p.numberInLine);
        o.put("price", cur.conv(p.price));
        o.put("total_price", cur.conv(p.price));
        o.put("old_price", cur.conv(p.oldPrice != null ? p.oldPrice : p.price));
        o.put("old_price_percent", p.discount());
        o.put("name", p.name);
        JsonNode colour = colours.get(line.colorId);
        o.put("color_name", colour == null ? "" : colour.get("name").asText());
        o.put("size_name", line.sizeId == 0 ? "Единый" : String.valueOf(line.sizeId));
        Account seller = accounts.get(p.userId);
        o.put("shop_name", seller == null ? "" : nz(seller.shopName));
        o.put("image", images(p, line.colorId).get(0));
        return o;
    }

    private Reply cartReply(Account a) {
        Currency cur = currency(a);
        ObjectNode cart = NODES.objectNode();
        ArrayNode lines = cart.putArray(CART);
        for (CartLine line : a.cart) lines.add(lineJson(a, line, cur));
        return ok(cart);
    }

    synchronized Reply cart(String keyId) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        return cartReply(a);
    }

    /** Colour and size of a line: the asked ones when the product has them, else the product's first. */
    private static long pickColour(Product p, Long asked) {
        return asked != null && p.colors.contains(asked) ? asked : p.colors.get(0);
    }

    private static long pickSize(Product p, Long asked) {
        if (p.sizes.isEmpty()) return 0;
        return asked != null && p.sizes.contains(asked.intValue()) ? asked : p.sizes.get(0);
    }

    synchronized Reply addToCart(String keyId, JsonNode body) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        JsonNode items = items(body, CART);
        if (items == null) return error(200, "Пустой запрос");
        for (JsonNode item : items) {
            Long productId = number(item, "product_id", "productId");
            Product p = productId == null ? null : products.get(productId);
            if (p == null) return error(200, "Товар не найден");
            long colour = pickColour(p, number(item, "color_id", "colorId"));
            long size = pickSize(p, number(item, "size_id", "sizeId"));
            Long quantity = number(item, "quantity");
            int q = quantity == null || quantity < 1 ? 1 : quantity.intValue();
            CartLine line = null;
            for (CartLine l : a.cart) {
                if (l.productId == p.id && l.colorId == colour && l.sizeId == size) line = l;
            }
            if (line == null) {
                line = new CartLine();
                line.id = nextLineId++;
                line.productId = p.id;
                line.colorId = colour;
                line.sizeId = size;
                a.cart.add(line);
            }
            line.quantity += q;
        }
        return cartReply(a);
    }

    synchronized Reply updateCart(String keyId, JsonNode body) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        JsonNode items = items(body, CART);
        if (items == null) return error(200, "Пустой запрос");
        for (JsonNode item : items) {
            Long id = number(item, "id");
            CartLine line = null;
            for (CartLine l : a.cart) if (id != null && l.id == id) line = l;
            if (line == null) return error(200, "Товар не найден в корзине");
            Product p = products.get(line.productId);
            Long colour = number(item, "color_id", "colorId");
            Long size = number(item, "size_id", "sizeId");
            if (colour != null && colour != 0) line.colorId = pickColour(p, colour);
            if (size != null && size != 0) line.sizeId = pickSize(p, size);
            Long quantity = number(item, "quantity");
            if (quantity != null && quantity >= 1) line.quantity = quantity.intValue();
        }
        return cartReply(a);
    }

    synchronized Reply deleteFromCart(String keyId, JsonNode body) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        JsonNode items = items(body, CART);
        if (items != null) {
            for (JsonNode item : items) {
                Long id = number(item, "id");
                a.cart.removeIf(l -> id != null && l.id == id);
            }
        }
        if (a.cart.isEmpty()) {
            a.discountCode = null;
            a.usedBonus = 0;
        }
        return cartReply(a);
    }

    private static final class Totals {
        double goods, old, weight, promo, cargo, fee, usedBonusSum;
        boolean cargoKnown;
        int usedBonus;
        List<JsonNode> paymentCompanies = new ArrayList<>();
        JsonNode paymentCompany;
        JsonNode city;

        double payable() {
            return round2(goods - promo + (cargoKnown ? cargo : 0) + fee - usedBonusSum);
        }
    }

    private Totals totals(Account a, Long cityId, Long paymentCompanyId) {
        Currency cur = currency(a);
        Totals t = new Totals();
        for (CartLine line : a.cart) {
            Product p = products.get(line.productId);
            int pieces = p.numberInLine * line.quantity;
            t.goods += cur.conv(p.price) * pieces;
            t.old += cur.conv(p.oldPrice != null ? p.oldPrice : p.price) * pieces;
            t.weight += p.weight * pieces;
        }
        t.goods = round2(t.goods);
        t.old = round2(t.old);
        t.weight = round2(t.weight);
        if (a.discountCode != null) {
            for (JsonNode d : seed.get("discountCodes")) {
                if (d.get("code").asText().equalsIgnoreCase(a.discountCode)) {
                    t.promo = round2(t.goods * d.get("percent").asDouble() / 100);
                }
            }
        }
        long city = cityId != null ? cityId : a.cityId;
        t.city = find(seed.get("cities"), city);
        if (t.city != null) {
            t.cargoKnown = true;
            t.cargo = cur.conv(t.city.get("cargo").asDouble());
        }
        for (JsonNode pc : seed.get("paymentCompanies")) {
            boolean everywhere = pc.get("cities").size() == 0;
            boolean here = false;
            for (JsonNode c : pc.get("cities")) here |= c.asLong() == city;
            if (everywhere || here) t.paymentCompanies.add(pc);
        }
        for (JsonNode pc : t.paymentCompanies) {
            if (paymentCompanyId != null && pc.get("id").asLong() == paymentCompanyId) t.paymentCompany = pc;
        }
        if (t.paymentCompany != null) {
            t.fee = round2((t.goods - t.promo) * t.paymentCompany.get("percent").asDouble() / 100);
        }
        // bonus points are roubles of the base currency; never more than the goods left to pay
        double goodsInBase = (t.goods - t.promo) * cur.rate;
        t.usedBonus = (int) Math.max(0, Math.min(Math.min(a.usedBonus, a.bonus), Math.floor(goodsInBase)));
        t.usedBonusSum = cur.conv(t.usedBonus);
        return t;
    }

    synchronized Reply cartTotal(String keyId, String cityParam, String paymentParam) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        Long cityId = blank(cityParam) ? null : (long) Double.parseDouble(cityParam.trim());
        Long paymentId = blank(paymentParam) ? null : (long) Double.parseDouble(paymentParam.trim());
        Totals t = totals(a, cityId, paymentId);
        Currency cur = currency(a);
        ObjectNode d = NODES.objectNode();
        d.put("cart_total_price", t.goods);
        d.put("old_price_discount_sum", round2(t.old - t.goods));
        d.put("total_adjustment", t.promo);
        d.put("cargo_cost", t.cargoKnown ? String.valueOf(t.cargo) : "-");
        d.put("total_weight", t.weight + " кг");
        d.put("total_weight_num", t.weight);
        d.put("thievery", t.fee);
        d.put("total_thievery", t.payable());
        d.put("currency_name", cur.name);
        ArrayNode companies = d.putArray("paymentCompanies");
        for (JsonNode pc : t.paymentCompanies) {
            ObjectNode o = companies.addObject();
            o.put("id", pc.get("id").asLong());
            o.put("name", pc.get("name").asText());
            o.put("description", pc.get("description").asText());
        }
        ArrayNode codes = d.putArray("discountCodeList");
        if (a.discountCode != null) codes.addObject().put("code", a.discountCode);
        d.put("bonus", a.bonus);
        d.put("bonus_sum", cur.conv(a.bonus));
        d.put("used_bonus_sum", (int) Math.round(t.usedBonusSum));
        ObjectNode data = NODES.objectNode();
        data.set(CART_TOTAL, d);
        return ok(data);
    }

    synchronized Reply addDiscount(String keyId, String code) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        for (JsonNode d : seed.get("discountCodes")) {
            String known = d.get("code").asText();
            if (code != null && known.equalsIgnoreCase(code.trim())) {
                a.discountCode = known;
                ObjectNode details = NODES.objectNode();
                details.put("message", "Промокод " + known + " применён: скидка " + d.get("percent").asInt() + "%");
                details.putArray("discountList").add(known);
                ObjectNode data = NODES.objectNode();
                data.set(DISCOUNT, details);
                return ok(data);
            }
        }
        return error(200, "Неверный промокод");
    }

    synchronized Reply bonus(String keyId, String asked) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        if (asked != null) {
            a.usedBonus = Math.max(0, parseInt(asked, 0));
        }
        Totals t = totals(a, null, null);
        a.usedBonus = t.usedBonus;
        ObjectNode details = NODES.objectNode();
        details.put("bonus", a.bonus);
        details.put("used_bonus", a.usedBonus);
        ObjectNode data = NODES.objectNode();
        data.set(BONUS, details);
        return ok(data);
    }

    // ------------------------------------------------------------------ wish list

    private Reply wishReply(Account a) {
        Currency cur = currency(a);
        ObjectNode wish = NODES.objectNode();
        ArrayNode list = wish.putArray(WISH);
        for (WishEntry w : a.wishes) {
            Product p = products.get(w.productId);
            ObjectNode o = list.addObject();
            o.put("id", w.id);
            o.put("product_id", p.id);
            long colour = pickColour(p, w.colorId);
            o.put("color_id", colour);
            o.put("size_id", pickSize(p, w.sizeId));
            o.put("user_id", a.id);
            o.put("name", p.name);
            o.put("image", images(p, colour).get(0));
            o.put("total_price", cur.conv(p.price));
            if (p.oldPrice != null) o.put("old_price", cur.conv(p.oldPrice));
            o.put("old_price_percent", p.discount());
        }
        return ok(wish);
    }

    synchronized Reply wishList(String keyId) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        return wishReply(a);
    }

    synchronized Reply addWish(String keyId, JsonNode body) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        JsonNode items = items(body, WISH);
        if (items == null) return error(200, "Пустой запрос");
        for (JsonNode item : items) {
            Long productId = number(item, "product_id", "productId");
            if (productId == null || !products.containsKey(productId)) return error(200, "Товар не найден");
            if (wishCount(a, productId) > 0) continue;
            WishEntry w = new WishEntry();
            w.id = nextWishId++;
            w.productId = productId;
            w.colorId = number(item, "color_id", "colorId");
            w.sizeId = number(item, "size_id", "sizeId");
            a.wishes.add(w);
        }
        return wishReply(a);
    }

    synchronized Reply removeWish(String keyId, JsonNode body) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        JsonNode items = items(body, WISH);
        if (items != null) {
            for (JsonNode item : items) {
                Long id = number(item, "id");
                a.wishes.removeIf(w -> id != null && w.id == id);
            }
        }
        return wishReply(a);
    }

    // ------------------------------------------------------------------ orders and payment

    synchronized Reply placeOrder(String keyId, JsonNode body) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        if (a.cart.isEmpty()) return error(401, "Корзина пуста");
        JsonNode d = details(body, "Order", "OrderForm");
        Order o = new Order();
        o.cityId = nn(number(d, "city_id", "cityId"), a.cityId);
        o.firstName = nz(text(d, "first_name", "firstName", "firstname"));
        o.lastName = nz(text(d, "last_name", "lastName", "lastname"));
        o.patronymic = nz(text(d, "patronymic"));
        o.phone = nz(text(d, "phone"));
        o.email = nz(text(d, "email"));
        o.address = nz(text(d, "address"));
        o.comments = nz(text(d, "comments", "comment"));
        o.paymentCompanyId = number(d, "payment_company", "paymentCompany", "payment_company_id");
        if (blank(o.firstName) || blank(o.phone)) return error(401, "Укажите имя и телефон получателя");
        JsonNode city = find(seed.get("cities"), o.cityId);
        if (city == null) return error(401, "Выберите город доставки");
        Totals t = totals(a, o.cityId, o.paymentCompanyId);
        if (t.paymentCompany == null) return error(401, "Выберите способ оплаты");
        JsonNode services = d == null ? null : d.get("commission");
        double servicesSum = 0;
        if (services != null) {
            for (JsonNode s : services) {
                for (JsonNode c : seed.get("commission")) {
                    // a service the buyer ticked, unless it is switched off; a share of the sum to pay, as the app shows it
                    if (c.get("id").asText().equals(s.asText()) && !"1".equals(c.get("disabled").asText())) {
                        o.commission.add(s.asText());
                        servicesSum += t.payable() * Double.parseDouble(c.get("percent").asText()) / 100;
                    }
                }
            }
        }
        Currency cur = currency(a);
        o.id = nextOrderId++;
        o.code = "A-" + o.id;
        o.userId = a.id;
        o.createdAt = now();
        o.currencyId = cur.id;
        o.currencyName = cur.name;
        o.sum = round2(t.payable() + servicesSum);
        o.oldSum = t.old;
        o.discountSum = round2(t.old - t.goods + t.promo + t.usedBonusSum);
        for (CartLine line : a.cart) {
            Product p = products.get(line.productId);
            ObjectNode pos = NODES.objectNode();
            pos.put("product_id", p.id);
            pos.put("name", p.name);
            pos.put("quantity", line.quantity);
            pos.put("number_in_line", p.numberInLine);
            pos.put("sum", round2(cur.conv(p.price) * p.numberInLine * line.quantity));
            pos.put("image", images(p, line.colorId).get(0));
            o.positions.add(pos);
        }
        orders.put(o.id, o);
        a.bonus -= t.usedBonus;
        a.cart.clear();
        a.discountCode = null;
        a.usedBonus = 0;
        return ok(orderJson(o));
    }

    private static long nn(Long value, long fallback) {
        return value != null ? value : fallback;
    }

    private String paymentCompanyName(Order o) {
        JsonNode pc = o.paymentCompanyId == null ? null : find(seed.get("paymentCompanies"), o.paymentCompanyId);
        return pc == null ? null : pc.get("name").asText();
    }

    private ObjectNode orderJson(Order o) {
        ObjectNode j = NODES.objectNode();
        j.put("id", o.id);
        j.put("code", o.code);
        j.put("created_at", o.createdAt);
        j.put("sum", o.sum);
        j.put("currency_name", o.currencyName);
        j.put("status_label", o.paid ? "Оплачен" : "Новый");
        j.put("pay_status", o.paid ? "да" : "нет");
        j.put("payment_company_name", paymentCompanyName(o));
        return j;
    }

    synchronized Reply orders(String keyId) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        List<Order> mine = new ArrayList<>();
        for (Order o : orders.values()) if (o.userId == a.id) mine.add(o);
        mine.sort((x, y) -> Long.compare(y.id, x.id));
        ArrayNode list = NODES.arrayNode();
        for (Order o : mine) list.add(orderJson(o));
        return ok(wrapped(list));
    }

    synchronized Reply order(String keyId, long id) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        Order o = orders.get(id);
        if (o == null || o.userId != a.id) return error(200, "Заказ не найден");
        ObjectNode d = orderJson(o);
        d.put("first_name", o.firstName);
        d.put("last_name", o.lastName);
        d.put("patronymic", o.patronymic);
        d.put("phone", o.phone);
        d.put("old_sum", o.oldSum);
        d.put("discount_sum", o.discountSum);
        JsonNode city = find(seed.get("cities"), o.cityId);
        d.put("city_name", city == null ? null : city.get("name").asText());
        d.put("address", o.address);
        d.put("pay_btn", o.paid ? "" : "Оплатить");
        ObjectNode data = NODES.objectNode();
        data.set(HISTORY_ORDER, d);
        ArrayNode positions = data.putArray(HISTORY_POSITIONS);
        for (ObjectNode pos : o.positions) positions.add(pos.deepCopy());
        return ok(data);
    }

    synchronized Reply paymentReceipt(String keyId, String idParam) {
        Account a = who(keyId);
        if (a == null) return unauthorized();
        Order o = blank(idParam) ? null : orders.get((long) Double.parseDouble(idParam.trim()));
        if (o == null || o.userId != a.id) return error(401, "Заказ не найден");
        if (o.paid) return error(401, "Заказ уже оплачен");
        ObjectNode data = NODES.objectNode();
        data.put("receiptUrl", base + "payment/receipt?order=" + o.id);
        return ok(data);
    }

    /** The payment stand-in: a page for the order whose button posts, as a bank's form does, to /payment/pay. */
    synchronized Reply paymentPage(String orderParam) {
        Order o = orders.get((long) parseInt(orderParam, -1));
        if (o == null) return Reply.html(404, "<html><body><p>Заказ не найден</p></body></html>");
        return Reply.html(200, "<html><head><meta charset=\"utf-8\"><title>Оплата</title></head><body>"
                + "<h3>Оплата заказа " + o.code + "</h3><p>К оплате: " + o.sum + " " + o.currencyName + "</p>"
                + "<form method=\"post\" action=\"" + base + "payment/pay?order=" + o.id + "\"><button id=\"pay\">Оплатить</button></form>"
                + "</body></html>");
    }

    /** The bank's answer: unpaid (sbrf/no) unless test code marked the order paid. */
    synchronized Reply pay(String orderParam) {
        Order o = orders.get((long) parseInt(orderParam, -1));
        if (o == null) return Reply.html(404, "<html><body><p>Заказ не найден</p></body></html>");
        return Reply.redirect(base + "payment/sbrf/" + (o.paid ? "ok" : "no") + "?order=" + o.id);
    }

    static Reply paymentResult(boolean paid) {
        return Reply.html(200, "<html><head><meta charset=\"utf-8\"></head><body><p>"
                + (paid ? "Оплата прошла успешно" : "Оплата не прошла") + "</p></body></html>");
    }

    synchronized void markPaid(long orderId) {
        Order o = orders.get(orderId);
        if (o == null) throw new IllegalArgumentException("no order " + orderId);
        o.paid = true;
    }

    // ------------------------------------------------------------------ app store

    Reply storePage() {
        String version = seed.get("store").get("version").asText();
        return Reply.html(200, "<html><head><meta charset=\"utf-8\"></head><body><div class=\"details\">"
                + "<div class=\"hAyfc\"><div>Updated</div><span><div><span>May 1, 2024</span></div></span></div>"
                + "<div class=\"hAyfc\"><div>Size</div><span><div><span>12M</span></div></span></div>"
                + "<div class=\"hAyfc\"><div>Installs</div><span><div><span>1,000+</span></div></span></div>"
                + "<div class=\"hAyfc\"><div>Current Version</div><span><div><span>" + version + "</span></div></span></div>"
                + "</div></body></html>");
    }

    // ------------------------------------------------------------------ chat users

    /** The chat's view of a user: id, first name, full name, avatar. */
    synchronized ObjectNode person(long userId) {
        ObjectNode o = NODES.objectNode();
        o.put("id", String.valueOf(userId));
        Account a = accounts.get(userId);
        String name = a == null ? "Пользователь " + userId : a.shopName != null ? a.shopName : a.firstname;
        o.put("name", name);
        o.put("fullname", a == null ? name : (a.firstname + " " + a.lastname).trim());
        o.put("photo", abs("/img/" + AVATAR_COLOURS[(int) (userId % AVATAR_COLOURS.length)] + "/avatar-" + userId + ".png"));
        return o;
    }

    String base() {
        return base;
    }
}
