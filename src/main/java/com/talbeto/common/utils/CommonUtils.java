/*
 * Static helpers for device identity, the channel, random numbers, dotted-version comparison and
 * external storage. Device id and channel come from AppConfig; the device id is generated on first
 * use and stored there, so it stays the same for as long as that stored value holds.
 */
package com.talbeto.common.utils;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.talbeto.common.config.AppConfig;

import java.io.File;
import java.util.Random;
import java.util.UUID;

public class CommonUtils {
    private static final Random RANDOM = new Random();

    /**
     * Returns an empty string, not null, when the package info can't be read.
     */
    public static String getSoftwareVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The device id is made once and kept in AppConfig's device code.
     */
    public static String getDeviceId(Context context) {
        String code = AppConfig.getDeviceCode();
        if (TextUtils.isEmpty(code)) {
            // A random UUID with its dashes removed, 32 hex digits; the context argument is
            // unused.
            code = UUID.randomUUID().toString().replace("-", "");
            AppConfig.setDeviceCode(code);
        }
        return code;
    }

    /**
     * Settings.Secure.getString may return null when the device gives no Android id; getMuid
     * checks for that.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * MD5 of the Android id; empty when there is none.
     */
    public static String getMuid(Context context) {
        String androidId = getAndroidId(context);
        return TextUtils.isEmpty(androidId) ? "" : DeviceUtils.toMD5(androidId);
    }

    public static String getChannel() {
        return AppConfig.getChannel();
    }

    /**
     * A random number from min to max, both ends included.
     */
    public static int randomInt(int min, int max) {
        // Needs max >= min, or nextInt gets a bound of zero or less and throws. For (3, 5),
        // nextInt(3) gives 0 to 2, and adding 3 gives 3 to 5.
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * True when target is a higher dotted version than current, e.g. "1.2.10" over "1.2.9".
     */
    public static boolean shouldUpdate(String target, String current) {
        // An empty target never asks for an update; an empty current counts as all zeros.
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        String[] t = target.split("\\.");
        String[] c = TextUtils.isEmpty(current) ? new String[0] : current.split("\\.");
        // The shorter version is padded with zeros and parts that aren't numbers count as 0. For
        // "1.2.10" against "1.2.9", 1 equals 1 and 2 equals 2, then 10 > 9 gives true; "1.2"
        // against "1.2.0" is equal all the way and gives false.
        for (int i = 0; i < Math.max(t.length, c.length); i++) {
            int tv = i < t.length ? parseInt(t[i]) : 0;
            int cv = i < c.length ? parseInt(c[i]) : 0;
            if (tv != cv) {
                return tv > cv;
            }
        }
        return false;
    }

    private static int parseInt(String text) {
        try {
            // Spaces around the part are trimmed first; text such as "3b" or a number too large
            // for an int falls back to 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getExternalStoragePath() {
        // Returns an empty string unless the storage is mounted for reading and writing.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static boolean isExternalStorageWriteable() {
        return FileUtils.storageAvailable();
    }

    /**
     * Deletes everything below path, and path itself when deleteThisPath is true.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        // Goes depth first, so the children are removed before their folder. listFiles is null for
        // a plain file or a missing path, which goes straight to the delete. Delete results are
        // ignored, so a child that can't be removed leaves its folder in place.
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getAbsolutePath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }
}
