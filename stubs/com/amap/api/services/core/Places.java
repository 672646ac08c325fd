// Stand-in for the AMap search servers (which can't be had here), not an SDK class: the place data the
// stand-in answers from (xiamen_places.txt beside this file, read from the class path) and the sums
// on it. Outside Xiamen's box, a point gets the province and city of the nearest neighbouring city.
package com.amap.api.services.core;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {
    public static final String PROVINCE = "福建省", CITY = "厦门市", CITY_CODE = "0592";
    private static List<Place> all;
    private static final List<String[]> cities = new ArrayList<>();

    public static final class Place {
        public final String name, address, district, type;
        public final LatLonPoint point;

        Place(String[] f) {
            name = f[0];
            address = f[1];
            district = f[2];
            point = new LatLonPoint(Double.parseDouble(f[3]), Double.parseDouble(f[4]));
            type = f[5];
        }
    }

    public static synchronized List<Place> all() {
        if (all == null) {
            all = new ArrayList<>();
            try (InputStream in = Places.class.getResourceAsStream("xiamen_places.txt")) {
                if (in != null) {
                    BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    for (String line; (line = r.readLine()) != null; ) {
                        String[] f = line.split("\\|");
                        if (!line.startsWith("#") && f.length == 6) {
                            all.add(new Place(f));
                        } else if (!line.startsWith("#") && f.length == 5) {
                            cities.add(f);
                        }
                    }
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return all;
    }

    public static boolean inXiamen(double lat, double lon) {
        return lat > 24.38 && lat < 24.93 && lon > 117.88 && lon < 118.46;
    }

    /** 大圆距离，米 */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public static double distance(LatLonPoint a, LatLonPoint b) {
        return distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    /** 按离 center 由近到远排好的地点 */
    public static List<Place> nearest(final LatLonPoint center) {
        List<Place> list = new ArrayList<>(all());
        Collections.sort(list, new Comparator<Place>() {
            @Override
            public int compare(Place a, Place b) {
                return Double.compare(distance(center, a.point), distance(center, b.point));
            }
        });
        return list;
    }

    /**
     * 逆地理编码：{省, 市, 区, 乡镇, 完整地址, 城市编码}。厦门范围内取最近地点的区；
     * radius 米内有地点时为"区+地址+名称"，否则为"名称附近"。范围外为最近邻市的省、市，没有时全为空。
     */
    public static String[] address(double lat, double lon, double radius) {
        List<Place> near = nearest(new LatLonPoint(lat, lon));
        if (!inXiamen(lat, lon) || near.isEmpty()) {
            String[] city = {"", "", ""};// 最近邻市的 市|省|城市编码，没有邻市时为空
            double best = Double.MAX_VALUE;
            for (String[] c : cities) {
                double d = distance(lat, lon, Double.parseDouble(c[3]), Double.parseDouble(c[4]));
                if (d < best) {
                    best = d;
                    city = c;
                }
            }
            return new String[]{city[1], city[0], "", "", city[1] + city[0], city[2]};
        }
        Place p = near.get(0);
        boolean close = distance(lat, lon, p.point.getLatitude(), p.point.getLongitude()) <= radius;
        String tail = close ? p.address + p.name : p.name + "附近";
        // The township at index 3 is always empty here, while AMap's reverse geocoding fills it
        // for the point asked.
        return new String[]{PROVINCE, CITY, p.district, "", PROVINCE + CITY + p.district + tail, CITY_CODE};
    }

    /** 城市条件：空、厦门(市)或其区号时为厦门 */
    public static boolean cityMatches(String city) {
        // Any other city fails, so a search limited to another city finds nothing here, whereas
        // AMap searches that city.
        return city == null || city.isEmpty() || CITY.startsWith(city) || city.startsWith("厦门") || CITY_CODE.equals(city);
    }
}
