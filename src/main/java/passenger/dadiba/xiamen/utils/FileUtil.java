/*
 * Checks whether external storage is mounted, and creates directory paths.
 */
package passenger.dadiba.xiamen.utils;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    public static boolean isSdcardExisting() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 目录不存在时逐级创建
     */
    public static void createPath(String path) {
        File file = new File(path);
        // An existing path is left alone; otherwise mkdirs also creates any missing parent
        // directories.
        if (!file.exists()) {
            file.mkdirs();
        }
    }
}
