package ru.cylalio.app.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.R;
import ru.cylalio.app.fragment.chat.detail.ChatDetailActivity;

/** Steps on the app's chat screens that AppRunner leaves to each test. */
final class ChatScreens {

    private ChatScreens() {
    }

    /** Clicks the view, then runs the chat screen it starts, kept in a controller so that the test can pause and leave it. */
    static ActivityController<ChatDetailActivity> openChat(AppRunner app, View view) throws Exception {
        view.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatDetailActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<ChatDetailActivity> chat = Robolectric.buildActivity(ChatDetailActivity.class, started).setup();
        app.activity = chat.get();
        app.settle();
        return chat;
    }

    /** Lets the app settle until the text is shown (10 settles at most). */
    static void waitForText(AppRunner app, String text) throws Exception {
        for (int i = 0; i < 10 && !app.texts().contains(text); i++) app.settle();
    }

    /** The shown row of the list that holds this text. */
    static View row(AppRunner app, int listId, String text) {
        RecyclerView list = app.view(listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " on " + app.texts());
    }

    /** The shown text view with this text. */
    static TextView find(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The name of the view id that shows this text in the open chat: which message layout it is in. */
    static String messageView(AppRunner app, String text) {
        TextView view = find(app.view(R.id.rvChat), text);
        if (view == null) throw new AssertionError("no message " + text + " on " + app.texts());
        return app.activity.getResources().getResourceEntryName(view.getId());
    }
}
