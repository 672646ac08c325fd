// Stand-in for the Umeng share SDK (a social share service that can't be had here).
// open() stands for the user tapping a platform on the share board: the board listener gets the
// first platform of the display list, or the one a test chose with chooseOnBoardForTest.
// share() reaches no other app: it calls the listener's onStart and onResult and keeps the shared
// link and platform for inspection (getLastSharedWeb, getLastSharedPlatform).
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private static SHARE_MEDIA sBoardChoice;
    private static UMWeb sLastSharedWeb;
    private static SHARE_MEDIA sLastSharedPlatform;

    private SHARE_MEDIA[] mDisplayList = new SHARE_MEDIA[0];
    private ShareBoardlistener mBoardListener;
    private UMWeb mWeb;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
    }

    /** 测试用：分享面板上点选的平台（须在面板的平台之中；null 表示第一个） */
    public static void chooseOnBoardForTest(SHARE_MEDIA platform) {
        sBoardChoice = platform;
    }

    public static UMWeb getLastSharedWeb() {
        return sLastSharedWeb;
    }

    public static SHARE_MEDIA getLastSharedPlatform() {
        return sLastSharedPlatform;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        mDisplayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        mBoardListener = listener;
        return this;
    }

    public void open(ShareBoardConfig config) {
        if (mDisplayList.length == 0 || mBoardListener == null) {
            return;
        }
        SHARE_MEDIA chosen = mDisplayList[0];
        for (SHARE_MEDIA m : mDisplayList) {
            if (m == sBoardChoice) {
                chosen = m;
            }
        }
        mBoardListener.onclick(new SnsPlatform(), chosen);
    }

    public ShareAction withMedia(UMWeb web) {
        mWeb = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        if (mListener != null) {
            mListener.onStart(mPlatform);
        }
        sLastSharedWeb = mWeb;
        sLastSharedPlatform = mPlatform;
        if (mListener != null) {
            mListener.onResult(mPlatform);
        }
    }
}
