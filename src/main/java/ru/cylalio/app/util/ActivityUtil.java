package ru.cylalio.app.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import ru.cylalio.app.R;

public class ActivityUtil {

    private static final int LAYOUT_BEHIND_STATUS_BAR =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

    /**
     * With transparent true the content is drawn behind a see-through status bar; false takes that
     * back and restores the theme's colorPrimaryDark.
     */
    public static void makeStatusBarTransparent(Activity activity, boolean transparent) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        if (transparent) {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | LAYOUT_BEHIND_STATUS_BAR);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~LAYOUT_BEHIND_STATUS_BAR);
            window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        }
    }

    /**
     * Content below a colorPrimary status bar. lightStatusBar true draws dark status icons, false
     * light ones.
     */
    public static void makeStatusBarColorPrimary(Activity activity, boolean lightStatusBar) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int flags = decorView.getSystemUiVisibility() & ~LAYOUT_BEHIND_STATUS_BAR;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags = lightStatusBar ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decorView.setSystemUiVisibility(flags);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
    }
}
