/*
 * Builds a driver title: an empty name gives the shifu string alone, and any other name gives its
 * first character followed by it, e.g. "张三" gives "张" plus shifu.
 */
package passenger.dadiba.xiamen.utils;

import android.content.Context;

import passenger.dadiba.xiamen.R;

public class DriverUtil {
    public static String getDriverName(Context context,String drivername){
        if("".equals(drivername)) {
            return context.getResources().getString(R.string.shifu);
        } else {
            String firstcode = drivername.substring(0,1);
            drivername = firstcode + context.getResources().getString(R.string.shifu);
        }
        return  drivername;
    }
}
