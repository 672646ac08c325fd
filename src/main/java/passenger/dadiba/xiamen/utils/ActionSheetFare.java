/*
 * Shows a bottom sheet with one wheel for choosing a fare from a string list. A dimmed full-screen
 * view and an inflated panel are added straight onto the host activity's decor view. Builder.show
 * creates the fragment with an arguments bundle, passes it the listener, adds it in a back-stack
 * transaction and then hands it the fare list with setFare. onCreateView builds the wheel from
 * that list. OK, Cancel or an allowed background tap calls dismiss, and onDestroyView animates the
 * views out and reports the chosen fare with the builder's choice type.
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

import java.util.Map;

import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

import passenger.dadiba.xiamen.R;

public class ActionSheetFare extends Fragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Bundle keys written by Builder.prepareArguments and read back by onClick and getChoiceType.
     */
    private static final String ARG_CANCELABLE_ONTOUCHOUTSIDE = "cancelable_ontouchoutside";
    private static final String TYPE = "choice_type";
    /**
     * ALPHA_DURATION is also the delay before the views are removed, and it outlasts the 200 ms
     * slide.
     */
    private static final int ALPHA_DURATION = 300;
    private static final int TRANSLATE_DURATION = 200;
    private static final int BG_VIEW_ID = 10;
    public static final int TYPE_NOW = 1;
    public static final int TYPE_DATE = 2;

    private ViewGroup viewGroup;
    private View bg;
    private View panel;
    private Activity context;

    /**
     * Starts true so the first show call goes through; show and dismiss each flip it and return
     * early if it already holds the state they would set.
     */
    private boolean mDismissed = true;

    private Button btn_cancle;
    private Button btn_ok;

    private ActionSheetFareListener actionSheetListener;
    private WheelView fareWheelView;
    private DataAdapter fareAdapter;
    private DataAdapter hourAdapter;
    private DataAdapter minuteAdapter;
    private Map<String, Integer> fareMap;
    /**
     * Only OK sets this to false, so closing by Cancel or a background tap reports a cancel.
     */
    private boolean isCancel = true;
    /**
     * Empty until setFare runs, and null if the builder was given no fares. If it is empty or null
     * when the view is destroyed, there is no value and the listener is not told.
     */
    private String[] fareArray = {};
    /**
     * Set by onClick, but the listener gets the value from getChoiceType instead.
     */
    private int type;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A sheet whose view is made is shown, also when it is made again for a recreated activity.
        mDismissed = false;
        // Inflated with no parent because the panel is added to the decor view instead of being
        // returned.
        panel = LayoutInflater.from(context).inflate(R.layout.frg_action_sheet_fare, null, false);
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
        // The background is added before the panel, so the panel draws on top and takes taps on
        // itself.
        viewGroup.addView(bg);
        viewGroup.addView(panel);

        bg.startAnimation(createAlphaInAnimation());
        panel.startAnimation(createTranslationInAnimation());
        init();

        // The fragment returns the base Fragment result, null for the support Fragment, since its
        // views live in the decor view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    /**
     * Keeps OK untappable while the wheel moves so a fare cannot be taken mid-scroll.
     */
    OnWheelScrollListener fareScrollListener = new OnWheelScrollListener() {
        public void onScrollingStarted(WheelView wheel) {
            btn_ok.setClickable(false);
        }

        public void onScrollingFinished( WheelView wheel) {
            btn_ok.setClickable(true);
        }
    };

    private void init() {
        fareWheelView = (WheelView)panel. findViewById(R.id.fare);
        initData();
    }
    public void initData() {
        // The adapter wraps the array held at view creation and the wheel starts on its first
        // entry; a later setFare does not change what the wheel shows.
        fareAdapter = new DataAdapter(context, fareArray,0);
        fareWheelView.setViewAdapter(fareAdapter);
        fareWheelView.setCurrentItem(0);
        fareWheelView.addScrollingListener(fareScrollListener);

    }

    @Override
    public void onDestroyView() {
        // Both exit animations fill after, so the views stay hidden until the delayed removal.
        panel.startAnimation(createTranslationOutAnimation());
        bg.startAnimation(createAlphaOutAnimation());

        // Removal waits 300 ms, covering both the fade and the shorter slide.
        panel.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewGroup.removeView(bg);
                viewGroup.removeView(panel);
            }
        }, ALPHA_DURATION);
        if(actionSheetListener!=null && fareArray!=null && fareArray.length>0){
            // The fare is read from the wheel here, after the sheet has closed, not when OK is
            // tapped.
            String currentValue=fareArray[fareWheelView. getCurrentItem()];
            // A wheel on "0元" reports "加小费"; any other entry is passed on unchanged.
            if(currentValue.equals("0元")){
                currentValue="加小费";
            }

            // The listener gets the choice type the builder was given, whichever way the sheet closed.
            actionSheetListener.onDismiss(this, getChoiceType(),currentValue, isCancel);
        }
        super.onDestroyView();
    }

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
     * Reads the type the Builder stored; it relies on the arguments bundle that Builder.show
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
     * The flag is set first so a repeated call returns at once; the back-stack pop and the remove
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
     * onDismiss receives the builder's choice type, the fare text and whether the sheet was
     * cancelled.
     */
    public interface ActionSheetFareListener {
        void onDismiss(ActionSheetFare actionSheet, int type, String text, boolean isCancel);

        void scrollIng(ActionSheetFare actionSheet, String text);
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
                // A background tap leaves isCancel unchanged and acts only if the builder allowed
                // touch-outside cancelling.
                if (getArguments().getBoolean(ARG_CANCELABLE_ONTOUCHOUTSIDE)) {
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Defaults: tag "actionSheet", no closing on outside touch, TYPE_NOW, and a null fare list
     * until setFare is called.
     */
    public static class Builder {

        private Context context;
        private FragmentManager fragmentManager;
        private String tag = "actionSheet";
        private boolean cancelableOnTouchOutside;
        private ActionSheetFareListener listener;
        private int type=TYPE_NOW;
        private String[] fareArray;

        public Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setListener(ActionSheetFareListener listener) {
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

        public Builder setFare(String[]fareArray) {
            this.fareArray = fareArray;
            return this;
        }
        /**
         * commit only schedules the transaction on the main thread, so setFare right after show
         * still stores the list before onCreateView builds the wheel from it.
         */
        public ActionSheetFare show() {
            ActionSheetFare fragment = (ActionSheetFare) Fragment.instantiate(context, ActionSheetFare.class.getName(), prepareArguments());
            fragment.setActionSheetListener(listener);
            fragment.show(fragmentManager, tag);
            fragment.setFare(fareArray);
            return fragment;
        }

    }

    public void setActionSheetListener(ActionSheetFareListener actionSheetListener) {
        this.actionSheetListener = actionSheetListener;
    }

    /**
     * Stores the array reference; it only shapes the wheel if it runs before onCreateView.
     */
    public void setFare(String[] datas){
        this.fareArray=datas;
    }
    /**
     * Wheel adapter that draws items in sans-serif. currentItem records the index of the last item
     * view built, and currentValue holds the value passed in.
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
            currentItem = index;
            return super.getItem(index, convertView, parent);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
