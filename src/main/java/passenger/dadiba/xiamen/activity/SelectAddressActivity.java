/*
 * Lets the user pick a trip start point or destination and hands the choice back through EventBus.
 * The intent's type extra (0 start, anything else destination) picks the hint, title and
 * hot-address category. A start screen fills the list with nearby AMap places plus server hot
 * addresses. A destination screen for a user with a stored token and phone loads server history
 * first, then hot addresses. Typing, or text written in by iFlytek dictation, starts AMap input
 * tips that replace the list; endAddressList is the one list shared by all these async callbacks
 * and the adapter, and a tap or a saved home or work address is posted through setPostEvent before
 * the screen closes.
 */
package passenger.dadiba.xiamen.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.iflytek.sunflower.FlowerCollector;
import com.vise.log.ViseLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.api.Api;
import passenger.dadiba.xiamen.api.Constant;
import passenger.dadiba.xiamen.api.UserInfo;
import passenger.dadiba.xiamen.model.EndAddressModel;
import passenger.dadiba.xiamen.model.event.AddressSelectModel;
import passenger.dadiba.xiamen.model.event.MainActivityEventModel;
import passenger.dadiba.xiamen.net.VolleyUtil3;
import passenger.dadiba.xiamen.utils.Logger;
import passenger.dadiba.xiamen.utils.NewToast;
import passenger.dadiba.xiamen.utils.PermissionsListener;
import passenger.dadiba.xiamen.utils.PermissionsUtils;
import passenger.dadiba.xiamen.utils.PullParse;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;
import passenger.dadiba.xiamen.utils.StringUtil;
import passenger.dadiba.xiamen.utils.voiceUtil.JsonParser;

/**
 * 这个类用户查找输入的内容
 */
public class SelectAddressActivity extends BaseActivity implements View.OnClickListener {
    private Button sel_top_cancel_btn;
    private EditText sel_address_et;

    private ListView sel_suggestion_result_lv;

    private LinearLayout sel_address_home_layout;
    private LinearLayout sel_address_work_layout;
    private TextView sel_address_home_tv, tv_homeaddress;
    private TextView tv_companyaddress;

    /**
     * City that input tips are limited to; it starts as 厦门 and changes only when the city picker
     * returns a result to onActivityResult.
     */
    private String city = "厦门";
    private int type = 0;//起始点输入为0，目的地输入为1
    private AddressAdapter addressAdapter;
    private List<EndAddressModel> endAddressList = new ArrayList<>();
    private ImageView voice_iv;//语音识别按钮
    /**
     * Counts history-address requests, retries included, so the error callback in
     * getHistoryAddress knows when to stop retrying; it is never reset.
     */
    private int netNum = 0;
    private String hottype = "0";//为2的时候表示起点，为1的时候为终点

    private String homeLocation;
    private String workLocation;

    /**
     * Current position taken from the intent in originPoiSearch; 0 means it was not supplied, and
     * then no nearby search is made.
     */
    private double startLatitude = 0;
    private double startLongitude = 0;

    private boolean isRoute;//是否是规划路线

    private TextView city_tv;
    /**
     * Request code for the city picker, matched again in onActivityResult.
     */
    private static int REQUEST_CITY = 1;
    private String mCity;

    private static String TAG = "Vioce";
    // 语音听写对象
    private SpeechRecognizer mIat;
    // 语音听写UI
    private RecognizerDialog mIatDialog;
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    /**
     * Holds the dictation settings read by setParam and by the voice button: translation, accent,
     * end-point timeouts, punctuation and whether to show the dialog.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * One reused toast, so each showTip call replaces the shown text instead of queueing a new
     * toast.
     */
    private Toast mToast;

    /**
     * Refreshed from preferences in setParam; the result callbacks use it to choose
     * printTransResult or printResult, and the error callbacks to add the translation hint for
     * error 14002.
     */
    private boolean mTranslateEnable = false;

    /**
     * Looks up the views and wires their listeners; getData uses sel_address_et and initData uses
     * city_tv, so both depend on these lookups. Registering with EventBus here is paired with
     * unregister in onDestroy.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        EventBus.getDefault().register(this);
        sel_address_et = (EditText) findViewById(R.id.sel_address_et);
        sel_address_et.addTextChangedListener(addressChangedListener);

        sel_top_cancel_btn = (Button) findViewById(R.id.sel_top_cancel_btn);
        sel_top_cancel_btn.setOnClickListener(this);

        sel_address_home_layout = (LinearLayout) findViewById(R.id.sel_address_home_layout);
        sel_address_home_layout.setOnClickListener(this);
        tv_homeaddress = (TextView) findViewById(R.id.tv_homeaddress);

        sel_address_work_layout = (LinearLayout) findViewById(R.id.sel_address_work_layout);
        sel_address_work_layout.setOnClickListener(this);
        tv_companyaddress = (TextView) findViewById(R.id.tv_companyaddress);

        sel_suggestion_result_lv = (ListView) findViewById(R.id.sel_suggestion_result_lv);
        sel_suggestion_result_lv.setOnItemClickListener(itemClickListener);
        addressAdapter = new AddressAdapter();
        // The adapter reads the endAddressList field on each call, not a copy, so the list swapped
        // in by getHistoryAddress is shown too, as long as notifyDataSetChanged follows each
        // change.
        sel_suggestion_result_lv.setAdapter(addressAdapter);

        voice_iv = (ImageView) findViewById(R.id.voice_iv);//添加语音识别按钮
        voice_iv.setOnClickListener(this);

        //保存城市
        city_tv = (TextView) findViewById(R.id.city_tv);
        city_tv.setOnClickListener(this);
    }

    /**
     * Creates the dictation engine and its dialog, both reporting setup through mInitListener,
     * plus the preference store and toast used later. It is called at the end of getData because
     * it shows mCity, which getData reads from the intent first.
     */
    private void initData() {
        mIat = SpeechRecognizer.createRecognizer(this, mInitListener);
        mIatDialog = new RecognizerDialog(this, mInitListener);

        mSharedPreferences = getSharedPreferences("com.iflytek.setting", Activity.MODE_PRIVATE);
        mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        city_tv.setText(mCity);
    }

    /**
     * Reads type, isRoute and city from the intent and sets up the screen for a start point or a
     * destination. For a start point the nearby search and the hot-address request run side by
     * side. For a destination, history is requested only when a token and phone are stored, and
     * the hot request is made from the history reply, so a logged-out user gets neither list.
     */
    @Override
    public void getData(Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 0);
        isRoute = getIntent().getBooleanExtra("isRoute", false);
        mCity = getIntent().getStringExtra("city");
        if (type == 0) {
            sel_address_et.setHint(getResources().getString(R.string.sel_top_start_hint_txt));
            tb_tv.setText(getResources().getString(R.string.selectstart));
            hottype = "2";
            originPoiSearch();
            gethotaddress();
        } else {
            sel_address_et.setHint(getResources().getString(R.string.sel_top_end_hint_txt));
            tb_tv.setText(getResources().getString(R.string.selectend));
            hottype = "1";

            if (!StringUtil.isEmpty(UserInfo.getInstance(this).getToken()) && !StringUtil.isEmpty(UserInfo.getInstance(this).getPhone())) {
                getHistoryAddress();
            }

        }
        initData();
    }

    /**
     * Kept as a field so the POI callback can compare the query in a reply with the current one
     * and drop any other.
     */
    private PoiSearch.Query query;

    /**
     * 搜索起点附近的地点
     */
    private void originPoiSearch() {
        // Position comes from the currentLatitude and currentLongitude extras, 0 when they are
        // absent.
        startLatitude = getIntent().getDoubleExtra("currentLatitude", 0);
        startLongitude = getIntent().getDoubleExtra("currentLongitude", 0);
        // Empty keyword with three POI categories in 厦门, first page of up to 30 results; this city
        // stays fixed even after another one is picked.
        query = new PoiSearch.Query("",
                "风景名胜|通行设施|教科文化服务", "厦门");
        query.setPageSize(30);
        query.setPageNum(0);
        // Both coordinates must be non-zero; if either is 0 the list keeps only what the
        // hot-address request adds.
        if (startLatitude != 0 && startLongitude != 0) {
            PoiSearch poiSearch = new PoiSearch(this, query);
            LatLonPoint mLatLonPoint = new LatLonPoint(startLatitude,startLongitude);
            // Limits results to a 1000 m circle around the position, with the true flag asking
            // AMap to sort them by distance.
            poiSearch.setBound(new PoiSearch.SearchBound(mLatLonPoint, 1000, true));

            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int rcode) {
                    // Any other result code leaves the list as it is.
                    if (rcode == AMapException.CODE_AMAP_SUCCESS) {
                        if (poiResult != null && poiResult.getQuery() != null) {// 搜索poi的结果
                            if (poiResult.getQuery().equals(query)) {// 是否是同一条
                                List<PoiItem> poiItems = poiResult.getPois();
                                if (poiItems != null) {
                                    // Nearby places go ahead of the list, so hot addresses that
                                    // gethotaddress added before this reply arrived stay after them.
                                    int n = 0;
                                    for (PoiItem poiItem : poiItems) {
                                        EndAddressModel addressModel = new EndAddressModel();
                                        addressModel.setAddress(poiItem.getTitle());
                                        addressModel.setDetailedaddress(poiItem.getSnippet());
                                        Log.d("getSnippet", "getSnippet: " + poiItem.getSnippet());
                                        addressModel.setLat(poiItem.getLatLonPoint().getLatitude());
                                        addressModel.setLon(poiItem.getLatLonPoint().getLongitude());
                                        endAddressList.add(n++, addressModel);
                                    }
                                    addressAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });
            // Returns at once; onPoiSearched is called later with the results.
            poiSearch.searchPOIAsyn();
        }
    }


    /**
     * 输入框改变的事件
     */
    TextWatcher addressChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Blank or whitespace-only text empties the list right away, before the tip reply
            // comes back.
            if (s.length() <= 0 || StringUtil.isEmpty(s.toString().trim())) {
                endAddressList.clear();
                addressAdapter.notifyDataSetChanged();
            }
            // Tips are limited to city, 厦门 until another city is chosen through city_tv. The
            // request is sent even for empty text.
            InputtipsQuery inputquery = new InputtipsQuery(s.toString(), city);
            inputquery.setCityLimit(true);
            Inputtips inputTips = new Inputtips(SelectAddressActivity.this, inputquery);
            inputTips.setInputtipsListener(inputtipsListener);
            inputTips.requestInputtipsAsyn();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Replaces the whole list with the tips from the latest reply; rCode is not read, so only a
     * null list counts as no result. For example, three tips of which one has no point give two
     * rows, both marked type 2 so the adapter shows the location icon.
     */
    Inputtips.InputtipsListener inputtipsListener = new Inputtips.InputtipsListener() {
        @Override
        public void onGetInputtips(List<Tip> list, int rCode) {
            if (list != null) {
                endAddressList.clear();
                for (Tip tip : list) {
                    ViseLog.e(tip);
                    EndAddressModel addModel = new EndAddressModel();
                    addModel.address = tip.getName();
                    if (tip.getPoint() != null) {
                        addModel.lat = tip.getPoint().getLatitude();
                        addModel.lon = tip.getPoint().getLongitude();
                    }
                    addModel.district = tip.getDistrict();//地区名
                    addModel.describeContents = tip.describeContents();
                    addModel.detailedaddress = tip.getAddress();
                    Log.d("getAddress", String.valueOf(tip.getAddress()));
                    // 没有坐标的提示（如行政区）不能作为起终点
                    if (tip.getPoint() != null) {
                        endAddressList.add(addModel);
                    }
                }
                for (int i = 0; i < endAddressList.size(); i++) {
                    //0普通地址搜索 1历史记录 2输入框下提示信息
                    endAddressList.get(i).setType(2);
                }
                addressAdapter.notifyDataSetChanged();
            } else {
                // A null list empties the screen.
                endAddressList.clear();
                addressAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 选择item的时候的事件
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // getItem returns endAddressList at that position, so the posted entry is the row
            // shown. Its name, coordinates and detail text are sent to subscribers, then the
            // screen closes.
            EndAddressModel addModel = (EndAddressModel) parent.getAdapter().getItem(position);
            Log.d("detailedaddress", "onItemClick: " + addModel.getAddress());
            setPostEvent(addModel.getAddress(), addModel.getLat(), addModel.getLon(), addModel.detailedaddress);
            finish();
        }
    };

    /**
     * Shows endAddressList as rows of name, detail text and an icon chosen by the entry's type.
     */
    private class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (endAddressList != null) {
                return endAddressList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return endAddressList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is given; a recycled row brings its
            // ViewHolder in its tag, so the findViewById lookups run once per row view.
            if (convertView == null) {
                convertView = View.inflate(SelectAddressActivity.this, R.layout.item_sel_address, null);
                viewHolder = new ViewHolder();
                viewHolder.sel_address_name = (TextView) convertView.findViewById(R.id.item_sel_address_name_tv);
                viewHolder.sel_address_detail = (TextView) convertView.findViewById(R.id.item_sel_address_detail_tv);
                viewHolder.item_sel_time_icon_iv = (ImageView) convertView.findViewById(R.id.item_sel_time_icon_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            EndAddressModel addModel = endAddressList.get(position);
            viewHolder.sel_address_name.setText(addModel.getAddress());
            viewHolder.sel_address_detail.setText(addModel.getDetailedaddress());
            // Type 1 gets the history icon and type 2 the location icon; any other type gets the
            // hot icon.
            if (addModel.getType() == 1) {
                viewHolder.item_sel_time_icon_iv.setImageResource(R.mipmap.history);
            } else if (addModel.getType() == 2) {
                viewHolder.item_sel_time_icon_iv.setImageResource(R.mipmap.location);
            } else {
                viewHolder.item_sel_time_icon_iv.setImageResource(R.mipmap.hot);
            }
            return convertView;
        }

        /**
         * Caches the three child views of one row view.
         */
        class ViewHolder {
            TextView sel_address_name;
            TextView sel_address_detail;
            ImageView item_sel_time_icon_iv;//历史。输入提示，热词

        }
    }


    /**
     * Clears all recognizer parameters, then sets up a cloud session with JSON results from
     * mSharedPreferences. It runs before each start from the voice button, which also refreshes
     * mTranslateEnable for the result and error callbacks.
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);
        //设置听写引擎
        mIat.setParameter("engine_type", mEngineType);
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        //使用云端需要加上下面这句
        mIat.setParameter("cloud_grammar", null);

        mTranslateEnable = mSharedPreferences.getBoolean(getString(R.string.pref_key_translate), false);
        if (mTranslateEnable) {
            Log.i(TAG, "translate enable");
            mIat.setParameter("asr_sch", "1");
            mIat.setParameter("addcap", "translate");
            mIat.setParameter("trssrc", "its");
        }

        //读取语言类型和空识别，根据历史记录保存的选择来选着语言
        String lag = mSharedPreferences.getString("iat_language_preference",
                "mandarin");
        // Language stays zh_cn; the stored preference, mandarin by default, only sets the accent.
        mIat.setParameter("language", "zh_cn");
        // 设置语言区域
        mIat.setParameter("accent", lag);
        if (mTranslateEnable) {
            mIat.setParameter("orilang", "cn");
            mIat.setParameter("translang", "en");
        }
        mIat.setParameter("view_tips_plain", "false");
        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "4000"));

        //设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "1000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));
    }

    /**
     * Dispatches the four clickable views: city label, cancel button, home and work shortcuts, and
     * the voice button.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The picker is always told 厦门 as the current city; its choice comes back in
            // onActivityResult under REQUEST_CITY.
            case R.id.city_tv:
                Intent city_intent = new Intent(SelectAddressActivity.this, SelectCityActivity.class);
                city_intent.putExtra("current_city",("厦门"));
                startActivityForResult(city_intent, REQUEST_CITY);
                break;
            case R.id.sel_top_cancel_btn:
                // Clearing the text fires the TextWatcher, which empties the list.
                sel_address_et.setText("");
                break;
            case R.id.sel_address_home_layout:
                // getSP turns a missing or "null" coordinate into "0", so an unsaved home gives
                // 0.0 here instead of a failed parse.
                String homeaddress = getSP("homeLocation", "");
                String homeLat = getSP("homeLocationLat", "0");
                String homeLon = getSP("homeLocationLon", "0");
                ViseLog.d(homeaddress);
                double user_lat = Double.parseDouble(homeLat);
                double user_lng = Double.parseDouble(homeLon);
                // Token, phone and user number must all be set; if any is empty the user is sent
                // to login and this screen closes.
                if (TextUtils.isEmpty(UserInfo.getInstance(this).getToken()) ||
                        TextUtils.isEmpty(UserInfo.getInstance(this).getPhone()) ||
                        TextUtils.isEmpty(UserInfo.getInstance(this).getUserNo())) {
                    NewToast.makeText(this, R.mipmap.pop_icon_right, "请先登录才可以收藏位置", Toast.LENGTH_SHORT).show();
                    VerifyLoginActiity.intentActivity(this, 1);
                    finish();
                } else {
                    // Decides on the value just read. If it is empty, the user goes to add a home
                    // address (locationType 1) and this screen stays open.
                    if (StringUtil.isEmpty(homeaddress)) {
                        Intent intent = new Intent(this, AddLocationActivity.class);
                        intent.putExtra("locationType", 1);
                        startActivity(intent);
                    } else {
                        //通过setPostEvent，将数据传递过去；
                        setPostEvent(homeaddress, user_lat, user_lng, null);
                        finish();//并关闭页面

                    }
                }
                break;
            case R.id.sel_address_work_layout:
                // Same flow as the home shortcut, with the work keys and locationType 2 when no
                // work address is saved.
                String workaddress = getSP("workLocation", "");
                String workLat = getSP("workLocationLat", "0");
                String workLon = getSP("workLocationLon", "0");
                ViseLog.d(workaddress);
                double work_user_lat = Double.parseDouble(workLat);
                double work_user_lng = Double.parseDouble(workLon);

                if (TextUtils.isEmpty(UserInfo.getInstance(this).getToken()) ||
                        TextUtils.isEmpty(UserInfo.getInstance(this).getPhone()) ||
                        TextUtils.isEmpty(UserInfo.getInstance(this).getUserNo())) {
                    NewToast.makeText(this, R.mipmap.pop_icon_right, "请先登录才可以收藏位置", Toast.LENGTH_SHORT).show();
                    VerifyLoginActiity.intentActivity(this, 1);
                    finish();
                } else {
                    if (StringUtil.isEmpty(workaddress)) {
                        Intent intent = new Intent(this, AddLocationActivity.class);
                        intent.putExtra("locationType", 2);
                        startActivity(intent);
                    } else {
                        setPostEvent(workaddress, work_user_lat, work_user_lng, null);
                        finish();
                    }
                }
                break;

            case R.id.voice_iv:
                // Dictation starts only after RECORD_AUDIO is granted; 1001 is the request code
                // passed to PermissionsUtils with the tip text.
                PermissionsUtils permissionsUtils = new PermissionsUtils();
                permissionsUtils.setPermissionsListener(new PermissionsListener() {
                    @Override
                    public void onDenied(String[] deniedPermission) {
                        NewToast.makeText(SelectAddressActivity.this, R.mipmap.pop_icon_error, "该功能需要录音权限", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onGranted() {
                        FlowerCollector.onEvent(SelectAddressActivity.this, "iat_recognize");
                        sel_address_et.setText(null);// 清空显示内容
                        // Drops segments of an earlier session so printResult builds the text from
                        // this one only.
                        mIatResults.clear();
                        // 设置参数
                        setParam();
                        // The preference defaults to true, so the dialog is used unless it was
                        // turned off.
                        boolean isShowDialog = mSharedPreferences.getBoolean(getString(R.string.pref_key_iat_show), true);
                        if (isShowDialog) {
                            // 显示听写对话框
                            mIatDialog.setListener(mRecognizerDialogListener);
                            mIatDialog.show();
                            showTip(getString(R.string.text_begin));
                        } else {
                            // 不显示听写对话框
                            ret = mIat.startListening(mRecognizerListener);
                            if (ret != ErrorCode.SUCCESS) {
                                showTip("听写失败,错误码：" + ret);
                            } else {
                                showTip(getString(R.string.text_begin));
                            }
                        }
                    }

                }).withActivity(this).getPermissionsWithTips(this, 1001, new String[]{"该功能需要录音权限。"}, Manifest.permission.RECORD_AUDIO);
                break;

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a city-picker reply with RESULT_CITY is applied, and data is read only then; it
        // changes the tip city and the label together.
        if (requestCode == REQUEST_CITY && resultCode == SelectCityActivity.RESULT_CITY) {
            mCity = data.getStringExtra("city");
            city = mCity;
            city_tv.setText(mCity);
        }
    }


    /**
     * 初始化监听器。
     */
    private InitListener mInitListener = new InitListener() {

        @Override
        public void onInit(int code) {
            // A failed init is logged and shown with its code; the engine objects are still kept.
            Log.d(TAG, "SpeechRecognizer init() code = " + code);
            if (code != ErrorCode.SUCCESS) {
                showTip("初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * 听写UI监听器
     */
    private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
        // Dialog results take the same translate or plain route as results from the listener
        // without a dialog.
        public void onResult(RecognizerResult results, boolean isLast) {
            if (mTranslateEnable) {
                printTransResult(results);
            } else {
                printResult(results);
            }

        }

        /**
         * 识别回调错误.
         */
        public void onError(SpeechError error) {
            // Error 14002 with translation on gets an extra hint about the translation feature; in
            // every case the dialog is then dismissed.
            if (mTranslateEnable && error.getErrorCode() == 14002) {
                showTip(error.getErrorDescription() + "\n请确认是否已开通翻译功能");
            } else {
                showTip(error.getErrorDescription());
            }
            mIatDialog.dismiss();
        }

    };

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            showTip("开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            // Tips：
            // 错误码：14002，请确认你下载sdk时是否勾选语音+视频云端能力。
            if (mTranslateEnable && error.getErrorCode() == 14002) {
                showTip(error.getPlainDescription(true) + "\n请确认是否已开通翻译功能");
            } else {
                showTip(error.getErrorDescription());
            }
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            showTip("结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            Log.d(TAG, results.getResultString());
            if (mTranslateEnable) {
                printTransResult(results);
            } else {
                printResult(results);
            }

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Shown on each volume report, so the toast text changes steadily while the user
            // talks.
            showTip("当前正在说话，音量大小：" + volume);
            Log.d(TAG, "返回音频数据：" + data.length);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Reuses mToast, so rapid calls update one toast instead of stacking several.
     */
    private void showTip(final String str) {
        mToast.setText(str);
        mToast.show();
    }

    /**
     * Read by setParam as the engine_type parameter.
     */
    private String mEngineType = "cloud";

    /**
     * Reads the dst and src parts of one result; if either is empty nothing is written and a tip
     * is shown. Writing both into the field fires the TextWatcher, which searches tips for that
     * text.
     */
    private void printTransResult(RecognizerResult results) {
        String trans = JsonParser.parseTransResult(results.getResultString(), "dst");
        String oris = JsonParser.parseTransResult(results.getResultString(), "src");

        if (TextUtils.isEmpty(trans) || TextUtils.isEmpty(oris)) {
            showTip("解析结果失败，请确认是否已开通翻译功能。");
        } else {
            sel_address_et.setText("原始语言:\n" + oris + "\n目标语言:\n" + trans);
        }
    }

    private void printResult(RecognizerResult results) {
        // Segments are stored by their sn field in insertion order, so a segment sent again with
        // the same sn replaces its text in place. For example sn 1 "厦门" then sn 2 "北站" gives
        // "厦门北站". If the JSON cannot be read, sn stays null and the text is stored under the null
        // key, which LinkedHashMap allows.
        String text = JsonParser.parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        // Setting the text fires the TextWatcher, so the dictated words start an input-tip search;
        // the cursor is then moved to the end.
        sel_address_et.setText(resultBuffer.toString());
        sel_address_et.setSelection(sel_address_et.length());
    }

    /**
     * Return code of the last startListening call, checked in the voice button's grant callback.
     */
    int ret = 0; // 函数调用返回值

    /**
     * Reads a string preference and treats an empty value or the literal text "null" as missing,
     * returning the default instead. For example a stored "null" latitude with default "0" returns
     * "0".
     */
    private String getSP(String str, String defaultValue) {
        String value = (String) SharedPreferencesUtils.getParam(this, str, defaultValue);
        if (value.equals("null") || StringUtil.isEmpty(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次回到页面都显示已存的家和公司（可能刚在添加页面设置）
        homeLocation = getSP("homeLocation", "");
        // A non-empty saved value replaces the label; an empty one leaves whatever the label
        // already shows.
        if (!TextUtils.isEmpty(homeLocation)) {
            tv_homeaddress.setText(homeLocation);
        }
        workLocation = getSP("workLocation", "");
        if (!TextUtils.isEmpty(workLocation)) {
            tv_companyaddress.setText(workLocation);
        }
    }

    /**
     * 进行event的传递
     *
     * @param address
     */
    private void setPostEvent(String address, double lat, double lon, String detailedaddress) {
        // Packs the choice into an AddressSelectModel; type (0 start, otherwise destination) tells
        // subscribers which end of the trip this fills. detailedaddress is null for home and work
        // picks.
        AddressSelectModel aModel = new AddressSelectModel();
        aModel.setAddress(address);
        aModel.setLatitude(lat);
        aModel.setLongitude(lon);
        aModel.setDetailedAddress(detailedaddress);
        aModel.setType(type);
        EventBus.getDefault().post(aModel);
        Logger.i("lzyTaxi", "SelectAddressActivity+++=====aModel=post==" + aModel.toString());
    }

    /**
     * Gives this subscriber an onEvent method; EventBus 2 rejects register for a subscriber class
     * that has none, and register(this) is called in initViews.
     */
    public void onEventMainThread(MainActivityEventModel event) {

    }

    /**
     * 获取个人历史地址
     */
    private void getHistoryAddress() {
        // Counts this attempt toward the retry limit; a failure retries while the count is at most
        // 3, so up to four requests go out before the bad-network toast.
        netNum++;
        showLoadDialog();
        // TreeMap hands the parameters to Api.getTipInfo in key order.
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("token", UserInfo.getInstance(this).getToken());
        paramsMap.put("phone", UserInfo.getInstance(this).getPhone());
        paramsMap.put("times", "5");
        String url = Api.getTipInfo(Constant.getEndAddrHist, paramsMap);
        ViseLog.e("历史地址url：" + Constant.HOST + url);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    // Replaces the list object instead of clearing it; the adapter reads the
                    // field, so the new list is shown. Each history entry is then marked type 1.
                    endAddressList = PullParse.getXmlList(response, EndAddressModel.class, "endpos");
                    for (int i = 0; i < endAddressList.size(); i++) {
                        //0普通地址搜索 1历史记录 2输入框下提示信息
                        endAddressList.get(i).setType(1);
                    }
                    Logger.d("历史地址返回：");
                    ViseLog.xml(response);
                    addressAdapter.notifyDataSetChanged();
                    gethotaddress();//当历史地址返回时再去请求热点地址
                }
                dismissLoadDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("http", "连接超时");
                // Each retry calls showLoadDialog again; the dialog is dismissed here only once
                // the retries run out.
                if (netNum <= 3) {
                    getHistoryAddress();
                } else {
                    showToast(getResources().getString(R.string.badnetwork));
                    dismissLoadDialog();
                }
            }
        }, null);
    }

    /**
     * 获取热门地址
     */
    private void gethotaddress() {
        // Requests hot addresses of category hottype and appends them to whatever the list holds.
        // The load dialog opened here is dismissed after both success and failure, and a failure
        // is not retried.
        showLoadDialog();
        Map<String, String> paramsMap = new TreeMap<>();
        paramsMap.put("token", UserInfo.getInstance(this).getToken());
        paramsMap.put("hotspotType", hottype);
        paramsMap.put("times", "10");
        String url = Api.getTipInfo(Constant.gethotAddrHist, paramsMap);
        ViseLog.e("热门地址url：" + Constant.HOST + url);
        VolleyUtil3.getDefaultVolleyUtil().getDataGetFromService(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Logger.d("热门地址返回：");
                    ViseLog.xml(response);
                    // This appends, so for a destination the hot entries follow the history
                    // entries. For a start point it runs alongside originPoiSearch, whose callback
                    // puts the nearby places ahead of them.
                    endAddressList.addAll(PullParse.getXmlList(response, EndAddressModel.class, "endpos"));
                    addressAdapter.notifyDataSetChanged();
                }
                dismissLoadDialog();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("http", "连接超时");
                showToast(getResources().getString(R.string.badnetwork));
                dismissLoadDialog();
            }
        }, null);
    }

    @Override
    protected void onDestroy() {
        // Removes the subscriber added in initViews before the activity is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_seclect_address;
    }

}
