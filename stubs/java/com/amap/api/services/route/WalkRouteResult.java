// Stand-in for AMap's WalkRouteResult (this replacement only plans driving routes).
package com.amap.api.services.route;

public class WalkRouteResult {
}
