/*
 * Holds an in-memory map of settings keyed by ConfigParameters names, reached through a lazily
 * created singleton. Values are stored as plain Objects, and the typed getters cast on read, so a
 * getter must match the type that was put. StorageUtils.saveToConfigs fills this map from shared
 * preferences.
 */
package ru.cylalio.app.core.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Configs {
    private static Configs INSTANCE;

    private Map<String, Object> preferences;

    private Configs() {
        preferences = new HashMap<>();
    }

    public static Configs me() {
        if (INSTANCE == null) INSTANCE = new Configs();
        return INSTANCE;
    }

    public void put(ConfigParameters param, Object value) {
        preferences.put(param.name(), value);
    }

    /**
     * A raw string key matches only when it equals an enum constant's name, for example
     * "AUTH_TOKEN".
     */
    public Object get(String key) {
        return preferences.get(key);
    }

    public Object get(ConfigParameters param) {
        return preferences.get(param.name());
    }

    public long getLong(ConfigParameters param) {
        // The cast unboxes, so an absent key throws NullPointerException, and a stored Integer
        // throws ClassCastException; getInt behaves the same way in reverse.
        return (long) get(param);
    }

    public String getString(ConfigParameters param) {
        return (String) get(param);
    }

    public Set<String> getStringSet(ConfigParameters param) {
        return (Set<String>) get(param);
    }

    public boolean getBoolean(ConfigParameters param) {
        // Only this getter turns a null parameter or an absent value into false.
        if (param == null || get(param) == null) return false;
        else return (boolean) get(param);
    }

    public int getInt(ConfigParameters param) {
        return (int) get(param);
    }

    public String getToken() {
        return getString(ConfigParameters.AUTH_TOKEN);
    }

    public enum ConfigParameters {
        FIRST_LOGIN, USER_ID, USER_EMAIL, USER_FIRST_NAME, USER_LAST_NAME, USER_MIDDLE_NAME, USER_PHONE, USER_SEX, USER_DOB, USER_TYPE, USER_TYPE_LIST,
        USER_PASSPORT, USER_CITY_ID, USER_CITY, USER_MAILING, USER_OTHER_CONTACT, AUTH_TOKEN, CURRENCY_ID, CURRENCY_SYMBOL, CURRENCY_NAME, FCM_ID, VIEW_TYPE
    }
}
