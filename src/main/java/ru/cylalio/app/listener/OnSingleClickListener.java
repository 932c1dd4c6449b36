package ru.cylalio.app.listener;

import android.os.SystemClock;
import android.view.View;

/**
 * Данный класс позволяет обработать Click - события:
 * 1. Блокируя быстрые клики
 * 2. Разрешая выполнения клика только на сведений интервал (в текущей версии MIN_CLICK_INTERVAL = 800 мс)
 */
public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL = 800;

    //Время последнего клика
    private long lastClickTime = 0;

    /**
     * Переопределяем {@link #onClick(View v)},
     * Замеряем интервал между последним нажатием и текущей попыткой, сравниваем на минимальный интервал
     * Если время прошло, выполняем метод {@link #onSingleClick(View v)}
     *
     * @param v - View view нажатия
     */
    @Override
    public final void onClick(View v) {
        // uptimeMillis is not moved by wall-clock changes, so a user adjusting the time cannot
        // make the interval jump.
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;

        // Rejected clicks leave lastClickTime as it is, so the 800 ms window always counts from
        // the last accepted click.
        if (elapsedTime < MIN_CLICK_INTERVAL)
            return;

        lastClickTime = currentClickTime;
        onSingleClick(v);

    }

    public abstract void onSingleClick(View v);
}
