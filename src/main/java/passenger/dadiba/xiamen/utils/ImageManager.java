/*
 * Loads an image from a URL into an ImageView. Each show call starts a new thread that downloads
 * and decodes the bitmap, then posts the result to the main thread through a Handler. The single
 * instance is created lazily under a lock.
 */
package passenger.dadiba.xiamen.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片：后台线程下载，主线程显示；失败时不改动 ImageView
 */
public class ImageManager {
    private static ImageManager instance;
    /**
     * Bound to the main looper, so posted work runs on the UI thread, where views may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized ImageManager getInstance() {
        if (instance == null) {
            instance = new ImageManager();
        }
        return instance;
    }

    public void show(final ImageView imageView, final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each give up after 10 seconds, which lands in the
                    // catch block.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    conn.disconnect();
                    // decodeStream yields null for data it cannot decode, and in that case nothing
                    // is posted.
                    if (bitmap != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    Logger.e("ImageManager", "图片加载失败：" + url + " " + e);
                }
            }
        }).start();
    }
}
