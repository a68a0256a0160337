package com.talbeto.common.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.talbeto.common.utils.Logger;
import com.yanzhenjie.andserver.util.MediaType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class FakeWebServer {
    private static final String TAG = "FakeWebServer";
    public static final String WEB_PREFIX = ".webver";

    private static String mSdPath;

    private static Boolean isScanned = true;
    private static Map<String, String> mPatternMap = new HashMap<>();

    /**
     * Volatile so that a value written on one thread is seen by getWebVer on another.
     */
    private static volatile String sdVer = null;

    public static String getWebVer() {
        if (!TextUtils.isEmpty(sdVer)) {
            return sdVer;
        }
        return "2021060200";
    }

    /**
     * Walks dir recursively and maps each regular file's relative path to verName, so a later put
     * for the same path replaces the earlier tag. For example, with dirName "/", file a.js in
     * subfolder js is stored as "/js/a.js".
     */
    private static void scanFile(File dir, String dirName, String verName) {
        Logger.error(TAG, "scan path:" + dir.getAbsolutePath());
        File[] files = dir.listFiles();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isFile()) {
                    Logger.trace(TAG, "put map:" + dirName + file.getName() + "             tag:" + verName);
                    mPatternMap.put(dirName + file.getName(), verName);
                } else if (file.isDirectory()) {
                    scanFile(file, dirName + file.getName() + "/", verName);
                }
            }
        }
    }

    public static WebResourceResponse filterWithFakeWeb(Context context, String url) {
        if (url.startsWith("http://127.0.0.1")) {
            Logger.trace(TAG, "shouldInterceptRequest, match:" + url);
            try {
                InputStream inputStream = null;
                URL urlPath = new URL(url);
                String pathUrlPath = null;
                // The root path maps to /index.html. Other paths are percent-decoded so they match
                // the map keys and asset names; for example, /my%20page.html becomes /my
                // page.html.
                if ("/".equals(urlPath.getPath())) {
                    pathUrlPath = "/index.html";
                } else {
                    pathUrlPath = URLDecoder.decode(urlPath.getPath(), "utf-8");
                }
                String pathUrlPathTag = mPatternMap.get(pathUrlPath);
                MediaType mediaType = MediaType.getFileMediaType(pathUrlPath);
                String contentType = String.format("%s/%s", mediaType.getType(), mediaType.getSubtype());
                if (pathUrlPathTag == null) {
                    try {
                        inputStream = context.getAssets().open("web" + pathUrlPath);
                    } catch (Exception e) {
                        // missing asset: fall back to index.html below
                        inputStream = null;
                    }

                    if (inputStream == null) {
                        String indexTag = mPatternMap.get("/index.html");
                        if (indexTag == null) {
                            inputStream = context.getAssets().open("web/index.html");
                        } else {
                            inputStream = new FileInputStream(mSdPath + "/" + indexTag + "/index.html");
                        }
                        // Set to text/html because the body returned here is index.html, whatever
                        // type the requested path implied.
                        contentType = "text/html";
                    }
                } else {
                    inputStream = new FileInputStream(mSdPath + "/" + pathUrlPathTag + pathUrlPath);
                }
                return new WebResourceResponse(contentType, null, new BufferedInputStream(inputStream));
            } catch (Exception e) {
                Logger.error(TAG, "shouldInterceptRequest, error on:" + url + "\n" + e.getMessage());
            }
        }
        Logger.trace(TAG, "shouldInterceptRequest, not match:" + url);
        return null;
    }
}
