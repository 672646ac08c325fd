/*
 * Supplies a fixed route of nine latitude/longitude points, built lazily into one static list.
 * Every caller gets that same list object, so changes one caller makes are seen by the others, and
 * an emptied list is refilled on the next call.
 */
package passenger.dadiba.xiamen.utils;

import java.util.ArrayList;

public class DriverRouteUtils {
    private static ArrayList<DriverLatlon> DirverList = new ArrayList<>();
    private static void addDriverRouteList() {
        DirverList.add(new DriverLatlon(24.506557,118.110829));
        DirverList.add(new DriverLatlon(24.506555,118.110934));
        DirverList.add(new DriverLatlon(24.506577,118.111975));
        DirverList.add(new DriverLatlon(24.507027,118.113148));
        DirverList.add(new DriverLatlon(24.507607,118.114501));
        DirverList.add(new DriverLatlon(24.508223,118.115910));
        DirverList.add(new DriverLatlon(24.508690,118.117171));
        DirverList.add(new DriverLatlon(24.508857,118.118143));

        DirverList.add(new DriverLatlon(24.509025, 118.119598));

    }
    public static ArrayList<DriverLatlon> getDriverRouteList() {
        // The nine points are added once, on the first call.
        if (DirverList.isEmpty()) {
            addDriverRouteList();
        }
        return DirverList;
    }
}
