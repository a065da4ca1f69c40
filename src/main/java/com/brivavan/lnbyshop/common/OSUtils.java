/*
 * Lowercases Build.MANUFACTURER and maps it to one of three labels; honor counts as huawei, and a
 * null maker gives other.
 */
package com.brivavan.lnbyshop.common;

import android.os.Build;

/**
 * 手机厂商：huawei、xiaomi 或 other
 */
public class OSUtils {

    public static String getOSName() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("huawei") || maker.contains("honor")) {
            return "huawei";
        } else if (maker.contains("xiaomi")) {
            return "xiaomi";
        }
        return "other";
    }
}
