/*
 * Shows one news item by id in a title text view and two web views. setData receives the id
 * through the app's state-parameter mechanism. onViewCreated registers the inner handler and then
 * requests the item from BannerService. The handler fills the views when the success message
 * arrives, or hides the banner list and stops the refresh indicator on the error message.
 */
package ru.cylalio.app.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ru.cylalio.app.R
import ru.cylalio.app.annotation.AppStateParam
import ru.cylalio.app.core.MessageType
import ru.cylalio.app.core.model.NewsResponse
import ru.cylalio.app.core.otto.AbstractOttoHandler
import ru.cylalio.app.core.otto.Subscribe
import ru.cylalio.app.core.service.BannerService
import ru.cylalio.app.util.showIf

class NewsDetailFragment : AppFragment() {

    /**
     * Stays empty until setData runs. onViewCreated requests whatever value it holds at that
     * moment.
     */
    var newsId = ""

    private val ottoHandler: OttoHandler = OttoHandler()

    /**
     * Takes the news id; the request starts once the handlers below listen (onViewCreated).
     */
    @AppStateParam
    fun setData(newsId: String) {
        this.newsId = newsId
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.fragment_news_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The handler is registered before the request goes out, so the reply message has a
        // receiver.
        setOttoHandler(ottoHandler)
        BannerService.me().getNewsById(newsId)
        val webview: WebView = requireView().findViewById(R.id.webviewContent)
        val webSettings: WebSettings = webview.getSettings()
        // JavaScript is enabled on both web views before the handler loads any HTML into them.
        webSettings.javaScriptEnabled = true

        val webviewTitle: WebView = requireView().findViewById(R.id.webviewTitle)
        val webSettingsTitle: WebSettings = webviewTitle.getSettings()
        webSettingsTitle.javaScriptEnabled = true
    }

    private inner class OttoHandler : AbstractOttoHandler() {
        @Subscribe(MessageType.BANNER_NEWS_DETAIL_SUCCESS)
        fun getNewsBannersSuccess(news: NewsResponse) {
            // The plain title goes to the text view, while title2 is loaded as HTML into the
            // second web view.
            requireView().findViewById<TextView>(R.id.tvTitle).text = news.title
            val webviewTitle: WebView = requireView().findViewById(R.id.webviewTitle)
            webviewTitle.loadData(news.title2, "text/html; charset=utf-8", "UTF-8")

            val webview: WebView = requireView().findViewById(R.id.webviewContent)
            // loadData takes the HTML as a string with the given MIME type and encoding, so
            // news.content is rendered directly.
            webview.loadData(news.content, "text/html; charset=utf-8", "UTF-8")
        }

        @Subscribe(MessageType.BANNER_NEWS_DETAIL_ERROR)
        fun getNewsBannersError(message: String) {
            // On error the bottom banner list is hidden and the refresh spinner is stopped. The
            // text views and web views are left as they were.
            requireView().findViewById<RecyclerView>(R.id.bottomBannerSlider).showIf(false)
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false
        }
    }
}
