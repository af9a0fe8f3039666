/*
 * Draws an AMap driving route as a single textured polyline. addToMap restyles a fresh line,
 * appends every point of every step of the path in order, then adds it to the map. A null map or
 * path adds nothing, and errors while building or adding the line are printed rather than thrown.
 */
package com.velvoza.driver.feature.view;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;
import com.velvoza.driver.R;

import java.util.List;

public class StationDrivingRouteOverLay {
    private DrivePath drivePath;
    protected AMap map;
    private PolylineOptions mPolylineOptions;

    public StationDrivingRouteOverLay(AMap amap, DrivePath path) {
        this.map = amap;
        this.drivePath = path;
    }

    public void addToMap() {
        // Runs before the null checks and the try, so each call restyles a new line, and calling
        // addToMap twice adds a second polyline instead of replacing the first.
        initPolylineOptions();
        try {
            if (this.map == null) {
                return;
            }
            if (drivePath == null) {
                return;
            }
            List<DriveStep> drivePaths = drivePath.getSteps();
            // Points go in step order and in order within each step, so the line follows the route
            // from start to end.
            for (DriveStep step : drivePaths) {
                for (LatLonPoint latlonPoint : step.getPolyline()) {
                    mPolylineOptions.add(convertToLatLng(latlonPoint));
                }
            }
            map.addPolyline(mPolylineOptions);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void initPolylineOptions() {
        mPolylineOptions = new PolylineOptions();

        mPolylineOptions.setUseTexture(true);
        mPolylineOptions.setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.ic_station_line));

        // 20 times 1.2 gives a width of 24.
        mPolylineOptions.width(20 * 1.2f);
    }

    public LatLng convertToLatLng(LatLonPoint latLonPoint) {
        return new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude());
    }
}
