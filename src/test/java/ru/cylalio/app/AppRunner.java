package ru.cylalio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.cylalio.stubserver.ShopServer;

/** Runs the app as a user would: the replacement shop server, then the launcher activity and each activity it starts. */
public class AppRunner {
    public final ShopServer server;
    public Activity activity;

    private AppRunner(ShopServer server) {
        this.server = server;
    }

    /** Starts the replacement server, then the manifest's launcher activity, and lets the app settle. */
    public static AppRunner start() throws Exception {
        AppRunner runner = new AppRunner(ShopServer.startForApp());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        runner.open(launch);
        runner.settle();
        return runner;
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper, follows started activities, until nothing on screen has changed for a second (20 s at most). */
    public void settle() throws Exception {
        long end = System.currentTimeMillis() + 20000, quietSince = System.currentTimeMillis();
        List<String> last = texts();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(50);
            List<String> now = texts();
            if (!now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** The texts shown on the current activity's screen. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        if (activity != null) collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** Draws the current screen into a PNG file. */
    public void savePng(File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void stop() throws IOException {
        server.shutdown();
    }
}
