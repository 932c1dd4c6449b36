/*
 * Forwards each Action it receives to the fragment's onClickAction, so limited-banner taps share
 * the overview's click handling.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.core.model.Action

class LimitedBannerActionListener(private val fragment: OverviewFragment): (Action) -> Unit {
    override fun invoke(it: Action) {
        fragment.onClickAction(it)
    }
}
