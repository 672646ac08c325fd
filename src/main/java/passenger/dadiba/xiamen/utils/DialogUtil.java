/*
 * Keeps one shared instance that shows a confirm dialog for calling a driver, requests the
 * CALL_PHONE permission through AndPermission and then places the call. When that permission is
 * permanently denied, it offers a second dialog that leads to the app's settings page.
 * callPhoneDialog stores the context and phone number in instance fields, which getPermission,
 * showSettingDialog and PermissionSetting read later, so each new callPhoneDialog call replaces
 * the values those pending steps use.
 */
package passenger.dadiba.xiamen.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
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

/**
 * dialog工具类
 */
public class DialogUtil {
	/**
	 * Created lazily in the synchronized getInstance and then reused for every caller.
	 */
	private static DialogUtil instance;
	private Dialog telDialog, settingDialog;
	/**
	 * Set only when a non-empty phone number is given, and kept by the singleton until the next
	 * such call.
	 */
	private Context context;
	private String driverPhone;

	private DialogUtil() {
	}

	public static synchronized DialogUtil getInstance() {
		if (instance == null) instance = new DialogUtil();
		return instance;
	}

	public void callPhoneDialog(Context context, String hint, final String driverPhone) {
		// For an empty number, the toast uses the context argument, and the stored fields are left
		// unchanged.
		if (!Tools.isEmpty(driverPhone)) {
			this.context = context;
			this.driverPhone = driverPhone;

			telDialog = new Dialog(context, R.style.custom_dialog_dim_enabled);

			//去掉dialog的标题栏
			telDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			//填充对话框的布局
			View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_calldriver, null);

			//将布局设置给Dialog
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DisplayUtil.getDisplayMetrics().x * 9 / 11, ViewGroup.LayoutParams.WRAP_CONTENT);
			telDialog.setContentView(inflate, layoutParams);

			TextView textView = inflate.findViewById(R.id.dialog_message);
			// The hint is placed before the number, for example "司机电话：" followed by the digits.
			textView.setText(hint + driverPhone);

			//取消
			telDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					telDialog.dismiss();
				}
			});
			//确定
			telDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					telDialog.dismiss();
					// The confirm dialog is closed before the permission request, so the system
					// prompt is not shown on top of it.
					getPermission();
				}
			});
			telDialog.setCanceledOnTouchOutside(false);//点击外部不关闭
			telDialog.show();
		}
		else {
			ToastUtil.show(context, context.getResources().getString(R.string.notel));
		}
	}

	private void getPermission() {
		// ACTION_CALL with a "tel:" URI places the call directly rather than opening the dialer;
		// it runs only after the permission is granted.
		AndPermission.with(context).permission("android.permission.CALL_PHONE").onGranted(new Action() {
			@Override public void onAction(List<String> list) {
				Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:" + driverPhone));
				context.startActivity(phoneIntent);
			}
		}).onDenied(new Action() {
			@Override public void onAction(@NonNull List<String> permissions) {
				// A denial that is not permanent does nothing, so the user can tap the call button
				// again to be asked once more.
				if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
					showSettingDialog();
				}
			}
		}).start();
	}

	//提示用户手动设置权限
	private void showSettingDialog() {
		settingDialog = new Dialog(context, R.style.custom_dialog_dim_enabled);
		settingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉dialog的标题栏
		View inflate = LayoutInflater.from(context).inflate(R.layout.dialog_setting, null);//填充对话框的布局
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DisplayUtil.getDisplayMetrics().x * 9 / 11, ViewGroup.LayoutParams.WRAP_CONTENT);
		settingDialog.setContentView(inflate, layoutParams);//将布局设置给Dialog

		//取消
		settingDialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				settingDialog.dismiss();
			}
		});
		//确定
		settingDialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				settingDialog.dismiss();
				PermissionSetting();
			}
		});
		settingDialog.setCanceledOnTouchOutside(false);//点击外部不关闭
		settingDialog.show();
	}

	/**
	 * 跳转至系统设置中权限设置界面
	 */
	private void PermissionSetting() {
		Intent intent = new Intent();
		// NEW_TASK lets startActivity work even when the stored context is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		int SDK_INT = android.os.Build.VERSION.SDK_INT;
		Log.d("SDK_INT", " " + SDK_INT);
		// The two branches cover every SDK value. From 9 up, the details screen for this package
		// is opened through its "package" URI; below that, the older settings component is
		// addressed by class name.
		if (SDK_INT >= 9) {
			intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", context.getPackageName(), null));
		}
		else if (SDK_INT <= 8) {
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
			intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
		}
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException E) {
			// If no activity handles the details screen, falls back to the main settings screen,
			// without this package's data or the fixed component.
			intent.setAction(Settings.ACTION_SETTINGS);
			intent.setData(null);
			intent.setComponent(null);
			context.startActivity(intent);
		}
		// Logs the device manufacturer after the settings screen is launched.
		Log.d("MANUFACTURER", "" + android.os.Build.MANUFACTURER);//手机制造商
	}
}
