package ru.cylalio.app.chat;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import ru.cylalio.app.AppRunner;
import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;

@RunWith(RobolectricTestRunner.class)
public class ChatProbeTest {
    private AppRunner app;

    @After
    public void tearDown() throws Exception {
        if (app != null) app.stop();
    }

    @Test
    public void probe() throws Exception {
        ru.cylalio.app.core.network.RestApiStorage.destroy();
        app = AppRunner.startSignedIn();
        for (int i = 0; i < 10 && !(app.activity instanceof ru.cylalio.app.activity.main.MainActivity); i++) app.settle();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        for (int i = 0; i < 3; i++) { app.settle(); System.out.println("PROBE 0 " + app.activity); }
        org.robolectric.shadows.ShadowLog.stream = null;
        System.out.println("PROBE 1 " + app.activity.getClass().getSimpleName() + " " + app.texts());
        BlockingQueue<String> frames = new LinkedBlockingQueue<>();
        WebSocket seller = new OkHttpClient().newWebSocket(new Request.Builder().url(app.server.socketUrl()).build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                frames.add(text);
            }
        });
        seller.send("{\"action\":\"loadChats\",\"user\":2}");
        System.out.println("PROBE seller " + frames.poll(5, TimeUnit.SECONDS));

        android.app.Activity main = app.activity;
        main.startActivity(new android.content.Intent(main, ru.cylalio.app.fragment.chat.detail.ChatDetailActivity.class).putExtra("userId", Long.valueOf(2)));
        System.out.println("PROBE peek " + org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity() + " " + org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity());
        android.content.Intent in = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        app.activity = org.robolectric.Robolectric.buildActivity(ru.cylalio.app.fragment.chat.detail.ChatDetailActivity.class, in).setup().get();
        System.out.println("PROBE 2 " + app.activity.getClass().getSimpleName() + " " + app.texts());
        for (int i = 0; i < 30; i++) { org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)); Thread.sleep(50); }
        System.out.println("PROBE 2b " + app.activity.getClass().getSimpleName() + " " + app.texts()+ " " + org.robolectric.Shadows.shadowOf(main).peekNextStartedActivity());
        app.settle();
        System.out.println("PROBE 3 " + app.activity.getClass().getSimpleName() + " " + app.texts());
        app.type(R.id.et_message, "Здравствуйте, есть размер 44?");
        app.click(R.id.iv_send);
        System.out.println("PROBE 4 " + app.activity.getClass().getSimpleName() + " " + app.texts());
        System.out.println("PROBE seller " + frames.poll(5, TimeUnit.SECONDS));
        seller.send("{\"action\":\"sendMessage\",\"user\":2,\"recipent\":1,\"message\":\"Да, есть\"}");
        System.out.println("PROBE seller " + frames.poll(5, TimeUnit.SECONDS));
        app.settle();
        System.out.println("PROBE 5 " + app.activity.getClass().getSimpleName() + " " + app.texts());
        seller.send("{\"action\":\"loadChats\",\"user\":2}");
        System.out.println("PROBE seller " + frames.poll(5, TimeUnit.SECONDS));
        app.activity.finish();
        app.activity = main;
        app.click(R.id.navigation_chats);
        System.out.println("PROBE 6 " + app.activity.getClass().getSimpleName() + " " + app.texts());
        seller.send("{\"action\":\"sendMessage\",\"user\":2,\"recipent\":1,\"message\":\"Ещё вопрос?\"}");
        app.settle();
        System.out.println("PROBE 7 " + app.activity.getClass().getSimpleName() + " " + app.texts());
        app.click("Ещё вопрос?");
        System.out.println("PROBE 8 " + app.activity.getClass().getSimpleName() + " " + app.texts());
        seller.send("{\"action\":\"sendMessage\",\"user\":2,\"recipent\":1,\"message\":\"Ответьте\"}");
        app.settle();
        System.out.println("PROBE 9 " + app.activity.getClass().getSimpleName() + " " + app.texts());
        for (String f; (f = frames.poll(1, TimeUnit.SECONDS)) != null; ) System.out.println("PROBE seller " + f);
        seller.close(1000, null);
    }
}
