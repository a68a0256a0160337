/*
 * Robolectric tests that open the web screens (WebViewActivity, BootActivity and NewWebActivity)
 * from their intents and check what the DWebView loaded, what JavaScript it evaluated and which
 * activity or intent the screen started. They also check the device report sent to the loopback
 * AppServer. State moves between steps through AppConfig, the server's records and the inherited
 * AppTestCase helpers (login, run, count, server and jsApi). Because of that, each test's steps
 * have to run in the order written.
 */
package com.talbeto.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talbeto.baoshi.R;
import com.talbeto.common.AppTestCase;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import wendu.dsbridge.DWebView;

public class WebScreensTest extends AppTestCase {

    /**
     * Builds the main screen with the given MAIN_URL extra and runs it through setup, meaning
     * create, start and resume, so its WebView is ready before the activity is returned.
     */
    private static WebViewActivity main(String url) {
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(WebViewActivity.MAIN_URL, url)).setup().get();
    }

    /**
     * Reads the URL passed to the WebView's most recent loadUrl, as recorded by Robolectric's
     * shadow.
     */
    private static String lastUrl(DWebView webView) {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void mainScreenLoadsMainUrlAndReportsTheDeviceOnce() throws Exception {
        login();
        String url = ApiUtils.getMainUrl(null, null);
        // Only the WebView is kept. The activity itself is not needed again.
        DWebView webView = main(url).mWebView;
        assertEquals(url, lastUrl(webView));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        run(300);
        // The server stores a device body only for a request with a valid token and an id, under
        // that token's uid. A stored entry therefore proves the report was sent after login.
        assertEquals("baoshi", server.devices.get(AppConfig.getUid()).getString("gtype"));
        assertTrue(AppConfig.getDeviceInfo());

        // A second main screen, opened after the report succeeded, must not send another one. The
        // count of /api/device stays at 1.
        main(url);
        run(300);
        assertEquals(1, count("/api/device"));
    }

    @Test
    public void refusedDeviceReportIsSentAgainAfterAMinuteWhileTheScreenIsThere() throws Exception {
        // Both screens start before login, so their two reports are refused and the flag stays
        // false. Only the second screen is still alive when the minute passes.
        ActivityController<WebViewActivity> gone = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(WebViewActivity.MAIN_URL, "http://127.0.0.1/index.html")).setup();
        main("http://127.0.0.1/index.html");
        run(300);
        assertFalse(AppConfig.getDeviceInfo());
        gone.pause().stop().destroy();

        login();
        // Advances the main looper's clock by sixty seconds so that retries posted with a
        // one-minute delay run. The destroyed screen sends none, so the total is 2 refused reports
        // plus 1 retry, which makes 3.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        run(300);
        assertEquals(3, count("/api/device"));
        assertTrue(AppConfig.getDeviceInfo());
    }

    @Test
    public void mainScreenWithoutMainUrlGoesToTheSplashFirst() {
        // There is no MAIN_URL extra, so the screen hands off to the splash and finishes itself.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void bootLoadsItsMainUrl() {
        BootActivity boot = Robolectric.buildActivity(BootActivity.class,
                new Intent().putExtra(BootActivity.MAIN_URL, "http://127.0.0.1/boot.html")).setup().get();
        assertEquals("http://127.0.0.1/boot.html", lastUrl(boot.mWebView));
    }

    @Test
    public void childPageWithBarShowsTitleAndClosesOnBackOrClose() {
        Intent intent = new Intent().putExtra(NewWebActivity.EXTRA_URL, "http://127.0.0.1/rule.html")
                .putExtra(NewWebActivity.EXTRA_TITLE, "规则").putExtra(NewWebActivity.EXTRA_BAR, true);
        NewWebActivity child = Robolectric.buildActivity(NewWebActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1/rule.html", lastUrl(child.mWebView));
        // EXTRA_BAR set to true makes the title bar visible, and EXTRA_TITLE fills its title text.
        assertEquals(View.VISIBLE, child.findViewById(R.id.title_bar).getVisibility());
        assertEquals("规则", ((TextView) child.findViewById(R.id.title)).getText().toString());
        child.findViewById(R.id.bt_close).performClick();
        assertTrue(child.isFinishing());

        // A fresh child is built because the first one is already finishing after the close click.
        child = Robolectric.buildActivity(NewWebActivity.class, intent).setup().get();
        child.findViewById(R.id.bt_back).performClick();
        assertTrue(child.isFinishing());
    }

    @Test
    public void webViewHandsOtherSchemesAndApksOutAndShowsTheErrorPage() {
        WebViewActivity web = main("http://127.0.0.1/index.html");
        WebViewClient client = shadowOf(web.mWebView).getWebViewClient();

        // A non-http scheme is handed to the system as an ACTION_VIEW intent, and returning true
        // keeps the WebView from loading it.
        assertTrue(client.shouldOverrideUrlLoading(web.mWebView, "weixin://dl/business"));
        Intent view = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("weixin://dl/business", view.getDataString());
        // An .apk link is handed out the same way instead of being loaded in the page.
        assertTrue(client.shouldOverrideUrlLoading(web.mWebView, "https://download.example/baoshi.apk"));
        assertEquals("https://download.example/baoshi.apk", shadowOf(web).getNextStartedActivity().getDataString());
        // An ordinary https page returns false, so the WebView loads it itself.
        assertFalse(client.shouldOverrideUrlLoading(web.mWebView, "https://static.example/page.html"));

        // A load error such as -2 (host lookup) replaces the page with the bundled go404.html
        // asset.
        client.onReceivedError(web.mWebView, -2, "host lookup", "http://127.0.0.1/list.html");
        assertEquals("file:///android_asset/go404.html", lastUrl(web.mWebView));
    }

    @Test
    public void backKeyClosedChildAndWeixinCodeReachThePage() throws Exception {
        AppConfig.setUid("100001");
        WebViewActivity web = main("http://127.0.0.1/index.html");
        // Back is passed to the page rather than closing the screen. callHandler with no arguments
        // serializes to "[]", giving window.onBack.apply(null, []).
        web.onBackPressed();
        assertTrue(shadowOf(web.mWebView).getLastEvaluatedJavascript().contains("window.onBack.apply(null, [])"));

        jsApi(web.mWebView).newUrl("{\"url\":\"http://127.0.0.1/rule.html\"}");
        // Delivers RESULT_OK for the child page that newUrl started, and the screen answers by
        // calling the page's childViewClose.
        shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(shadowOf(web.mWebView).getLastEvaluatedJavascript().contains("window.childViewClose.apply(null, [])"));

        jsApi(web.mWebView).registerWeixin();
        // another installed app is not heard
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.app";
        shadowOf(web.getPackageManager()).installPackage(other);
        // A WX_CODE broadcast sent from another package's context must not reach the page.
        web.createPackageContext("com.other.app", 0)
                .sendBroadcast(new Intent(CommonConsts.WX_CODE).putExtra(CommonConsts.WX_CODE, "f0rged"));
        run(100);
        assertFalse(shadowOf(web.mWebView).getLastEvaluatedJavascript().contains("f0rged"));
        web.sendBroadcast(new Intent(CommonConsts.WX_CODE).putExtra(CommonConsts.WX_CODE, "c0de"));
        run(100);
        // The code goes to the page as the single JSON argument ["c0de"].
        assertTrue(shadowOf(web.mWebView).getLastEvaluatedJavascript().contains("weixinAuthCode.apply(null, [\"c0de\"])"));
    }
}
