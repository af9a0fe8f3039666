/*
 * Converts a GCJ-02 coordinate to WGS-84 by computing the datum offset at the given point and
 * subtracting it. transformLat and transformLng give the offset as polynomial and sine series of
 * the distance from lat 35, lng 105. offset then scales them to degrees using A and EE.
 */
package com.velvoza.driver.location.mqtt;

/**
 * 坐标转换：GCJ-02（火星坐标）转 WGS-84
 */
public class GpsUtils {

    private static final double PI = Math.PI;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * Returns {lat, lng}; points outside China are returned unchanged, since GCJ-02 only offsets
     * coordinates inside it.
     */
    public static double[] gcj02_To_Gps84(double lat, double lng) {
        // Example: lat 40, lng 140 has lng above 137.8347, so it comes back unchanged.
        if (outOfChina(lat, lng)) {
            return new double[]{lat, lng};
        }
        double[] offset = offset(lat, lng);
        return new double[]{lat - offset[0], lng - offset[1]};
    }

    private static double[] offset(double lat, double lng) {
        // At lat 35, lng 105 both inputs are 0 and every sine and root vanishes, so transformLat
        // gives -100 and transformLng gives 300.
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Divides by the meridian radius of curvature A(1−EE)/(1−EE·sin²φ)^1.5 times π/180,
        // turning the series value into degrees of latitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        // Uses the parallel's radius A/√(1−EE·sin²φ)·cos φ instead, so the same series value spans
        // more degrees of longitude at higher latitude.
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLat, dLng};
    }

    private static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
