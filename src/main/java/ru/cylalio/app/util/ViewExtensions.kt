package ru.cylalio.app.util

import android.view.View
import ru.cylalio.app.listener.OnSingleClickListener

/**
 * VISIBLE when show is true, GONE otherwise.
 */
fun View.showIf(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

// Same JVM signature as the extension above, hence its own JVM name.
@JvmName("showViewIf")
fun showIf(view: View, show: Boolean) = view.showIf(show)

/**
 * Runs action on a click, skipping clicks that come within OnSingleClickListener's interval of the
 * last accepted one.
 */
fun View.setOnSingleClickListener(action: () -> Unit) {
    setOnClickListener(object : OnSingleClickListener() {
        override fun onSingleClick(v: View) {
            action()
        }
    })
}
