/*
 * Static device helpers: getIMEI returns an empty string without querying the device, and toMD5
 * turns a string into the lowercase hex form of its MD5 digest.
 */
package com.talbeto.common.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.security.MessageDigest;

public class DeviceUtils {

    // IMEI lookup is disabled; always returns an empty string.
    public static final String getIMEI(Context ctx) {
        return "";
    }

    private static String _getIMEI(TelephonyManager manager) {
        try {
            Method method = manager.getClass().getMethod("getImei");
            return (String) method.invoke(manager);
        }catch (Exception e) {
            return "";
        }
    }


    private static String _getIMEI(TelephonyManager manager, int index) {
        try {
            Method method = manager.getClass().getMethod("getImei", int.class);
            return (String) method.invoke(manager, index);
        }catch (Exception e) {
            return "";
        }
    }

    public static String toMD5(String text) {
        //获取md5加密对象
        try {
            // text.getBytes() uses the platform default charset, so the same text can hash
            // differently where that charset differs.
            MessageDigest digest = MessageDigest.getInstance("MD5");
            //对字符串加密，返回字节数组
            byte[] bytes = digest.digest(text.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                //获取低八位有效值
                int i = b & 0xff;
                //将整数转化为16进制
                String hexString = Integer.toHexString(i);
                // Integer.toHexString drops leading zeros, so a byte 0x0a yields "a" and becomes
                // "0a"; each of the 16 digest bytes adds exactly two characters, giving 32 in all.
                if (hexString.length() < 2) {
                    //补0
                    hexString = 0 + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString();

        } catch (Exception e) {
            // Any failure, including a null text, is printed and becomes an empty string instead
            // of propagating.
            e.printStackTrace();
            return "";
        }
    }
}
