/*
 * ViewPager subclass that adds no behavior; its two constructors allow it to be created from code
 * and from XML layouts.
 */
package passenger.dadiba.xiamen.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 引导页使用的ViewPager
 */
public class MyViewPage extends ViewPager {

    public MyViewPage(Context context) {
        super(context);
    }

    public MyViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
