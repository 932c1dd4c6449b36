/*
 * Advances the timer's ViewPager by one page on each run and wraps back to the first page after
 * the last. It does nothing while the timer has no adapter.
 */
package ru.cylalio.app.fragment.overviewfragment

class SliderTimerRunnable(private val timer: OverviewFragment.SliderTimer) : Runnable {
    override fun run() {
        timer.adapter?.let { adapter ->
            val lastItem = adapter.count - 1
            // With 3 pages, lastItem is 2, so the pages go 0→1, 1→2, then 2→0. With no pages,
            // lastItem is -1 and the pager is set to 0.
            if (timer.viewPager.currentItem < lastItem) {
                timer.viewPager.currentItem++
            } else {
                timer.viewPager.currentItem = 0
            }
        }
    }
}
