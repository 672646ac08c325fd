// Stand-in for the AMap search SDK (search servers that can't be had here): place search over the
// stand-in's place data. With a bound: places of the asked types within the radius, nearest first
// (none when none is that close). With a keyword: names, then addresses, that contain it.
// Answered on the main looper with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Every reply carries code 1000, even when the page is empty.
                    listener.onPoiSearched(new PoiResult(query, search()), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private ArrayList<PoiItem> search() {
        List<String> types = Arrays.asList(query.category.split("\\|"));
        String key = query.keyword.trim();
        List<Places.Place> found = new ArrayList<>(), named = new ArrayList<>();
        if (Places.cityMatches(query.city)) {
            for (Places.Place p : bound != null ? Places.nearest(bound.center) : Places.all()) {
                if ((query.category.isEmpty() || types.contains(p.type))
                        && (key.isEmpty() || p.name.contains(key) || p.address.contains(key))) {
                    (key.isEmpty() || p.name.contains(key) ? found : named).add(p);
                }
            }
            found.addAll(named);
        }
        if (bound != null) {
            List<Places.Place> within = new ArrayList<>();
            for (Places.Place p : found) {
                if (Places.distance(bound.center, p.point) <= bound.radius) {
                    within.add(p);
                }
            }
            found = within;
        }
        ArrayList<PoiItem> page = new ArrayList<>();
        int from = Math.max(0, query.pageNum - 1) * query.pageSize;
        for (int i = from; i < found.size() && i < from + query.pageSize; i++) {
            Places.Place p = found.get(i);
            page.add(new PoiItem(p.name, p.address, p.point));
        }
        return page;
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword, category, city;
        private int pageSize = 20, pageNum = 1;

        /** category 为以 | 分隔的类型；页码从 1 起，0 也当第一页 */
        public Query(String keyword, String category, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.category = category == null ? "" : category;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;

        /**
         * isDistanceSort is ignored. With no keyword, places come nearest first anyway. With a
         * keyword, places that match only by address follow every name match, whatever their
         * distance, unlike AMap's distance sort.
         */
        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radius = radiusInMeters;
        }
    }
}
