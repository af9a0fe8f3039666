// Stand-in for AMap's location client (a device; not rebuilt): hands the fixes of Android's GPS
// provider to its listener, at most one per option interval, once or until stopLocation.
package com.amap.api.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private long lastFixTime = Long.MIN_VALUE;
    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (lastFixTime != Long.MIN_VALUE && location.getTime() - lastFixTime < option.getInterval()) return;
            lastFixTime = location.getTime();
            if (option.isOnceLocation()) stopLocation();
            if (listener != null) listener.onLocationChanged(new AMapLocation(location));
        }
    };

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    @SuppressLint("MissingPermission")
    public void startLocation() {
        lastFixTime = Long.MIN_VALUE;
        // A failed or missing GPS fix never reaches the listener; the SDK calls back with a
        // nonzero getErrorCode instead.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, option.getInterval(), 0f, gpsListener, Looper.getMainLooper());
    }

    public void stopLocation() {
        locationManager.removeUpdates(gpsListener);
    }
}
