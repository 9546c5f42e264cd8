/*
 * Builds a WebView in code as the whole content view and loads the URL passed as the PARAM_URL
 * extra.
 */
package co.valmera.app.ui.common.aboutus

import android.os.Bundle
import android.webkit.WebView
import co.valmera.app.ui.base.ActivityState
import co.valmera.app.ui.base.BaseActivity

/** Shows the web page PARAM_URL. */
class CommonWebViewActivity : BaseActivity() {

    override fun getActivityState(): ActivityState? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        setContentView(web)
        // When the extra is missing, nothing is loaded and the WebView stays blank.
        intent.getStringExtra("PARAM_URL")?.let { web.loadUrl(it) }
    }
}
