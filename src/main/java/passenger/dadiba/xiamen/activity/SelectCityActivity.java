/*
 * Lets the user pick a city from a fixed, sorted list or by typing part of its name, then returns
 * the choice to the caller. cityInit builds and sorts cityList, CitiesAdapter derives the
 * letter-to-position map from it, and addLetters feeds the same letters to the side index bar, so
 * cityList must be filled and sorted before either runs. Typing swaps the alphabetical list and
 * index bar for a search list backed by searchResultList. Either list's click puts the chosen name
 * under the "city" extra with result code RESULT_CITY and finishes.
 */
package passenger.dadiba.xiamen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.model.City;
import passenger.dadiba.xiamen.utils.PingYinUtil;
import passenger.dadiba.xiamen.utils.StringUtil;
import passenger.dadiba.xiamen.views.MyLetterListView;

public class SelectCityActivity extends BaseActivity implements AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * Result code passed to setResult together with the "city" extra on every selection.
     */
    static final int RESULT_CITY = 7;
    private TextView location_city;
    private TextView cancel;
    private ListView citiesListView;
    private BaseAdapter citiesAdapter;
    private ArrayList<City> cityList;
    private ArrayList<String> searchResultList;
    private EditText input_city;
    private MyLetterListView letterListView;
    /**
     * Index letter to the list position of the first city under it; filled by the CitiesAdapter
     * constructor and read when the index bar is touched.
     */
    private HashMap<String, Integer> alphaIndexer;
    private ListView searchListView;
    private TextView tv_noresult;
    /**
     * Same length as the list; only the first position of each letter group holds that letter,
     * every other slot stays null.
     */
    private String[] sections;
    /**
     * Distinct index letters in list order, handed to the index bar, e.g. 热门, F, L, N, Q, S, X, Z
     * for the built-in list.
     */
    private String[] letters;
    private SearchListAdapter searchListAdapter;
    private boolean mReady;
    /**
     * Set by a touch or fling on the city list and cleared by a touch on the index bar; onScroll
     * does nothing while it is false.
     */
    private boolean isScroll = false;

    @Override
    public int getLayout() {
        return R.layout.select_city_layout;
    }

    /**
     * Fills and sorts cityList before building the adapter and the index letters, because both
     * read cityList in its sorted order.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        tb_rl.setVisibility(View.GONE);
        input_city = (EditText) findViewById(R.id.input_city);
        cancel = (TextView) findViewById(R.id.cancel);
        location_city = (TextView) findViewById(R.id.location_city);
        citiesListView = (ListView) findViewById(R.id.cities_listview);
        cityInit();
        setAdapter(cityList);

        searchListView = (ListView) findViewById(R.id.search_listview);
        searchResultList = new ArrayList<>();
        searchListAdapter = new SearchListAdapter(this, searchResultList);
        searchListView.setAdapter(searchListAdapter);

        tv_noresult = (TextView) findViewById(R.id.tv_noresult);

        letterListView = (MyLetterListView) findViewById(R.id.letter_list_view);
        addLetters();
        letterListView.setLetter(letters);

    }

    @Override
    public void setListeners(Bundle savedInstanceState) {
        super.setListeners(savedInstanceState);
        cancel.setOnClickListener(this);
        input_city.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // An empty query (as StringUtil judges it) restores the full list and index bar; any
            // other text rebuilds the search results from scratch and shows either the result list
            // or the "no result" label.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtil.isEmpty(charSequence.toString())) {
                    letterListView.setVisibility(View.VISIBLE);
                    citiesListView.setVisibility(View.VISIBLE);
                    searchListView.setVisibility(View.GONE);
                    tv_noresult.setVisibility(View.GONE);
                } else {
                    // The adapter holds this same list object, so it is cleared and refilled in
                    // place rather than replaced.
                    searchResultList.clear();
                    letterListView.setVisibility(View.GONE);
                    citiesListView.setVisibility(View.GONE);
                    getResultCityList(charSequence.toString());
                    if (searchResultList.size() <= 0) {
                        tv_noresult.setVisibility(View.VISIBLE);
                        searchListView.setVisibility(View.GONE);
                    } else {
                        tv_noresult.setVisibility(View.GONE);
                        searchListView.setVisibility(View.VISIBLE);
                        searchListAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        citiesListView.setOnScrollListener(this);
        citiesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.putExtra("city", cityList.get(i).getName());
                setResult(RESULT_CITY, intent);
                finish();
            }
        });
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.putExtra("city", searchResultList.get(i));
                setResult(RESULT_CITY, intent);
                finish();
            }
        });
        letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        super.getData(savedInstanceState);
        String currentCity = getIntent().getStringExtra("current_city");
        location_city.setText("当前定位城市：" + currentCity);
    }

    /**
     * Two entries use "1" instead of a pinyin so they sort first and fall under the 热门 group,
     * which is why 泉州 and 厦门 each appear twice.
     */
    private void cityInit() {
        cityList = new ArrayList<>();
        // entries with pinyin "1" are shown in the hot-city section
        cityList.add(new City("泉州", "1"));
        cityList.add(new City("厦门", "1"));
        cityList.add(new City("泉州", "quanzhou"));
        cityList.add(new City("龙岩", "longyan"));
        cityList.add(new City("宁德", "ningde"));
        cityList.add(new City("三明", "sanming"));
        cityList.add(new City("漳州", "zhangzhou"));
        cityList.add(new City("厦门", "xiameng"));
        cityList.add(new City("福州", "fuzhou"));

        // Logs every entry before sorting, under a tag that ends with its index.
        for (int i = 0; i < cityList.size(); i++){
            Log.d("city_list" + i, "name:" + cityList.get(i).getName() + "pinyi:" + cityList.get(i).getPinyi());
        }
        Collections.sort(cityList, comparator);
    }

    private void addLetters() {
        ArrayList<String> al = new ArrayList<>();
        for (City city : cityList) {
            String l = getAlpha(city.getPinyi());
            if (!al.contains(l)) {
                al.add(l);
            }
        }
        letters = new String[al.size()];
        for (int i = 0; i < al.size(); i++) {
            letters[i] = al.get(i);
        }
    }

    /**
     * Plain substring match on the Chinese name that skips hot entries, so typing 厦 adds 厦门 once
     * (from the X entry), not twice.
     */
    private void getResultCityList(String keyword) {
        for (City city : cityList) {
            if (city.getName().contains(keyword) && !city.getPinyi().equals("1")) {
                searchResultList.add(city.getName());
            }
        }
    }

    private void setAdapter(List<City> list) {
        citiesAdapter = new CitiesAdapter(this, list);
        citiesListView.setAdapter(citiesAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                finish();
                break;
        }
    }

    /**
     * Keeps the list it is given; position 0 is drawn with the hot-city icon, and later rows show
     * a letter header only where their letter differs from the row above.
     */
    public class CitiesAdapter extends BaseAdapter {
        final int VIEW_TYPE = 5;
        private LayoutInflater inflater;
        private List<City> list;
        private Context context;
        ViewHolder holder;

        public CitiesAdapter(Context context, List<City> list) {
            inflater = LayoutInflater.from(context);
            this.context = context;
            this.list = list;
            alphaIndexer = new HashMap<>();
            sections = new String[list.size()];
            // With the sorted list, index 0 maps 热门 to 0, index 1 repeats 热门 and is skipped, then
            // F to 2, L to 3, and so on up to Z at 8.
            for (int index = 0; index < list.size(); index++) {
                String currentStr = getAlpha(list.get(index).getPinyi());
                String previousStr = (index - 1) >= 0 ? getAlpha(list.get(index - 1).getPinyi()) : " ";
                if (!previousStr.equals(currentStr)) {
                    String name = getAlpha(list.get(index).getPinyi());
                    alphaIndexer.put(name, index);
                    sections[index] = name;
                }
            }
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int i) {
            return list.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Positions 0 to 3 get their own view types and all later rows share type 4, five types in
         * all, matching VIEW_TYPE; row 0 therefore gets back only a recycled view of its own, the
         * one whose hot icon it made visible.
         */
        @Override
        public int getItemViewType(int position) {
            return position >= 4 ? 4 : position;
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPE;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.select_city_item,null);
                holder = new ViewHolder();
                holder.hotCity_iv = (ImageView) convertView.findViewById(R.id.hotcity_icon);
                holder.label_layout = (RelativeLayout) convertView.findViewById(R.id.label_layout);
                holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String currentStr = getAlpha(list.get(i).getPinyi());
            // For rows after the first, the header is shown only at a letter change, e.g. row 2 (F
            // after 热门) shows "F" while row 1 (热门 after 热门) hides it.
            if (i >= 1) {
                holder.name.setText(list.get(i).getName());
                String previousStr = getAlpha(list.get(i - 1).getPinyi());
                if (!previousStr.equals(currentStr)) {
                    holder.label_layout.setVisibility(View.VISIBLE);
                    holder.alpha.setText(currentStr);
                } else {
                    holder.label_layout.setVisibility(View.GONE);
                }
            } else {
                holder.hotCity_iv.setVisibility(View.VISIBLE);
                holder.name.setText(list.get(i).getName());
                holder.alpha.setText(currentStr);
            }
            return convertView;
        }

        private class ViewHolder {
            TextView name;
            RelativeLayout label_layout;
            ImageView hotCity_iv;
            TextView alpha;
        }
    }

    // Index letter for a pinyin: its first Latin letter, "热门" for hot cities ("1"), otherwise "#".
    private String getAlpha(String str) {
        if (str == null) {
            return "#";
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        char c = str.trim().substring(0, 1).charAt(0);
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        if (pattern.matcher(c + "").find()) {
            return (c + "").toUpperCase();
        } else if (str.equals("1")) {
            return "热门";
        } else {
            return "#";
        }
    }
    private class SearchListAdapter extends BaseAdapter {
        private ArrayList<String> results = new ArrayList<>();
        private LayoutInflater inflater;
        /**
         * Holds the same list object the activity fills, so notifyDataSetChanged is enough to show
         * new results.
         */
        public SearchListAdapter(Context context, ArrayList<String> results) {
            inflater = LayoutInflater.from(context);
            this.results = results;
        }
        @Override
        public int getCount() {
            return results.size();
        }
        /**
         * Returns the position itself, not the city name; the click handler reads searchResultList
         * directly.
         */
        @Override
        public Object getItem(int i) {
            return i;
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.search_city_item, null);
                holder = new ViewHolder();

                holder.name = (TextView) view.findViewById(R.id.name);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.name.setText(results.get(i));
            return view;
        }
        class ViewHolder {
            TextView name;
        }
    }

    /**
     * Orders by the first character of the pinyin only, so "1" (hot entries) sorts before any
     * lowercase letter, and Collections.sort keeps entries with the same first character in their
     * insertion order.
     */
    Comparator comparator = new Comparator<City>() {
        @Override
        public int compare(City left, City right) {
            String leftKey = left.getPinyi().substring(0, 1);
            String rightKey = right.getPinyi().substring(0, 1);
            int ret = leftKey.compareTo(rightKey);
            if (ret == 0) {
                return leftKey.compareTo(rightKey);
            }
            return ret;
        }
    };

    /**
     * Only a touch scroll or fling sets the flag; it is not cleared when scrolling stops.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            isScroll = true;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!isScroll) {
            return;
        }
        // Also requires mReady before reading the entry at the first visible position.
        if (mReady) {
            cityList.get(firstVisibleItem).getName();
            String pinyi = cityList.get(firstVisibleItem).getPinyi();
            if (firstVisibleItem >= 4) {
                PingYinUtil.converterToFirstSpell(pinyi).substring(0, 1).toUpperCase();
            }
        }
    }

    /**
     * Jumps to the first city of the touched letter, e.g. "Q" selects position 5; letters without
     * an entry in alphaIndexer are ignored.
     */
    private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
        @Override
        public void onTouchingLetterChanged(String letter) {
            // Cleared first so onScroll callbacks caused by setSelection return early.
            isScroll = false;
            if (alphaIndexer.get(letter) != null) {
                int position = alphaIndexer.get(letter);
                citiesListView.setSelection(position);
            }
        }
    }
}
