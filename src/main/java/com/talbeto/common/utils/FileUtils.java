/*
 * Reads and writes whole files as strings, optionally passing the bytes through a single-byte XOR
 * so that writeFileDataXor and readFileDataXor undo each other. Every I/O method prints and
 * swallows exceptions; readers then return an empty string and writers report nothing. Also checks
 * that external storage is mounted and writable, and builds the app cache path with a trailing
 * slash.
 */
package com.talbeto.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * Public and mutable; the XOR writer and reader both use its current value, so changing it
     * between a write and a read yields different bytes.
     */
    public static byte XOR = 0X53;

    /**
     * XOR with the same key twice restores the input, e.g. 0x41 ^ 0x53 = 0x12 and 0x12 ^ 0x53 =
     * 0x41; the result is a new array and value is left unchanged.
     */
    private static byte[] xor(byte[] value) {
        byte[] rs = new byte[value.length];
        for (int i = 0; i < value.length; i++) {
            rs[i] = (byte) (value[i] ^ XOR);
        }
        return rs;
    }

    public static boolean storageAvailable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File sdDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            return sdDir.canWrite();
        }
        return false;
    }

    public static String getCachePath(Context ctx) {
        File f = ctx.getCacheDir();
        // getCacheDir can return null, in which case callers get null instead of a path and must
        // check it before appending file names.
        if (f == null) return null;
        return f.getAbsolutePath() + "/";
    }

    public static void removeFile(String path) {
        try {
            File f = new File(path);
            // The boolean result of delete is ignored, so a missing or undeletable file passes
            // silently.
            f.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeFileData(String path, String value) {
        // FileOutputStream truncates an existing file, and getBytes encodes with the platform
        // default charset.
        try (FileOutputStream fos = new FileOutputStream(new File(path))) {
            fos.write(value.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeFileDataXor(String path, String value) {
        try (FileOutputStream fos = new FileOutputStream(new File(path))) {
            fos.write(xor(value.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String readFileData(String path) {
        String rs = "";
        try (FileInputStream fis = new FileInputStream(new File(path))) {
            // The buffer is sized from available() and filled by one read call; an empty file
            // gives a zero-length array and an empty string.
            byte[] data = new byte[fis.available()];
            fis.read(data);
            rs = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    public static String readFileDataXor(String path) {
        String rs = "";
        try (FileInputStream fis = new FileInputStream(new File(path))) {
            byte[] data = new byte[fis.available()];
            fis.read(data);
            data = xor(data);
            rs = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

}
