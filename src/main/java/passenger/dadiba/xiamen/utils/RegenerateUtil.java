/*
 * Shows an app-update dialog, either optional or forced, filled from an UpdateModel, and drives
 * the download through DownloadService. A download click binds to the service, then starts it with
 * a "url" extra built character by character from appurl. The shared connection then hooks a
 * progress listener that moves the progress bar and releases the binding at 100. Context, views
 * and the bound flag live on one shared instance and are overwritten by each show call, so
 * progress and unbinding follow whichever dialog was shown last.
 */
package passenger.dadiba.xiamen.utils;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vise.log.ViseLog;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.model.UpdateModel;
import passenger.dadiba.xiamen.service.DownloadService;

public class RegenerateUtil {
    /**
     * Created lazily by getInstance.
     */
    private static RegenerateUtil instance;
    private Dialog regenerateDialog;
    private Context mContext;
    private DownloadService downloadService;
    private ProgressBar mProgressBar;
    private TextView progress_tv;
    private TextView regenerate_content_tv;
    private Button cancel_btn;
    private Button down_btn;
    private Button back_btn;
    /**
     * True from a download button's bindService until the binding is released, at 100 or by back.
     */
    private boolean bound;


    private Dialog forceRegenerateDialog;

    /**
     * Being public, this lets callers build further instances, each with its own connection and
     * bound flag.
     */
    public RegenerateUtil() {
    }

    /**
     * Synchronized so that concurrent first calls still create just one instance.
     */
    public synchronized static RegenerateUtil getInstance() {
        if (instance == null) {
            instance = new RegenerateUtil();
        }
        return instance;
    }


    /**
     * Replaces mContext, so a later unbind goes through this context; the dialog is returned so
     * the caller can dismiss it.
     */
    public Dialog showRegenerateDialog(final UpdateModel updateBean, Context context) {
        mContext = context;
        Log.d("showRegenerateDialog", "showRegenerateDialog: ");
        regenerateDialog = new Dialog(mContext, R.style.custom_dialog_dim_enabled);
        regenerateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_app_regenerate, null);
        // Width is 9/11 of DisplayUtil.getDisplayMetrics().x in integer division, e.g. 1080 gives
        // 9720 / 11 = 883.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((DisplayUtil.getDisplayMetrics().x * 9) / 11, ViewGroup.LayoutParams.WRAP_CONTENT);
        regenerate_content_tv = contentView.findViewById(R.id.regenerate_content_tv);
        mProgressBar = contentView.findViewById(R.id.progressbar);
        progress_tv = contentView.findViewById(R.id.progress_tv);
        cancel_btn = contentView.findViewById(R.id.cancel);
        down_btn = contentView.findViewById(R.id.down);
        back_btn = contentView.findViewById(R.id.back);
        regenerateDialog.setContentView(contentView, params);
        // With empty update text the layout's own text stays.
        if (!StringUtil.isEmpty(updateBean.updatecontent)) {
            regenerate_content_tv.setText(updateBean.updatecontent);
        }

        // Cancel is only visible before a download starts, so there is no binding yet to release.
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regenerateDialog.dismiss();
            }
        });

        // Looks up the same R.id.back view through the dialog; dismisses, then releases the
        // binding while the started service keeps running.
        regenerateDialog.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regenerateDialog.dismiss();
                unbindDownload();
            }
        });

        down_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViseLog.d("dismissdismiss ");
                ViseLog.d("appurl" + updateBean.appurl);
                // Hiding cancel and download leaves back as the only way out and stops a second
                // bind from the same dialog.
                mProgressBar.setVisibility(View.VISIBLE);
                progress_tv.setVisibility(View.VISIBLE);
                cancel_btn.setVisibility(View.GONE);
                down_btn.setVisibility(View.GONE);
                back_btn.setVisibility(View.VISIBLE);
                Intent intent = new Intent(mContext, DownloadService.class);
                mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                // Set at once, although onServiceConnected arrives later and asynchronously.
                bound = true;
                StringBuffer keyBuffer = new StringBuffer();
                // appurl must be non-null; an empty appurl leaves the buffer empty and takes the
                // toast branch.
                for (int i = 0; i < updateBean.appurl.length(); i++) {
                    keyBuffer.append(StrUtil.getUTF(String.valueOf(updateBean.appurl.charAt(i))));
                }
                ViseLog.d("updateUrl " + keyBuffer.toString());
                // On an empty result a toast is shown and no "url" extra is added, but the service
                // is still bound and started.
                if (StringUtil.isEmpty(keyBuffer.toString())) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.updatefaild), Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtra("url", keyBuffer.toString());
                }
                // Starting as well as binding keeps the service alive after unbindDownload.
                mContext.startService(intent);
            }
        });
        // Not cancelable, so the back key and outside touches don't close it; only its buttons do.
        regenerateDialog.setCancelable(false);
        regenerateDialog.show();

        return regenerateDialog;
    }

    /**
     * Forced variant with one button and no cancel path: the first click starts the download, the
     * second dismisses and unbinds. It returns nothing.
     */
    public void showForceRegenerateDialog(final UpdateModel updateBean, Context context) {
        mContext = context;
        forceRegenerateDialog = new Dialog(mContext, R.style.custom_dialog_dim_enabled);
        forceRegenerateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.dialog_app_force_regenerate, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((DisplayUtil.getDisplayMetrics().x * 9) / 11, ViewGroup.LayoutParams.WRAP_CONTENT);
        forceRegenerateDialog.setContentView(contentView, params);
        Button down_or_back = contentView.findViewById(R.id.down_or_back);
        regenerate_content_tv = contentView.findViewById(R.id.regenerate_content_tv);
        mProgressBar = contentView.findViewById(R.id.progressbar);
        progress_tv = contentView.findViewById(R.id.progress_tv);

        if (!StringUtil.isEmpty(updateBean.updatecontent)) {
            regenerate_content_tv.setText(updateBean.updatecontent);
        }

        down_or_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's state is read from its text: once it reads the back string, a click
                // dismisses and unbinds instead of downloading again.
                if(down_or_back.getText().equals(mContext.getResources().getString(R.string.app_regenerate_back_txt))){
                    forceRegenerateDialog.dismiss();
                    unbindDownload();
                    return;
                }
                ViseLog.d("dismissdismiss ");
                ViseLog.d("appurl" + updateBean.appurl);
                mProgressBar.setVisibility(View.VISIBLE);
                progress_tv.setVisibility(View.VISIBLE);

                // Relabelling sends the next click into the back branch above.
                down_or_back.setText(mContext.getResources().getString(R.string.app_regenerate_back_txt));

                Intent intent = new Intent(mContext, DownloadService.class);
                mContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                bound = true;
                StringBuffer keyBuffer = new StringBuffer();
                for (int i = 0; i < updateBean.appurl.length(); i++) {
                    keyBuffer.append(StrUtil.getUTF(String.valueOf(updateBean.appurl.charAt(i))));
                }
                ViseLog.d("updateUrl " + keyBuffer.toString());
                if (StringUtil.isEmpty(keyBuffer.toString())) {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.updatefaild), Toast.LENGTH_SHORT).show();
                } else {
                    intent.putExtra("url", keyBuffer.toString());
                }
                mContext.startService(intent);
            }
        });
        forceRegenerateDialog.setCancelable(false);
        forceRegenerateDialog.show();
    }


    /**
     * One connection serves both dialogs; the listener writes to the mProgressBar field, so
     * updates go to the most recently shown dialog's bar.
     */
    ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder must be a DownloadService.DownloadBinder, or this cast throws
            // ClassCastException.
            downloadService = ((DownloadService.DownloadBinder) service).getService();
            downloadService.setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgressClick(int progress) {
                    Log.d("onProgressClick_finish", " " + progress);
                    // mProgressBar is null only if no show call has run on this instance.
                    if (mProgressBar != null) {
                        mProgressBar.setProgress(progress);
                    }
                    // The binding is released at exactly 100, unless back released it before; any
                    // lower value keeps it. The unbind uses the context from the latest show call.
                    if (progress == 100 && mContext != null) {
                        Log.d("onProgressClick", "下载完成 ");
                        unbindDownload();
                    }

                }
            });


        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * Releases the binding a download button made, once; the started service goes on downloading.
     */
    private void unbindDownload() {
        // The guard matters because unbindService throws IllegalArgumentException for a connection
        // that is not bound; clearing the flag first makes repeat calls from back and from
        // progress 100 harmless.
        if (bound) {
            bound = false;
            mContext.unbindService(connection);
        }
    }

}
