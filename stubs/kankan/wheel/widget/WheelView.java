// Stand-in for the kankan android-wheel widget library, which no registry serves.
// A vertical list of the visible rows around the current item (shown bold and dark blue).
// Tapping a row "scrolls" the wheel to it: the scrolling listeners get started, then the
// current item changes, then finished.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/**
 * Keeps the rows around the current item as child TextViews and changes item only when a row is
 * tapped, with no dragging, fling or animation, unlike the library's WheelView, which the user can
 * drag and fling.
 */
public class WheelView extends LinearLayout {
    private static final int VISIBLE_ITEMS = 5;
    private int mCurrentItem;
    private boolean mCyclic;
    private ArrayWheelAdapter<?> mAdapter;
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    public WheelView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, adapter.getItemsCount() - 1));
        rebuild();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        rebuild();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = mAdapter == null ? 0 : mAdapter.getItemsCount();
        if (count == 0) {
            return;
        }
        if (mCyclic) {
            index = ((index % count) + count) % count;
        }
        if (index < 0 || index >= count) {
            return;
        }
        mCurrentItem = index;
        rebuild();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    /** 滚到第 index 项，并通知滚动开始与结束 */
    public void scrollTo(int index) {
        // The listeners get started and then finished within this one call, with nothing animated
        // in between, unlike the library, where they bracket a real scroll.
        for (OnWheelScrollListener l : new ArrayList<>(mScrollingListeners)) {
            l.onScrollingStarted(this);
        }
        setCurrentItem(index);
        for (OnWheelScrollListener l : new ArrayList<>(mScrollingListeners)) {
            l.onScrollingFinished(this);
        }
    }

    private void rebuild() {
        removeAllViews();
        if (mAdapter == null) {
            return;
        }
        int count = mAdapter.getItemsCount();
        for (int i = mCurrentItem - VISIBLE_ITEMS / 2, n = 0; n < VISIBLE_ITEMS; i++, n++) {
            int index = i;
            if (mCyclic && count > 0) {
                index = ((i % count) + count) % count;
            }
            View row = mAdapter.getItem(index < count ? index : -1, null, this);
            if (index == mCurrentItem && count > 0 && row instanceof TextView) {
                ((TextView) row).setTypeface(Typeface.DEFAULT_BOLD);
                ((TextView) row).setTextColor(Color.rgb(0x1E, 0x5A, 0xA8));
            }
            if (index >= 0 && index < count) {
                final int target = index;
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollTo(target);
                    }
                });
            }
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}
