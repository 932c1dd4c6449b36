/*
 * Runs the start-up chain through Otto messages: onCreate registers the handler and starts the
 * update check, whose answer arrives as UPDATE_APP_AVAILABLE or UPDATE_APP_NOT_AVAILABLE. An
 * available update shows a dialog, and its later button, like the not-available answer, starts the
 * login check. That check answers with LAUNCH_MAIN_ACTIVITY or LAUNCH_LOGIN_ACTIVITY, and the
 * handler starts that activity. The handler stays registered from onCreate until onDestroy.
 */
package ru.cylalio.app.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import ru.cylalio.app.R;
import ru.cylalio.app.activity.main.MainActivity;
import ru.cylalio.app.core.MessageType;
import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.core.otto.Subscribe;
import ru.cylalio.app.core.service.AuthService;

/**
 * Launcher, also reopened after log-out. It first asks whether the store has a newer version, then
 * opens the main screen for a signed-in user or sign-in for anyone else, as the root of a fresh
 * task.
 */
public class SplashActivity extends AppCompatActivity {

    private OttoHandler ottoHandler = new OttoHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before the check so that an answer posted during checkUpdatingApp
        // already finds the handler.
        Observer.getInstance().register(ottoHandler);
        AuthService.me().checkUpdatingApp(this);
    }

    @Override
    protected void onDestroy() {
        Observer.getInstance().unregister(ottoHandler);
        super.onDestroy();
    }

    private void checkLogin() {
        AuthService.me().checkLoginAndLaunchActivity(this);
    }

    private void launch(Class<?> activityClass) {
        Intent intent = new Intent(this, activityClass);
        // NEW_TASK with CLEAR_TASK removes every activity of the task, so back from the next
        // screen leaves the app instead of returning here.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private void offerUpdate() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.update_available_title)
                .setMessage(R.string.update_available_message)
                .setCancelable(false)
                .setPositiveButton(R.string.update_now, (dialog, which) -> {
                    // The same store page the version was read from.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("cylalio.store.url",
                            "https://play.google.com/store/apps/details") + "?id=" + getPackageName())));
                    // After the store opens, neither the main screen nor sign-in is started; the
                    // dialog, being not cancellable, offers no other way past it than its two
                    // buttons.
                    finish();
                })
                .setNegativeButton(R.string.update_later, (dialog, which) -> checkLogin())
                .show();
    }

    private class OttoHandler extends AbstractOttoHandler {

        @Subscribe(MessageType.UPDATE_APP_AVAILABLE)
        public void updateAvailable(String empty) {
            offerUpdate();
        }

        @Subscribe(MessageType.UPDATE_APP_NOT_AVAILABLE)
        public void updateNotAvailable(String empty) {
            checkLogin();
        }

        @Subscribe(MessageType.LAUNCH_MAIN_ACTIVITY)
        public void launchMain(String empty) {
            launch(MainActivity.class);
        }

        @Subscribe(MessageType.LAUNCH_LOGIN_ACTIVITY)
        public void launchLogin(String empty) {
            launch(AuthActivity.class);
        }
    }
}
