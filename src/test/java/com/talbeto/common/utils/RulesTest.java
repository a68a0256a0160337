/*
 * Robolectric unit tests for small rules spread across the app. They cover the weighted ad draw in
 * Pos.doAdShow, key lookups for the ad enums, part-by-part version comparison, the range of
 * randomInt, and cent-to-unit conversion of CPM. They also cover the XOR file round trip, MD5
 * formatting, enter-key reporting in TInputConnection, and a MaskDialogFragment subclass showing
 * its layout. Each test is independent and builds its own inputs.
 */
package com.talbeto.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.TextView;

import com.talbeto.baoshi.R;
import com.talbeto.common.dialog.MaskDialogFragment;
import com.talbeto.common.manager.AdInfo;
import com.talbeto.common.manager.vo.AdParams;
import com.talbeto.common.manager.vo.Pos;
import com.talbeto.common.manager.vo.WebStoreInfo;
import com.talbeto.common.view.TInputConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Builds an ad candidate with only a code and a draw weight set.
     */
    private static AdParams ad(String code, int weight) {
        AdParams ad = new AdParams();
        ad.setCode(code);
        ad.setWeight(weight);
        return ad;
    }

    @Test
    public void adShowNeverTriesAtRateZeroAndMovesOnFromAFailedCandidate() {
        Pos pos = new Pos();
        pos.setAdconfig(new ArrayList<>(List.of(ad("a", 1), ad("b", 1))));
        List<String> tried = new ArrayList<>();
        // show_rate has not been set, and at that rate doAdShow returns false without calling the
        // callback.
        assertFalse(pos.doAdShow((p, ad) -> tried.add(ad.getCode())));
        assertTrue(tried.isEmpty());

        pos.setShow_rate(100);
        // the first candidate drawn fails, so the other one is tried
        assertTrue(pos.doAdShow((p, ad) -> tried.add(ad.getCode()) && tried.size() == 2));
        assertEquals(2, tried.size());
        assertNotEquals(tried.get(0), tried.get(1));
        // Each candidate that has been tried is removed from the position's list, so both are
        // gone.
        assertTrue(pos.getAdconfig().isEmpty());

        // the drawn candidate fails and only a zero-weight one is left, which is never drawn
        pos.setAdconfig(new ArrayList<>(List.of(ad("a", 1), ad("z", 0))));
        // add returns true, so the callback always reports failure. "a" is drawn and fails, "z"
        // has weight 0 and is never drawn, and the call returns false after a single try.
        assertFalse(pos.doAdShow((p, ad) -> !tried.add(ad.getCode())));
        assertEquals("a", tried.get(2));
        assertEquals(3, tried.size());
    }

    @Test
    public void enumsFromKey() {
        assertEquals(Pos.AdSubType.CSJMsdk_Splash, Pos.AdSubType.fromKey("E_SPLASH"));
        assertEquals(Pos.AdAction.Click, Pos.AdAction.fromKey("C"));
        // An unknown key or a null key gives null instead of throwing.
        assertNull(Pos.AdSubType.fromKey("X"));
        assertNull(Pos.AdAction.fromKey(null));
    }

    @Test
    public void versionsCompareByNumberPerPart() {
        WebStoreInfo info = new WebStoreInfo();
        info.setTargetVer("1.2.10");
        // Parts are compared as numbers, so 10 beats 9 even though "1.2.10" sorts before "1.2.9"
        // as text.
        assertTrue(info.shouldUpdate("1.2.9"));
        assertFalse(info.shouldUpdate("1.2.10"));
        // 3 is greater than 2 in the second part, so version 1.3 is already newer than target
        // 1.2.10.
        assertFalse(info.shouldUpdate("1.3"));
        // The first argument is the target and the second the installed version. 1.0 against 1.0.0
        // is no update, and a null target never asks for one.
        assertFalse(CommonUtils.shouldUpdate("1.0", "1.0.0"));
        assertTrue(CommonUtils.shouldUpdate("1.0.1", "1.0"));
        assertFalse(CommonUtils.shouldUpdate(null, "1.0"));
    }

    @Test
    public void randomIntIncludesBothEnds() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            // The bounds are inclusive, so 300 draws from 1..3 are expected to hit all three
            // values.
            int n = CommonUtils.randomInt(1, 3);
            assertTrue(n >= 1 && n <= 3);
            seen.add(n);
        }
        assertEquals(3, seen.size());
    }

    @Test
    public void adInfoTakesCpmInCents() {
        // 250 cents gives 2.5, and a value that is not a number gives 0.
        assertEquals(2.5, AdInfo.AdInfoWithCpmCent("250", "c").getEcpm(), 0);
        assertEquals(0, AdInfo.AdInfoWithCpmCent("free", "c").getEcpm(), 0);
    }

    @Test
    public void xorFilesRoundTripAndAreNotPlainOnDisk() throws Exception {
        File file = File.createTempFile("xor", ".dat");
        FileUtils.writeFileDataXor(file.getPath(), "宝石 level 3");
        assertEquals("宝石 level 3", FileUtils.readFileDataXor(file.getPath()));
        // The bytes on disk are XOR-transformed, so the plain word never appears, yet
        // readFileDataXor restores the exact text.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("level"));
        FileUtils.removeFile(file.getPath());
        assertFalse(file.exists());
    }

    @Test
    public void md5IsLowercaseHex() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", DeviceUtils.toMD5("abc"));
    }

    @Test
    public void enterDownIsReportedOncePerPress() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        // TInputConnection wraps a plain BaseInputConnection. The second argument is passed as
        // false.
        TInputConnection connection = new TInputConnection(new BaseInputConnection(view, false), false);
        int[] enters = new int[1];
        connection.setEnterDownListener(() -> enters[0]++);
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        connection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        // Enter down counts once, Enter up adds nothing, and other keys are ignored.
        assertEquals(1, enters[0]);
    }

    /**
     * A minimal MaskDialogFragment subclass. It supplies the privacy layout and finds its agree
     * view in initview, which the base calls to populate the dialog.
     */
    public static class AgreeDialog extends MaskDialogFragment {
        View agree;

        @Override
        protected int initLayout() {
            return R.layout.dialog_privacy;
        }

        @Override
        protected void initview(View view) {
            agree = findView(R.id.tv_agree);
        }

        @Override
        protected void initData() {
        }
    }

    @Test
    public void maskDialogShowsTheSubclassLayout() {
        // A plain Activity is used, with the framework FragmentManager that the dialog is shown
        // on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AgreeDialog dialog = new AgreeDialog();
        dialog.show(activity.getFragmentManager(), "agree");
        // Runs the pending show transaction at once so the dialog exists before the checks.
        activity.getFragmentManager().executePendingTransactions();
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("同意", ((TextView) dialog.agree).getText().toString());
        // MaskDialogFragment leaves the dialog not cancelable.
        assertFalse(dialog.isCancelable());
    }
}
