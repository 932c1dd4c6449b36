package ru.cylalio.app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.dhaval2404.imagepicker.ImagePickerActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.adapter.MessagesAdapter;
import ru.cylalio.app.fragment.chat.detail.ChatDetailActivity;
import ru.cylalio.app.model.response.ChatHistory;

/**
 * Chats with sellers over the replacement server's chat websocket: the app signed in as the buyer (user 1) on one
 * side, the sellers (users 2 and 3) on connections of the test's own on the other.
 */
@RunWith(RobolectricTestRunner.class)
public class SellerChatTest {
    private static final int BUYER = 1;

    private AppRunner app;
    private final List<ChatUser> users = new ArrayList<>();

    @After
    public void stop() throws Exception {
        for (ChatUser user : users) user.close();
        if (app != null) app.stop();
    }

    private ChatUser user(int id) throws Exception {
        ChatUser user = new ChatUser(app.server.socketUrl(), id);
        users.add(user);
        return user;
    }

    /** "Chat with seller" on a product page starts a chat with its seller; the two exchange a message each. */
    @Test
    public void buyerAndSellerExchangeMessages() throws Exception {
        app = AppRunner.startOnMainScreen();
        ChatUser seller = user(2);
        app.click("Платье летнее «Ромашка»");
        ChatScreens.openChat(app, app.view(R.id.product_go_to_chat));
        assertEquals("Ольга Швейная", app.<TextView>view(R.id.tvToolbarName).getText().toString());

        app.type(R.id.et_message, "Есть ли размер 44?");
        app.click(R.id.iv_send);
        assertEquals("Есть ли размер 44?", seller.next("MESSAGE_SENT").getAsJsonObject("data").get("message").getAsString());
        assertEquals("", app.<TextView>view(R.id.et_message).getText().toString());
        assertEquals("tv_answer_author", ChatScreens.messageView(app, "Есть ли размер 44?"));

        seller.say(BUYER, "Да, есть");
        ChatScreens.waitForText(app, "Да, есть");
        assertEquals("tv_question_from_author", ChatScreens.messageView(app, "Да, есть"));
        assertEquals(List.of("received Есть ли размер 44?", "sent Да, есть"), messages(seller.historyWith(BUYER)));
    }

    /**
     * The chats tab lists each chat with its last message and the count of unread ones, newest first; the search bar
     * filters them by name. A chat opens with its history, and a message pushed to the open chat is read at once.
     */
    @Test
    public void chatsTabCountsUnreadMessagesAndFindsChatsByName() throws Exception {
        app = AppRunner.startOnMainScreen();
        ChatUser seller = user(2);
        ChatUser denim = user(3);
        seller.say(BUYER, "Здравствуйте!");
        denim.say(BUYER, "Новая коллекция");
        app.click(R.id.navigation_chats);
        seller.say(BUYER, "Скидка 10%");
        ChatScreens.waitForText(app, "Скидка 10%");
        assertEquals(List.of("Ателье Ольги", "Скидка 10%", "2", "Denim Lab", "Новая коллекция", "1"), texts(R.id.rv_chat_contacts));

        app.type(R.id.searchEditText, "denim");
        app.settle();
        assertEquals(List.of("Denim Lab", "Новая коллекция", "1"), texts(R.id.rv_chat_contacts));
        app.type(R.id.searchEditText, "");
        app.settle();
        assertEquals(6, texts(R.id.rv_chat_contacts).size());

        ChatScreens.openChat(app, ChatScreens.row(app, R.id.rv_chat_contacts, "Ателье Ольги"));
        assertEquals("tv_question_from_author", ChatScreens.messageView(app, "Здравствуйте!"));
        assertEquals("tv_question_from_author", ChatScreens.messageView(app, "Скидка 10%"));
        seller.say(BUYER, "Ждём вас");
        ChatScreens.waitForText(app, "Ждём вас");
        // the buyer's chat list, on another connection of the buyer's: nothing unread with the seller
        JsonObject chats = user(BUYER).chats();
        assertEquals("Ждём вас", chats.getAsJsonArray("data").get(0).getAsJsonObject().get("message").getAsString());
        assertEquals(0, chats.getAsJsonArray("data").get(0).getAsJsonObject().get("unread_count").getAsInt());
    }

    /** An image picked in the chat goes to the seller as a photo the server keeps; the chat shows it. */
    @Test
    public void pickedImageIsSentAsPhoto() throws Exception {
        app = AppRunner.startOnMainScreen();
        ChatUser seller = user(2);
        seller.say(BUYER, "Пришлите фото");
        app.click(R.id.navigation_chats);
        ActivityController<ChatDetailActivity> chat = ChatScreens.openChat(app, ChatScreens.row(app, R.id.rv_chat_contacts, "Ателье Ольги"));

        app.view(R.id.iv_select_image).performClick();
        Intent toPicker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity.IntentForResult forResult = shadowOf(chat.get()).getNextStartedActivityForResult();
        chat.pause();
        ActivityController<ImagePickerActivity> picker = Robolectric.buildActivity(ImagePickerActivity.class, toPicker).setup();
        Intent toGallery = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        shadowOf(picker.get()).receiveResult(toGallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo())));
        shadowOf(chat.get()).receiveResult(forResult.intent, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        picker.pause().stop().destroy();
        chat.resume();
        app.settle();

        JsonArray photos = seller.next("MESSAGE_SENT").getAsJsonObject("data").getAsJsonArray("photos");
        assertEquals(1, photos.size());
        try (Response image = new OkHttpClient().newCall(new Request.Builder().url(photos.get(0).getAsString()).build()).execute()) {
            assertEquals(200, image.code());
            assertEquals("image/jpeg", image.header("Content-Type"));
            assertTrue(image.body().bytes().length > 0);
        }
        assertTrue(app.view(R.id.iv_foto_message).isShown());

        // back from the picker, the chat still takes each message once
        seller.say(BUYER, "Спасибо");
        ChatScreens.waitForText(app, "Спасибо");
        int thanks = 0;
        for (ChatHistory message : ((MessagesAdapter) app.<RecyclerView>view(R.id.rvChat).getAdapter()).getItems()) {
            if (message.getMessage().equals("Спасибо")) thanks++;
        }
        assertEquals(1, thanks);
    }

    /** A long press selects a message, taps then add or drop others; delete removes the selected ones, on the server too. */
    @Test
    public void deleteRemovesTheSelectedMessages() throws Exception {
        app = AppRunner.startOnMainScreen();
        ChatUser seller = user(2);
        seller.say(BUYER, "Первое");
        app.click(R.id.navigation_chats);
        ChatScreens.openChat(app, ChatScreens.row(app, R.id.rv_chat_contacts, "Ателье Ольги"));
        for (String text : List.of("Второе", "Третье")) {
            app.type(R.id.et_message, text);
            app.click(R.id.iv_send);
            seller.next("MESSAGE_SENT");
        }

        ChatScreens.row(app, R.id.rvChat, "Второе").performLongClick();
        ChatScreens.row(app, R.id.rvChat, "Первое").performClick();
        ChatScreens.row(app, R.id.rvChat, "Первое").performClick();
        app.settle();
        app.click(R.id.iv_delete_msg);

        assertFalse(app.texts().contains("Второе"));
        assertTrue(app.texts().contains("Первое"));
        assertTrue(app.texts().contains("Третье"));
        assertFalse(app.activity.findViewById(R.id.iv_delete_msg).isShown());
        assertEquals(List.of("sent Первое", "received Третье"), messages(seller.historyWith(BUYER)));
    }

    /** "action text" of each message of a history frame. */
    private static List<String> messages(JsonObject history) {
        List<String> list = new ArrayList<>();
        for (JsonElement m : history.getAsJsonArray("data")) {
            list.add(m.getAsJsonObject().get("action").getAsString() + " " + m.getAsJsonObject().get("message").getAsString());
        }
        return list;
    }

    /** The texts shown in the list, row by row. */
    private List<String> texts(int listId) {
        List<String> texts = new ArrayList<>();
        collect(app.view(listId), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** A small JPEG photo in the app's files, as a gallery would hand it on. */
    private static File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
