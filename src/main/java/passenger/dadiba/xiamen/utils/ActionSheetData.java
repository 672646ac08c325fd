/*
 * Shows a bottom sheet for picking a ride time from three wheels (day, hour, minute). It adds a
 * dimmed full-screen view and an inflated panel straight onto the host activity's decor view, not
 * into a layout of the fragment's own. Builder.show creates the fragment with an arguments bundle,
 * passes it the listener and adds it in a back-stack transaction; onCreateView then builds the
 * views and fills the wheels. OK, Cancel or an allowed background tap calls dismiss, which pops
 * and removes the fragment. onDestroyView then animates the views out, reads the three wheels and
 * reports the choice to the listener, while mDismissed keeps repeated show or dismiss calls from
 * acting twice.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import passenger.dadiba.xiamen.R;

public class ActionSheetData extends Fragment  implements View.OnClickListener, View.OnTouchListener  {
    /**
     * Bundle keys written by Builder.prepareArguments and read back by onClick and getChoiceType.
     */
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
    private static final String TYPE = "choice_type";
    /**
     * ALPHA_DURATION is also the delay before the views are taken off the decor view; it is longer
     * than TRANSLATE_DURATION, so both exit animations end before removal.
     */
    private static final int ALPHA_DURATION = 300;
    private static final int TRANSLATE_DURATION = 200;
    /**
     * Id set in code on the background view so onClick can tell it apart from the two buttons,
     * which get theirs from the layout.
     */
    private static final int BG_VIEW_ID = 10;
    /**
     * Reported to the listener as the type; onDestroyView picks TYPE_NOW only when the hour wheel
     * is on its first entry.
     */
    public static final int TYPE_NOW = 1;
    public static final int TYPE_DATE = 2;

    private ViewGroup viewGroup;
    private View bg;
    private View panel;
    private Activity context;

    /**
     * Starts true so the first show call goes through; show sets it false, dismiss sets it back to
     * true, and each returns early when the flag already holds the state it would set.
     */
    private boolean mDismissed = true;

    private Button btn_cancle;
    private Button btn_ok;

    private ActionSheetListener actionSheetListener;
    private WheelView dayWheelView;
    private WheelView hourWheelView;
    private WheelView minuteWheelView;
    private DataAdapter dayAdapter;
    private DataAdapter hourAdapter;
    private DataAdapter minuteAdapter;
    private Map<String, Integer> dayMap;
    private Map<String, Integer> hourMap;
    private Map<String, Integer> minuteMap;
    /**
     * Only the OK button sets this to false, so closing by Cancel or by a background tap reports a
     * cancel.
     */
    private boolean isCancel = true;
    private String[] dayArray = {"今天", "明天"};
    /**
     * Index 0 is a "now" entry, so every later index i stands for hour i - 1; for example index 3
     * shows "2".
     */
    private String[] hourArray = {"现在", "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23"};
    /**
     * Index 0 is empty, so choosing it adds nothing after the space that follows the hour in the
     * reported text.
     */
    private String[] minuteArray = {"", "00", "15", "30", "45"};
    /**
     * Set by onClick, then overwritten in onDestroyView from the hour wheel before the listener
     * sees it.
     */
    private int type;
    private Map<String, Integer> areaMapCode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The activity is kept because onCreateView inflates with it and adds the sheet's views to
        // its window.
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A sheet whose view is made is shown, also when it is made again for a recreated activity.
        mDismissed = false;
        // Inflated with no parent because the panel is added to the decor view below rather than
        // returned from this method.
        panel = LayoutInflater.from(context).inflate(R.layout.frg_action_sheet, null, false);
        bg = new View(context);
        bg.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Alpha 136 of 255 gives a half-transparent black layer over the whole screen.
        bg.setBackgroundColor(Color.argb(136, 0, 0, 0));
        bg.setId(BG_VIEW_ID);
        bg.setOnClickListener(this);

        btn_ok = (Button) panel.findViewById(R.id.btn_ok);
        btn_cancle = (Button) panel.findViewById(R.id.btn_cancle);
        btn_ok.setOnClickListener(this);
        btn_cancle.setOnClickListener(this);
        viewGroup = (ViewGroup) (context).getWindow().getDecorView();
        // The background is added before the panel, so the panel draws above the dim layer and
        // takes taps on itself.
        viewGroup.addView(bg);
        viewGroup.addView(panel);

        bg.startAnimation(createAlphaInAnimation());
        panel.startAnimation(createTranslationInAnimation());
        init();

        // The sheet lives in the decor view, so the fragment returns the base Fragment result,
        // which for the support Fragment is null, and has no view of its own.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    /**
     * Turns OK off while a wheel is moving and back on when it stops, so OK cannot be tapped
     * mid-scroll; the minute wheel uses this listener as well.
     */
    OnWheelScrollListener hourScrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            btn_ok.setClickable(false);
        }

        public void onScrollingFinished( WheelView wheel) {
            btn_ok.setClickable(true);
        }
    };
    OnWheelScrollListener dayScrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            btn_ok.setClickable(false);
        }

        public void onScrollingFinished( WheelView wheel) {
            btn_ok.setClickable(true);
        }
    };
    private void init() {
        // The wheels found under the provice, city and area ids hold the day, hour and minute
        // choices.
        dayWheelView = (WheelView)panel. findViewById(R.id.provice);
        hourWheelView = (WheelView)panel.  findViewById(R.id.city);
        minuteWheelView = (WheelView) panel. findViewById(R.id.area);
        initData();
    }
    /**
     * Each wheel gets a new adapter over its array and starts at index 0, so the default choice is
     * the first day, the "now" hour and the empty minute.
     */
    public void initData() {
        dayAdapter = new DataAdapter(context, dayArray,0);
        dayWheelView.setViewAdapter(dayAdapter);
        dayWheelView.setCurrentItem(0);
        dayWheelView.addScrollingListener(dayScrollListener);

        hourAdapter = new DataAdapter(context, hourArray,0);
        hourWheelView.setViewAdapter(hourAdapter);
        hourWheelView.setCurrentItem(0);
        hourWheelView.addScrollingListener(hourScrollListener);

        minuteAdapter = new DataAdapter(context, minuteArray,0);
        minuteWheelView.setViewAdapter(minuteAdapter);
        minuteWheelView.setCurrentItem(0);
        minuteWheelView.addScrollingListener(hourScrollListener);
    }

    @Override
    public void onDestroyView() {
        // Both exit animations fill after, so the views stay faded and slid off until the delayed
        // removal.
        panel.startAnimation(createTranslationOutAnimation());
        bg.startAnimation(createAlphaOutAnimation());

        // Removal waits 300 ms, which covers the 300 ms fade as well as the 200 ms slide.
        panel.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewGroup.removeView(bg);
                viewGroup.removeView(panel);
            }
        }, ALPHA_DURATION);
        // The selection is read from the wheels here, after the sheet has been dismissed, not when
        // OK is tapped, and only if a listener was set.
        if(actionSheetListener!=null){
            List<String>mlist=new ArrayList<String>();
            StringBuilder mStringBuilder=new StringBuilder();
            mlist.add(dayArray[dayWheelView.getCurrentItem()]);
            // endsWith matches only the first hour entry, giving TYPE_NOW; any other hour gives
            // TYPE_DATE.
            if(hourArray[hourWheelView.getCurrentItem()].endsWith("现在")) {
                type = TYPE_NOW;
            }else
            type = TYPE_DATE;
            // The text is hour, a space, then minute: hour index 5 with minute index 3 gives "4
            // 30". The list holds the day, hour and minute entries in that order.
            mStringBuilder.append(hourArray[hourWheelView.getCurrentItem()]).append(" ");
            mlist.add(hourArray[hourWheelView.getCurrentItem()]);
            mStringBuilder.append(minuteArray[minuteWheelView.getCurrentItem()]);
            mlist.add(minuteArray[minuteWheelView.getCurrentItem()]);
            actionSheetListener.onDismiss(this, type,mStringBuilder.toString(),mlist, isCancel);
        }
        super.onDestroyView();
    }

    /**
     * Slides the panel up from one panel height below its final place (Y goes from 1 to 0 relative
     * to itself) over 200 ms.
     */
    private Animation createTranslationInAnimation() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        anim.setDuration(TRANSLATE_DURATION);
        return anim;
    }

    private Animation createAlphaInAnimation() {
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(ALPHA_DURATION);
        return anim;
    }

    /**
     * Reverse of the entry slide, moving the panel down by its own height.
     */
    private Animation createTranslationOutAnimation() {
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        anim.setDuration(TRANSLATE_DURATION);
        anim.setFillAfter(true);
        return anim;
    }

    private Animation createAlphaOutAnimation() {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(ALPHA_DURATION);
        anim.setFillAfter(true);
        return anim;
    }




    /**
     * Reads the type the Builder stored, so it depends on the arguments bundle that Builder.show
     * attaches.
     */
    private int getChoiceType() {
        return  getArguments().getInt(TYPE);
    }


    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }


    /**
     * Adds the fragment with no container view and onto the back stack, so popping the stack
     * removes it and runs onDestroyView.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        if (!mDismissed) {
            return;
        }
        mDismissed = false;
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.addToBackStack(null);
        ft.commit();
    }


    /**
     * The flag is set first so a second call returns at once; the back-stack pop and the remove
     * transaction each take the fragment out.
     */
    public void dismiss() {
        if (mDismissed) {
            return;
        }
        mDismissed = true;
        getFragmentManager().popBackStack();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.remove(this);
        ft.commit();
    }


    /**
     * onDismiss receives the type, the "hour minute" text, the list of the three chosen entries
     * and whether the sheet was cancelled.
     */
    public interface ActionSheetListener {
        void onDismiss(ActionSheetData actionSheet, int type, String text,List<String> text2s, boolean isCancel);

        void scrollIng(ActionSheetData actionSheet, String text);
    }

    @Override
    public void onClick(View v) {
        // Taps on the dimmed background close the sheet as Cancel does, if the builder allowed it.
        switch (v.getId()) {
            // OK is the only path that sets isCancel to false before dismissing.
            case R.id.btn_ok:
                type = TYPE_DATE;
                isCancel = false;
                dismiss();
                break;
            case R.id.btn_cancle:
                type = TYPE_DATE;
                isCancel = true;
                dismiss();
                break;
            case BG_VIEW_ID:
                // A background tap leaves isCancel unchanged and does nothing unless the builder
                // allowed touch-outside cancelling.
                if (getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Collects the options for a sheet; the defaults are the tag "actionSheet", no closing on
     * outside touch and TYPE_NOW.
     */
    public static class Builder {

        private Context context;
        private FragmentManager fragmentManager;
        private String tag = "actionSheet";
        private boolean cancelableOnTouchOutside;
        private ActionSheetListener listener;
        private int type=TYPE_NOW;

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

        /**
         * Only the touch-outside flag and the choice type go into the bundle; the tag and the
         * listener are passed separately.
         */
        public Bundle prepareArguments() {
            Bundle bundle = new Bundle();
            bundle.putBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE, cancelableOnTouchOutside);
            bundle.putInt(TYPE, type);
            return bundle;
        }

        /**
         * Fragment.instantiate attaches the bundle. The listener is held only on this instance,
         * not in the bundle.
         */
        public ActionSheetData show() {
            ActionSheetData fragment = (ActionSheetData) Fragment.instantiate(context, ActionSheetData.class.getName(), prepareArguments());
            fragment.setActionSheetListener(listener);
            fragment.show(fragmentManager, tag);
            return fragment;
        }

    }

    public void setActionSheetListener(ActionSheetListener actionSheetListener) {
        this.actionSheetListener = actionSheetListener;
    }

    /**
     * Wheel adapter that draws its items in sans-serif. currentItem records the index of the last
     * item view built, and currentValue holds the value passed to the constructor or
     * setCurrentValue.
     */
    public class DataAdapter extends ArrayWheelAdapter<String> {


        private int currentItem;
        private int currentValue;

        public DataAdapter(Context context, String[] items, int current) {
            super(context, items);
            this.currentValue = current;
        }

        public void setCurrentValue(int currentValue) {
            this.currentValue = currentValue;
        }

        @Override
        protected void configureTextView(TextView view) {
            super.configureTextView(view);
            view.setTypeface(Typeface.SANS_SERIF);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // Records the index asked for on each call before the base class builds the view.
            currentItem = index;
            return super.getItem(index, convertView, parent);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
