/*
 * Builds a new NewsAdapter on each call, with clicks routed through LimitedBannerActionListener to
 * the fragment.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.adapter.NewsAdapter

class LimitedBannerAdapterFactory(private val fragment: OverviewFragment): () -> NewsAdapter {
    override fun invoke(): NewsAdapter {
        return NewsAdapter(LimitedBannerActionListener(fragment))
    }
}
