// Stand-in for the Umeng share SDK (a social share service that can't be had here).
package com.umeng.socialize.shareboard;

/** 分享面板上的一个平台 */
public class SnsPlatform {
}
