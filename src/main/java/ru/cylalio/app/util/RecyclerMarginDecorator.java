package ru.cylalio.app.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import ru.cylalio.app.R;

/**
 * Item decoration that adds fixed pixel offsets on both sides of each RecyclerView item,
 * horizontally and vertically.
 */
public class RecyclerMarginDecorator extends RecyclerView.ItemDecoration {
    private int marginHorizontal=0;
    private int marginVertical=0;

    public RecyclerMarginDecorator(int margin){
        marginHorizontal = margin;
        marginVertical = margin;
    }
    public RecyclerMarginDecorator(Context context, int marginV, int marginH){
        marginVertical = marginV;
        marginHorizontal = marginH;
    }

    /**
     * VERTICAL sets only the top and bottom offsets and HORIZONTAL only left and right, leaving
     * the other pair at 0; BOTH falls to the else branch and sets all four.
     */
    public RecyclerMarginDecorator(Context context, ORIENTATION orientation){
        if(orientation==ORIENTATION.VERTICAL)
            marginVertical = context.getResources().getDimensionPixelSize(R.dimen.base_recycler_margin);
        else if(orientation==ORIENTATION.HORIZONTAL)
            marginHorizontal = context.getResources().getDimensionPixelSize(R.dimen.base_recycler_margin);
        else {
            marginHorizontal = context.getResources().getDimensionPixelSize(R.dimen.base_recycler_margin);
            marginVertical = marginHorizontal;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        // Each side gets the full margin, so two neighbouring items are separated by twice it: a
        // margin of 8 gives a 16-pixel gap.
        outRect.set(marginHorizontal, marginVertical, marginHorizontal, marginVertical);
    }

    public enum ORIENTATION {
        HORIZONTAL,
        VERTICAL,
        BOTH
    }
}
