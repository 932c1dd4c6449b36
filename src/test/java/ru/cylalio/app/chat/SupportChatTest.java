package ru.cylalio.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import java.net.URLEncoder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.fragment.JivoSiteFragment;

/**
 * The support chat: CHAT in the drawer or the profile menu opens the support page, whose events (links tapped, operator messages) reach
 * the app through the page's event links; the drawer's chat badge counts operator messages while the chat is not on screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportChatTest {
    private static final String PAGE = "file:///android_asset/html/index.html#en";

    private AppRunner app;

    @After
    public void stop() throws Exception {
        if (app != null) app.stop();
    }

    /** Opens the drawer at once: Robolectric draws no frames, so the drawer's slides never run. */
    private void openDrawer() throws Exception {
        app.<DrawerLayout>view(R.id.drawer_layout).openDrawer(GravityCompat.START, false);
        app.settle();
    }

    /** Opens the support chat from the drawer, which then closes; its page. */
    private WebView openSupportChat() throws Exception {
        openDrawer();
        app.click(R.id.chatHolder);
        app.<DrawerLayout>view(R.id.drawer_layout).closeDrawer(GravityCompat.START, false);
        assertTrue(((MainActivity) app.activity).getCurrentFragment() instanceof JivoSiteFragment);
        return app.view(R.id.webview);
    }

    /** The page reports an event as its event link: jivoapi://NAME/DATA, DATA the URL-encoded JSON value. */
    private static void pageEvent(WebView page, String name, String json) throws Exception {
        String link = "jivoapi://" + name + "/" + URLEncoder.encode(json, "UTF-8").replace("+", "%20");
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link));
    }

    /** The drawer's chat badge: its text, or "" when hidden. */
    private String badge() {
        TextView count = app.activity.findViewById(R.id.tv_chatCount);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    @Test
    public void pageEventsReachTheAppAndTheDrawerBadge() throws Exception {
        app = AppRunner.startOnMainScreen();
        WebView page = openSupportChat();
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        assertTrue(app.texts().contains("Чат с поддержкой"));

        // a link tapped in a message opens in the browser
        pageEvent(page, "url.click", "\"https://shop.example/delivery\"");
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/delivery", browser.getDataString());

        // an operator's message while the chat is on screen leaves the badge off
        pageEvent(page, "agent.message", "\"Здравствуйте!\"");
        app.settle();
        assertEquals("", badge());

        // once the user has gone back, each operator message counts
        app.activity.onBackPressed();
        app.settle();
        pageEvent(page, "agent.message", "\"Вы здесь?\"");
        pageEvent(page, "agent.message", "\"Ответьте, пожалуйста\"");
        app.settle();
        assertEquals("2", badge());

        // opening the chat again, here from the profile menu, clears it
        app.click(R.id.navigation_profile);
        app.click(R.id.img_chat);
        assertTrue(((MainActivity) app.activity).getCurrentFragment() instanceof JivoSiteFragment);
        assertEquals("", badge());
    }

    /** A support chat the user has left keeps no hold on the app: signing out later does not reach its page. */
    @Test
    public void leftSupportChatIsNotClearedOnSignOut() throws Exception {
        app = AppRunner.startOnMainScreen();
        WebView page = openSupportChat();
        app.activity.onBackPressed();
        app.settle();

        openDrawer();
        app.click(R.id.logoutHolder);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.settle();

        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
    }
}
