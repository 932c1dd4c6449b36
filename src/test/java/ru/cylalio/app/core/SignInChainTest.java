package ru.cylalio.app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.core.model.Currency;
import ru.cylalio.app.core.model.auth.User;
import ru.cylalio.app.core.model.category.Category;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.AuthService;
import ru.cylalio.app.core.service.CategoryService;
import ru.cylalio.app.core.service.CurrencyService;
import ru.cylalio.app.core.storage.Configs;
import ru.cylalio.app.core.util.StorageUtils;
import ru.cylalio.stubserver.ShopServer;

/**
 * The sign-in chain of the sign-in screen against the replacement shop server, through the app's services
 * and the bus: start check, registration, sign-in, profile, categories, currencies, the user's currency.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInChainTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final OttoHandler handler = new OttoHandler();
    private final List<String> errors = new ArrayList<>();
    private final List<List<Category>> categoryLists = new ArrayList<>();
    private ShopServer server;
    private boolean loginScreen;
    private User registered;
    private User signedIn;
    private Currency currency;

    @Before
    public void startServer() throws Exception {
        server = ShopServer.startForApp();
        // a fresh Retrofit, built against this server's address, and a bus without earlier tests' screens
        AppRunner.freshApp();
        Observer.getInstance().register(handler);
    }

    @After
    public void stopServer() {
        Observer.getInstance().unregister(handler);
        server.shutdown();
    }

    @Test
    public void newUserSignsInAndReachesTheCatalogue() throws Exception {
        AuthService.me().checkLoginAndLaunchActivity(context);
        waitFor(() -> loginScreen);

        AuthService.me().signup("Мария", "Новикова", "Ивановна", "maria@mail.example", "+79991234567", "secret1", "secret1");
        waitFor(() -> registered != null || !errors.isEmpty());
        assertEquals("[]", errors.toString());

        AuthService.me().signin("maria@mail.example", "secret1");
        waitFor(() -> (currency != null && serverMenu() != null) || !errors.isEmpty());
        assertEquals("[]", errors.toString());

        // the profile the server keeps for the account that registration created
        User.UserDetails profile = signedIn.getProfile();
        assertEquals("maria@mail.example", profile.getEmail());
        assertEquals("Мария", profile.getFirstname());
        assertEquals("Новикова", profile.getLastname());
        assertEquals(registered.getProfile().getId(), profile.getId());
        assertTrue(StorageUtils.me(context).isLoggedIn(context));
        assertEquals(signedIn.getKey(), Configs.me().getToken());

        // the server's menu: top categories with their children, which carry their parent's id
        List<Category> menu = serverMenu();
        assertEquals("Женская одежда", menu.get(0).getTitle());
        assertEquals(4, menu.size());
        Category dresses = menu.get(0).getItems().get(0);
        assertEquals("Платья", dresses.getTitle());
        assertEquals(menu.get(0).getId(), dresses.getParentId());
        assertEquals(2, dresses.getItems().size());

        // a new account pays in the shop's default currency, which the app now keeps
        assertEquals("RUB", currency.getSymbol());
        assertEquals(currency.getId(), StorageUtils.me(context).getUserCurrency());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        AuthService.me().signin(ShopServer.BUYER_EMAIL, "not-" + ShopServer.BUYER_PASSWORD);
        waitFor(() -> !errors.isEmpty());

        assertEquals("[Неверный логин или пароль]", errors.toString());
    }

    /** Answers with an error status (so no body) still reach the waiting screens: menu, category details, user's currency. */
    @Test
    public void errorStatusesAreToldToTheWaitingScreens() throws Exception {
        server.fail("/api/");
        AuthService.me().signin(ShopServer.BUYER_EMAIL, ShopServer.BUYER_PASSWORD);
        waitFor(() -> errors.size() == 1);
        CategoryService.me(context).getDetails(1L);
        waitFor(() -> errors.size() == 2);
        CurrencyService.me().getAllAndUpdateUserCurrency(context);
        waitFor(() -> errors.size() == 3);

        assertEquals("[Ошибка при получении категорий, Ошибка при получении информации о категории, "
                + "Ошибка при получении валюты пользователя]", errors.toString());
    }

    /** The category list that came from the server rather than from the local table: it holds the children. */
    private List<Category> serverMenu() {
        for (List<Category> list : categoryLists) {
            if (!list.isEmpty() && list.get(0).getItems() != null) return list;
        }
        return null;
    }

    /** Runs the main looper, where the bus delivers, until the condition holds (20 s at most). */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) fail("timed out; errors: " + errors);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** What the sign-in screen's handler does at each step. */
    private class OttoHandler extends AbstractOttoHandler {
        private boolean currencyAsked;

        @Subscribe(MessageType.LAUNCH_LOGIN_ACTIVITY)
        public void launchLogin(String nothing) {
            loginScreen = true;
        }

        @Subscribe(MessageType.SIGN_UP_SUCCESS)
        public void signUpSuccess(User user) {
            registered = user;
        }

        @Subscribe(MessageType.SIGN_IN_SUCCESS)
        public void signInSuccess(User user) {
            signedIn = user;
            StorageUtils.me(context).saveUser(user, true, context);
            CategoryService.me(context).getAll(false);
        }

        @Subscribe(MessageType.CATEGORY_SUCCESS)
        public void getCategoriesSuccess(ArrayList<Category> categoryList) {
            categoryLists.add(categoryList);
            if (!currencyAsked) {
                currencyAsked = true;
                CurrencyService.me().getAllAndUpdateUserCurrency(context);
            }
        }

        @Subscribe(MessageType.CURRENCY_USER_SUCCESS)
        public void getUserCurrencySuccess(Currency userCurrency) {
            currency = userCurrency;
        }

        @Subscribe({MessageType.SIGN_UP_ERROR, MessageType.SIGN_IN_ERROR, MessageType.CATEGORY_ERROR, MessageType.CATEGORY_DETAILS_ERROR,
                MessageType.CURRENCY_USER_ERROR})
        public void error(String message) {
            errors.add(message);
        }
    }
}
