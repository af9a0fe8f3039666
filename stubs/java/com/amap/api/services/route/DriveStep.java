// Stand-in for AMap's drive step: its polyline and what the driver does at its end.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class DriveStep {
    private final List<LatLonPoint> polyline;
    private final String assistantAction;

    public DriveStep(List<LatLonPoint> polyline, String assistantAction) {
        this.polyline = polyline;
        this.assistantAction = assistantAction;
    }

    public List<LatLonPoint> getPolyline() { return polyline; }
    public String getAssistantAction() { return assistantAction; }
}
