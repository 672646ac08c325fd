// Stand-in for the AMap search SDK (search servers that can't be had here): input tips from the
// stand-in's place data, names starting with the text first, then names and addresses containing it
// (at most 10), after a district whose name starts with the text (a tip without a point, as for
// administrative areas), answered on the main looper with code 1000. Empty text gives no tips.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetInputtips(tips(), AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private List<Tip> tips() {
        List<Tip> tips = new ArrayList<>();
        String key = query.keyword;
        if (key.isEmpty() || (query.cityLimit && !Places.cityMatches(query.city))) {
            return tips;
        }
        // 区县提示没有坐标
        for (Places.Place p : Places.all()) {
            if (p.district.startsWith(key) && tips.isEmpty()) {
                tips.add(new Tip(p.district, Places.PROVINCE + Places.CITY, "", null));
            }
        }
        for (int rank = 0; rank < 3; rank++) {
            for (Places.Place p : Places.all()) {
                boolean hit = rank == 0 ? p.name.startsWith(key)
                        : rank == 1 ? !p.name.startsWith(key) && p.name.contains(key)
                        : !p.name.contains(key) && (p.address.contains(key) || p.district.contains(key));
                if (hit && tips.size() < 10) {
                    tips.add(new Tip(p.name, Places.PROVINCE + Places.CITY + p.district, p.address, p.point));
                }
            }
        }
        return tips;
    }

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }
}
