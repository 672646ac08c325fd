/*
 * Shows the update notes and lets the user download the new version through DownloadService.
 * Pressing update hides both buttons, shows a progress bar, then binds and starts the service.
 * Once bound, a progress listener drives the bar. Progress 100 unbinds, dismisses and hands the
 * downloaded file to the callback. A negative value unbinds, shows failMsg and restores the
 * buttons for a retry. When mustupdate is 1 the dialog cannot be cancelled and the cancel button
 * stays hidden, so finishing the download is the only way out it offers.
 */
package com.DDBPassenger.update;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.service.DownloadService;

/**
 * 主页的版本更新对话框：显示更新内容，"立即更新"通过DownloadService下载；
 * mustupdate为1时强制更新，没有取消按钮且不能关闭
 */
public class CheckDialogFragment extends DialogFragment {

    /**
     * Host activity used to bind, start and unbind the service and to show toasts; the same
     * instance has to do both the bind and the unbind.
     */
    private Activity activity;
    private String content;
    private String url;
    private int mustupdate;
    private String failMsg;
    /**
     * Receives the outcome; it must not be null, since it is called without a check on cancel and
     * on finish.
     */
    private OnCheckcallback callback;

    private TextView tv_update, tv_cancel;
    private ProgressBar progressbar;
    private DownloadService downloadService;

    public CheckDialogFragment(Activity activity, String content, int type, String url, int mustupdate, String failMsg, OnCheckcallback callback) {
        this.activity = activity;
        this.content = content;
        this.url = url;
        this.mustupdate = mustupdate;
        this.failMsg = failMsg;
        this.callback = callback;
    }

    public interface OnCheckcallback {
        void onDownloadFinish(File file);

        void onInstallCancel();

        void onCancel();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With mustupdate 1, back presses and outside taps do nothing, so onCancel below never
        // fires in that mode.
        setCancelable(mustupdate != 1);
        View v = inflater.inflate(R.layout.dialog_check_update, container, false);
        ((TextView) v.findViewById(R.id.tv_content)).setText(content);
        progressbar = (ProgressBar) v.findViewById(R.id.progressbar);
        tv_update = (TextView) v.findViewById(R.id.tv_update);
        tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
        tv_cancel.setVisibility(mustupdate == 1 ? View.GONE : View.VISIBLE);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not trigger onCancel(DialogInterface), so the callback is invoked
                // here explicitly, once.
                dismiss();
                callback.onCancel();
            }
        });
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding both buttons keeps a second download from being started, or the dialog
                // closed, while one runs; progress is reset to 0 for a retry after a failure.
                tv_update.setVisibility(View.GONE);
                tv_cancel.setVisibility(View.GONE);
                progressbar.setProgress(0);
                progressbar.setVisibility(View.VISIBLE);
                Intent intent = new Intent(activity, DownloadService.class);
                // BIND_AUTO_CREATE creates the service if needed; the binder arrives later through
                // connection, not during this call.
                activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                intent.putExtra("url", url);
                activity.startService(intent);
            }
        });
        return v;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        callback.onCancel();
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadService = ((DownloadService.DownloadBinder) service).getService();
            downloadService.setOnProgressListener(new DownloadService.OnProgressListener() {
                @Override
                public void onProgressClick(int progress) {
                    // Progress reports use 100 for done, negative values for failure and anything
                    // else as the current percentage.
                    if (progress == 100) {
                        activity.unbindService(connection);
                        // dismissAllowingStateLoss lets the dialog close even if the download ends
                        // after the host has saved its state.
                        dismissAllowingStateLoss();
                        callback.onDownloadFinish(downloadService.getFile());
                    } else if (progress < 0) {
                        // 下载失败：提示后恢复按钮，可重试
                        activity.unbindService(connection);
                        Toast.makeText(activity, failMsg, Toast.LENGTH_SHORT).show();
                        progressbar.setVisibility(View.GONE);
                        tv_update.setVisibility(View.VISIBLE);
                        // Cancel comes back only when the update is optional, matching
                        // onCreateView.
                        tv_cancel.setVisibility(mustupdate == 1 ? View.GONE : View.VISIBLE);
                    } else {
                        progressbar.setProgress(progress);
                    }
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
}
