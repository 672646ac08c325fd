/*
 * Checks and requests Android runtime permissions and reports the outcome to one
 * PermissionsListener. Both request methods first collect the permissions not yet granted to the
 * given Activity. If none are missing, onGranted fires at once, so the listener should be set
 * before a request is made. Otherwise, getPermissions hands only the missing permissions to the
 * system. getPermissionsWithTips may show a toast first, then asks AndPermission for the full list
 * and relays its granted and denied callbacks.
 */
package passenger.dadiba.xiamen.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请（链式调用）。已全部授予时立即回调 onGranted。
 * getPermissions 交给系统申请，结果回到 Activity 的 onRequestPermissionsResult（带 reqCode）；
 * getPermissionsWithTips 由 AndPermission 申请，结果直接回调监听器，调用方无需处理回调。
 */
public class PermissionsUtils {
    private PermissionsListener mListener;
    /**
     * Each request method also sets this field, because getDenied checks permissions against it.
     */
    private Activity mActivity;

    public PermissionsUtils setPermissionsListener(PermissionsListener listener) {
        mListener = listener;
        return this;
    }

    public PermissionsUtils withActivity(Activity activity) {
        mActivity = activity;
        return this;
    }

    public void getPermissions(Activity activity, int reqCode, String... permissions) {
        // Must be assigned before getDenied runs, since getDenied reads mActivity.
        mActivity = activity;
        List<String> denied = getDenied(permissions);
        if (denied.isEmpty()) {
            onGranted();
        } else {
            // Only the missing permissions are requested here.
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), reqCode);
        }
    }

    /**
     * tips：未授予时先提示用户为什么需要这些权限
     */
    public void getPermissionsWithTips(Activity activity, int reqCode, String[] tips, String... permissions) {
        mActivity = activity;
        if (getDenied(permissions).isEmpty()) {
            onGranted();
            return;
        }
        if (tips != null && tips.length > 0) {
            // Tips are joined one per line into a single short toast.
            Toast.makeText(activity, TextUtils.join("\n", tips), Toast.LENGTH_SHORT).show();
        }
        // Requests the full list passed in, not just the missing permissions.
        AndPermission.with(activity).permission(permissions).onGranted(new Action() {
            @Override
            public void onAction(List<String> granted) {
                onGranted();
            }
        }).onDenied(new Action() {
            @Override
            public void onAction(List<String> denied) {
                if (mListener != null) {
                    // Denied permissions are passed on as an array; if no listener is set, the
                    // result is dropped.
                    mListener.onDenied(denied.toArray(new String[denied.size()]));
                }
            }
        }).start();
    }

    private List<String> getDenied(String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private void onGranted() {
        if (mListener != null) {
            mListener.onGranted();
        }
    }
}
