package com.talbeto.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;


import com.talbeto.baoshi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstLaunchShowsPrivacyDialog() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.talbeto.baoshi");
        Robolectric.buildActivity(SplashActivity.class, launch).setup();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        TextView content = dialog.getWindow().findViewById(R.id.tv_content);
        assertTrue(content.getText().toString().contains("《用户协议》"));
        assertEquals("不同意", ((TextView) dialog.getWindow().findViewById(R.id.tv_cancel)).getText().toString());
        assertEquals("同意", ((TextView) dialog.getWindow().findViewById(R.id.tv_agree)).getText().toString());
    }
}
