/*
 * Stand-in for the CountdownView library's CountdownView (cn.iwgang.countdownview), which no registry here serves.
 * Written from its callers adapter/ActionsRecyclerAdapter.java and fragment/ProductDetailsFragment.java (a view in
 * their layouts).
 */
package cn.iwgang.countdownview;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * A text view that counts down the milliseconds given to start and shows, each second, the time left as
 * "D д. HH:MM:SS" (the days only while there are any), ending at 00:00:00.
 */
public class CountdownView extends TextView {

    // The elapsedRealtime at which the count reaches zero; 0 until start is called.
    private long endTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start(long millisInFuture) {
        endTime = SystemClock.elapsedRealtime() + millisInFuture;
        update();
    }

    private void update() {
        removeCallbacks(tick);
        long rest = Math.max(0, endTime - SystemClock.elapsedRealtime());
        // Whole seconds, rounded up, so 00:00:00 shows only when the time is over.
        long seconds = (rest + 999) / 1000;
        long days = seconds / 86400;
        String time = String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60, seconds % 60);
        setText(days > 0 ? days + " д. " + time : time);
        if (rest > 0) {
            postDelayed(tick, (rest - 1) % 1000 + 1);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (endTime != 0) {
            update();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
