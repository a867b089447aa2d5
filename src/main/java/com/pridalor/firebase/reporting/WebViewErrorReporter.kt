package com.pridalor.firebase.reporting

import android.annotation.SuppressLint
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Bridges WebView failures into the reporting pipeline:
 *  - renderer crashes (`onRenderProcessGone`)
 *  - page load errors
 *  - JavaScript console errors
 *  - JavaScript runtime errors + unhandled promise rejections
 *
 * JS runtime errors and renderer crashes become [Throwable] instances and are reported via
 * [PridaLorReporting.reportOnce]. Load errors and console errors are recorded via
 * [PridaLorReporting.log].
 *
 * Usage:
 * ```
 * WebViewErrorReporter.attach(webView, tag = "checkout")
 * ```
 */
object WebViewErrorReporter {

    /**
     * JS_HOOK interpolates this as window.MuaJsErr, so the shim and the registered bridge always
     * share this name.
     */
    const val BRIDGE_NAME = "MuaJsErr"

    /**
     * Attaches error reporting to a [WebView].
     *
     * Installs:
     *  - A [WebViewClient] for page-load errors and renderer crashes; the intercepted callbacks
     *    are forwarded to [delegateClient].
     *  - A [WebChromeClient] for JS console messages; console messages are forwarded to
     *    [delegateChrome].
     *  - A `@JavascriptInterface` bridge for JS runtime errors and unhandled promise rejections.
     *    A JS shim is injected on every page finish.
     *
     * @param webView the target WebView.
     * @param tag a label identifying the WebView in reported events.
     * @param delegateClient existing [WebViewClient] that the intercepted callbacks are forwarded to, or null.
     * @param delegateChrome existing [WebChromeClient] that console messages are forwarded to, or null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @JvmStatic
    @JvmOverloads
    fun attach(
        webView: WebView,
        tag: String = "webview",
        delegateClient: WebViewClient? = null,
        delegateChrome: WebChromeClient? = null,
    ) {
        // The object is visible to pages loaded after this call, so attach before the first
        // loadUrl.
        webView.addJavascriptInterface(JsErrorBridge(tag), BRIDGE_NAME)

        // This replaces any existing client; only the callbacks overridden here reach
        // delegateClient.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) {
                // Runs on every page finish because each new page has a fresh window; the
                // __muaJsErrHooked flag stops duplicate listeners when one page finishes more than
                // once.
                view.evaluateJavascript(JS_HOOK, null)
                delegateClient?.onPageFinished(view, url)
            }

            override fun onReceivedError(
                view: WebView,
                errorCode: Int,
                description: String?,
                failingUrl: String?,
            ) {
                // Page-load failure — logged as non-fatal telemetry.
                PridaLorReporting.get()?.log(
                    "webview[$tag] load error $errorCode: $description @ $failingUrl"
                )
                delegateClient?.onReceivedError(view, errorCode, description, failingUrl)
            }

            // A null detail counts as didCrash=false, the same as a renderer killed by the system
            // rather than crashed.
            override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail?): Boolean {
                val crashed = detail?.didCrash() == true
                PridaLorReporting.get()?.let { r ->
                    r.setKey("webview_tag", tag)
                    r.setKey("webview_render_crashed", crashed)
                    r.reportOnce(RuntimeException("WebView render process gone (tag=$tag, didCrash=$crashed)"))
                }
                // Delegate, or report handled (true) so the host app does not crash itself.
                return delegateClient?.onRenderProcessGone(view, detail) ?: true
            }

            // Without a delegate, false lets the WebView load the URL itself.
            override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean =
                delegateClient?.shouldOverrideUrlLoading(view, url) ?: false
        }

        // This also replaces any existing chrome client; only onConsoleMessage is forwarded to
        // delegateChrome.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(msg: ConsoleMessage): Boolean {
                // Only ERROR level messages are logged; warnings and info pass straight to the
                // delegate.
                if (msg.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    PridaLorReporting.get()?.log(
                        "webview[$tag] console: ${msg.message()} @ ${msg.sourceId()}:${msg.lineNumber()}"
                    )
                }
                // The delegate, or the default, decides whether the message counts as consumed.
                return delegateChrome?.onConsoleMessage(msg) ?: super.onConsoleMessage(msg)
            }
        }
    }

    // Captures JS runtime errors + unhandled rejections, forwarding them to the bridge.
    private const val JS_HOOK = """
        (function(){
          if (window.__muaJsErrHooked) return; window.__muaJsErrHooked = true;
          function send(m,s,l,c,st){ try{ if(window.$BRIDGE_NAME) window.$BRIDGE_NAME.report(
              String(m||''), String(s||''), l||0, c||0, st?String(st):''); }catch(e){} }
          window.addEventListener('error', function(e){
            var st = (e && e.error && e.error.stack) ? e.error.stack : '';
            send(e && e.message, e && e.filename, e && e.lineno, e && e.colno, st);
          }, true);
          window.addEventListener('unhandledrejection', function(e){
            var r = e && e.reason; var msg = r && r.message ? r.message : ('unhandledrejection: '+r);
            var st = r && r.stack ? r.stack : '';
            send(msg, '', 0, 0, st);
          });
        })();
    """

    /**
     * Its methods are called from JavaScript on a WebView background thread, not the main thread.
     */
    private class JsErrorBridge(private val tag: String) {
        @JavascriptInterface
        fun report(message: String?, source: String?, line: Int, column: Int, stack: String?) {
            val r = PridaLorReporting.get() ?: return
            r.setKey("webview_tag", tag)
            // Unhandled rejections send an empty source, so they set no js_source; e.g.
            // "app.js:12:5" for a runtime error.
            if (!source.isNullOrEmpty()) r.setKey("js_source", "$source:$line:$column")
            // Only a null message falls back to "JS error"; the stack, when present, follows on a
            // new line.
            val full = (message ?: "JS error") + if (!stack.isNullOrEmpty()) "\n$stack" else ""
            r.reportOnce(JsException(full))
        }
    }

    /**
     * A separate type keeps JS errors apart from renderer crashes, which are plain
     * RuntimeExceptions.
     */
    private class JsException(message: String) : RuntimeException(message)
}
