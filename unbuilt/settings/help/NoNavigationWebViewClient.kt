package settings.help

import android.webkit.WebView
import android.webkit.WebViewClient

// WebViewClient that lets links open inside the WebView itself
class NoNavigationWebViewClient : WebViewClient() {
    /**
     * Only this String overload is overridden; the request-based overload keeps its default.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        // The WebView loads the URL itself
        return false
    }
}
