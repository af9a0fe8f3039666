// Stand-in for AMap's MovingPointOverlay: moves its marker along the given points over the total
// duration, ending on the last point.
package com.amap.api.maps.utils.overlay;

import android.animation.ValueAnimator;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class MovingPointOverlay {
    private final Marker marker;
    private List<LatLng> points = new ArrayList<>();
    private int totalDuration = 1;

    public MovingPointOverlay(AMap map, Marker marker) {
        this.marker = marker;
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        if (!points.isEmpty()) marker.setPosition(points.get(0));
    }

    public void setTotalDuration(int seconds) {
        totalDuration = seconds;
    }

    public LatLng getPosition() {
        return marker.getPosition();
    }

    public void startSmoothMove() {
        final List<LatLng> path = points;
        if (path.size() < 2) return;
        // Each leg gets an equal share of the duration whatever its length; the SDK's overlay
        // moves at a steady speed along the whole path.
        ValueAnimator animator = ValueAnimator.ofFloat(0, path.size() - 1);
        animator.setDuration(totalDuration * 1000L);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            int i = Math.min((int) f, path.size() - 2);
            float t = f - i;
            LatLng from = path.get(i), to = path.get(i + 1);
            marker.setPosition(new LatLng(from.latitude + (to.latitude - from.latitude) * t,
                    from.longitude + (to.longitude - from.longitude) * t));
        });
        animator.start();
    }
}
