/*
 * Lets the user pick a home or company address from map input tips and saves it. Each keystroke
 * queries AMap tips limited to Xiamen. Tips with coordinates fill two parallel lists, one of Tip
 * objects and one of display rows, so a tapped position maps straight to its Tip. The chosen name
 * and coordinates go to the server as a GET request. Only after a result of 0 are they written to
 * SharedPreferences under the keys other screens read, and the page then closes.
 */
package passenger.dadiba.xiamen.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.vise.log.ViseLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.DefaultModel;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;

/**
 * 设置常用地址：locationType 1 家，2 公司。输入关键字查找地点，选中后保存到服务器和本地
 */
public class AddLocationActivity extends BaseActivity {

    private EditText et_address;
    /**
     * 1 means home; any other value is handled as company for the title, the request keys and the
     * stored keys.
     */
    private int locationType;
    /**
     * tipList and rows always have the same length and order: row i shows tipList entry i.
     */
    private List<Tip> tipList = new ArrayList<>();
    private List<Map<String, String>> rows = new ArrayList<>();
    /**
     * Backed by rows; rows is changed in place and then notifyDataSetChanged is called, so the
     * list object must not be replaced.
     */
    private SimpleAdapter adapter;

    @Override
    public int getLayout() {
        return R.layout.activity_add_location;
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // Defaults to 1 (home) when the extra is missing.
        locationType = getIntent().getIntExtra("locationType", 1);
        tb_tv.setText(getResources().getString(locationType == 1 ? R.string.common_location_add_home_txt : R.string.common_location_add_work_txt));
        et_address = (EditText) findViewById(R.id.et_address);
        ListView lv_address = (ListView) findViewById(R.id.lv_address);
        // Each row maps name to text1 and address to text2 of the built-in two-line item.
        adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "address"}, new int[]{android.R.id.text1, android.R.id.text2});
        lv_address.setAdapter(adapter);
        lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexing by position relies on the parallel lists; getPoint is non-null here
                // because tips without one were skipped.
                Tip tip = tipList.get(position);
                setCommonAddress(tip.getName(), tip.getPoint().getLatitude(), tip.getPoint().getLongitude());
            }
        });
    }

    @Override
    public void setListeners(Bundle savedInstanceState) {
        super.setListeners(savedInstanceState);
        // 与选择地址页面相同，输入提示限定在厦门
        et_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A new asynchronous query starts on every change, including when the text becomes
                // empty; the text is trimmed first.
                InputtipsQuery inputquery = new InputtipsQuery(s.toString().trim(), "厦门");
                // Restricts tips to the city given above.
                inputquery.setCityLimit(true);
                Inputtips inputTips = new Inputtips(AddLocationActivity.this, inputquery);
                inputTips.setInputtipsListener(inputtipsListener);
                inputTips.requestInputtipsAsyn();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    Inputtips.InputtipsListener inputtipsListener = new Inputtips.InputtipsListener() {
        @Override
        public void onGetInputtips(List<Tip> list, int rCode) {
            // Both lists are cleared before refilling, so a null list leaves the page empty; rCode
            // is not checked.
            tipList.clear();
            rows.clear();
            if (list != null) {
                for (Tip tip : list) {
                    // 没有坐标的提示不能作为常用地址
                    if (tip.getPoint() == null) {
                        continue;
                    }
                    tipList.add(tip);
                    Map<String, String> row = new HashMap<>();
                    row.put("name", tip.getName());
                    row.put("address", tip.getAddress());
                    rows.add(row);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 设置常用地址：家用homeAddress/homeLat/homeLon，公司用companyAddress/companyLat/companyLon
     */
    private void setCommonAddress(final String address, final double lat, final double lon) {
        // For home this gives the parameters homeAddress, homeLat and homeLon; otherwise
        // companyAddress, companyLat and companyLon.
        final String prefix = locationType == 1 ? "home" : "company";
        Map<String, String> mMaps = new TreeMap<>();
        mMaps.put("token", UserInfo.getInstance(this).getToken());
        mMaps.put("userNo", UserInfo.getInstance(this).getUserNo());
        try {
            // Only the address is URL-encoded; coordinates go in as plain decimal text, e.g. 24.48
            // becomes "24.48".
            mMaps.put(prefix + "Address", URLEncoder.encode(address, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mMaps.put(prefix + "Lat", String.valueOf(lat));
        mMaps.put(prefix + "Lon", String.valueOf(lon));
        String url = Api.getTipInfo(Constant.setcommonaddress, mMaps);
        ViseLog.e("设置常用地址url：" + Constant.HOST + url);
        // Both the success and the error listener dismiss this dialog.
        showLoadDialog();
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.d("设置常用地址返回：");
                ViseLog.xml(response);
                dismissLoadDialog();
                DefaultModel model = (DefaultModel) PullParse.getXmlObject(response, DefaultModel.class);
                // Result 0 is success; a null model shows a generic failure and any other result
                // shows the server message.
                if (model != null && model.result == 0) {
                    // 与VerifyLoginActiity、SelectAddressActivity、CommonLocationActivity读取的键一致
                    String key = locationType == 1 ? "homeLocation" : "workLocation";
                    // Stores the unencoded address, plus the coordinates as strings under key+Lat
                    // and key+Lon, e.g. homeLocationLat.
                    SharedPreferencesUtils.setParam(AddLocationActivity.this, key, address);
                    SharedPreferencesUtils.setParam(AddLocationActivity.this, key + "Lat", String.valueOf(lat));
                    SharedPreferencesUtils.setParam(AddLocationActivity.this, key + "Lon", String.valueOf(lon));
                    showToast("保存成功");
                    finish();
                } else {
                    showToast(model == null ? "保存失败" : model.message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadDialog();
                showToast(getResources().getString(R.string.badnetwork));
            }
        }, null);
    }
}
