// Stand-in for the AMap search SDK (search servers that can't be had here): result codes.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
