/*
 * Stand-in for DSBridge's wendu.dsbridge.DWebView, which no registry here serves: a WebView that
 * turns JavaScript on, exposes a Java object's @JavascriptInterface methods to the page and calls
 * the page's functions by name. Written for this app from what its code calls.
 */
package wendu.dsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

public class DWebView extends WebView {
    /**
     * The page's name for an object added without a namespace: window._dsbridge.
     */
    public static final String BRIDGE_NAME = "_dsbridge";

    public DWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * Makes object's methods callable from the page as window._dsbridge.method(...), or
     * window._dsbridge_namespace.method(...) with a namespace.
     */
    public void addJavascriptObject(Object object, String namespace) {
        addJavascriptInterface(object, namespace == null ? BRIDGE_NAME : BRIDGE_NAME + "_" + namespace);
    }

    /**
     * Calls the page's function name with args, when the page has one.
     */
    public void callHandler(String name, Object[] args) {
        evaluateJavascript("window." + name + " && window." + name + ".apply(null, "
                + JSON.toJSONString(args) + ")", null);
    }
}
