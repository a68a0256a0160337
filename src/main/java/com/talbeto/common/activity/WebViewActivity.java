/*
 * Hosts the main web page. It reads the page address from the intent extra that the splash screen
 * sets; with none, it hands over to the splash screen and closes. With an address, it binds the
 * web view, sends a one-time device report and starts loading through the inherited init. The
 * device report builds a JSON body of ids and build info, is marked sent only when the server
 * answers true, and otherwise retries every 60 seconds while the screen exists.
 */
package com.talbeto.common.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.baoshi.R;
import com.talbeto.common.AppApplication;
import com.talbeto.common.apis.DeviceApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.DeviceUtils;
import com.talbeto.common.utils.Logger;

public class WebViewActivity extends BaseActivity {
    public static final String TAG = WebViewActivity.class.getSimpleName();

    public static final String MAIN_URL = "MAIN_URL";
    public static final String PAY_RESULT = "PAY_RESULT";
    public static final String WX_CODE = "code";
    public static final String NEED_LOGIN = "NEED_LOGIN";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.trace(TAG, "onCreate");

        setContentView(R.layout.activity_web_view);
        Intent intent = getIntent();
        // url is an inherited field, read back by doLoadUrl.
        url = intent.getStringExtra(MAIN_URL);
        // An empty address means the screen was opened without passing through the splash, which
        // the trace calls a launch from a schema. The splash runs first and comes back with the
        // address in the extra.
        if (TextUtils.isEmpty(url)) {
            intent = new Intent(this, SplashActivity.class);
            Logger.trace(TAG, "from schema, goto splash first");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
        } else {
            mWebView = findViewById(R.id.wvContent);

            updateDeviceInfo();

            init(true);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent to the running instance only refreshes the status bar colour; the page is
        // not reloaded from the new extras.
        refreshStatusBarColor();
    }

    @Override
    protected void doLoadOk() {
        // Hiding is posted with a 1 ms delay, so it runs on a later pass of the handler's queue
        // rather than inside the load callback.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hiddenLoadingDialog();
            }
        }, 1);
    }

    protected void hiddenLoadingDialog() {

    }

    protected void showLoadingDialog() {

    }


    /**
     * Skipped entirely once AppConfig records a successful report. An exception while gathering or
     * sending is logged and schedules no retry.
     */
    private void updateDeviceInfo() {
        // Retries end once the screen is gone
        if (isDestroyed()) {
            return;
        }
        try {
            if (!AppConfig.getDeviceInfo()) {
                JSONObject extJsonObject = new JSONObject();
                String did = CommonUtils.getDeviceId(mContext);
                String imei = DeviceUtils.getIMEI(mContext);
                String oaid = AppApplication.oaid;
                String androidId = CommonUtils.getAndroidId(mContext);
                extJsonObject.put("id", did);
                // os_type is a fixed 0 for this Android build.
                extJsonObject.put("os_type", 0);
                extJsonObject.put("os_version", Build.VERSION.RELEASE);

                // Optional ids go in only when non-empty, so the server sees the key missing
                // rather than blank.
                if (!TextUtils.isEmpty(imei)) {
                    extJsonObject.put("imei", imei);
                }
                if (!TextUtils.isEmpty(oaid)) {
                    extJsonObject.put("oaid", oaid);
                }
                if (!TextUtils.isEmpty(androidId)) {
                    extJsonObject.put("androidid", androidId);
                }

                extJsonObject.put("gtype", "baoshi");
                extJsonObject.put("brand", Build.BRAND);
                extJsonObject.put("model", Build.MODEL);

                DeviceApi api = new DeviceApi(extJsonObject.toJSONString());
                api.sendRequest(new Response() {
                    @Override
                    public void onSuccess(ResponseResult response) {
                        try {
                            Boolean data = null;
                            if (response.getCode() == 200) {
                                data = (Boolean) response.getData();
                            }
                            // A non-200 code, a null result or false all count as not stored, and
                            // the report is tried again in 60 seconds while the screen is there.
                            if (data == null || !data) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        updateDeviceInfo();
                                    }
                                }, 60000);
                            } else {
                                // Recorded only on a true result, which stops all later reports
                                // from this and future screens.
                                AppConfig.setDeviceInfo();
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, "device api onsuccess handle error:" + e.getMessage());
                        }
                    }
                    @Override
                    public void onError(String message) {
                        // Network failures retry on the same 60-second delay as a refused report.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateDeviceInfo();
                            }
                        }, 60000);
                    }
                });
            }
        } catch (Exception e) {
            Logger.error(TAG, "device info exception:" + e.getMessage());
        }
    }

    @Override
    public void doLoadUrl() {
        mWebView.loadUrl(url);
    }

}
