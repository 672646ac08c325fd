// Stand-in for the AMap search SDK (search servers that can't be had here): a forward-geocode reply
// (no caller asks for one).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
