// Stand-in for the iFlytek speech SDK (a cloud speech service that can't be had here).
package com.iflytek.cloud;

public class ErrorCode {
    public static final int SUCCESS = 0;
    /** 没有听到说话（这次运行没有给出听到的话） */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
