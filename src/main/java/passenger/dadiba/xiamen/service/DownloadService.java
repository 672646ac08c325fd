/*
 * Downloads the file named by the "url" extra on a new thread for each start command and reports
 * progress to a bound listener on the main thread. A client binds for DownloadBinder, sets an
 * OnProgressListener and starts the service with the URL. The body is streamed to a file under
 * Constant.PROJECTDOWNLOADPATH. On success file is set, then 100 is posted, which also opens the
 * package installer; any exception posts -1.
 */
package passenger.dadiba.xiamen.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import passenger.dadiba.xiamen.api.Constant;

/**
 * 下载更新包：startService时带上"url"，在子线程下载到Constant.PROJECTDOWNLOADPATH，
 * 进度（0-100）在主线程回调给绑定者，完成时回调100并打开系统安装器，失败时回调-1
 */
public class DownloadService extends Service {

    private OnProgressListener onProgressListener;
    /**
     * A main-looper handler makes listener calls and startActivity run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private File file;

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    public interface OnProgressListener {
        void onProgressClick(int progress);
    }

    public void setOnProgressListener(OnProgressListener onProgressListener) {
        this.onProgressListener = onProgressListener;
    }

    /**
     * 下载完成的文件（未完成时为null）
     */
    public File getFile() {
        return file;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, but every binder returns this same service.
        return new DownloadBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing url stops this start id at once.
        final String url = intent == null ? null : intent.getStringExtra("url");
        if (url == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final int id = startId;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url);
                // stopSelf(int) stops the service only when no later start command has arrived, so
                // a newer download keeps it running.
                stopSelf(id);
            }
        }).start();
        // START_NOT_STICKY means a killed service is not recreated, so an interrupted download is
        // not resumed.
        return START_NOT_STICKY;
    }

    private void download(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            // getContentLength returns -1 when no length is sent, which selects the 99 fallback
            // below.
            int total = conn.getContentLength();
            File dir = new File(Constant.PROJECTDOWNLOADPATH);
            dir.mkdirs();
            // A URL ending in /app.apk saves as app.apk, and a URL ending in '/' gives an empty
            // name, so the file falls back to update.apk.
            String name = url.substring(url.lastIndexOf('/') + 1);
            File target = new File(dir, name.length() == 0 ? "update.apk" : name);
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(target);
            byte[] buf = new byte[8192];
            int len, done = 0, last = -1;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                done += len;
                // 长度未知时先停在99，完成后再报100
                int progress = total > 0 ? Math.min(99, (int) (done * 100L / total)) : 99;
                // Posts only when the percentage changes, so there is at most about one callback
                // per percent rather than one per 8 KB read.
                if (progress != last) {
                    last = progress;
                    postProgress(progress);
                }
            }
            out.close();
            in.close();
            conn.disconnect();
            // Assigned before posting 100, because the main-thread runnable reads file to build
            // the installer intent.
            file = target;
            postProgress(100);
        } catch (Exception e) {
            Log.e("DownloadService", "下载失败：" + e.toString());
            // -1 signals failure to the listener; file keeps any value from an earlier download.
            postProgress(-1);
        }
    }

    private void postProgress(final int progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progress == 100) {// 下载完成：打开系统安装器安装
                    startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                if (onProgressListener != null) {
                    onProgressListener.onProgressClick(progress);
                }
            }
        });
    }
}
