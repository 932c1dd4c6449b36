package ru.cylalio.app;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

/**
 * The app's entry to Glide. Glide builds its request managers as GlideRequests (see
 * com.bumptech.glide.GeneratedAppGlideModuleImpl), so every manager it hands out has that type.
 */
public final class GlideApp {

    private GlideApp() {
    }

    @NonNull
    public static GlideRequests with(@NonNull Context context) {
        return (GlideRequests) Glide.with(context);
    }

    @NonNull
    public static GlideRequests with(@NonNull Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }
}
