/*
 * Base fragment that ties bus handlers to the fragment lifecycle. Subclasses pass handlers to
 * setOttoHandler, which remembers them and registers them with the Observer singleton at once.
 * onResume registers every remembered handler again, and onDestroy unregisters them all and
 * empties the set.
 */
package ru.cylalio.app.fragment;

import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.Set;

import ru.cylalio.app.core.Observer;
import ru.cylalio.app.core.otto.AbstractOttoHandler;
import ru.cylalio.app.listener.OnBackPressedListener;

public class AppFragment extends Fragment implements OnBackPressedListener {

    protected View parentView;
    protected Button retryBtn;
    protected View noConnectionView;

    private Set<AbstractOttoHandler> ottoHandlerSet;

    protected void setOttoHandler(AbstractOttoHandler handler) {
        // The set is created lazily, so unregOtto and onResume return early for fragments that
        // never set a handler; being a HashSet, it holds each handler once.
        if (ottoHandlerSet == null) {
            ottoHandlerSet = new HashSet<>();
        }
        ottoHandlerSet.add(handler);
        Observer.getInstance().register(handler);
    }

    public void unregOtto() {
        if (ottoHandlerSet == null) return;
        for (AbstractOttoHandler ottoHandler : ottoHandlerSet) {
            Observer.getInstance().unregister(ottoHandler);
        }
        ottoHandlerSet.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (ottoHandlerSet == null) return;
        for (AbstractOttoHandler ottoHandler : ottoHandlerSet) {
            Observer.getInstance().register(ottoHandler);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregOtto();
    }

    @Override
    public boolean onBackPressed() {
        // This base version does nothing and returns false; subclasses may override it.
        return false;
    }

}
