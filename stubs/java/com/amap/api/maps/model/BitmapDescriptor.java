// Stand-in for AMap's BitmapDescriptor: holds the bitmap, resource or view a marker draws.
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final Object source;

    BitmapDescriptor(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}
