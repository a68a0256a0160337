/*
 * Receives the page's bridge calls and turns each into one DWebCallback call or an AppConfig read
 * or write. displayAd and the three H5 data methods use AppConfig directly. Argument text goes
 * through args(), so a null argument reads as an empty object whose fields come back null or
 * false. Calls arrive on the bridge's thread, not the UI thread; only refresh posts its work to
 * the web view, and every other method calls the callback on the calling thread.
 */
package com.talbeto.common.manager.dsbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.apis.entity.SystemConfigResult;
import com.talbeto.common.config.AppConfig;
import com.talbeto.common.manager.vo.Pos;

import wendu.dsbridge.DWebView;

/**
 * The methods the page calls through the bridge; each hands on to the activity's DWebCallback.
 * Arguments come from the page as JSON text. After setClose() nothing more is handed on.
 */
public class JSApi {

    public interface DWebCallback {
        void onMobileLogin(String uid, String token);

        void onRefresh();

        void onGoMainWeb();

        void onClose();

        void onExitApp();

        void onLoadOk();

        void onShowDialog(String type, String typestr, String amount, String amount2, String balance, String cb_param);

        void onDisplayAd(Pos pos);

        void onBannerControl(boolean flag);

        void onShowSplash();

        void onInfoAdControl(Object obj);

        JSONObject getScreenParam();

        void onSetLightStatusBar(boolean isDark);

        void onNewUrl(String newUrl, String title, Boolean needad, Boolean needWeixin, Boolean bar);

        boolean isUsingX5();

        void onRegisterWeixinReceiver();

        void onQuit();
    }

    private final DWebView mWebView;
    private final DWebCallback mCallback;
    /**
     * volatile, so a setClose made on one thread is seen at once by bridge calls running on
     * another.
     */
    private volatile boolean closed = false;

    /**
     * The context argument is neither stored nor used.
     */
    public JSApi(Context context, DWebView webView, DWebCallback callback) {
        mWebView = webView;
        mCallback = callback;
    }

    public void setClose() {
        closed = true;
    }

    /**
     * Null text parses to null; an empty object is used instead, so every field read below gives
     * null, or false for getBooleanValue, rather than failing on a null object.
     */
    private static JSONObject args(String json) {
        JSONObject obj = JSON.parseObject(json);
        return obj == null ? new JSONObject() : obj;
    }

    @JavascriptInterface
    public void mobileLogin(String json) {
        if (closed) return;
        JSONObject a = args(json);
        // uid and token are passed on as read and may be null.
        mCallback.onMobileLogin(a.getString("uid"), a.getString("token"));
    }

    /**
     * The page calls in on the bridge's thread; the reload runs on the web view's thread.
     */
    @JavascriptInterface
    public void refresh() {
        if (closed) return;
        // The page's call returns at once; onRefresh runs later on the view's thread. The closed
        // flag is checked before posting, not when the posted task runs.
        mWebView.post(mCallback::onRefresh);
    }

    @JavascriptInterface
    public void goMainWeb() {
        if (closed) return;
        mCallback.onGoMainWeb();
    }

    @JavascriptInterface
    public void close() {
        if (closed) return;
        mCallback.onClose();
    }

    @JavascriptInterface
    public void exitApp() {
        if (closed) return;
        mCallback.onExitApp();
    }

    @JavascriptInterface
    public void loadOk() {
        if (closed) return;
        mCallback.onLoadOk();
    }

    @JavascriptInterface
    public void showDialog(String json) {
        if (closed) return;
        JSONObject a = args(json);
        // All six fields are passed as strings, each null when missing; the amounts are not parsed
        // here.
        mCallback.onShowDialog(a.getString("type"), a.getString("typestr"), a.getString("amount"),
                a.getString("amount2"), a.getString("balance"), a.getString("cb_param"));
    }

    /**
     * Plays the ad of the page's named position from the stored system config; a position the
     * config lacks is handed on with only its name.
     */
    @JavascriptInterface
    public void displayAd(String json) {
        if (closed) return;
        String name = args(json).getString("name");
        SystemConfigResult config = AppConfig.getSystemConfig();
        // No stored config counts as lacking the position, so onDisplayAd never receives null. The
        // name itself may still be null when the page sent none.
        Pos pos = config == null ? null : config.getPos(name);
        if (pos == null) {
            pos = new Pos();
            pos.setName(name);
        }
        mCallback.onDisplayAd(pos);
    }

    @JavascriptInterface
    public void bannerControl(String json) {
        if (closed) return;
        // A call without show passes false.
        mCallback.onBannerControl(args(json).getBooleanValue("show"));
    }

    @JavascriptInterface
    public void showSplash() {
        if (closed) return;
        mCallback.onShowSplash();
    }

    @JavascriptInterface
    public void infoAdControl(String json) {
        if (closed) return;
        // The whole argument object is handed on, an empty JSONObject when nothing was sent.
        mCallback.onInfoAdControl(args(json));
    }

    @JavascriptInterface
    public String getScreenParam() {
        // Null to the page once closed; otherwise the callback's object must not be null, since
        // toJSONString is called on it.
        if (closed) return null;
        return mCallback.getScreenParam().toJSONString();
    }

    @JavascriptInterface
    public void setLightStatusBar(String json) {
        if (closed) return;
        // A missing isDark passes false.
        mCallback.onSetLightStatusBar(args(json).getBooleanValue("isDark"));
    }

    /**
     * Opens a child page; needad, need_weixin and bar may be left out.
     */
    @JavascriptInterface
    public void newUrl(String json) {
        if (closed) return;
        JSONObject a = args(json);
        // getBoolean, unlike getBooleanValue, gives null for a missing key, so the callback can
        // tell a left-out flag from false. The page's key need_weixin arrives as needWeixin.
        mCallback.onNewUrl(a.getString("url"), a.getString("title"), a.getBoolean("needad"),
                a.getBoolean("need_weixin"), a.getBoolean("bar"));
    }

    @JavascriptInterface
    public boolean isUsingX5() {
        // Reports false once closed.
        if (closed) return false;
        return mCallback.isUsingX5();
    }

    @JavascriptInterface
    public void registerWeixin() {
        if (closed) return;
        mCallback.onRegisterWeixinReceiver();
    }

    @JavascriptInterface
    public void quit() {
        if (closed) return;
        mCallback.onQuit();
    }

    @JavascriptInterface
    public void storeH5Data(String json) {
        if (closed) return;
        JSONObject a = args(json);
        // id and data are stored through AppConfig as given, either possibly null; getH5Data and
        // removeH5Data look entries up by the same id.
        AppConfig.storeH5Data(a.getString("id"), a.getString("data"));
    }

    @JavascriptInterface
    public String getH5Data(String json) {
        if (closed) return null;
        // Null once closed; otherwise whatever AppConfig returns for the id.
        return AppConfig.getH5Data(args(json).getString("id"));
    }

    @JavascriptInterface
    public void removeH5Data(String json) {
        if (closed) return;
        AppConfig.removeH5Data(args(json).getString("id"));
    }
}
