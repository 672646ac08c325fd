/*
 * Asks the user to confirm a call to a driver's number, then places the call with ACTION_CALL. The
 * CALL_PHONE permission is checked when OK is tapped. If it is held, the call starts at once;
 * otherwise AndPermission requests it, and a permanent refusal leads to a second dialog that
 * offers the app's settings screen. One shared instance keeps the latest context and number in
 * fields that the later callbacks read, so a new callPhoneDialog call changes what a still-pending
 * grant will dial.
 */
package passenger.dadiba.xiamen.utils;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import passenger.dadiba.xiamen.R;

public class CallDialogUtil {

    /**
     * Created on the first getInstance call and then reused; the constructor is private, so
     * getInstance is the only way to obtain it.
     */
    private static CallDialogUtil instance = null;
    /**
     * Context from the latest callPhoneDialog call; getPermission, showSettingDialog and
     * PermissionSetting take no arguments and read this instead.
     */
    private Context mContext;
    private Dialog telDialog;
    private Dialog settingDialog;
    /**
     * Number dialed after a grant; it is read when the call is placed, not when the dialog was
     * built.
     */
    private String mDriverPhone;

    public static synchronized CallDialogUtil getInstance() {
        if (instance == null) {
            instance = new CallDialogUtil();
        }
        return instance;
    }

    private CallDialogUtil() {
    }

    /**
     * A null or empty DriverPhone shows the notel toast and no dialog, since TextUtils.isEmpty is
     * true for both. The message is driverstr followed directly by the number, with nothing
     * between them.
     */
    public void callPhoneDialog(final Context context, String driverstr, final String DriverPhone) {
        if (!TextUtils.isEmpty(DriverPhone)) {
            mContext = context;
            mDriverPhone = DriverPhone;

            telDialog = new Dialog(context, R.style.custom_dialog_dim_enabled);
            telDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View inflate = layoutInflater.inflate(R.layout.dialog_calldriver, null);

            // Width is DisplayUtil.getDisplayMetrics().x times 9/11 with integer division, e.g.
            // 1080 gives 9720 / 11 = 883; height wraps the content.
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    DisplayUtil.getDisplayMetrics().x * 9 / 11,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            telDialog.setContentView(inflate, layoutParams);

            TextView dialog_message = (TextView) inflate.findViewById(R.id.dialog_message);
            dialog_message.setText(driverstr + DriverPhone);

            telDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    telDialog.dismiss();
                }
            });
            telDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The permission is checked at tap time rather than when the dialog opens, so
                    // a grant made in between is seen.
                    telDialog.dismiss();

                    boolean booleanPermission = ContextCompat.checkSelfPermission(
                            mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                    Log.d("booleanPermission", "" + booleanPermission);
                    if (booleanPermission) {
                        // ACTION_CALL starts the call without a further step from the user and
                        // needs CALL_PHONE, hence the check above.
                        Intent dialIntent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + mDriverPhone));
                        context.startActivity(dialIntent);
                    } else {
                        getPermission();
                    }
                }
            });
            // Touches outside do not close it; apart from the back key, cancel and OK are the only
            // ways out.
            telDialog.setCanceledOnTouchOutside(false);
            telDialog.show();

        } else {
            ToastUtil.show(context, context.getResources().getString(R.string.notel));
        }
    }

    /**
     * Requests CALL_PHONE through AndPermission. On grant it dials mDriverPhone with mContext. On
     * denial it shows the settings dialog only when the permission is always denied; an ordinary
     * refusal ends the flow with nothing shown.
     */
    private void getPermission() {
        AndPermission.with(mContext)
                .permission(Manifest.permission.CALL_PHONE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        Intent dialIntent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + mDriverPhone));
                        mContext.startActivity(dialIntent);
                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(@NonNull List<String> permissions) {
                        if (AndPermission.hasAlwaysDeniedPermission(mContext, permissions)) {
                            showSettingDialog();
                        }
                    }
                })
                .start();
    }

    private void showSettingDialog() {
        // Same style and 9/11 width as the call dialog. OK dismisses it before opening the
        // settings screen, and cancel just closes it.
        settingDialog = new Dialog(mContext, R.style.custom_dialog_dim_enabled);
        settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View inflate = layoutInflater.inflate(R.layout.dialog_setting, null);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                DisplayUtil.getDisplayMetrics().x * 9 / 11,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        settingDialog.setContentView(inflate, layoutParams);
        settingDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
            }
        });
        settingDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingDialog.dismiss();
                PermissionSetting();
            }
        });
        settingDialog.setCanceledOnTouchOutside(false);
        settingDialog.show();
    }

    /**
     * From API 9 the app details screen for this package is opened; API 8 and lower use the older
     * InstalledAppDetails component. FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity
     * context. If no activity handles it, the general settings screen opens, without this package's
     * data or the fixed component.
     */
    private void PermissionSetting() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("SDK_INT", " " + android.os.Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
        }
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setAction(Settings.ACTION_SETTINGS);
            intent.setData(null);
            intent.setComponent(null);
            mContext.startActivity(intent);
        }
        Log.d("MANUFACTURER", "" + Build.MANUFACTURER);
    }
}
