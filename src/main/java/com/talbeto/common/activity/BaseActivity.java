/*
 * Hosts a full-screen, portrait DWebView page and bridges it to native features. onCreate prepares
 * the window, then a subclass sets url and mWebView and calls init, which builds the JSApi
 * callback, installs the web and chrome clients and loads the page through doLoadUrl. Requests
 * from the page arrive through that callback, and most of them are posted to the handler and land
 * in protected hooks, many of which are empty here so subclasses can supply the behaviour. Native
 * events go back to the page through callHandler under names such as notification, onBack,
 * adresult, weixinAuthCode and childViewClose. File-picker callbacks and child-page results return
 * through onActivityResult.
 */
package com.talbeto.common.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.baoshi.R;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.apis.ApiUtils;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.dsbridge.JSApi;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.Logger;
import com.talbeto.common.utils.MyAndroidBug5497Workaround;
import com.talbeto.common.utils.ScreenUtil;
import com.talbeto.common.utils.StatusBarUtil;
import com.talbeto.common.web.FakeWebServer;

import java.util.Collection;
import java.util.HashMap;

import wendu.dsbridge.DWebView;

public class BaseActivity extends Activity {
    private static final String TAG = BaseActivity.class.getSimpleName();

    /**
     * Request code used by onNewUrl when it opens a child page; when that page returns,
     * onActivityResult sends childViewClose to this page.
     */
    protected static final int CHILDWEBVIEW_RESULTCODE = 0x02;
    /**
     * Request code shared by every file-chooser intent; onActivityResult uses it to pick which
     * pending upload callback to complete.
     */
    protected static final int FILECHOOSER_RESULTCODE = 0x01;
    protected String url;
    /**
     * Set by the older onReceivedError just before the bundled 404 page is shown, so that
     * onRefresh can reload the page that failed.
     */
    protected String failUrl;
    protected Context mContext;
    protected DWebView mWebView;
    protected boolean isDarkStatusBar = false;
    /**
     * Created on the thread that builds the activity, so posted work runs there; the bridge
     * callbacks use it to move UI work onto that thread.
     */
    protected Handler handler = new Handler();
    protected JSApi jsApi;
    protected boolean needAd = false;

    /**
     * Single-URI upload callback stored by the openFileChooser overloads; onActivityResult
     * delivers to it once and then clears it.
     */
    protected ValueCallback<Uri> mUploadMessage;
    /**
     * Multi-URI upload callback stored by onShowFileChooser; it takes precedence over
     * mUploadMessage in onActivityResult and is cleared after delivery.
     */
    protected ValueCallback<Uri[]> mUploadCallbackAboveL;
    /**
     * Becomes true at the end of initWeb and is reported to the page through the bridge's
     * isUsingX5.
     */
    protected boolean isUsingX5 = false;
    /**
     * Set true in doDisplayAd and reset in adResult, so it is true only while an ad result is
     * pending.
     */
    protected boolean videoPlaying = false;
    protected boolean infoAdLoading = false;


    private AdParams infoAd;
    private Pos infoPos;
    private boolean bannerAd = false;
    private int infoAdRetry = 0;

    /**
     * 信息广告显示的高度
     */
    private int infoAdHeight = 0;

    /**
     * 窗口初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses call super.onCreate before setContentView, so the window features below are
        // applied before any content exists.
        super.onCreate(savedInstanceState);

        // requestWindowFeature only works before content is set, which is why the window setup
        // comes first.
        initWindows();
        //竖屏，并适配刘海屏模式
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // On API 28 and above, lets the page draw into the display cutout area along the short
        // edges.
        fitAndroidP();

        // Kept as a Context so that the bridge, the web clients and the toasts can reach this
        // activity.
        mContext = this;

        //初始化状态栏
        StatusBarUtil.transparencyBar(this);

        //设置不锁屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    /**
     * 初始化窗口
     */
    private void initWindows() {
        //设置无标题 全屏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the system status bar so the web page covers the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Tells the page the app came back to the foreground; the null check covers a subclass that
     * never assigned mWebView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.trace(TAG, "notification:DidBecomeActive");
        if (mWebView != null) {
            mWebView.callHandler("notification", new Object[]{"DidBecomeActive"});
        }
    }

    /**
     * Counterpart of onResume: warns the page, through the same handler name, that the app is
     * about to go to the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Logger.trace(TAG, "notification:WillResignActive");
        if (mWebView != null) {
            mWebView.callHandler("notification", new Object[]{"WillResignActive"});
        }
    }


    /**
     * 系统回收
     */
    @Override
    protected void onDestroy() {
        // Closes the bridge object, then destroys the web view, then unregisters the WeChat
        // receiver; clearing the field keeps a second unregister from running, since unregistering
        // twice throws.
        super.onDestroy();
        if (jsApi != null) {
            jsApi.setClose();
        }
        if (mWebView != null) {
            mWebView.destroy();
        }
        if (mWxReceiver != null) {
            unregisterReceiver(mWxReceiver);
            mWxReceiver = null;
        }

    }

    /**
     * Sets or clears only the translucent-status bit and leaves the other window flags as they
     * were, then writes the attributes back.
     */
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Only on API 28 and later: makes the status bar translucent and allows layout under the
     * cutout.
     */
    private void fitAndroidP() {
        // andriod p 特性支持
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Shows a short toast from a string resource id.
     */
    protected void showToast(int resourceID) {
        Toast.makeText(this, resourceID, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows a short toast with the given text.
     */
    protected void showToase(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Does not call super, so the back key never finishes the activity by itself; the page's
     * onBack handler decides what to do, for example by asking the bridge to close.
     */
    @Override
    public void onBackPressed() {
        Logger.trace(TAG, "onBack");
        if (mWebView != null) {
            mWebView.callHandler("onBack", new Object[]{});
        }
    }

    /**
     * 微信广播
     */
    private WxBroadcastReceiver mWxReceiver;

    /**
     * Passes a WeChat auth code to the page only when the action matches, the code is non-empty
     * and a user id is stored; otherwise the broadcast is dropped without notice.
     */
    public class WxBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.trace(TAG, "onReceive:" + intent.getAction());
            if (TextUtils.equals(action, CommonConsts.WX_CODE)) {
                String code = intent.getStringExtra(CommonConsts.WX_CODE);
                // The uid is written by onMobileLogin, so a code that arrives before login is
                // ignored.
                if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(AppConfig.getUid())) {
                    Logger.trace(TAG, "weixinAuthCode::" + code);
                    if (mWebView != null) {
                        mWebView.callHandler("weixinAuthCode", new Object[]{code});
                    }
                }
            }
        }
    }


    /**
     * Registers at most once: while mWxReceiver is set, later calls do nothing. The page triggers
     * it through onRegisterWeixinReceiver, and onDestroy undoes it.
     */
    private void registerWeixinReceiver() {
        if (mWxReceiver == null) {
            mWxReceiver = new WxBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(CommonConsts.WX_CODE);
            // Only the app itself holds this signature permission, so other apps can't send a code
            String permission = getPackageName() + ".permission.WX_CODE";
            ContextCompat.registerReceiver(this, mWxReceiver, filter, permission, null, ContextCompat.RECEIVER_NOT_EXPORTED);
        }

    }


    /**
     * webview初始化
     *
     * @param newNeedAd
     */
    protected void init(Boolean newNeedAd) {
        // Requires url and mWebView to be set first. It applies the window settings, applies the
        // keyboard workaround, builds and loads the web view, and only then turns on ads.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        // Keeps the keyboard hidden at start and resizes the window when the keyboard opens, so
        // inputs in the page stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //修改全屏webview不会自动顶起的问题
        MyAndroidBug5497Workaround.assistActivity(mWebView);

        initWeb();

        // The null check guards the unboxing; a null or false argument leaves needAd false and
        // skips initAd.
        if (newNeedAd != null && newNeedAd == true) {
            needAd = true;
            initAd();
        }
    }

    /**
     * A dp margin wins when given. Otherwise the margin is the screen height minus the given
     * percent of it minus half the info-ad height, with integer division. Example: 2000 px, 30
     * percent and a 300 px ad give 2000 - 600 - 150 = 1250. With both arguments null the result is
     * 0.
     */
    private int getBottomMargin(Integer marginBottom, Integer marginPercent) {
        int margin = 0;
        if (marginBottom != null) {
            margin = ScreenUtil.dp2px(mContext, marginBottom);
        } else if (marginPercent != null) {
            // 减去信息广告高度的一半
            int screenH = ScreenUtil.getScreenHeight(mContext);
            margin = screenH - (screenH * marginPercent / 100) - infoAdHeight / 2;
        }
        Logger.trace(TAG, "info bottom margin:" + margin);
        return margin;
    }

    /**
     * Does nothing unless needAd is set. It walks every position in the stored system config,
     * skipping a null or empty position map and null or empty ad lists, and for the four TopOn and
     * CSJMsdk full-screen and reward sub-types only looks up the ad group by code.
     */
    protected void initAd() {
        if (!needAd) {
            return;
        }
        createInfoAd();

        SystemConfigResult mdata = AppConfig.getSystemConfig();

        // The config may not have been fetched yet, so null and empty maps are skipped before any
        // iteration.
        if (mdata != null && mdata.getPosition() != null && mdata.getPosition().size() > 0) {
            Collection<Pos> allPos = mdata.getPosition().values();
            for (Pos current : allPos) {
                if (current.getAdconfig() != null && current.getAdconfig().size() > 0) {
                    for (AdParams current_ad : current.getAdconfig()) {
                        String key = current_ad.getSub_type();
                        if (Pos.AdSubType.TopOn_Inspire.getKey().equals(key) || Pos.AdSubType.TopOn_FullVideo.getKey().equals(key)
                                || Pos.AdSubType.CSJMsdk_FullVideo.getKey().equals(key)
                                || Pos.AdSubType.CSJMsdk_Inspire.getKey().equals(key)) {
                            //只读取占位符，不请求广告
                            TextUtils.isEmpty(AppConfig.getAdgruop(current_ad.getCode()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Sends the page a JSON object with the position name, display always true and the given
     * result, for example {"name":"p1","display":true,"result":...}, then clears videoPlaying
     * whether or not the ad succeeded.
     */
    public void adResult(Pos pos, boolean success, Object result) {
        JSONObject json = new JSONObject();
        json.put("name", pos.getName());
        json.put("display", true);
        json.put("result", result);
        Logger.trace(TAG, "adresult:" + json.toJSONString());
        if (!success) {
            try {
                HashMap<String, String> extra = new HashMap<>();
                extra.put("pos", pos.getName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a web view the result is only logged.
        if (mWebView != null) {
            mWebView.callHandler("adresult", new Object[]{json});
        }
        videoPlaying = false;
    }

    /**
     * Overridable hook; the base version does nothing beyond its needAd guard.
     */
    protected void prepareAdDialog() {
        if (!needAd) {
            return;
        }
    }


    /**
     * 信息广告控制
     */
    protected void infoAdControl(Object obj) {

    }

    /**
     * 隐藏等待框
     */
    protected void hiddenWaittingDialog() {
    }

    /**
     * 更换状态栏字体颜色
     *
     * @param colorDark true:深色 false:浅色
     */
    public void changeStatusBarColor(boolean colorDark) {
        // Stores the choice so that refreshStatusBarColor can apply it again later.
        StatusBarUtil.setLightStatusBar(this, colorDark);
        isDarkStatusBar = colorDark;
    }


    /**
     * 按当前记录重新设置状态栏字体颜色
     */
    public void refreshStatusBarColor() {
        // Applies the last colour recorded by changeStatusBarColor again, for example after
        // another screen has changed the bar.
        StatusBarUtil.setLightStatusBar(this, isDarkStatusBar);
    }


    // weview 初始化
    protected void initWeb() {
        // Every call the page makes into native code comes through this callback. Calls that touch
        // UI are posted to the handler with a 1 ms delay so they run on the activity's thread
        // whatever thread JSApi calls them from; the lighter calls run directly.
        jsApi = new JSApi(mContext, mWebView, new JSApi.DWebCallback() {
            @Override
            public void onMobileLogin(String uid, String token) {
                // The token is stored before the uid, and the WeChat receiver checks the uid
                // before it forwards codes.
                AppConfig.setToken(token);
                AppConfig.setUid(uid);
            }

            @Override
            public void onRefresh() {
                if (BaseActivity.this.mWebView != null) {
                    BaseActivity.this.mWebView.loadUrl(BaseActivity.this.failUrl);
                }
            }

            @Override
            public void onGoMainWeb() {
                Intent intent = new Intent(BaseActivity.this.mContext, CommonConsts.WebViewClass);
                intent.putExtra("MAIN_URL", ApiUtils.getMainUrl(null, (Activity) BaseActivity.this.mContext));
                BaseActivity.this.startActivity(intent);
                BaseActivity.this.finish();
                BaseActivity.this.overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
            }

            @Override
            public void onClose() {
                BaseActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.doClose();
                    }
                }, 1L);
            }

            @Override
            public void onExitApp() {
                BaseActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.exitApp();
                    }
                }, 1L);
            }

            @Override
            public void onLoadOk() {
                BaseActivity.this.doLoadOk();
            }

            @Override
            public void onShowDialog(String type, String typestr, String amount, String amount2, String balance,
                                     String cb_param) {
                BaseActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.showAdDialog(type, typestr, amount, amount2, balance, cb_param);
                    }
                }, 1L);
            }

            @Override
            public void onDisplayAd(Pos pos) {
                BaseActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.doDisplayAd(pos);
                    }
                }, 1L);
            }

            @Override
            public void onBannerControl(boolean flag) {
                BaseActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.bannerControl(flag);
                    }
                }, 1L);
            }

            @Override
            public void onShowSplash() {
                BaseActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.showSplash();
                    }
                }, 1L);
            }

            @Override
            public void onInfoAdControl(Object obj) {
                BaseActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.infoAdControl(obj);
                    }
                }, 1L);
            }

            @Override
            public JSONObject getScreenParam() {
                JSONObject json = new JSONObject();
                json.put("screenHeight", ScreenUtil.getScreenHeight(BaseActivity.this.mContext));
                json.put("infoAdHeight", BaseActivity.this.infoAdHeight);
                return json;
            }

            @Override
            public void onSetLightStatusBar(boolean isDark) {
                BaseActivity.this.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BaseActivity.this.changeStatusBarColor(isDark);
                    }
                }, 1L);
            }

            @Override
            public void onNewUrl(String newUrl, String title, Boolean needad, Boolean needWeixin, Boolean bar) {
                Intent intent = new Intent(BaseActivity.this.mContext, CommonConsts.NewWebClass);
                intent.putExtra("url", newUrl);
                intent.putExtra("title", title);
                if (needad != null) {
                    intent.putExtra("needad", needad);
                }
                if (needWeixin != null) {
                    intent.putExtra("need_weixin", needWeixin);
                }
                if (bar != null) {
                    intent.putExtra("bar", bar);
                }
                BaseActivity.this.startActivityForResult(intent, CHILDWEBVIEW_RESULTCODE);
                BaseActivity.this.overridePendingTransition(R.anim.start_activity_enter, R.anim.start_activity_exit);
            }

            @Override
            public boolean isUsingX5() {
                return BaseActivity.this.isUsingX5;
            }

            @Override
            public void onRegisterWeixinReceiver() {
                BaseActivity.this.registerWeixinReceiver();
            }

            @Override
            public void onQuit() {
            }
        });
        //init webview
        mWebView.addJavascriptObject(jsApi, null);

        // 获取原生UA 增加新标记
        String origin_useragent = mWebView.getSettings().getUserAgentString();

        //初始化WebSetting
        mWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // Autoplay is allowed without a gesture, and the user agent becomes the stock string plus
        // "; baoshi/android v" and the app's version name, so server and page can tell the app
        // apart from a browser.
        mWebView.getSettings().setUserAgentString(origin_useragent + "; baoshi/android v" + CommonUtils.getSoftwareVersionName(this));

        mWebView.setWebViewClient(new WebViewClient() {

            // Links that do not start with http, such as tel: or app schemes, go to the system
            // with ACTION_VIEW. If no app can take them the error is ignored, but true is still
            // returned so the WebView never tries to load them.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 非http链接交给系统处理
                if (null != url && !(url.startsWith("http") || url.startsWith("https"))) {
                    try {
                        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(in);
                    } catch (Exception exception) {
                    }
                    return true;
                }

                // A link ending in .apk is opened by an external app instead of in the page.
                if (url.endsWith(".apk")) {//响应下载请求
                    Uri uri = Uri.parse(url); // 下载链接
                    Intent in = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(in); // 启动浏览器下载
                    return true;
                }
                // Other http links use the default handling, which loads them in this WebView.
                return super.shouldOverrideUrlLoading(view, url);
            }

            /**
             * webview 自身错误
             * @param view
             * @param errorCode
             * @param description
             * @param failingUrl
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Used for main-frame load failures. It remembers the failing address for
                // onRefresh and replaces the page with the bundled 404 asset.
                Logger.error(TAG, "onReceivedError1:" + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
                failUrl = failingUrl;
                mWebView.loadUrl("file:///android_asset/go404.html");
            }

            /**
             * webview 自身错误
             * @param view
             * @param request
             * @param error
             */
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Logger.error(TAG, "onReceivedError2:" + request.getUrl());
                // The default WebViewClient passes main-frame errors on to the older overload
                // above, so those still reach the 404 page, while errors on sub-resources are only
                // logged.
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error statuses are only logged; the page stays as the server returned it.
                Logger.error(TAG, "onReceivedHttpError:" + request.getUrl());
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Every request is first offered to FakeWebServer; returning null lets the WebView
                // fetch the resource from the network as usual.
                return FakeWebServer.filterWithFakeWeb(mContext, url);
            }

        });

        // The chrome client handles alerts and file choosers; long presses are consumed so no
        // selection or context menu appears.
        mWebView.setWebChromeClient(new MyChromeViewClient());
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Set only after both clients are installed, just before the first load.
        isUsingX5 = true;

        //加载url
        Logger.trace(TAG, "loading url:" + url);
        // Loading goes through the overridable doLoadUrl, so a subclass can change how or what the
        // page loads.
        doLoadUrl();
    }

    /**
     * 自定义Web客户端
     */
    class MyChromeViewClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // Shows the alert text as a toast and confirms right away, so the page's alert()
            // returns without a blocking dialog.
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            result.confirm();
            return true;
        }


        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("*/*");
            startActivityForResult(Intent.createChooser(i, "File Chooser"),
                    FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(
                    Intent.createChooser(i, "File Browser"),
                    FILECHOOSER_RESULTCODE);
        }

        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            mUploadMessage = valueCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
        }


        /**
         * Always opens an image chooser and ignores fileChooserParams. Returning true means the
         * callback will be answered, which onActivityResult does even on cancel.
         */
        @Override
        public boolean onShowFileChooser(WebView webView,
                                         ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
            mUploadCallbackAboveL = filePathCallback;
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType("image/*");
            startActivityForResult(Intent.createChooser(i, "File Browser"), FILECHOOSER_RESULTCODE);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

    }

    /**
     * For the chooser code it returns early when no callback is pending. A cancelled pick or
     * missing data gives null, and the multi-URI callback is served before the single-URI one. A
     * child-page return always notifies the page, whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage && null == mUploadCallbackAboveL) return;
            // Null whenever the intent is missing or the result is not RESULT_OK, which completes
            // the callback as a cancel.
            Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
            if (mUploadCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }

        } else if (requestCode == CHILDWEBVIEW_RESULTCODE) {
            Logger.trace(TAG, "childViewClose:");
            if (mWebView != null) {
                mWebView.callHandler("childViewClose", new Object[]{});
            }
        }
    }

    /**
     * Builds the URI array for the multi-URI callback. It stays null on cancel; clip data gives
     * one URI per item, for example three picked images give three, and a data string, when
     * present, replaces that list with its single URI.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {

        if (requestCode == CHILDWEBVIEW_RESULTCODE) {
            Logger.trace(TAG, "childViewClose:");
            if (mWebView != null) {
                mWebView.callHandler("childViewClose", new Object[]{});
            }
            return;
        }

        if (requestCode != FILECHOOSER_RESULTCODE
                || mUploadCallbackAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered exactly once and then cleared, so a later result cannot reach a
        // finished chooser.
        mUploadCallbackAboveL.onReceiveValue(results);
        mUploadCallbackAboveL = null;
        return;
    }

    /**
     * Hook for subclasses; the base version loads nothing and reports success.
     */
    protected boolean loadBannerAd(Pos current, AdParams params) {
        return true;
    }

    /**
     * 加载url, 子类可覆盖
     */
    public void doLoadUrl(){
        // Loads the url field, which each subclass reads from its launch intent before calling
        // init.
        mWebView.loadUrl(url);
    }

    /**
     * Called through the bridge's onClose; the base version keeps the activity open.
     */
    protected void doClose() {

    }

    protected void exitApp() {
        // Finishes first and then ends the whole process, so any other activities of the app go
        // with it.
        this.finish();
        System.exit(0);
    }


    protected void prepareInfoAd() {

    }

    protected void showInfoAd(Integer marginBottom, Integer marginPercent) {

    }

    /**
     * With ads off or a null position the call returns and the page gets no adresult at all.
     * Otherwise it marks a video as playing and at once reports failure with a null result, which
     * clears the flag again.
     */
    protected void doDisplayAd(Pos current) {
        if (!needAd) {
            return;
        }
        if (current == null) {
            return;
        }
        videoPlaying = true;
        Logger.trace(TAG, "not find a video ad for play");
        adResult(current, false, null);
    }

    private void createInfoAd() {

    }

    protected void removeInfoAd() {

    }

    protected void showAdDialog(String dialogType, String title, String content, String negative, String positive, String uuid) {

    }

    protected void bannerControl(boolean isShow) {
    }


    /**
     * Starts the splash screen in show-only mode on top of this activity, which stays on the back
     * stack.
     */
    protected void showSplash() {
        Intent intent = new Intent(this, SplashActivity.class);
        intent.putExtra(SplashActivity.EXTRA_ONLY_SHOW, true);
        startActivity(intent);
    }

    protected void showWaittingDialog() {

    }

    /**
     * Hook run when the page reports it has loaded; empty in the base class.
     */
    protected void doLoadOk() {

    }
}
