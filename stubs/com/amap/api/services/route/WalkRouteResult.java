// Stand-in for the AMap search SDK (search servers that can't be had here): a walk route reply
// (no caller asks for one).
package com.amap.api.services.route;

public class WalkRouteResult {
}
