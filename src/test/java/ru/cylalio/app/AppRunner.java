package ru.cylalio.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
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
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import ru.cylalio.app.activity.ListFragmentStackActivity;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.db.DBFactory;
import ru.cylalio.app.core.network.RestApiStorage;
import ru.cylalio.app.core.service.CategoryService;
import ru.cylalio.app.core.service.ProductService;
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
        freshApp();
        AppRunner runner = new AppRunner(ShopServer.startForApp());
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        runner.open(launch);
        runner.settle();
        return runner;
    }

    /**
     * The app's singletons outlive a test in the same JVM: Retrofit is built anew for this server, the bus and database
     * are new ones, and the services that keep the first Context they were given are made anew for this test's app.
     */
    public static void freshApp() throws Exception {
        RestApiStorage.destroy();
        forget(Observer.class, "observer");
        forget(DBFactory.class, "manager");
        forget(ProductService.class, "me");
        forget(CategoryService.class, "instance");
    }

    private static void forget(Class<?> singleton, String field) throws Exception {
        Field instance = singleton.getDeclaredField(field);
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        activity = Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Runs the main looper, follows started activities, until nothing on screen has changed for a
     * second, or only timers have changed it for three seconds without a request or a new activity
     * (20 s at most).
     */
    public void settle() throws Exception {
        long start = System.currentTimeMillis(), end = start + 20000, quietSince = start, busySince = start;
        List<String> last = texts();
        int requests = server.requests();
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 1000
                && System.currentTimeMillis() - busySince < 3000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                quietSince = busySince = System.currentTimeMillis();
            }
            Thread.sleep(50);
            List<String> now = texts();
            if (!now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            }
            if (server.requests() != requests) {
                requests = server.requests();
                quietSince = busySince = System.currentTimeMillis();
            }
        }
    }

    /** Signs in on the shown sign-in screen as the server's seeded buyer. */
    public void signIn() throws Exception {
        type(R.id.input_email, ShopServer.BUYER_EMAIL);
        type(R.id.input_password, ShopServer.BUYER_PASSWORD);
        click(R.id.btn_login);
    }

    /** Signs in and waits until the main screen stays. */
    public static AppRunner startOnMainScreen() throws Exception {
        AppRunner app = start();
        app.signIn();
        app.stayOnMainScreen();
        return app;
    }

    /** Signs in and waits until the main screen stays, with spinners selecting through their layout as on a device. */
    public static AppRunner startOnMainScreenWithDeviceSpinners() throws Exception {
        // A spinner's selection then goes through its layout and reports the chosen row's view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        return startOnMainScreen();
    }

    /**
     * Waits until the main screen stays. Finished screens are destroyed, as the system does (the sign-in screen's
     * handler would otherwise open the main screen again on the next currency answer).
     */
    public void stayOnMainScreen() throws Exception {
        Activity seen = null;
        for (int i = 0; i < 10 && (activity != seen || !(activity instanceof MainActivity)); i++) {
            seen = activity;
            destroyAllBut(activity);
            settle();
        }
        assertTrue(activity instanceof MainActivity);
    }

    /** Lets the app settle until the condition holds (a screen may wait on the server between two settles). */
    public void until(String what, BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 10 && !condition.getAsBoolean(); i++) settle();
        assertTrue(what + " on " + activity + " " + texts(), condition.getAsBoolean());
    }

    /** The fragment the current screen shows. */
    public Fragment current() {
        return ((ListFragmentStackActivity) activity).getCurrentFragment();
    }

    /** The shown view with this id on the current screen. */
    @SuppressWarnings("unchecked")
    public <V extends View> V view(int id) {
        View view = find(activity.getWindow().getDecorView(), id);
        if (view == null) throw new AssertionError("no shown view " + activity.getResources().getResourceEntryName(id) + " on " + texts());
        return (V) view;
    }

    private static View find(View view, int id) {
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    public void type(int id, String text) {
        this.<TextView>view(id).setText(text);
    }

    /** Clicks the shown view with this id, then lets the app settle. */
    public void click(int id) throws Exception {
        view(id).performClick();
        settle();
    }

    /** Clicks the shown view with this text (or its nearest clickable parent), then lets the app settle. */
    public void click(String text) throws Exception {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no shown text " + text + " on " + texts());
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        settle();
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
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

    /** Rebuilds the current screen as the system does on rotation: from its saved state, in a new activity. */
    public void recreate() throws Exception {
        Activity old = activity;
        old.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        for (Activity now : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            if (now != old && now.getClass() == old.getClass()) activity = now;
        }
        settle();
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

    /** Destroys every screen, so no handler of this test outlives it, then stops the server; spinners select as Robolectric's own again. */
    public void stop() throws IOException {
        destroyAllBut(null);
        server.shutdown();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Destroys every activity still alive but the kept one, as the system does with finished or left screens. */
    public static void destroyAllBut(Activity kept) {
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        system.runOnMainSync(() -> {
            for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STOPPED}) {
                for (Activity activity : new ArrayList<>(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage))) {
                    if (activity == kept) continue;
                    if (stage == Stage.RESUMED) system.callActivityOnPause(activity);
                    if (stage != Stage.STOPPED) system.callActivityOnStop(activity);
                    system.callActivityOnDestroy(activity);
                }
            }
        });
    }
}
