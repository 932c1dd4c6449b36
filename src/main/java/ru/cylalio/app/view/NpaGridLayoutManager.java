package ru.cylalio.app.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * GridLayoutManager without predictive item animations, so lists that are cleared and refilled
 * between layouts do not run animations against items that are already gone.
 */
public class NpaGridLayoutManager extends GridLayoutManager {

    public NpaGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
