/*
 * Static helpers shared by screens. They cover URL building, request signing with an MD5 of a
 * timestamp and a key, server time formatting, SharedPreferences reads, a process check, version
 * comparison, and copying picked images into the cache. host and apiHost change together in
 * setHost, and every URL builder reads host when called, so URLs built earlier keep the old host.
 */
package com.brivavan.lnbyshop.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 公共方法：服务器地址、签名、时间与本地缓存
 */
public class MyCommon {
    // 服务器地址，一处设置（系统属性 lnbyshop.host），默认本机
    private static String host = System.getProperty("lnbyshop.host", "http://127.0.0.1:8090/");
    /**
     * Read once when the class loads; setting the property later has no effect.
     */
    private static String signKey = System.getProperty("lnbyshop.sign_key", "lnbyshop-local");
    /**
     * Starts equal to host and is kept equal by setHost.
     */
    public static String apiHost = host;

    // 改变服务器地址，所有接口地址随之改变
    public static void setHost(String newHost) {
        host = newHost;
        apiHost = newHost;
    }

    /**
     * The path is appended as is, so host should end with a slash and path should not start with
     * one.
     */
    public static String getHttpUrl(String path) {
        return host + path;
    }

    public static String getDeviceUrl(String path) {
        return host + path;
    }

    public static String getHttpUrlOld(String path) {
        return host + path;
    }

    public static String getImgUrl(String path) {
        return host + path;
    }

    /**
     * Gives 14 digits in the device's time zone with a 24-hour clock.
     */
    public static String getTimestr() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * The key goes after the timestamp here and before it in getSignOld, giving different hashes,
     * so each must match what its endpoint expects.
     */
    public static String getSignTest(String timestr) {
        return md5(timestr + signKey);
    }

    public static String getSignOld(String timestr) {
        return md5(signKey + timestr);
    }

    /**
     * Gives 32 lowercase hex characters; %02x treats a negative byte as unsigned, so -1 becomes
     * "ff".
     */
    private static String md5(String str) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always present on the Java platform, so this path is not expected
            // to run.
            throw new RuntimeException(e);
        }
    }

    // 服务器时间 2020-05-20T10:00:00.000 转为 2020-05-20 10:00:00
    public static String getFormatTime(String time) {
        if (time == null) {
            return "";
        }
        String str = time.replace("T", " ");
        // Keeps the first 19 characters: "2020-05-20 10:00:00.000" loses ".000", and shorter
        // strings are kept whole.
        return str.length() > 19 ? str.substring(0, 19) : str;
    }

    public static String get_sp(Context context, String name, String key) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing key returns "", and a missing boolean below returns false.
        return sp.getString(key, "");
    }

    public static boolean get_sp_bool(Context context, String name, String key) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    public static void clear_sp(Context context, String name) {
        // commit writes synchronously, so the file is cleared when this returns.
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().clear().commit();
    }

    public static boolean isProcessWork(Context context, String processName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // On newer Android versions this list holds only the app's own processes.
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.processName.equals(processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 版本号比较：v1 比 v2 新返回 1，相同返回 0，旧返回 -1
    public static int checkVersionNameDaxiao(String v1, String v2) {
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        // Missing parts count as 0, so "1.2" equals "1.2.0"; parts compare as numbers, so "1.10"
        // beats "1.9" because 10 > 9. A non-numeric part throws NumberFormatException.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? Integer.parseInt(a[i].trim()) : 0;
            int y = i < b.length ? Integer.parseInt(b[i].trim()) : 0;
            if (x != y) {
                return x > y ? 1 : -1;
            }
        }
        return 0;
    }

    /** 相册所选图片的文件路径：不给 DATA 列时（如分区存储）把图片复制到缓存目录，用副本的路径 */
    public static String getPickedPath(Context context, Uri uri, String dataPath) {
        // A path from the DATA column is returned as is, with no copy.
        if (dataPath != null) {
            return dataPath;
        }
        String name = uri.getLastPathSegment();
        // A name without a dot gets an extension from the MIME type, so image/jpeg adds ".jpg".
        if (!name.contains(".")) {
            name += "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(context.getContentResolver().getType(uri));
        }
        // The copy is named by the URI's last segment in the cache dir, so picking the same name
        // again overwrites it.
        File file = new File(context.getCacheDir(), name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (Exception e) {
            // A failed copy is only logged; the path is still returned, and the file may be
            // partial or absent.
            e.printStackTrace();
        }
        return file.getPath();
    }
}
