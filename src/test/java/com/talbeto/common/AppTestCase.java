package com.talbeto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.apis.LoginApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.entity.RegistResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.config.HddConfig;
import com.talbeto.common.manager.dsbridge.JSApi;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.stubs.AppServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.Permission;
import java.time.Duration;
import java.util.Collections;

import wendu.dsbridge.DWebView;

/**
 * Runs each test against a fresh server stand-in on loopback, with the app's server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        // storage paths are resolved once per process; each test has its own storage
        HddConfig.sd_path = null;
        server = new AppServer();
        // Reset before each test, so a test that points it elsewhere does not affect the next.
        ApiUtils.SERVER_URL = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets ms pass on the wall clock and on the main looper, so answers from the server arrive. */
    protected static void run(long ms) throws InterruptedException {
        // Real sleeps let the executor threads reach the server; idling the looper then runs the
        // answers posted to the main thread. Time passes in 50 ms steps, so 120 runs for 150.
        for (long t = 0; t < ms; t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    protected int count(String path) {
        return Collections.frequency(server.requests, path);
    }

    /** Logs this device in with the app's LoginApi and stores the session as the splash does. */
    protected void login() throws InterruptedException {
        // Uses the device id stored in AppConfig, so later launches log in as the same user.
        new LoginApi(CommonUtils.getDeviceId(RuntimeEnvironment.getApplication()), "").sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult response) {
                RegistResult data = (RegistResult) response.getData();
                AppConfig.setUid(data.getId());
                AppConfig.setToken(data.getAtoken());
            }

            @Override
            public void onError(String message) {
                fail(message);
            }
        });
        run(300);
    }

    protected static JSApi jsApi(DWebView webView) {
        // The bridge object the activity registered under the bridge's name.
        return (JSApi) shadowOf(webView).getJavascriptInterface(DWebView.BRIDGE_NAME);
    }

    /** Runs action, which must end the process with status 0. */
    protected static void assertExits(Runnable action) {
        // Turns System.exit into a SecurityException carrying the status, so the test process
        // survives.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            // Allows everything else, including removing this manager in finally.
            @Override
            public void checkPermission(Permission perm) {
            }
        });
        try {
            action.run();
            // Reached only when action returns without exiting.
            fail("the process did not exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(null);
        }
    }
}
