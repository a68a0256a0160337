/*
 * The phone's part of a start (stand-in for a device): it runs the app in Robolectric as a user
 * would. It starts the server stand-in, points the app's server setting at it, launches the
 * manifest's launcher activity through the launcher intent, builds every activity the app starts
 * from the started intent, runs the main looper, taps the views named in -Dtap (id names, in
 * order, each as it appears), answers the permission dialog (-Dgrant, default true), and after -Dseconds prints the app's log, the activities started
 * with their extras and the last URL each web view loaded, and writes -Dpng (the top screen).
 *
 *   mvn -q test-compile exec:java -Dexec.mainClass=com.talbeto.stubs.Phone -Dexec.classpathScope=test -Dtap=tv_agree
 */
package com.talbeto.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.talbeto.common.apis.ApiUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    private final List<String> started = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> paused = new HashSet<>();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AppServer server = new AppServer();
        ApiUtils.SERVER_URL = server.url();
        Application app = RuntimeEnvironment.getApplication();
        Deque<String> taps = new ArrayDeque<>();
        String tapList = System.getProperty("tap", "");
        if (!tapList.isEmpty()) {
            taps.addAll(Arrays.asList(tapList.split(",")));
        }
        long seconds = Long.parseLong(System.getProperty("seconds", "10"));

        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next;
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                start(next);
            }
            closeFinished();
            if (!taps.isEmpty()) {
                View view = find(taps.peek());
                if (view != null && view.isShown()) {
                    System.out.println("tap " + taps.pop());
                    view.performClick();
                }
            }
        }

        System.out.println("==== log");
        ShadowLog.getLogs().forEach(l -> System.out.println(l.tag + ": " + l.msg));
        System.out.println("==== activities started");
        started.forEach(System.out::println);
        System.out.println("==== web views");
        for (ActivityController<? extends Activity> c : controllers) {
            for (WebView web : webViews(c.get().getWindow().getDecorView(), new ArrayList<>())) {
                System.out.println(c.get().getClass().getSimpleName() + ": " + shadowOf(web).getLastLoadedUrl());
            }
        }
        String png = System.getProperty("png", "target/phone.png");
        screenshot(png);
        System.out.println("==== screen: " + png);
        server.stop();
    }

    private void start(Intent intent) throws ClassNotFoundException {
        if (intent.getComponent() == null) {
            started.add("(system) " + intent.getAction() + " " + intent.getDataString());
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                answerPermissions();
            }
            return;
        }
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Bundle extras = intent.getExtras();
        started.add(cls.getSimpleName() + " " + (extras == null ? "{}" : extras.toString()));
        ActivityController<? extends Activity> top = top();
        if (top != null) {
            // The covered activity is paused and stopped before the new one is created. On a
            // device the stop comes only after the new activity has resumed.
            top.pause().stop();
            paused.add(top);
        }
        controllers.add(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Finished activities are destroyed; the one below comes back to the front. */
    private void closeFinished() {
        for (ActivityController<? extends Activity> c : controllers) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                if (!paused.remove(c)) {
                    c.pause().stop();
                }
                c.destroy();
            }
        }
        ActivityController<? extends Activity> top = top();
        if (top != null && paused.remove(top)) {
            top.restart().resume();
        }
    }

    /** The user answers the system's permission dialog: allow, or deny with -Dgrant=false. */
    private void answerPermissions() {
        Activity top = top().get();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        boolean grant = Boolean.parseBoolean(System.getProperty("grant", "true"));
        int[] results = new int[request.requestedPermissions.length];
        // Every requested permission gets the same answer, all granted or all denied, taken from
        // -Dgrant. A device asks the user about each permission group separately, so some can be
        // allowed and others refused.
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
        }
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private ActivityController<? extends Activity> top() {
        for (int i = controllers.size() - 1; i >= 0; i--) {
            if (!controllers.get(i).get().isFinishing()) {
                return controllers.get(i);
            }
        }
        return null;
    }

    private View find(String idName) {
        Application app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow().findViewById(id) != null) {
            return dialog.getWindow().findViewById(id);
        }
        ActivityController<? extends Activity> top = top();
        return top == null ? null : top.get().findViewById(id);
    }

    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    /** The top activity's screen with a showing dialog drawn over its middle. */
    private void screenshot(String path) throws Exception {
        ActivityController<? extends Activity> top = top();
        if (top == null) {
            return;
        }
        View decor = top.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dv = dialog.getWindow().getDecorView();
            canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
