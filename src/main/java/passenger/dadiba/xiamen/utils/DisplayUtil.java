/*
 * Reports the screen size in pixels as a Point. The display metrics come from the application
 * instance's resources rather than from an Activity.
 */
package passenger.dadiba.xiamen.utils;

import android.graphics.Point;
import android.util.DisplayMetrics;

import passenger.dadiba.xiamen.MyApp;

public class DisplayUtil {

    /**
     * 屏幕尺寸（像素）：x 宽，y 高
     */
    public static Point getDisplayMetrics() {
        DisplayMetrics dm = MyApp.getInstance().getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }
}
