/*
 * Launch screen: after the base window setup it sets the boot layout when one is configured, takes
 * the page address from the MAIN_URL extra, binds the wvContent web view and calls init(false), so
 * no ads are set up.
 */
package com.talbeto.common.activity;

import android.content.Intent;
import android.os.Bundle;

import com.talbeto.baoshi.R;
import com.talbeto.common.CommonConsts;
import com.talbeto.common.utils.Logger;

/**
 * 公用版启动页
 */
public class BootActivity extends BaseActivity {
    private static final String TAG = BootActivity.class.getSimpleName();
    /**
     * Same extra key that onGoMainWeb writes when it opens the main web screen.
     */
    public static final String MAIN_URL = "MAIN_URL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace(TAG, "onCreate");
        if(CommonConsts.LAYOUT_activity_boot!=null) {
            setContentView(CommonConsts.LAYOUT_activity_boot);
        }
        Intent intent = getIntent();

        url = intent.getStringExtra(MAIN_URL);
        mWebView = findViewById(R.id.wvContent);

        init(false);

    }

}
