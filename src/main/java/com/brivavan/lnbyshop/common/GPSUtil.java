/*
 * Converts between BD-09 and GCJ-02 with closed-form formulas. Each direction applies fixed
 * offsets and small sine and cosine corrections scaled by x_pi, and one is only an approximate
 * inverse of the other.
 */
package com.brivavan.lnbyshop.common;

/**
 * 百度坐标(BD-09)与国测局坐标(GCJ-02)互转，参数与返回值均为 {纬度, 经度}
 */
public class GPSUtil {

    /**
     * About 52.36; it scales the coordinates inside the small sine and cosine corrections.
     */
    private static final double x_pi = Math.PI * 3000.0 / 180.0;

    public static double[] bd09_To_Gcj02(double lat, double lon) {
        double x = lon - 0.0065, y = lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * x_pi);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * x_pi);
        return new double[]{z * Math.sin(theta), z * Math.cos(theta)};
    }

    public static double[] gcj02_To_Bd09(double lat, double lon) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * x_pi);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * x_pi);
        // atan2 takes latitude as y and longitude as x, so the sine term gives latitude and the
        // cosine term longitude.
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
