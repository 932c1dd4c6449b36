/*
 * Forwards each Action it receives to the fragment's onClickAction, so bottom-banner taps share
 * the overview's click handling.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.core.model.Action

class BottomBannerActionListener(private val fragment: OverviewFragment): (Action) -> Unit {
    override fun invoke(action: Action) {
        fragment.onClickAction(action)
    }
}
