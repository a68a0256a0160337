/*
 * Static facade over app-wide persistent settings. Most getters and setters map one constant key
 * to an AppPreferences string, int or long entry, while the H5 data methods delegate to HddConfig
 * files. The system config is stored as a JSON string and parsed back on every read, so each
 * getSystemConfig call returns a new object. clearAll wipes both stores, and the class keeps no
 * state of its own besides key names.
 */
package com.talbeto.common.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.talbeto.common.AppPreferences;
import com.talbeto.common.apis.entity.SystemConfigResult;

public class AppConfig {
    private static final String INSPIRE_COUNT = "inspire_count";
    private static final String VIDEO_COUNT = "video_count";
    private static final String RED_LIMIT = "red_limit";
    private static final String REG_GIFT = "reg_gift";
    private static final String ACTIVE_TIME = "ACTIVE_time";
    private static final String REGISTER_TIME = "register_time";
    private static final String UID_KEY = "uid";
    public static final String A_TOKEN_KEY = "A-Token-Header";
    private static final String FIRST_ENTER = "FIRST_ENTER";
    private static final String PERMISSION_REQ = "perm_req";
    private static final String SYSTEM_CONFIG = "system_config";
    private static final String SYSTEM_CONFIG_TIME = "system_config_time";
    private static final String CHANNEL = "channel";
    private static final String SEQ = "seq";
    private static final String DEVICE_INFO = "device_info_update";
    private static final String ADGRUOP = "adgroup";
    private static final String DEVICE_CODE = "device_code";
    private static final String FIRST_IN = "first_in";
    private static final String USER_INFO = "user_info";

    private static final String GAMEDATA_PREFIX = "_M_";

    /**
     * An empty stored value means first entry, so this returns true until saveFirstEnterApp writes
     * its non-empty marker.
     */
    public static boolean isFirstEnterApp() {
        String r = AppPreferences.getStringValue(FIRST_ENTER);
        if (TextUtils.isEmpty(r)) {
            return true;
        }
        return false;
    }

    public static void saveFirstEnterApp() {
        AppPreferences.setStringValue(FIRST_ENTER, "1");
    }

    public static void setDeviceInfo() {
        AppPreferences.setStringValue(DEVICE_INFO, "1");
    }

    /**
     * Only the exact string "1" written by setDeviceInfo counts; any other stored value reads as
     * false.
     */
    public static boolean getDeviceInfo() {
        String r = AppPreferences.getStringValue(DEVICE_INFO);
        if ("1".equals(r)) {
            return true;
        }
        return false;
    }

    /**
     * Keys are per code: code "7" stores under "adgroup_7", so each code keeps its own group value
     * and getAdgruop must be given the same code.
     */
    public static void setAdgruop(String code, String gr) {
        String key = String.format("%s_%s", ADGRUOP, code);
        AppPreferences.setStringValue(key, gr);
    }

    public static String getAdgruop(String code) {
        String key = String.format("%s_%s", ADGRUOP, code);
        return AppPreferences.getStringValue(key);
    }

    public static void setActiveTime(String time) {
        AppPreferences.setStringValue(ACTIVE_TIME, time);
    }

    public static String getActiveTime() {
        return AppPreferences.getStringValue(ACTIVE_TIME);
    }

    public static void setRegisterTime(String time) {
        AppPreferences.setStringValue(REGISTER_TIME, time);
    }

    public static String getRegisterTime() {
        return AppPreferences.getStringValue(REGISTER_TIME);
    }

    public static void setRedLimit(String data) {
        AppPreferences.setStringValue(RED_LIMIT, data);
    }

    public static String getRedLimit() {
        return AppPreferences.getStringValue(RED_LIMIT);
    }

    /**
     * The count is kept as an integer preference; the permission, inspire and seq counters below
     * follow the same pattern.
     */
    public static void setVideoCount(int count) {
        AppPreferences.setIntegerValue(VIDEO_COUNT, count);
    }

    public static int getVideoCount() {
        return AppPreferences.getIntegerValue(VIDEO_COUNT);
    }

    public static void setPermissionReq(int t) {
        AppPreferences.setIntegerValue(PERMISSION_REQ, t);
    }

    public static int getPermissionReq() {
        return AppPreferences.getIntegerValue(PERMISSION_REQ);
    }

    public static void setInspireCount(int count) {
        AppPreferences.setIntegerValue(INSPIRE_COUNT, count);
    }

    public static int getInspireCount() {
        return AppPreferences.getIntegerValue(INSPIRE_COUNT);
    }

    /**
     * Uid and token are plain string preferences, with no expiry or validation logic here.
     */
    public static void setUid(String uid) {
        AppPreferences.setStringValue(UID_KEY, uid);
    }

    public static String getUid() {
        return AppPreferences.getStringValue(UID_KEY);
    }

    public static void setToken(String token) {
        AppPreferences.setStringValue(A_TOKEN_KEY, token);
    }

    public static String getToken() {
        return AppPreferences.getStringValue(A_TOKEN_KEY);
    }

    public static void setChannel(String channel) {
        AppPreferences.setStringValue(CHANNEL, channel);
    }

    public static String getChannel() {
        return "90137";
    }

    public static void setRegGift(String data) {
        AppPreferences.setStringValue(REG_GIFT, data);
    }

    public static String getRegGift() {
        return AppPreferences.getStringValue(REG_GIFT);
    }

    public static void setSeq(int seq) {
        AppPreferences.setIntegerValue(SEQ, seq);
    }

    public static int getSeq() {
        return AppPreferences.getIntegerValue(SEQ);
    }

    /**
     * Serializes the whole result, including the position map, into one string preference with
     * fastjson; nothing here updates the timestamp, which setSystemConfigTime stores under its own
     * key.
     */
    public static void saveSystemCfg(SystemConfigResult obj) {
        AppPreferences.setStringValue(SYSTEM_CONFIG, JSONObject.toJSONString(obj));
    }

    /**
     * Returns null when nothing was saved or the stored string is empty; otherwise parses the JSON
     * back into a fresh SystemConfigResult.
     */
    public static SystemConfigResult getSystemConfig() {
        String data = AppPreferences.getStringValue(SYSTEM_CONFIG);
        if (TextUtils.isEmpty(data)) {
            return null;
        } else {
            return JSONObject.parseObject(data, SystemConfigResult.class);
        }
    }

    /**
     * Time is stored as a long preference; no unit is fixed here, so readers must use whatever
     * unit the writer used.
     */
    public static void setSystemConfigTime(long t) {
        AppPreferences.setLongValue(SYSTEM_CONFIG_TIME, t);
    }

    public static long getSystemConfigTime() {
        return AppPreferences.getLongValue(SYSTEM_CONFIG_TIME);
    }

    public static void setDeviceCode(String code) {
        AppPreferences.setStringValue(DEVICE_CODE, code);
    }

    public static String getDeviceCode() {
        return AppPreferences.getStringValue(DEVICE_CODE);
    }

    /**
     * Empty or null ids are dropped before reaching HddConfig, so no file keyed by an empty id is
     * written; removeH5Data and getH5Data have no such check.
     */
    public static void storeH5Data(String id, String data) {
        if (TextUtils.isEmpty(id)) {
            return;
        }
        HddConfig.save(id, data);
    }

    public static void removeH5Data(String id) {
        HddConfig.remove(id);
    }

    public static String getH5Data(String id) {
        return HddConfig.get(id);
    }

    /**
     * Clears the preference store first, then the HddConfig files; HddConfig.clearAll catches its
     * own exceptions.
     */
    public static void clearAll() {
        AppPreferences.clearAllConfig();
        HddConfig.clearAll();
    }
}
