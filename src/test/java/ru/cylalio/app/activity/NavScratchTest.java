package ru.cylalio.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ru.cylalio.app.AppRunner;
import ru.cylalio.app.AppState;
import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.stubserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class NavScratchTest {
    @Test
    public void run() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppRunner app = AppRunner.start();
        System.out.println("SCREEN1 " + app.activity.getClass().getSimpleName() + " " + app.texts());
        // sign in
        ((TextView) app.activity.findViewById(R.id.input_email)).setText(ShopServer.BUYER_EMAIL);
        ((TextView) app.activity.findViewById(R.id.input_password)).setText(ShopServer.BUYER_PASSWORD);
        app.activity.findViewById(R.id.btn_login).performClick();
        for (int i = 0; i < 10 && !(app.activity instanceof MainActivity); i++) app.settle();
        System.out.println("SCREEN2 " + app.activity.getClass().getSimpleName() + " " + app.texts());
        png(app, "main-home");
        MainActivity main = (MainActivity) app.activity;
        shot = main;
        BottomNavigationView nav = main.findViewById(R.id.bottom_navigation);
        int[] tabs = {R.id.navigation_catalog, R.id.navigation_cart, R.id.navigation_chats, R.id.navigation_profile, R.id.navigation_home};
        for (int t : tabs) {
            nav.setSelectedItemId(t);
            app.settle();
            System.out.println("STATE " + main.getLifecycle().getCurrentState() + " frags=" + main.getSupportFragmentManager().getFragments() + " sel=" + main.getResources().getResourceEntryName(nav.getSelectedItemId()) + " containerChild=" + ((ViewGroup) main.findViewById(R.id.container)).getChildAt(0) + " fstate=" + main.getCurrentFragment().getLifecycle().getCurrentState() + " view=" + main.getCurrentFragment().getView() + " parent=" + (main.getCurrentFragment().getView() == null ? null : main.getCurrentFragment().getView().getParent()) + " saved=" + main.getSupportFragmentManager().isStateSaved());
            System.out.println("TAB " + main.getResources().getResourceEntryName(t) + " frag=" + main.getCurrentFragment().getClass().getSimpleName() + " stack=" + main.getFragmentStackCount() + " state=" + AppState.me().getCurrentFragmentState() + " " + texts(main) + " same=" + (app.activity == main));
            png(app, "tab-" + main.getResources().getResourceEntryName(t));
        }
        main.showCartNotifyCount(3);
        app.settle();
        png(app, "badge");
        // drawer
        ((androidx.drawerlayout.widget.DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START);
        app.settle();
        System.out.println("DRAWER " + texts(main) + " same=" + (app.activity == main));
        png(app, "drawer");
        main.onBackPressed();
        app.settle();
        System.out.println("AFTERBACK frag=" + main.getCurrentFragment().getClass().getSimpleName() + " finishing=" + main.isFinishing());
        app.stop();
    }

    private static List<String> texts(android.app.Activity a) {
        List<String> t = new ArrayList<>();
        collect(a.getWindow().getDecorView(), t);
        return t;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    private static void dump(View v, String indent) {
        String id = v.getId() > 0 ? safeName(v) : "";
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (indent.length() > 40) return;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    private static String safeName(View v) {
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "#" + v.getId(); }
    }

    private static MainActivity shot;
    private static void png(AppRunner app, String name) throws Exception {
        View root = (shot != null ? shot : app.activity).getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("/tmp/navshots/" + name + ".png"))) { bitmap.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }
}
