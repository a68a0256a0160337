/*
 * Persists string values as one file per key, preferring a directory on external storage and
 * falling back to the app cache directory. The two base paths are resolved lazily by getPath on
 * first use and reused for the rest of the process. save, remove, get and clearAll each call
 * getPath inside a block synchronized on the shared lock object. Reads prefer the external file
 * and fall back to the cache file.
 */
package com.talbeto.common.config;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.talbeto.common.AppApplication;
import com.talbeto.common.utils.CommonUtils;
import com.talbeto.common.utils.FileUtils;

import java.io.File;

public class HddConfig {
    public static String sd_path;
    public static String cache_path;
    public static String lock = "lock";

    /**
     * Returns an empty string, not null, when external storage has no path or is not writable;
     * otherwise it creates the cfg folder if needed and returns its path.
     */
    public static String getDiskSdDir() {
        String sdDir = CommonUtils.getExternalStoragePath();
        if (TextUtils.isEmpty(sdDir) || !CommonUtils.isExternalStorageWriteable()) {
            return "";
        }
        String path = sdDir + "/Hdd_baoshi/cfg";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /**
     * Since getDiskSdDir returns "" rather than null, sd_path is set once and never recomputed,
     * even if storage later becomes writable.
     */
    private static void getPath() {
        if (sd_path == null) {
            sd_path = getDiskSdDir();
            cache_path = getDiskCacheDir();
        }
    }

    public static String getDiskCacheDir() {
        Context context = AppApplication.getInstance();
        String cachePath;
        // External cache is used when media is mounted or the storage is not removable, and the
        // platform gives an external cache dir.
        if ((Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) && context.getExternalCacheDir() != null) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return cachePath;
    }

    /**
     * Example: basePath "/cache" and key "k1" give "/cache/.hddcfg_k1".
     */
    public static String getConfigPath(String basePath, String key) {
        return String.format("%s/.hddcfg_%s", basePath, key);
    }

    public static void save(String key, String text) {
        synchronized (lock) {
            getPath();
            // An empty sd_path means no writable external directory was found, so the file goes to
            // the cache path instead.
            if (TextUtils.isEmpty(sd_path)) {
                FileUtils.writeFileData(getConfigPath(cache_path, key), text);
            } else {
                // sdcard
                FileUtils.writeFileData(getConfigPath(sd_path, key), text);
            }
        }
    }

    public static void remove(String key) {
        synchronized (lock) {
            getPath();
            // Both copies are deleted, so a value written to either location is gone after remove.
            String cachePath = getConfigPath(cache_path, key);
            String sPath = getConfigPath(sd_path, key);
            FileUtils.removeFile(cachePath);
            FileUtils.removeFile(sPath);
        }
    }

    public static String get(String key) {
        synchronized (lock) {
            getPath();
            String cachePath = getConfigPath(cache_path, key);
            String sPath = getConfigPath(sd_path, key);
            File file = new File(sPath);
            if (file.exists()) {
                return FileUtils.readFileData(sPath);
            } else {
                return FileUtils.readFileData(cachePath);
            }
        }
    }

    public static void clearAll() {
        try {
            synchronized (lock) {
                getPath();
                if (!TextUtils.isEmpty(sd_path)) {
                    CommonUtils.deleteFolderFile(sd_path, true);
                }
                if (!TextUtils.isEmpty(cache_path)) {
                    CommonUtils.deleteFolderFile(cache_path, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
