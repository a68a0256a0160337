/*
 * Runs the launch screen. On first launch it shows an agreement dialog; after that it asks for the
 * phone-state permission if that is missing and no request has been counted yet. init then starts
 * the clock, checks or obtains a session token, and sets up the splash ad position. Session checks
 * and logins retry on a 500 ms handler loop, and each success fires background fetches whose
 * results land in AppConfig or in fields. gotoMain polls the shared flags mTokenValid, adFinish
 * and onlyShow plus AppApplication.initiated, then opens the main web page or just closes once
 * they allow. All timers share one Handler, which is cleared only when leaving for the main page.
 */
package com.talbeto.common.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.baoshi.R;
import com.talbeto.common.AppApplication;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.apis.AppVerApi;
import com.talbeto.common.apis.EchoApi;
import com.talbeto.common.apis.LoginApi;
import com.talbeto.common.apis.RedLimitApi;
import com.talbeto.common.apis.Response;
import com.talbeto.common.apis.ResponseResult;
import com.talbeto.common.apis.SeqApi;
import com.talbeto.common.apis.SystemConfigApi;
import com.talbeto.common.apis.entity.AppVerResult;
import com.talbeto.common.apis.entity.RedLimitResult;
import com.talbeto.common.apis.entity.RegistResult;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends Activity {
    private static final String TAG = "SplashActivity";

    /**
     * Boolean intent extra. When true, the screen only stays for the ad time and then closes,
     * skipping login and the main page.
     */
    public static final String EXTRA_ONLY_SHOW = "EXTRA_ONLY_SHOW";
    /**
     * Bound to the main thread's looper, since activities are built there. Every retry and polling
     * delay here goes through it, and gotoMain clears all its pending tasks before leaving for the
     * main page.
     */
    private Handler handler = new Handler();
    private Context mContext;
    private boolean onlyShow = false;
    /**
     * Set once an echo check or a login yields a usable token; reset to false at each init.
     */
    private boolean mTokenValid = false;
    /**
     * Registration gift amount as text, passed into the main URL. It stays null unless a login
     * returns one.
     */
    private String gift = null;
    /**
     * Counts permission-result rounds in which more than one permission is still missing.
     */
    private int alert_count = 0;
    /**
     * Becomes true after three whole seconds since init, or at once when no ad is shown. gotoMain
     * requires it before leaving.
     */
    private boolean adFinish = false;
    /**
     * Millis when init ran. gotoMain measures elapsed time from it, so gotoMain must not run
     * before init has set it.
     */
    private Long startTime = null;
    private AppVerResult appVerResult = null;
    private RedLimitResult retLimit = null;
    private FrameLayout container = null;

    /**
     * Splash ad position and the ad entry chosen for it in initAd.
     */
    private Pos pos = null;
    private AdParams ad = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e("STARTRACE", "splash");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mContext = this;
        fitAndroidP();
        onlyShow = getIntent().getBooleanExtra(EXTRA_ONLY_SHOW, false);

        // A first launch needs the agreement dialog, whose agree button continues to the
        // permission step; otherwise that step runs at once.
        if (AppConfig.isFirstEnterApp()) {
            privacyDialog();
        } else {
            requestAllPermission();
        }
    }

    private void fitAndroidP() {
        // From Android P the status bar is made translucent and the layout extends into the
        // display cutout on the short edges, so splash content can fill the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams attributes = getWindow().getAttributes();
            attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(attributes);
        }
    }

    private void privacyDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this).create();
        // Content is set after show because an AlertDialog installs its own content when first
        // shown, which would replace an earlier layout. Non-cancelable means only the two buttons
        // close it.
        alertDialog.show();
        alertDialog.setCancelable(false);
        Window windowDialog = alertDialog.getWindow();
        if (windowDialog != null) {
            windowDialog.setContentView(R.layout.dialog_privacy);
            windowDialog.setGravity(Gravity.CENTER);
            TextView content = windowDialog.findViewById(R.id.tv_content);
            TextView cancel = windowDialog.findViewById(R.id.tv_cancel);
            TextView agree = windowDialog.findViewById(R.id.tv_agree);

            String prompt = "请您务必审慎阅读、充分理解此内容中“用户协议”和“隐私政策”各项条款，包括但不限于我们对您提供的服务内容和对您的个人信息的收集/保存/使用/保护等规则条款，以及您的用户权利等条款，我们深知个人信息对您的重要性，我们会尽全力保护您个人信息安全。\n您可以阅读《用户协议》和《隐私条款》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。\n";
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(prompt);
            // Both spans use fixed character offsets into prompt (127 to 133, then 134 to 140), so
            // any edit to the prompt text moves what each link covers. A click opens the document
            // page in the in-app web screen with a bar and no ad.
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View textView) {
                    newUrl( "https://static.example/common/protocol.html", "", false, false, true);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    // Link text takes the color_1 resource and drops the underline.
                    ds.setColor(getResources().getColor(R.color.color_1));
                    ds.setUnderlineText(false);
                }
            }, 127, 133, 0);
            // Second link over the next range, opening the other document page the same way.
            sb.setSpan(new ClickableSpan() {
                @Override
                public void onClick(@NonNull View textView) {
                    newUrl("https://static.example/common/policy.html", "", false, false, true);
                }
                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(getResources().getColor(R.color.color_1));
                    ds.setUnderlineText(false);
                }
            }, 134, 140, 0);

            // LinkMovementMethod is what makes the clickable spans react to taps.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            content.setText(sb, TextView.BufferType.SPANNABLE);

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refusing ends the whole process, not only this screen, so nothing starts
                    // without consent.
                    alertDialog.cancel();
                    finish();
                    System.exit(0);
                }
            });
            agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Saved first so the dialog is not shown on later launches; the permission
                    // step starts before the dialog is dismissed.
                    AppConfig.saveFirstEnterApp();
                    requestAllPermission();
                    alertDialog.cancel();
                }
            });
        }
    }

    /**
     * Opens a URL in the web screen class named by CommonConsts.NewWebClass. Null Boolean flags
     * are left out of the intent rather than sent as false, and the splash stays open underneath.
     */
    private void newUrl(String url, String title, Boolean needad, Boolean needweixin, Boolean bar) {
        Intent next = new Intent(mContext, CommonConsts.NewWebClass);
        next.putExtra("url", url);
        next.putExtra("title", title);
        if (needad != null) {
            next.putExtra("needad", needad);
        }
        if (needweixin != null) {
            next.putExtra("need_weixin", needweixin);
        }
        if (bar != null) {
            next.putExtra("bar", bar);
        }
        startActivity(next);
        overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
    }

    /**
     * Returns the listed permissions not yet granted. Below Android M there are no runtime grants,
     * so the list is always empty there.
     */
    private List<String> getUnGrantedPermission() {
        List<String> mPermissionList = new ArrayList<>();
        String[] mPermissions =  {
                Manifest.permission.READ_PHONE_STATE
        };

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //逐个判断需要的权限是否已经通过
            for (String permission : mPermissions) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permission);
                }
            }
        }
        return mPermissionList;
    }

    /**
     * Asks the system only when something is missing and the stored request count is still zero;
     * every other case goes straight to init. The answer comes back in onRequestPermissionsResult
     * with code 123.
     */
    private void requestAllPermission() {
        List<String> mPermissionList = getUnGrantedPermission();

        if (mPermissionList.size() >= 1 && (AppConfig.getPermissionReq() == 0)) {
            ActivityCompat.requestPermissions(this,mPermissionList.toArray(new String[mPermissionList.size()]),123);
        } else {
            init();
        }
    }

    @Override
    protected void onResume() {
        // Returning with a valid token runs gotoMain at once, on top of any poll already
        // scheduled.
        if (mTokenValid) {
            gotoMain();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Polls every 500 ms until it can leave or the splash is gone. At least 3 whole seconds after
     * init counts as the ad being finished; for example, 3.2 s gives 3 and sets adFinish.
     */
    private void gotoMain() {
        Logger.trace(TAG, "gotoMain, adFinish:" + adFinish + " mTokenValid:" + mTokenValid);
        // Polling ends once the splash is gone
        if (isDestroyed()) {
            return;
        }
        if ((System.currentTimeMillis() - startTime) / 1000 >= 3) {
            adFinish = true;
        }
        // Display-only mode closes as soon as the ad time is over, whatever the token state.
        if (onlyShow && adFinish) {
            finish();
            return;
        }

        // Leaving needs a token, the ad time over and the application's initiated flag. Removing
        // all callbacks first keeps other poll or retry chains from firing after this.
        if (!onlyShow && mTokenValid && adFinish && AppApplication.initiated) {
            handler.removeCallbacksAndMessages(null);
            Intent intent = new Intent(this, CommonConsts.WebViewClass);
            // The main URL is built from gift, which is null unless login returned one.
            intent.putExtra(WebViewActivity.MAIN_URL,  ApiUtils.getMainUrl(gift, this));
            Logger.trace(TAG, "goto main page");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
        } else {
            // Otherwise the check runs again in 500 ms; each call schedules at most one follow-up.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gotoMain();
                }
            }, 500L);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        List<String> mPermissionList = getUnGrantedPermission();

        // The count rises on every result, which is what makes requestAllPermission skip the
        // prompt on later launches.
        AppConfig.setPermissionReq(AppConfig.getPermissionReq() + 1);
        // Every path here ends in init, so a refusal does not block startup.
        if (mPermissionList.size() > 1) {
            alert_count = alert_count + 1;
            if (alert_count >= 1) {
                init();
            } else {
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), 123);
            }
        } else {
            init();
        }
    }

    /**
     * Clears the stored uid, then logs in with the device id and muid. On a 200 with data it
     * stores uid and token, marks the token valid, fires the background fetches and records any
     * gift.
     */
    private void doLogin() {
        // Retries end once the splash is gone
        if (isDestroyed()) {
            return;
        }
        AppConfig.setUid("");
        String deviceId = CommonUtils.getDeviceId(mContext);
        String muid = CommonUtils.getMuid(mContext);
        LoginApi api = new LoginApi(deviceId, muid);
        api.sendRequest(new com.talbeto.common.apis.Response() {
            @Override
            public void onSuccess(ResponseResult response) {
                if (response.getCode() == 200) {
                    RegistResult data = (RegistResult) response.getData();
                    // Registration time is stored on any 200 response, even one with no data.
                    AppConfig.setRegisterTime(String.valueOf(System.currentTimeMillis()));
                    if (data != null) {
                        mTokenValid = true;
                        AppConfig.setUid(data.getId());
                        AppConfig.setToken(data.getAtoken());
                        fetchRedLimit();
                        fetchSeq();
                        fetchSystemConfig();
                        // The gift is kept only when both the gift object and its money are
                        // present; concatenation turns it into text.
                        if (data.getGift() != null && data.getGift().getMoney() != null) {
                            gift = "" + data.getGift().getMoney();
                            AppConfig.setRegGift(gift);
                        }
                        fetchAppVer();
                    }
                }
                // Retries every 500 ms until a usable token arrives or the splash is gone; a
                // successful login starts the gotoMain polling instead.
                if (!mTokenValid) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doLogin();
                        }
                    }, 500L);
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            gotoMain();
                        }
                    }, 500L);
                }
            }

            @Override
            public void onError(String message) {
                // Network failures retry the login every 500 ms, with no limit, while the screen
                // exists.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doLogin();
                    }
                }, 500L);
            }
        });
    }



    /**
     * Starts the ad clock, then, unless display-only, checks the stored session with the echo
     * call, or logs in when uid or token is empty. A non-200 echo or an error falls back to a
     * fresh login after 500 ms. initAd runs right away without waiting for either.
     */
    private void init() {
        startTime = System.currentTimeMillis();
        if (!onlyShow) {
            // Cleared so gotoMain waits for this run's check rather than an earlier result.
            mTokenValid = false;
            if (TextUtils.isEmpty(AppConfig.getUid()) || TextUtils.isEmpty(AppConfig.getToken())) {
                doLogin();
            } else {
                EchoApi echoApi = new EchoApi();
                echoApi.sendRequest(new Response() {
                    @Override
                    public void onSuccess(ResponseResult response) {
                        if (response.getCode() == 200) {
                            mTokenValid = true;
                            fetchRedLimit();
                            fetchSeq();
                            fetchSystemConfig();
                            fetchAppVer();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    gotoMain();
                                }
                            }, 500L);
                        } else {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doLogin();
                                }
                            }, 500L);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doLogin();
                            }
                        }, 500L);
                    }
                });
            }
        }

        initAd();
    }

    private void fetchAppVer() {
        AppVerApi api = new AppVerApi(CommonUtils.getChannel());
        api.sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult response) {
                if (response.getCode() == 200) {
                    // Kept only on a 200. Failures are ignored, and appVerResult keeps whatever it
                    // held.
                    appVerResult = (AppVerResult) response.getData();
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    private void fetchSeq() {
        SeqApi api = new SeqApi();
        api.sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult response) {
                if (response.getCode() == 200) {
                    // The data is cast straight to Integer, so a 200 reply must carry an integer
                    // sequence.
                    AppConfig.setSeq((Integer)response.getData());
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Uses the cached config until its age in seconds exceeds config_refresh. Example: saved at
     * 1000 with refresh 600, a call at 1600 gives 600, which is not greater, so it skips; a call
     * at 1601 fetches.
     */
    private void fetchSystemConfig() {
        // In seconds, and captured before the request, so the saved timestamp marks when this
        // fetch began.
        final long time = System.currentTimeMillis() / 1000;
        long c_time = AppConfig.getSystemConfigTime();
        SystemConfigResult cfg_result = AppConfig.getSystemConfig();
        if (cfg_result == null || (time - c_time > cfg_result.getConfig_refresh())) {
            String version  = CommonUtils.getSoftwareVersionName(mContext);
            SystemConfigApi api = new SystemConfigApi(version);
            api.sendRequest(new Response() {
                @Override
                public void onSuccess(ResponseResult response) {
                    Logger.trace(TAG, "sysconfig ok:");
                    if (response.getCode() == 200) {
                        Logger.trace(TAG, "sysconfig ok 1:");
                        SystemConfigResult data = (SystemConfigResult) response.getData();
                        Logger.trace(TAG, "sysconfig ok save");
                        AppConfig.saveSystemCfg(data);
                        AppConfig.setSystemConfigTime(time);
                    }
                }

                @Override
                public void onError(String message) {
                    Logger.error(TAG, "sysconfig error:" + message);
                }
            });
        }
    }

    private void fetchRedLimit() {
        RedLimitApi api = new RedLimitApi();
        api.sendRequest(new Response() {
            @Override
            public void onSuccess(ResponseResult response) {
                if (response.getCode() == 200) {
                    retLimit = (RedLimitResult) response.getData();
                    if (retLimit != null) {
                        // The limit result is saved as JSON text in AppConfig only when present.
                        AppConfig.setRedLimit(JSONObject.toJSONString(retLimit));
                    }
                }
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    /**
     * Shows the content view and looks up the ad container, then returns whether the ad load
     * counts as started. That value goes back to Pos.doAdShow.
     */
    private boolean innerLoadAd() {
        findViewById(android.R.id.content).setVisibility(View.VISIBLE);
        container = findViewById(R.id.splash_ad_container);
        return innerLoadToponAd();
    }

    private boolean innerLoadToponAd() {
        return true;
    }


    /**
     * Picks the splash position from the saved system config or builds a default one, takes an ad
     * entry, starts the gotoMain poll after one second, and asks the position to show the ad.
     */
    private void initAd() {
        SystemConfigResult cfg = AppConfig.getSystemConfig();
        if (cfg != null) {
            pos = cfg.getPos(CommonConsts.AdPosition.Pos_Red_Splash.getKey());
        }

        if (pos == null) {
            // no server config: fall back to a default splash position
            pos = new Pos();
            pos.setReport_click(true);
            pos.setReport_show(true);
            pos.setReport_finish(true);
            pos.setShow_rate(100);
            pos.setName(CommonConsts.AdPosition.Pos_Red_Splash.getKey());
            ArrayList<AdParams> conf = new ArrayList<AdParams>();
            ad = new AdParams();
            // A channel check picks between two ad entry types for the default position.
            if ("90154".equals(CommonUtils.getChannel())) {
                ad.setCode("");
                ad.setType("E");
                ad.setSub_type(Pos.AdSubType.CSJMsdk_Splash.getKey());
            } else {
                ad.setCode("YOUR_TOPON_PLACEMENT_ID");
                ad.setType("N");
                ad.setSub_type(Pos.AdSubType.TopOn_Splash.getKey());
            }
            ad.setWeight(100);
            conf.add(ad);
            pos.setAdconfig(conf);
        } else {
            // With server config, only the first entry is used. ad stays null when the list is
            // empty or missing, which skips the show step.
            if (pos.getAdconfig() != null && (pos.getAdconfig().size() > 0)) {
                ad = pos.getAdconfig().get(0);
            }
        }
        // The poll starts here on every path; in display-only mode it is the only poll, so that
        // mode depends on it to close.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gotoMain();
            }
        }, 1000);
        if (pos != null && ad != null) {
            // If the position declines to show, adFinish is set at once so the user is not held
            // for the three seconds.
            if (!pos.doAdShow(new Pos.AdShowHandler() {
                @Override
                public boolean show(Pos pos, AdParams adParams) {
                    return innerLoadAd();
                }
            })) {
                adFinish = true;
            }
        }
    }
}
