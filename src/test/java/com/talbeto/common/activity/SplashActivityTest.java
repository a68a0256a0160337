/*
 * Drives SplashActivity under Robolectric through consent, the permission request, login and
 * hand-off, against the per-test local server that AppTestCase starts. Tests point
 * ApiUtils.SERVER_URL at a refused loopback port to make requests fail, then back at the test
 * server to let them succeed, and advance the wall clock and the main looper with run(). Stored
 * state is read back from AppConfig, and count() gives how often the server saw each path. The
 * flow pinned down: privacy dialog on first launch, one permission request, login retried until it
 * works, echo for a stored token, then red limit, seq and config, and the main page only after
 * three seconds.
 */
package com.talbeto.common.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talbeto.baoshi.R;
import com.talbeto.common.AppTestCase;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.config.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SplashActivityTest extends AppTestCase {

    /**
     * Starts the splash the way the launcher would, from the app's launch intent, and runs it up
     * to resumed.
     */
    private static SplashActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talbeto.baoshi");
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    /** Consent given and the permission already asked: launches go straight to the session check. */
    private static void agreed() {
        AppConfig.saveFirstEnterApp();
        AppConfig.setPermissionReq(1);
    }

    @Test
    public void firstLaunchShowsPrivacyDialogWhoseLinkOpensTheProtocolAndAgreeAsksPermission() {
        SplashActivity splash = launch();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("不同意", ((TextView) dialog.getWindow().findViewById(R.id.tv_cancel)).getText().toString());
        TextView content = dialog.getWindow().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first two clickable spans must cover the two linked document titles, in this order.
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私条款》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());

        // The first link must open the protocol page in NewWebActivity with its bar flag set.
        links[0].onClick(content);
        Intent protocol = shadowOf(splash).getNextStartedActivity();
        assertEquals(NewWebActivity.class.getName(), protocol.getComponent().getClassName());
        assertEquals("https://static.example/common/protocol.html", protocol.getStringExtra(NewWebActivity.EXTRA_URL));
        assertTrue(protocol.getBooleanExtra(NewWebActivity.EXTRA_BAR, false));

        // Agreeing closes the dialog, records consent and requests the phone-state permission
        // alone.
        dialog.getWindow().findViewById(R.id.tv_agree).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(AppConfig.isFirstEnterApp());
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void cancelOnThePrivacyDialogEndsTheProcess() {
        SplashActivity splash = launch();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Cancel must exit the process with status 0 and finish the splash, without recording
        // consent.
        assertExits(() -> dialog.getWindow().findViewById(R.id.tv_cancel).performClick());
        assertTrue(splash.isFinishing());
        assertTrue(AppConfig.isFirstEnterApp());
    }

    @Test
    public void permissionIsNotAskedAgainOnceAnswered() {
        AppConfig.saveFirstEnterApp();
        SplashActivity first = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(first).getLastRequestedPermission();
        // A denied answer still counts as asked: the stored flag becomes 1, so the next launch
        // requests nothing.
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(1, AppConfig.getPermissionReq());

        assertNull(shadowOf(launch()).getLastRequestedPermission());
    }

    @Test
    public void loginIsRetriedUntilTheServerAnswersThenTheSessionIsStored() throws Exception {
        agreed();
        // Port 1 on loopback refuses connections, so every login attempt fails quickly.
        ApiUtils.SERVER_URL = "http://127.0.0.1:1";
        SplashActivity splash = launch();
        // After 3.5 seconds of failures no session is stored and the main page has not been
        // opened.
        run(3500);
        assertEquals("", AppConfig.getUid());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // With the working server back, a later retry succeeds within a second; the asserted uid
        // and gift are the values the test server returns.
        ApiUtils.SERVER_URL = server.url();
        run(1000);
        assertEquals("100001", AppConfig.getUid());
        assertFalse(AppConfig.getToken().isEmpty());
        assertEquals("1.88", AppConfig.getRegGift());
        assertFalse(AppConfig.getRegisterTime().isEmpty());
    }

    @Test
    public void leftSplashStopsRetryingLoginAndNeverOpensTheMainPage() throws Exception {
        agreed();
        ApiUtils.SERVER_URL = "http://127.0.0.1:1";
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        run(1000);
        // Destroying the splash must cancel pending retries: once the server works again, no login
        // reaches it and nothing is started.
        splash.pause().stop().destroy();

        ApiUtils.SERVER_URL = server.url();
        run(1500);
        assertEquals(0, count("/api/login"));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void storedTokenIsCheckedByEchoAndAnInvalidOneLogsInAgain() throws Exception {
        agreed();
        // login() stores a session first, so the launch checks it with echo instead of logging in;
        // the single login counted is login()'s own.
        login();
        String token = AppConfig.getToken();
        launch();
        run(1000);
        assertEquals(1, count("/api/echo"));
        assertEquals(1, count("/api/login"));
        assertEquals(token, AppConfig.getToken());

        // A token that echo rejects makes the splash log in again, storing a new token for the
        // same uid.
        AppConfig.setToken("expired");
        launch();
        run(1000);
        assertEquals(2, count("/api/login"));
        assertNotEquals("expired", AppConfig.getToken());
        assertEquals("100001", AppConfig.getUid());
    }

    @Test
    public void afterLoginRedLimitSeqAndConfigAreStoredAndAFreshConfigIsNotFetchedAgain() throws Exception {
        agreed();
        launch();
        run(1000);
        // The red limit is stored as JSON text; after the first login its login_count is 1.
        RedLimitResult limit = JSON.parseObject(AppConfig.getRedLimit(), RedLimitResult.class);
        assertEquals(Integer.valueOf(1), limit.getLogin_count());
        assertEquals(1, AppConfig.getSeq());
        assertNotNull(AppConfig.getSystemConfig().getPos("red_splash"));

        // The second launch bumps seq to 2 but reuses the still-fresh config, so sysconfig was
        // requested only once.
        launch();
        run(1000);
        assertEquals(2, AppConfig.getSeq());
        assertEquals(1, count("/api/sysconfig"));
    }

    @Test
    public void handOffOpensTheMainPageOnlyAfterThreeSeconds() throws Exception {
        agreed();
        SplashActivity splash = launch();
        // At two seconds the session is ready yet nothing has started: the hand-off waits for the
        // three-second mark.
        run(2000);
        assertFalse(AppConfig.getToken().isEmpty());
        assertNull(shadowOf(splash).getNextStartedActivity());

        run(2000);
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), main.getComponent().getClassName());
        // The main page URL must carry the registration gift from login, built exactly as
        // getMainUrl builds it.
        assertEquals(ApiUtils.getMainUrl("1.88", splash), main.getStringExtra(WebViewActivity.MAIN_URL));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void pageShowSplashOnlyShowsTheSplashAndFinishes() throws Exception {
        agreed();
        login();
        // A main page opened with a stored session; its showSplash bridge call must start the
        // splash in show-only mode.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra(WebViewActivity.MAIN_URL, ApiUtils.getMainUrl(null, null))).setup().get();
        jsApi(web.mWebView).showSplash();
        run(100);
        Intent show = shadowOf(web).getNextStartedActivity();
        assertTrue(show.getBooleanExtra(SplashActivity.EXTRA_ONLY_SHOW, false));

        // In show-only mode the splash finishes after its display time without opening a page or
        // checking the token with echo.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, show).setup().get();
        run(3600);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(0, count("/api/echo"));
    }
}
