/*
 * Hosts the sign-in flow. It inflates its layout, makes the status bar transparent, then tells the
 * shared AppState to switch to the sign-in fragment state, and it restores the status bar when
 * destroyed.
 */
package ru.cylalio.app.activity;

import android.os.Bundle;

import ru.cylalio.app.AppState;
import ru.cylalio.app.FragmentState;
import ru.cylalio.app.R;
import ru.cylalio.app.util.ActivityUtil;

public class AuthActivity extends ListFragmentStackActivity {
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auth_activity);
        ActivityUtil.makeStatusBarTransparent(this,true);
        AppState.me().setState(new AppState.AppStateEvent(this, FragmentState.AUTH_SIGN_IN));
    }

    @Override
    protected void onDestroy() {
        ActivityUtil.makeStatusBarTransparent(this,false);
        super.onDestroy();
    }
}
