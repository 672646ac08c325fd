/*
 * Fragment that shows a bottom sheet for picking a value. The choice is either a sex from one
 * wheel, or a province, city and area from three linked wheels filled through AreaUtils and the
 * area.txt asset. Builder packs the outside-tap flag and the choice type into the arguments and
 * commits the fragment. onCreateView adds a dimmed background and the panel straight onto the
 * activity's decor view, and the scroll listeners refill the wheels below the one that moved.
 * onDestroyView animates both views out, removes them and reports the picked text to the listener,
 * while mDismissed keeps show and dismiss from acting twice.
 */
package passenger.dadiba.xiamen.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import passenger.dadiba.xiamen.R;

public class ActionSheet extends Fragment
        implements View.OnClickListener, View.OnTouchListener {
  /**
   * Arguments key for the outside-tap flag; onClick reads it when the background is tapped.
   */
  private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
  /**
   * Arguments key for the choice type that getChoiceType reads back.
   */
  private static final String TYPE = "choice_type";
  /**
   * Fixed id given to the background view so onClick can tell it apart from btn_ok; it must differ
   * from R.id.btn_ok.
   */
  private static final int BG_VIEW_ID = 10;
  private static final int TRANSLATE_DURATION = 200;
  /**
   * Also the delay before the views are removed in onDestroyView, so the 300 ms fade and the 200
   * ms slide both finish first.
   */
  private static final int ALPHA_DURATION = 300;
  /**
   * Only TYPE_SEX is tested; any other type value, including TYPE_ADDRESS, takes the address path.
   */
  public static final int TYPE_SEX = 1;
  public static final int TYPE_ADDRESS = 2;
  private ActionSheetListener actionSheetListener;
  private View bg;
  private View panel;
  private ViewGroup viewGroup;
  /**
   * Starts true so the first show call goes ahead; show and onCreateView set it false, and dismiss
   * sets it true.
   */
  private boolean mDismissed = true;
  private Activity context;
  private Button btn_ok;
  /**
   * Stays true unless the OK button is pressed, so a back press or an outside tap reaches
   * onDismiss as a cancel.
   */
  private boolean isCancel = true;
  // wheelViews
  private WheelView provinceWheelView;
  private WheelView cityWheelView;
  private WheelView areaWheelView;
  /**
   * Key sets of the maps below; a wheel's current item is used directly as an index into its
   * array.
   */
  private String[] provinceArray;
  private String[] cityArray;
  private String[] areaArray;
  private ProviceCityAreaAdapter provinceAdapter;
  private ProviceCityAreaAdapter cityAdapter;
  private ProviceCityAreaAdapter areaAdapter;
  /**
   * Name-to-code maps from AreaUtils; this class reads only their keys.
   */
  private Map<String, Integer> provinceMap;
  private Map<String, Integer> cityMap;
  private Map<String, Integer> areaMap;
  /**
   * For TYPE_SEX this array is shown in the city wheel and indexed by it for the result, e.g. item
   * 1 gives "女".
   */
  private String[] sexArray = new String[] {
          "男", "女"
  };
  private AreaUtils areaUtils = null;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Kept for onCreateView, which inflates and attaches views through this activity.
    context = activity;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A sheet whose view is made is shown, also when it is made again for a recreated activity.
    mDismissed = false;
    // Inflated without a parent because it is added to the decor view below, not to the fragment's
    // container.
    panel = LayoutInflater.from(context).inflate(R.layout.frg_action_sheet_address, null, false);
    bg = new View(context);
    bg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
    // 0x88 alpha is about 53% opaque black, dimming the screen behind the sheet.
    bg.setBackgroundColor(Color.argb(0x88, 0x00, 0x00, 0x00));
    // onClick matches this id. The background's click listener makes it take touches, so tapping
    // outside never reaches views below; it closes the sheet as a cancel if the builder allowed it.
    bg.setId(BG_VIEW_ID);
    bg.setOnClickListener(this);
    // 确定按钮
    btn_ok = (Button) panel.findViewById(R.id.btn_ok);
    btn_ok.setOnClickListener(this);
    // Adding to the decor view lays the sheet over the whole window; the fragment itself returns
    // the default view from super.
    viewGroup = (ViewGroup) context.getWindow().getDecorView();
    viewGroup.addView(bg);
    viewGroup.addView(panel);
    bg.startAnimation(createAlphaInAnimation());
    panel.startAnimation(createTranslationInAnimation());
    // Must run after the panel is inflated, since init looks the wheels up inside it.
    init();
    // Fragment's default onCreateView returns null, so the fragment holds no view of its own and
    // the sheet lives only in the decor view.
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  private void init() {
    provinceWheelView = (WheelView) panel.findViewById(R.id.provice);
    cityWheelView = (WheelView) panel.findViewById(R.id.city);
    areaWheelView = (WheelView) panel.findViewById(R.id.area);
    initData();
  }

  /***
   * 初始化/切换 省、市、区的data
   */
  public void initData() {
    // For sex, only the city wheel stays visible and holds sexArray; onDestroyView reads the
    // answer from that wheel.
    if (getChoiceType() == TYPE_SEX) {
      provinceWheelView.setVisibility(View.GONE);
      areaWheelView.setVisibility(View.GONE);
      cityAdapter = new ProviceCityAreaAdapter(context, sexArray, 0);
      cityWheelView.setViewAdapter(cityAdapter);
      cityWheelView.setCurrentItem(0); // 设置为选中第0个
      cityWheelView.addScrollingListener(cityScrollListener);
    } else {
      // A failure to open the asset is only printed; the code still goes on to the static
      // AreaUtils lookups.
      try {
        InputStream inputStream = getResources().getAssets().open("area.txt");
        areaUtils = new AreaUtils(inputStream);
      } catch (Exception e) {
        e.printStackTrace();
      }

      initProvinceMap(); // 初始化省/直辖市数据
      provinceAdapter = new ProviceCityAreaAdapter(context, provinceArray, 0);
      provinceWheelView.setViewAdapter(provinceAdapter);
      provinceWheelView.setCurrentItem(0);
      provinceWheelView.addScrollingListener(provinceScrollListener);
      // The first province starts selected, so the city and area wheels are first filled for it.
      String provinceText = provinceArray[0];
      // 初始化市数据
      initCityMap(provinceText); // 初始化市数据并且设置到wheelView上
      cityAdapter = new ProviceCityAreaAdapter(context, cityArray, 0);
      cityWheelView.setViewAdapter(cityAdapter);
      cityWheelView.setCurrentItem(0);
      cityWheelView.addScrollingListener(cityScrollListener);
      // Likewise the first city of that province decides the initial areas.
      String cityText = cityArray[0];
      // 初始化区数据
      initAreaMap(provinceText, cityText); // 初始化区数据并且设置到wheelView上
      areaAdapter = new ProviceCityAreaAdapter(context, areaArray, 0);
      areaWheelView.setViewAdapter(areaAdapter);
      areaWheelView.setCurrentItem(0);
    }
  }

  /***
   * 初始化省/直辖市数据
   * map :key：省/直辖市名称；value：对应的代号
   */
  public void initProvinceMap() {
    provinceMap = AreaUtils.getProvince();
    // Wheel order follows the key iteration order of the map AreaUtils returns.
    provinceArray = provinceMap.keySet().toArray(new String[provinceMap.size()]);
  }

  /**
   * 初始化市数据
   * provinceName 省/直辖市的名称
   * map :key：市名称；value：对应的代号
   */
  public void initCityMap(String provinceName) {
    cityMap = AreaUtils.getCity(provinceName);
    cityArray = cityMap.keySet().toArray(new String[cityMap.size()]);
  }

  /**
   * 初始化区数据
   * provinceName 省/直辖市名称
   * cityName 市名称
   * map :key：区名称；value：对应的代号
   */
  public void initAreaMap(String provinceName, String cityName) {
    areaMap = AreaUtils.getArea(provinceName, cityName);
    areaArray = areaMap.keySet().toArray(new String[areaMap.size()]);
  }

  @Override
  public void onDestroyView() {
    // Both out animations keep their end state, so the panel stays off-screen and the background
    // stays clear until removal.
    panel.startAnimation(createTranslationOutAnimation());
    bg.startAnimation(createAlphaOutAnimation());
    // Posted 300 ms later so removal waits for the longer animation.
    panel.postDelayed(new Runnable() {
      @Override
      public void run() {
        viewGroup.removeView(bg);
        viewGroup.removeView(panel);
      }
    }, ALPHA_DURATION);
    // The listener is told on cancel too; the last argument says which it was.
    if (actionSheetListener != null) {
      if (getChoiceType() == TYPE_SEX) {
        actionSheetListener.onDismiss(this, getChoiceType(),
                sexArray[cityWheelView.getCurrentItem()], null, isCancel);
      } else {
        List<String> list = new ArrayList<String>();
        StringBuilder addressName = new StringBuilder();
        // Builds "P C A" from the three wheels, with the list [P, C, A] alongside.
        addressName.append(provinceArray[provinceWheelView.getCurrentItem()]);
        addressName.append(" ");
        list.add(provinceArray[provinceWheelView.getCurrentItem()]);
        // Provinces ending in 市 always get 市辖区 as the middle entry, giving "P 市辖区 A".
        // Otherwise, for province P, city C and area A, the result is "P C A" and the list is
        // [P, C, A].
        if (provinceArray[provinceWheelView.getCurrentItem()].endsWith("市")) {
          addressName.append("市辖区");
          addressName.append(" ");
          list.add("市辖区");
        } else {
          addressName.append(cityArray[cityWheelView.getCurrentItem()]);
          addressName.append(" ");
          list.add(cityArray[cityWheelView.getCurrentItem()]);
        }
        // The area name is always last, with no trailing space.
        addressName.append(areaArray[areaWheelView.getCurrentItem()]);
        list.add(areaArray[areaWheelView.getCurrentItem()]);
        actionSheetListener.onDismiss(this, getChoiceType(), addressName.toString(), list, isCancel);
      }
    }
    // The views are still attached here; they are removed by the delayed runnable.
    super.onDestroyView();
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    // Returning false leaves the touch unconsumed.
    return false;
  }

  private Animation createTranslationInAnimation() {
    // Slides the panel up from one own height below its place to where it is laid out.
    TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 1,
            TranslateAnimation.RELATIVE_TO_SELF, 0);
    animation.setDuration(TRANSLATE_DURATION);
    return animation;
  }

  private Animation createAlphaInAnimation() {
    // Fades the background in from fully clear over ALPHA_DURATION.
    AlphaAnimation animation = new AlphaAnimation(0, 1.0f);
    animation.setDuration(ALPHA_DURATION);
    return animation;
  }

  private Animation createTranslationOutAnimation() {
    TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 1);
    animation.setDuration(TRANSLATE_DURATION);
    // Holds the panel at the bottom after the slide ends, until it is removed.
    animation.setFillAfter(true);
    return animation;
  }

  private Animation createAlphaOutAnimation() {
    AlphaAnimation animation = new AlphaAnimation(1.0f, 0);
    animation.setDuration(ALPHA_DURATION);
    animation.setFillAfter(true);
    return animation;
  }

  private int getChoiceType() {
    // Needs the arguments the Builder supplies; a sheet made without them has none to read.
    return getArguments().getInt(TYPE);
  }

  public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
    return new Builder(context, fragmentManager);
  }

  /**
   * Collects options with chained setters; show builds the fragment and commits it.
   */
  public static class Builder {
    private FragmentManager fragmentManager;
    private Context context;
    /**
     * False by default, so a tap outside does nothing unless enabled.
     */
    private boolean cancelableOnTouchOutside;
    private String tag = "actionSheet";
    private ActionSheetListener listener;
    /**
     * Defaults to TYPE_SEX.
     */
    private int type = 1; // 1、性别、2、地址

    public Builder(Context context, FragmentManager fragmentManager) {
      this.context = context;
      this.fragmentManager = fragmentManager;
    }

    public Builder setTag(String tag) {
      this.tag = tag;
      return this;
    }

    public Builder setListener(ActionSheetListener listener) {
      this.listener = listener;
      return this;
    }

    public Builder setCancelableOnTouchOutside(boolean cancelable) {
      this.cancelableOnTouchOutside = cancelable;
      return this;
    }

    public Builder setChoiceType(int type) {
      this.type = type;
      return this;
    }

    public Bundle prepareArguments() {
      Bundle bundle = new Bundle();
      bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelableOnTouchOutside);
      bundle.putInt(TYPE, type);
      return bundle;
    }

    public ActionSheet show() {
      // The options travel in the arguments Bundle, so a fragment recreated by the system gets
      // them back.
      ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(context,
              ActionSheet.class.getName(), prepareArguments());
      // The listener lives only in a field, so a recreated sheet has none and onDestroyView skips
      // the callback.
      actionSheet.setActionSheetListener(listener);
      actionSheet.show(fragmentManager, tag);
      return actionSheet;
    }
  }

  public void show(FragmentManager fragmentManager, String tag) {
    // A sheet already showing ignores further show calls.
    if (!mDismissed) {
      return;
    }
    mDismissed = false;
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.add(this, tag);
    // The back-stack entry lets the back key pop the sheet, which runs onDestroyView with isCancel
    // still true.
    transaction.addToBackStack(null);
    transaction.commit();
  }

  public void dismiss() {
    if (mDismissed) {
      return;
    }
    mDismissed = true;
    // Pops the entry that show pushed, then also removes the fragment in a separate transaction.
    getFragmentManager().popBackStack();
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.remove(this);
    ft.commit();
  }

  @Override
  public void onClick(View v) {
    // Only the background and btn_ok have this class as click listener here.
    switch (v.getId()) {
      case BG_VIEW_ID:
        if (getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
          dismiss();
        }
        break;
      case R.id.btn_ok:
        // Cleared before dismiss so onDestroyView reports a confirmed choice.
        isCancel = false;
        dismiss();
        break;
    }
  }

  public interface ActionSheetListener {
    /**
     * valueList is null for TYPE_SEX and [province, city or 市辖区, area] otherwise.
     */
    void onDismiss(ActionSheet actionSheet, int type, String result, List<String> valueList, boolean isCancel);

    void scrollIng(ActionSheet actionSheet, String text);
  }

  public void setActionSheetListener(ActionSheetListener listener) {
    this.actionSheetListener = listener;
  }

  /**
   * Disabling OK while a wheel moves stops a confirm from reading positions that have not settled.
   */
  OnWheelScrollListener cityScrollListener = new OnWheelScrollListener() {
    @Override
    public void onScrollingStarted(WheelView wheel) {
      btn_ok.setClickable(false);
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
      btn_ok.setClickable(true);
      if (getChoiceType() == TYPE_SEX) {
        // For sex, the hidden area wheel gets sexArray; the result is still read from the city
        // wheel.
        areaAdapter = new ProviceCityAreaAdapter(context, sexArray, 0);
        areaWheelView.setViewAdapter(areaAdapter);
        areaWheelView.setCurrentItem(0);
      } else {
        // Refills the area wheel for the newly settled city and resets it to its first entry.
        String provinceText = provinceArray[provinceWheelView.getCurrentItem()];
        String cityText = cityArray[cityWheelView.getCurrentItem()];
        initAreaMap(provinceText, cityText); // 初始化区数据并且设置到wheelView上
        areaAdapter = new ProviceCityAreaAdapter(context, areaArray, 0);
        areaWheelView.setViewAdapter(areaAdapter);
        areaWheelView.setCurrentItem(0);
      }
    }
  };

  /**
   * A new province resets the city wheel to its first city and the area wheel to that city's first
   * area.
   */
  OnWheelScrollListener provinceScrollListener = new OnWheelScrollListener() {
    @Override
    public void onScrollingStarted(WheelView wheel) {
      btn_ok.setClickable(false);
    }

    @Override
    public void onScrollingFinished(WheelView wheel) {
      btn_ok.setClickable(true);
      // wheel.getCurrentItem()获取当前选中 的第几个数据
      int currentItem = wheel.getCurrentItem();
      // Indexes provinceArray with the settled position of the province wheel.
      String provinceText = provinceArray[currentItem];
      if (provinceText.endsWith("市")) {

        // 初始化市数据
        initCityMap(provinceText);
      } else {
        initCityMap(provinceText);
      }
      cityAdapter = new ProviceCityAreaAdapter(context, cityArray, 0);
      cityWheelView.setViewAdapter(cityAdapter);
      cityWheelView.setCurrentItem(0);
      // Read after the reset, so the areas follow the city now shown first.
      String cityText = cityArray[0];
      if (provinceText.endsWith("市")) {

        // 初始化区数据
        initAreaMap(provinceText, cityText);
      } else {
        initAreaMap(provinceText, cityText);
      }
      areaAdapter = new ProviceCityAreaAdapter(context, areaArray, 0);
      areaWheelView.setViewAdapter(areaAdapter);
      areaWheelView.setCurrentItem(0);
    }
  };

  /***
   * 省、市、区的适配器
   */
  public class ProviceCityAreaAdapter extends ArrayWheelAdapter<String> {
    // Current value & current item
    private int currentValue;
    /**
     * Set to each index getItem is asked for, which tracks rows drawn rather than the selection.
     */
    private int currentItem;

    /**
     *
     * @param context the current context
     * @param items the items
     * @param current the current value
     */
    public ProviceCityAreaAdapter(Context context, String[] items, int current) {
      // The array is handed to ArrayWheelAdapter as the wheel's item source.
      super(context, items);
      this.currentValue = current;

    }

    public void setCurrentValue(int currentValue) {
      this.currentValue = currentValue;
    }

    /**
     *
     * @see ArrayWheelAdapter#configureTextView(android.widget.TextView)
     */
    @Override
    protected void configureTextView(TextView view) {
      super.configureTextView(view);
      // Applied after the parent's styling, overriding its typeface for every row.
      view.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     *
     * @see ArrayWheelAdapter#getItem(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getItem(int index, View cachedView, ViewGroup parent) {
      // Wheels call this for each visible row, so this value changes as the wheel draws.
      currentItem = index;
      return super.getItem(index, cachedView, parent);
    }
  }
}
