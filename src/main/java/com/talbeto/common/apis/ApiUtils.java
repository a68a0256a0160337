/*
 * Builds the local main page URL and runs the JSON POST requests behind the small Api classes.
 * post() serialises the body and reads the token on the caller's thread, then does the blocking
 * HTTP work on a shared thread pool. Both success and failure are posted back to the main looper,
 * so Response callbacks never run on the worker.
 */
package com.talbeto.common.apis;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.config.AppConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiUtils {
    /**
     * The app's server; tests and the start point it at the server stand-in.
     */
    public static String SERVER_URL = "https://api.example";

    /**
     * A cached pool gives each request an idle or new thread, so concurrent calls don't queue
     * behind one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    /**
     * The local main page that FakeWebServer serves, carrying the session and the gift when there is one.
     */
    public static String getMainUrl(String gift, Activity activity) {
        // The activity argument is unused; uid and token are read from AppConfig at call time, so
        // the URL must be built after login has stored them.
        Uri.Builder builder = Uri.parse("http://127.0.0.1/index.html").buildUpon()
                .appendQueryParameter("uid", AppConfig.getUid())
                .appendQueryParameter("token", AppConfig.getToken());
        if (!TextUtils.isEmpty(gift)) {
            builder.appendQueryParameter("gift", gift);
        }
        return builder.build().toString();
    }

    /**
     * Posts body as JSON to path off the main thread and answers on the main thread, with the
     * answer's data parsed into dataType.
     */
    static void post(String path, Object body, Class<?> dataType, Response response) {
        // A String body is sent as it is, taken to be ready JSON; any other body is serialised by
        // fastjson.
        String json = body instanceof String ? (String) body : JSON.toJSONString(body);
        // Read before queueing, so a token stored after this call doesn't reach this request.
        String token = AppConfig.getToken();
        Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            ResponseResult result;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(SERVER_URL + path).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                if (!TextUtils.isEmpty(token)) {
                    conn.setRequestProperty(AppConfig.A_TOKEN_KEY, token);
                }
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                int status = conn.getResponseCode();
                // For statuses of 400 and up the error stream is read, so an error answer's JSON
                // is still parsed for its code.
                String text = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
                JSONObject answer = JSON.parseObject(text);
                // With no dataType the data is skipped and only the code is kept, as EchoApi
                // needs.
                result = new ResponseResult(answer.getIntValue("code"),
                        dataType == null ? null : answer.getObject("data", dataType));
            } catch (Exception e) {
                // Connection, I/O and parse failures all end here; String.valueOf turns a null
                // message into the text "null" for onError.
                String message = String.valueOf(e.getMessage());
                main.post(() -> response.onError(message));
                return;
            }
            main.post(() -> response.onSuccess(result));
        });
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
