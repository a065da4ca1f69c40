/*
 * Reports a rooted device when the build tags contain test-keys or when any of four usual su or
 * Superuser paths exists.
 */
package com.brivavan.lnbyshop.common;

import android.os.Build;

import java.io.File;

/**
 * 判断手机是否已 root
 */
public class RootUtil {

    public static boolean isDeviceRooted() {
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk"}) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
