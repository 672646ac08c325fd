// Stand-in for the kankan android-wheel widget library, which no registry serves.
// Gives a WheelView its rows: one TextView per item, styled by configureTextView.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Builds each row as a styled single-line TextView.
 */
public class ArrayWheelAdapter<T> {
    private final Context mContext;
    private final T[] mItems;

    public ArrayWheelAdapter(Context context, T[] items) {
        mContext = context;
        mItems = items;
    }

    public int getItemsCount() {
        return mItems == null ? 0 : mItems.length;
    }

    public CharSequence getItemText(int index) {
        return String.valueOf(mItems[index]);
    }

    /** 一行的视图；index 越界时为空白行 */
    public View getItem(int index, View cachedView, ViewGroup parent) {
        TextView view = cachedView instanceof TextView ? (TextView) cachedView : new TextView(mContext);
        configureTextView(view);
        // An out-of-range index gives a blank row here, where the library's adapter returns null.
        view.setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
        return view;
    }

    protected void configureTextView(TextView view) {
        view.setTextColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setLines(1);
        view.setPadding(0, 12, 0, 12);
    }
}
