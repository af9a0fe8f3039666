// Stand-in for AMap's Marker: lives on its map until removed.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {
    private final AMap map;
    private final MarkerOptions options;
    private LatLng position;
    private Object object;

    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
        this.position = options.getPosition();
    }

    public MarkerOptions getOptions() { return options; }
    public String getTitle() { return options.getTitle(); }
    public LatLng getPosition() { return position; }
    public void setPosition(LatLng position) { this.position = position; }
    public Object getObject() { return object; }
    public void setObject(Object object) { this.object = object; }

    public void remove() {
        map.removeMarker(this);
    }
}
