// Stand-in for AMap's CameraUpdateFactory. A bounds update centres on the bounds and picks the
// largest whole zoom level at which their span fits a 256-pixel tile world.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return current -> new CameraPosition(target, zoom, current.tilt, current.bearing);
    }

    /**
     * Padding is ignored here, unlike AMap.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return current -> {
            LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                    (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
            double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                    bounds.northeast.longitude - bounds.southwest.longitude);
            // A 0.5° span gives log2(720) ≈ 9.49, so zoom 9.
            float zoom = span <= 0 ? 19 : (float) Math.max(3, Math.min(19, Math.floor(Math.log(360 / span) / Math.log(2))));
            return new CameraPosition(center, zoom, current.tilt, current.bearing);
        };
    }
}
