/*
 * Shows a four-page swipeable introduction and then hands over to MainActivity. onCreate first
 * stores isFirst as false in shared preferences. findView then builds four pages from one layout,
 * each with its own image, and sets them on a pager. The pager adapter serves these prebuilt
 * views, and the page listener reveals the start button only on the last page. Tapping it opens
 * MainActivity and finishes this screen, so Back does not return here.
 */
package passenger.dadiba.xiamen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import java.util.ArrayList;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;
import passenger.dadiba.xiamen.views.MyViewPage;

// 引导页
public class GuidePagesActivity extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ArrayList<View> pageview;
    private Button tiy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_pages);
        // The flag is stored as false as soon as this screen is created, before the user finishes
        // or even swipes the guide.
        SharedPreferencesUtils.setParam(this, "isFirst", false);// 首次启动已完成
        findView();
    }

    // 建立资源
    private void findView() {
        MyViewPage viewpage = (MyViewPage) findViewById(R.id.myViewPage1);

        LayoutInflater mLi = getLayoutInflater();

        // One layout is inflated four times to give four separate view instances, since one view
        // cannot sit at two pager positions.
        View view1 = mLi.inflate(R.layout.splash_layout, null);
        View view2 = mLi.inflate(R.layout.splash_layout, null);
        View view3 = mLi.inflate(R.layout.splash_layout, null);
        View view4 = mLi.inflate(R.layout.splash_layout, null);
        ImageView iv1 = (ImageView) view1.findViewById(R.id.img_splash);
        ImageView iv2 = (ImageView) view2.findViewById(R.id.img_splash);
        ImageView iv3 = (ImageView) view3.findViewById(R.id.img_splash);
        ImageView iv4 = (ImageView) view4.findViewById(R.id.img_splash);
        Drawable d1 = getResources().getDrawable(R.drawable.ico_g1);
        iv1.setImageDrawable(d1);
        Drawable d2 = getResources().getDrawable(R.drawable.ico_g2);
        iv2.setImageDrawable(d2);
        Drawable d3 = getResources().getDrawable(R.drawable.ico_g3);
        iv3.setImageDrawable(d3);
        Drawable d4 = getResources().getDrawable(R.drawable.ico_g4);
        iv4.setImageDrawable(d4);
        pageview = new ArrayList<View>();
        pageview.add(view1);
        pageview.add(view2);
        pageview.add(view3);
        pageview.add(view4);
        tiy = (Button) findViewById(R.id.tiy);
        tiy.setOnClickListener(this);
        viewpage.setAdapter(new MyPageAdapter());
        viewpage.setOnPageChangeListener(this);
        iv4.setOnClickListener(this);
    }

    /**
     * Serves the prebuilt views in pageview directly and uses each view itself as the page key, so
     * isViewFromObject is an identity check.
     */
    private class MyPageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageview.size();
        }

        /**
         * Removes the page's view when the pager drops it. The same view object is added again
         * when the page returns, and adding a view that still has a parent would throw.
         */
        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            ((ViewPager) arg0).removeView(pageview.get(arg1));
        }

        /**
         * Adds the stored view for this position to the pager and returns it as the key matched in
         * isViewFromObject.
         */
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ((ViewPager) arg0).addView(pageview.get(arg1));
            return pageview.get(arg1);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tiy:
                Intent intent = new Intent(GuidePagesActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        // Index 3 is the fourth and last entry of pageview, so the button shows only there and is
        // hidden on every other page; a change in page count needs this number changed too.
        if (arg0 == 3) {
            tiy.setVisibility(View.VISIBLE);
        } else {
            tiy.setVisibility(View.GONE);
        }

    }
}
