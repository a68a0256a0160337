/*
 * Shows a child web page opened by the base class's onNewUrl through startActivityForResult. It
 * reads the url, title, needad and bar extras, binds its views and runs init, which loads the page
 * and turns ads on unless needad is false. When bar is true and the layout has a title bar, it
 * shows the bar with the title and gives both buttons a finish action. Finishing returns to the
 * parent, whose onActivityResult sends childViewClose to its page.
 */
package com.talbeto.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talbeto.baoshi.R;
import com.talbeto.common.utils.Logger;

/**
 * 重新加载特定界面
 */
public class NewWebActivity extends BaseActivity {
    private static final String TAG = NewWebActivity.class.getSimpleName();
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_NEEDAD = "needad";
    public static final String EXTRA_BAR = "bar";
    public static final String EXTRA_NEED_WEIXIN = "need_weixin";

    private ImageView mCloseBtn, mBackBtn;
    protected TextView mTextView;
    private RelativeLayout titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace(TAG, "onCreate");
        setContentView(R.layout.activity_new_web);
        mWebView = findViewById(R.id.webview);
        mCloseBtn = findViewById(R.id.bt_close);
        mBackBtn = findViewById(R.id.bt_back);
        mTextView = findViewById(R.id.title);
        titleBar = findViewById(R.id.title_bar);

        Intent intent = getIntent();

        url = intent.getStringExtra(EXTRA_URL);
        String title = intent.getStringExtra(EXTRA_TITLE);
        // Defaults to true, so ads stay on when onNewUrl left the extra out because its needad was
        // null.
        Boolean needad = intent.getBooleanExtra(EXTRA_NEEDAD, true);
        // Defaults to false, so without the extra the title bar keeps the visibility the layout
        // gives it.
        Boolean bar = intent.getBooleanExtra(EXTRA_BAR, false);

        // The fields are set before init, which loads url and then decides on ads.
        init(needad);

        if (bar != null && bar) {
            if (titleBar != null) {
                titleBar.setVisibility(View.VISIBLE);

                // An empty or missing title leaves the text view as the layout defines it.
                if (!TextUtils.isEmpty(title)) {
                    mTextView.setText(title);
                    mTextView.setVisibility(View.VISIBLE);
                }
                // The buttons get their listeners only when the bar is shown.
                initBtn();
            }
        }
    }

    @Override
    public void doClose(){
        finish();
    }

    private void initBtn() {
        // The close and back buttons both finish the activity.
        mCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
