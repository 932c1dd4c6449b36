package ru.cylalio.app.fragment.overviewfragment

import android.view.MotionEvent
import android.view.View

/*
 * Обработчик событий нажатия для TabLayout.
 * Блокируем нажатия на табы
 */
internal object TabLayoutTouchBlocker : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        // Returning true consumes every touch event, so the tabs never get taps or swipes.
        return true
    }
}
