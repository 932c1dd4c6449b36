/*
 * Builds a new NewsAdapter on each call, with clicks routed through BottomBannerActionListener to
 * the fragment.
 */
package ru.cylalio.app.fragment.overviewfragment

import ru.cylalio.app.adapter.NewsAdapter

class BottomBannerAdapterFactory(private val fragment: OverviewFragment): () -> NewsAdapter {
    override fun invoke(): NewsAdapter {
        return NewsAdapter(BottomBannerActionListener(fragment))
    }
}
