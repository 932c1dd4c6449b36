package ru.cylalio.app.core.jivosite;

import android.annotation.SuppressLint;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Shows the support chat page from the app's assets in a WebView. The page reports its events by
 * navigating to jivoapi://NAME/DATA links (DATA URL-encoded); these reach the delegate as
 * onEvent(NAME, DATA) instead of being loaded.
 */
public class JivoSdk {

    private static final String EVENT_SCHEME = "jivoapi://";
    private static final String PAGE_URL = "file:///android_asset/html/index.html#";

    public JivoDelegate delegate;

    private final WebView webView;
    private final String language;

    public JivoSdk(WebView webView, String language) {
        this.webView = webView;
        this.language = language;
    }

    /**
     * Enables JavaScript, catches the page's event links and loads the page in the given language.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void prepare() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(EVENT_SCHEME)) {
                    return false;
                }
                String event = url.substring(EVENT_SCHEME.length());
                int slash = event.indexOf('/');
                String name = slash < 0 ? event : event.substring(0, slash);
                String data = slash < 0 ? "" : event.substring(slash + 1);
                if (delegate != null) {
                    delegate.onEvent(name, decode(data));
                }
                return true;
            }
        });
        webView.loadUrl(PAGE_URL + language);
    }

    /**
     * Empties the conversation shown in the page and the copy the page keeps.
     */
    public void clearChat() {
        webView.loadUrl("javascript:clearChat()");
    }

    private static String decode(String data) {
        try {
            return URLDecoder.decode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return data;
        }
    }
}
