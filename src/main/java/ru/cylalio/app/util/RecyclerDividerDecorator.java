package ru.cylalio.app.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import ru.cylalio.app.R;

/**
 * Item decoration that insets each RecyclerView item horizontally and draws a divider drawable in
 * the gap below every item. getItemOffsets reserves the gap and onDraw paints into it, both sized
 * by the divider's intrinsic height.
 */
public class RecyclerDividerDecorator extends RecyclerView.ItemDecoration {
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};
    private final int marginHorizontal;
    private Drawable mDivider;

    public RecyclerDividerDecorator(Context context) {
        // Reads the divider drawable from the context theme's listDivider attribute; the array is
        // recycled once the drawable is taken.
        final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
        mDivider = styledAttributes.getDrawable(0);
        styledAttributes.recycle();
        marginHorizontal = context.getResources().getDimensionPixelSize(R.dimen.base_recycler_margin);
    }

    public RecyclerDividerDecorator(Context context, int resId) {
        // Uses the given drawable resource as the divider instead of the theme attribute.
        mDivider = ContextCompat.getDrawable(context, resId);
        marginHorizontal = context.getResources().getDimensionPixelSize(R.dimen.base_recycler_margin);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Each item is inset horizontally on both sides, and the divider's height is reserved
        // below it.
        outRect.set(marginHorizontal, 0, marginHorizontal, mDivider.getIntrinsicHeight());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The divider spans the parent's width inside its padding, not the item's inset; for width
        // 1080 and padding 16 on each side it runs from 16 to 1064.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {

            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider fills the space reserved below the item, which no item covers.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
