/*
 * A SimpleCursorAdapter that binds cursor columns to views as usual and then forces each row's
 * background to white. Both constructors forward their arguments unchanged.
 */
package ru.cylalio.app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.View;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

public class AppCursorAdapter extends SimpleCursorAdapter {

    public AppCursorAdapter(Context context, int layout, Cursor c,
                            String[] from, int[] to) {
        super(context, layout, c, from, to);
    }

    public AppCursorAdapter(Context context, int layout, Cursor c,
                            String[] from, int[] to, int flags) {
        super(context, layout, c, from, to, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);
        // Runs after super.bindView so that the white background replaces whatever the row had
        // from its layout or from an earlier bind.
        view.setBackgroundColor(Color.WHITE);
    }
}
