/*
 * Robolectric tests for JSApi, the Java object a page calls through the main screen's DWebView.
 * Before each test a fresh main screen is built and its bridge object is taken with jsApi. Each
 * test then calls one bridge method with the JSON string a page would send. The checks look at the
 * side effect: the started intent, AppConfig, the WebView's last URL or JavaScript, or the
 * window's flags.
 */
package com.talbeto.common.manager.dsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.talbeto.common.AppTestCase;
import com.talbeto.common.activity.NewWebActivity;
import com.talbeto.common.activity.WebViewActivity;
import com.talbeto.common.config.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import wendu.dsbridge.DWebView;

public class JSApiTest extends AppTestCase {
    /**
     * Recreated before every test, so no test sees another's screen or started intents.
     */
    private WebViewActivity web;
    private DWebView webView;
    private JSApi api;

    @Before
    public void openMainScreen() {
        web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(WebViewActivity.MAIN_URL, "http://127.0.0.1/index.html")).setup().get();
        webView = (DWebView) web.findViewById(com.talbeto.baoshi.R.id.wvContent);
        // The bridge object the page's calls land on, taken from the screen's WebView.
        api = jsApi(webView);
    }

    @Test
    public void newUrlOpensAChildPageWithTheGivenExtrasOnly() {
        // Only url, title and bar are given, so EXTRA_NEEDAD must not be put on the intent at all.
        api.newUrl("{\"url\":\"http://127.0.0.1/rule.html\",\"title\":\"规则\",\"bar\":true}");
        Intent child = shadowOf(web).getNextStartedActivity();
        assertEquals(NewWebActivity.class.getName(), child.getComponent().getClassName());
        assertEquals("http://127.0.0.1/rule.html", child.getStringExtra(NewWebActivity.EXTRA_URL));
        assertEquals("规则", child.getStringExtra(NewWebActivity.EXTRA_TITLE));
        assertTrue(child.getBooleanExtra(NewWebActivity.EXTRA_BAR, false));
        assertFalse(child.hasExtra(NewWebActivity.EXTRA_NEEDAD));
    }

    @Test
    public void mobileLoginStoresTheSession() {
        api.mobileLogin("{\"uid\":\"7\",\"token\":\"tk\"}");
        assertEquals("7", AppConfig.getUid());
        assertEquals("tk", AppConfig.getToken());
    }

    @Test
    public void refreshReloadsTheFailedUrl() throws Exception {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Records the failed URL so that refresh can load it again, even though go404.html is
        // showing in the meantime.
        client.onReceivedError(webView, -2, "host lookup", "http://127.0.0.1/list.html");
        api.refresh();
        // The reload is checked only after run(50), since refresh does not load in the same call.
        run(50);
        assertEquals("http://127.0.0.1/list.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void displayAdAnswersTheNamedPositionsResult() throws Exception {
        // Logs in and waits before asking for an ad, so the call happens with a session in place.
        login();
        run(300);
        api.displayAd("{\"name\":\"red_video\"}");
        run(50);
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        // The answer reaches the page as a call to adresult whose JSON argument names the
        // position, here red_video.
        assertTrue(js, js.contains("adresult") && js.contains("\"name\":\"red_video\""));
    }

    @Test
    public void screenParamAndStatusBar() throws Exception {
        // screenHeight is the display's heightPixels.
        assertEquals(web.getResources().getDisplayMetrics().heightPixels,
                JSON.parseObject(api.getScreenParam()).getIntValue("screenHeight"));
        // isDark set to true sets SYSTEM_UI_FLAG_LIGHT_STATUS_BAR on the decor view.
        api.setLightStatusBar("{\"isDark\":true}");
        run(50);
        assertTrue((web.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
    }

    @Test
    public void pageDataIsStoredReadAndRemoved() {
        // The data field is itself a JSON text, {"n":3}, stored as a string and returned
        // unchanged.
        api.storeH5Data("{\"id\":\"level\",\"data\":\"{\\\"n\\\":3}\"}");
        assertEquals("{\"n\":3}", api.getH5Data("{\"id\":\"level\"}"));
        api.removeH5Data("{\"id\":\"level\"}");
        assertEquals("", api.getH5Data("{\"id\":\"level\"}"));
    }

    @Test
    public void nothingIsHandedOnAfterClose() {
        // After setClose, calls are dropped: mobileLogin stores nothing and getScreenParam returns
        // null.
        api.setClose();
        api.mobileLogin("{\"uid\":\"7\",\"token\":\"tk\"}");
        assertEquals("", AppConfig.getUid());
        assertNull(api.getScreenParam());
    }
}
