/*
 * Supplies a web view client so links tapped in the help page load within that same view.
 */
package settings.help

import android.webkit.WebView
import android.webkit.WebViewClient

// Lets the WebView itself load every URL.
class HelpWebViewClient : WebViewClient() {
	override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean = false
}
