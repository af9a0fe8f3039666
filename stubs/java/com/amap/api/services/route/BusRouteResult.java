// Stand-in for AMap's BusRouteResult (this replacement only plans driving routes).
package com.amap.api.services.route;

public class BusRouteResult {
}
