/*
 * Draws a horizontal track with two thumbs and lets touch drags move them, keeping both selected
 * values as fractions from 0 to 1 of the range set by setRangeValues. Only when a listener is told
 * are the fractions turned back into values of the range's own Number type. The touch handling
 * picks a thumb on down, moves it on each move and releases it on up or cancel. The thumbs may
 * meet but never cross.
 */
package ru.cylalio.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import ru.cylalio.app.R;

/**
 * A bar with two thumbs that select a sub-range [min, max] of the range given by setRangeValues.
 * Values keep the Number type of the range bounds (Integer bounds give Integer values).
 */
public class RangeSeekBar<T extends Number> extends View {

    /**
     * Called with both selected values converted to the range's type, at release and, with
     * notifyWhileDragging, after each move.
     */
    public interface OnRangeSeekBarChangeListener<T> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T minValue, T maxValue);
    }

    private enum Thumb { MIN, MAX }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;
    private final int rangeColor;

    private T absoluteMinValue;
    private T absoluteMaxValue;
    // Selected values as fractions of the whole range: 0 is absoluteMinValue, 1 absoluteMaxValue.
    private double normalizedMinValue = 0d;
    private double normalizedMaxValue = 1d;

    /**
     * The thumb being dragged, set on a down near a thumb and cleared on up or cancel; while it is
     * null, move events change nothing.
     */
    private Thumb pressedThumb;
    private boolean notifyWhileDragging;
    private OnRangeSeekBarChangeListener<T> listener;

    public RangeSeekBar(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        thumbRadius = 12 * density;
        lineHeight = 4 * density;
        rangeColor = ContextCompat.getColor(context, R.color.colorAccent);
    }

    /**
     * The fractions are not reset, so the selection keeps its place as a share of the new range.
     */
    public void setRangeValues(T minValue, T maxValue) {
        absoluteMinValue = minValue;
        absoluteMaxValue = maxValue;
        invalidate();
    }

    public void setSelectedMinValue(T value) {
        // Clamped to the max fraction, so a min above the current max lands on the max.
        normalizedMinValue = Math.min(valueToNormalized(value), normalizedMaxValue);
        invalidate();
    }

    public void setSelectedMaxValue(T value) {
        normalizedMaxValue = Math.max(valueToNormalized(value), normalizedMinValue);
        invalidate();
    }

    /**
     * With true the listener hears every drag step, otherwise only the value at release.
     */
    public void setNotifyWhileDragging(boolean notifyWhileDragging) {
        this.notifyWhileDragging = notifyWhileDragging;
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Example: range 10 to 30 and value 15 give (15 - 10) / 20 = 0.25. Values outside the range
     * are clamped to 0 or 1, and an empty range (min equal to max) gives 0.
     */
    private double valueToNormalized(T value) {
        if (absoluteMinValue == null || value == null) return 0d;
        double min = absoluteMinValue.doubleValue();
        double span = absoluteMaxValue.doubleValue() - min;
        if (span == 0) return 0d;
        return Math.min(1d, Math.max(0d, (value.doubleValue() - min) / span));
    }

    /**
     * Rounds for the integer types: range 10 to 30 at fraction 0.26 is 15.2, returned as Integer
     * 15.
     */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        double min = absoluteMinValue.doubleValue();
        double value = min + normalized * (absoluteMaxValue.doubleValue() - min);
        Number result;
        if (absoluteMinValue instanceof Integer) result = (int) Math.round(value);
        else if (absoluteMinValue instanceof Long) result = Math.round(value);
        else if (absoluteMinValue instanceof Short) result = (short) Math.round(value);
        else if (absoluteMinValue instanceof Byte) result = (byte) Math.round(value);
        else if (absoluteMinValue instanceof Float) result = (float) value;
        else result = value;
        return (T) result;
    }

    private float normalizedToScreen(double normalized) {
        // Thumb centres stay one radius inside each edge: at width 400 and radius 24, fraction 0.5
        // maps to 24 + 0.5 * 352 = 200.
        return (float) (thumbRadius + normalized * (getWidth() - 2 * thumbRadius));
    }

    private double screenToNormalized(float x) {
        double width = getWidth() - 2 * thumbRadius;
        // A view narrower than two thumbs has no track, so every touch reads as 0.
        if (width <= 0) return 0d;
        return Math.min(1d, Math.max(0d, (x - thumbRadius) / width));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With no width limit from the parent it asks for 200 dp; the height fits one full thumb
        // plus padding.
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? (int) (200 * getResources().getDisplayMetrics().density)
                : MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom());
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (absoluteMinValue == null) return;
        float centerY = getHeight() / 2f;
        float minX = normalizedToScreen(normalizedMinValue);
        float maxX = normalizedToScreen(normalizedMaxValue);

        // Whole range in grey, the selected part in the accent colour.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(thumbRadius, centerY - lineHeight / 2, getWidth() - thumbRadius, centerY + lineHeight / 2, paint);
        paint.setColor(rangeColor);
        canvas.drawRect(minX, centerY - lineHeight / 2, maxX, centerY + lineHeight / 2, paint);

        drawThumb(canvas, minX, centerY, pressedThumb == Thumb.MIN);
        drawThumb(canvas, maxX, centerY, pressedThumb == Thumb.MAX);
    }

    // A pressed thumb is drawn full size, an idle one smaller with a white centre.
    private void drawThumb(Canvas canvas, float x, float y, boolean pressed) {
        paint.setColor(rangeColor);
        canvas.drawCircle(x, y, pressed ? thumbRadius : thumbRadius * 0.8f, paint);
        if (!pressed) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(x, y, thumbRadius * 0.4f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets a disabled bar, or one with no range yet, pass touches on.
        if (!isEnabled() || absoluteMinValue == null) return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressedThumb = nearestThumb(event.getX());
                if (pressedThumb == null) return super.onTouchEvent(event);
                setPressed(true);
                // Keeps a scrolling parent from taking over the gesture while a thumb is dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                trackTouch(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != null) {
                    trackTouch(event.getX());
                    if (notifyWhileDragging) notifyListener();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != null) {
                    // The release position still moves the thumb, and the listener hears at
                    // release whatever the drag setting.
                    trackTouch(event.getX());
                    pressedThumb = null;
                    setPressed(false);
                    notifyListener();
                    invalidate();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The thumb within twice its radius of x, the closer one if both are; null if neither is.
     */
    private Thumb nearestThumb(float x) {
        float minDistance = Math.abs(x - normalizedToScreen(normalizedMinValue));
        float maxDistance = Math.abs(x - normalizedToScreen(normalizedMaxValue));
        float reach = thumbRadius * 2;
        if (minDistance > reach && maxDistance > reach) return null;
        // When both thumbs sit together at the right end only the min thumb can move away.
        if (minDistance < maxDistance || (minDistance == maxDistance && normalizedMinValue == 1d)) {
            return Thumb.MIN;
        }
        return Thumb.MAX;
    }

    private void trackTouch(float x) {
        double normalized = screenToNormalized(x);
        if (pressedThumb == Thumb.MIN) {
            // Each thumb stops at the other's fraction.
            normalizedMinValue = Math.min(normalized, normalizedMaxValue);
        } else if (pressedThumb == Thumb.MAX) {
            normalizedMaxValue = Math.max(normalized, normalizedMinValue);
        }
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeSeekBarValuesChanged(this, normalizedToValue(normalizedMinValue), normalizedToValue(normalizedMaxValue));
        }
    }
}
