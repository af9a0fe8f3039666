// Stand-in for AMap's RideRouteResult (this replacement only plans driving routes).
package com.amap.api.services.route;

public class RideRouteResult {
}
