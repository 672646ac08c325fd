/*
 * Shows explanation dialogs for the location and storage permissions through one shared instance,
 * and hides them on request. Each show builds a new dialog from the same layout with its own hint
 * string and stores it in its own field, so the matching hide can dismiss it. Showing twice
 * replaces the field, so hide can reach only the newer dialog. The ensure button closes the dialog
 * and opens AndPermission's permission settings screen.
 */
package passenger.dadiba.xiamen.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.yanzhenjie.permission.AndPermission;

import passenger.dadiba.xiamen.R;

public class  PermissionsUtil {

    /**
     * Created on the first getInstance call; getInstance is synchronized, so concurrent first
     * calls still yield one instance.
     */
    private static PermissionsUtil instance = null;
    /**
     * Replaced by every show and hide call. The ensure listeners read it when tapped, so a later
     * call with another context changes which context opens the settings screen.
     */
    private Context mContext;
    private Dialog locationDialog;
    private Dialog storageDialog;
    public static synchronized PermissionsUtil getInstance() {
        if (instance == null) {
            instance = new PermissionsUtil();
        }
        return instance;
    }

    //地理位置权限
    public void showLocationDialog(Context context) {
        mContext = context;
        locationDialog = new Dialog(mContext, R.style.custom_dialog_dim_enabled);
        locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View inflate = layoutInflater.inflate(R.layout.dialog_setting_permission, null);

        TextView dialog_message = (TextView)  inflate.findViewById(R.id.dialog_message);
        dialog_message.setText(mContext.getResources().getString(R.string.location_hint));
        // Width is 9/11 of DisplayUtil.getDisplayMetrics().x by integer division, e.g. 720 gives
        // 6480 / 11 = 589.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                DisplayUtil.getDisplayMetrics().x * 9 / 11,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        locationDialog.setContentView(inflate, layoutParams);

        // Ensure is the only button wired. With outside touches disabled, the dialog closes
        // through ensure, the back key or hideLocationDialog.
        locationDialog.findViewById(R.id.ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationDialog.dismiss();
                AndPermission.permissionSetting(mContext).execute();
            }
        });
        locationDialog.setCanceledOnTouchOutside(false);
        locationDialog.show();
    }
    public void hideLocationDialog(Context context) {
        mContext = context;
        // Does nothing if no location dialog was ever built or if it is already closed.
        if (null != locationDialog && locationDialog.isShowing()) {
            locationDialog.dismiss();
        }
    }

    //存储权限
    public void showStorageDialog(Context context) {
        mContext = context;
        // Same layout, size and ensure behavior as the location dialog, with the storage hint
        // instead.
        storageDialog = new Dialog(mContext, R.style.custom_dialog_dim_enabled);
        storageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View inflate = layoutInflater.inflate(R.layout.dialog_setting_permission, null);
        TextView dialog_message = (TextView)  inflate.findViewById(R.id.dialog_message);
        dialog_message.setText(mContext.getResources().getString(R.string.storage_hint));
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                DisplayUtil.getDisplayMetrics().x * 9 / 11,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        storageDialog.setContentView(inflate, layoutParams);

        storageDialog.findViewById(R.id.ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storageDialog.dismiss();
                AndPermission.permissionSetting(mContext).execute();
            }
        });
        storageDialog.setCanceledOnTouchOutside(false);
        storageDialog.show();
    }
    public void hideStorageDialog(Context context) {
        mContext = context;
        Log.d("locationDialog",": " + storageDialog );
        // Same as hideLocationDialog, for the dialog kept in storageDialog.
        if (null != storageDialog && storageDialog.isShowing()) {
            storageDialog.dismiss();
        }
    }

    /**
     * Opens this app's details screen, choosing the intent by API level. It falls back to the
     * general settings screen, without this package's data or the fixed component, if no activity
     * handles it.
     */
    private void intentSetting() {
        Intent intent = new Intent();
        // The new-task flag lets startActivity work when mContext is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Log.d("SDK_INT"," " +  android.os.Build.VERSION.SDK_INT);
        // The two branches cover every API level: 9 and above use the package details action, and
        // 8 and below use the fixed InstalledAppDetails component with the package name as an
        // extra.
        if(Build.VERSION.SDK_INT >= 9){
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
        } else if(Build.VERSION.SDK_INT <= 8){
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
        }
        try{
            mContext.startActivity(intent);
        }catch(ActivityNotFoundException e){
            intent.setAction(Settings.ACTION_SETTINGS);
            intent.setData(null);
            intent.setComponent(null);
            mContext.startActivity(intent);
        }
        Log.d("MANUFACTURER",""+ Build.MANUFACTURER );
    }

}
