package com.talbeto.common;

import com.talbeto.baoshi.R;
import com.talbeto.common.activity.NewWebActivity;
import com.talbeto.common.activity.WebViewActivity;

public class CommonConsts {
    /**
     * Action of the WeChat auth broadcast and the extra that carries its code.
     */
    public static final String WX_CODE = WebViewActivity.WX_CODE;

    public static final Class<?> WebViewClass = WebViewActivity.class;
    public static final Class<?> NewWebClass = NewWebActivity.class;

    /**
     * Layout of BootActivity; it holds the web view wvContent.
     */
    public static final Integer LAYOUT_activity_boot = R.layout.activity_web_view;

    public enum AdPosition {
        /**
         * The key is the position name looked up in the system config, e.g. getPos("red_splash").
         */
        Pos_Red_Splash("red_splash");

        private String key;

        AdPosition(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }
}
