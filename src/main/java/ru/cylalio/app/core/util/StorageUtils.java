/*
 * Wraps the app's default SharedPreferences to persist the signed-in user's profile, auth token,
 * chosen currency, view type and first-login flag. Most save methods write through an editor with
 * apply and then call saveToConfigs. saveToConfigs rereads the stored keys and copies them into
 * the in-memory Configs map, using defaults for absent keys. Methods taking a Context rebind the
 * preferences field, so the plain getters need an instance built with a non-null Context.
 * clearCurrentUser wipes all keys, clears the local cart and wish-list tables and sends an
 * observer message.
 */
package ru.cylalio.app.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.db.DBFactory;
import ru.cylalio.app.core.db.DatabaseManager;
import ru.cylalio.app.core.model.Currency;
import ru.cylalio.app.core.model.auth.User;
import ru.cylalio.app.core.storage.Configs;

import static ru.cylalio.app.core.storage.Configs.ConfigParameters.*;

public class StorageUtils {
    /**
     * Overwritten on every me call and never read, so it only holds the latest instance.
     */
    private static StorageUtils INSTANCE;

    /**
     * Stays null for an instance built with a null Context until a method taking a Context assigns
     * it.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Holds the editor from the last write; each write method fetches a fresh one before putting
     * values.
     */
    private SharedPreferences.Editor editor;

    /**
     * Package-private, so code outside the package obtains instances through me. It binds to the
     * application context's preferences.
     */
    StorageUtils(Context context) {
        if (context !=  null) {
            this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        }
    }

    /**
     * Builds a new instance with no preferences. On it, getToken, getViewType, getCurrencyName,
     * getUserCurrency and getUserId throw NullPointerException, and only the methods taking a
     * Context work.
     */
    public static StorageUtils me() {
        INSTANCE = new StorageUtils(null);
        return INSTANCE;
    }

    /**
     * Returns a new instance on every call.
     */
    public static StorageUtils me(Context context) {
        INSTANCE = new StorageUtils(context);
        return INSTANCE;
    }

    public String getToken() {
        // Returns an empty string when no token is stored, whereas saveToConfigs puts null into
        // Configs for the same case.
        return sharedPreferences.getString(AUTH_TOKEN.name(), "");
    }

    /**
     * Rebinds the preferences before writing. saveToConfigs is not called and does not read
     * VIEW_TYPE, so Configs never sees the view type.
     */
    public void saveViewType(int viewType, Context context){
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.editor = sharedPreferences.edit();
        this.editor.putInt(VIEW_TYPE.name(), viewType);
        this.editor.apply();
    }

    public int getViewType(){
        // Returns 0 when no view type was saved.
        return this.sharedPreferences.getInt(VIEW_TYPE.name(), 0);
    }

    public String getCurrencyName() {
        // Falls back to a fixed default name when none is stored, while saveToConfigs puts null
        // into Configs instead.
        return this.sharedPreferences.getString(CURRENCY_NAME.name(), "руб");
    }

    /**
     * Replaces each listed Configs entry with the persisted value or its default. With nothing
     * stored, for example, USER_ID becomes -1, CURRENCY_ID 0, USER_SEX 1, FIRST_LOGIN true and
     * every string null.
     */
    public void saveToConfigs(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // FIRST_LOGIN defaults to true when it was never stored.
        boolean firstLogin = sharedPreferences.getBoolean(FIRST_LOGIN.name(), true);
        // A value of -1 means no user is stored, which matches the check in isLoggedIn.
        long userIdStored = sharedPreferences.getLong(USER_ID.name(), -1);
        String userEmailStored = sharedPreferences.getString(USER_EMAIL.name(), null);
        String userFirstNameStored = sharedPreferences.getString(USER_FIRST_NAME.name(), null);
        String userLastNameStored = sharedPreferences.getString(USER_LAST_NAME.name(), null);
        String userMiddleNameStored = sharedPreferences.getString(USER_MIDDLE_NAME.name(), null);
        String userPhoneStored = sharedPreferences.getString(USER_PHONE.name(), null);
        String authToken = sharedPreferences.getString(AUTH_TOKEN.name(), null);
        int sex = sharedPreferences.getInt(USER_SEX.name(), 1);
        String userDob = sharedPreferences.getString(USER_DOB.name(), null);
        int userType = sharedPreferences.getInt(USER_TYPE.name(), 0);
        Set<String> typeList = sharedPreferences.getStringSet(USER_TYPE_LIST.name(), null);
        String userPassport = sharedPreferences.getString(USER_PASSPORT.name(), null);
        long userCityId = sharedPreferences.getLong(USER_CITY_ID.name(), -1);
        String userCity = sharedPreferences.getString(USER_CITY.name(), null);
        int mailing = sharedPreferences.getInt(USER_MAILING.name(), 0);
        String otherContact = sharedPreferences.getString(USER_OTHER_CONTACT.name(), null);
        // Currency id defaults to 0, here and in getUserCurrency, unlike the -1 used for user and
        // city ids.
        long currencyId = sharedPreferences.getLong(CURRENCY_ID.name(), 0);
        String currencySymbol = sharedPreferences.getString(CURRENCY_SYMBOL.name(), null);
        String currencyName = sharedPreferences.getString(CURRENCY_NAME.name(), null);

        // Values keep their Java types (Boolean, Long, Integer, String, Set), so Configs getters
        // must cast to match. For example, USER_ID holds a Long and must be read with getLong, not
        // getInt.
        Configs.me().put(FIRST_LOGIN, firstLogin);
        Configs.me().put(USER_ID, userIdStored);
        Configs.me().put(USER_EMAIL, userEmailStored);
        Configs.me().put(USER_FIRST_NAME, userFirstNameStored);
        Configs.me().put(USER_LAST_NAME, userLastNameStored);
        Configs.me().put(USER_MIDDLE_NAME, userMiddleNameStored);
        Configs.me().put(USER_PHONE, userPhoneStored);
        Configs.me().put(USER_SEX, sex);
        Configs.me().put(USER_DOB, userDob);
        Configs.me().put(USER_TYPE, userType);
        Configs.me().put(USER_TYPE_LIST, typeList);
        Configs.me().put(USER_PASSPORT, userPassport);
        Configs.me().put(USER_CITY_ID, userCityId);
        Configs.me().put(USER_CITY, userCity);
        Configs.me().put(USER_MAILING, mailing);
        Configs.me().put(USER_OTHER_CONTACT, otherContact);
        Configs.me().put(AUTH_TOKEN, authToken);
        Configs.me().put(CURRENCY_ID, currencyId);
        Configs.me().put(CURRENCY_SYMBOL, currencySymbol);
        Configs.me().put(CURRENCY_NAME, currencyName);
    }

    public void saveUser(User currentUser, boolean withToken, Context context) {
        // Requires non-null getProfile and getTypeList results, since both are dereferenced.
        User.UserDetails user = currentUser.getProfile();
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.editor = sharedPreferences.edit();
        // The id is stored as a long; getUserId later narrows it to an int.
        this.editor.putLong(USER_ID.name(), user.getId());
        this.editor.putString(USER_EMAIL.name(), user.getEmail());
        this.editor.putString(USER_FIRST_NAME.name(), user.getFirstname());
        this.editor.putString(USER_LAST_NAME.name(), user.getLastname());
        this.editor.putString(USER_MIDDLE_NAME.name(), user.getPatronymic());
        this.editor.putString(USER_PHONE.name(), user.getPhone());
        this.editor.putInt(USER_SEX.name(), user.getSex());
        this.editor.putString(USER_DOB.name(), user.getDob());
        this.editor.putInt(USER_TYPE.name(), user.getType());
        // An insertion-ordered set sized to the array keeps the first occurrence of each entry, so
        // {"a","b","a"} is stored as {"a","b"}.
        Set<String> typeList = new LinkedHashSet<>(user.getTypeList().length);
        Collections.addAll(typeList, user.getTypeList());
        this.editor.putStringSet(USER_TYPE_LIST.name(), typeList);
        this.editor.putString(USER_PASSPORT.name(), user.getPassport());
        this.editor.putLong(USER_CITY_ID.name(), user.getCityId());
        this.editor.putString(USER_CITY.name(), user.getCity());
        this.editor.putInt(USER_MAILING.name(), user.getMailing());
        this.editor.putString(USER_OTHER_CONTACT.name(), user.getOtherContact());

        // When withToken is false the stored token is left untouched, so the existing session
        // token survives a profile save.
        if (withToken) this.editor.putString(AUTH_TOKEN.name(), currentUser.getKey());
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // saveToConfigs call below already reads the new values.
        this.editor.apply();
        saveToConfigs(context);
    }

    public void saveUserCurrency(Currency currency, Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.editor = sharedPreferences.edit();
        // Only the id, symbol and name of the currency are persisted.
        this.editor.putLong(CURRENCY_ID.name(), currency.getId());
        this.editor.putString(CURRENCY_SYMBOL.name(), currency.getSymbol());
        this.editor.putString(CURRENCY_NAME.name(), currency.getName());
        this.editor.apply();
        saveToConfigs(context);
    }

    public Long getUserCurrency() {
        // The primitive default 0 is autoboxed, so the result is never null.
        return this.sharedPreferences.getLong(CURRENCY_ID.name(), 0);
    }

    public int getUserId() {
        // The cast keeps the low 32 bits, so 4294967297 becomes 1. The default 0 here differs from
        // the -1 that isLoggedIn tests.
        return (int) this.sharedPreferences.getLong(USER_ID.name(), 0);
    }

    public boolean isLoggedIn(Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // All three must hold: a user id other than -1, a non-null email and a non-null token.
        return this.sharedPreferences.getLong(USER_ID.name(), -1) != -1
                && this.sharedPreferences.getString(USER_EMAIL.name(), null) != null
                && this.sharedPreferences.getString(AUTH_TOKEN.name(), null) != null;
    }

    public void setFirstLogin(boolean firstLogin, Context context) {
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        this.editor = sharedPreferences.edit();
        this.editor.putBoolean(FIRST_LOGIN.name(), firstLogin);
        this.editor.apply();
        // Refreshes Configs so FIRST_LOGIN reflects the new flag at once.
        saveToConfigs(context);

    }

    public void clearCurrentUser(Context context){
        this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Removes every key, not only user fields, so currency, view type and the first-login flag
        // also fall back to their defaults.
        sharedPreferences.edit().clear().apply();
        // Sends an empty payload with the chat-clear message type through the Observer singleton.
        Observer.getInstance().send(MessageType.CHAT_NOTIFICATION_CLEAR, "");
        final DatabaseManager dbManager = DBFactory.getManager();
        // Table clearing is skipped when DBFactory returns no manager.
        if (dbManager != null) {
            dbManager.clearCartProductsTable();
            dbManager.clearWishListProductsTable();
        }
        // Resets Configs to the defaults, so no user or token remains there, and FIRST_LOGIN
        // becomes true again.
        saveToConfigs(context);
    }

}
