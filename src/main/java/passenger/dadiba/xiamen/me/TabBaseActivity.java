/*
 * Hosts three fragments behind three text tabs under a title bar with a back button. Subclasses
 * supply the fragments through setFragment1 to setFragment3, which fill fragments at indexes 0 to
 * 2 to match btn1 to btn3. Each tab click restyles the buttons and calls switchTab, which adds the
 * fragment if needed, and showTab then shows it, hides the rest and records currentTab.
 */
package passenger.dadiba.xiamen.me;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import passenger.dadiba.xiamen.R;

@SuppressLint("NewApi")
public abstract class TabBaseActivity extends FragmentActivity{
	
	TextView btn1,btn2,btn3;
	TextView tv_title;
	
	/**
	 * Index into fragments of the visible tab; it starts at 0 to match the first fragment added in
	 * onCreate.
	 */
	private int currentTab;
	public List<Fragment> fragments = new ArrayList<Fragment>();
	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_tab);
		btn1 = (TextView) findViewById(R.id.btn_1);
		btn2 = (TextView) findViewById(R.id.btn_2);
		btn3 = (TextView) findViewById(R.id.btn_3);
		tv_title = (TextView) findViewById(R.id.tv_title);
		
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Each tab click gives the chosen button title_color and the selected state and resets the
		// other two before switching.
		btn1.setOnClickListener(new View.OnClickListener() {
			
			@SuppressLint("ResourceAsColor") @Override
			public void onClick(View v) {
				btn1.setTextColor(getResources().getColor(R.color.title_color));
				btn2.setTextColor(getResources().getColor(R.color.font_color_6));
				btn3.setTextColor(getResources().getColor(R.color.font_color_6));
				btn1.setSelected(true);
				btn2.setSelected(false);
				btn3.setSelected(false);
				switchTab(0);
			
			}
		});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn1.setTextColor(getResources().getColor(R.color.font_color_6));
				btn2.setTextColor(getResources().getColor(R.color.title_color));
				btn3.setTextColor(getResources().getColor(R.color.font_color_6));
				btn1.setSelected(false);
				btn2.setSelected(true);
				btn3.setSelected(false);
			
				switchTab(1);
			}
		});
		btn3.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("ResourceAsColor") @Override
			public void onClick(View v) {
				btn1.setTextColor(getResources().getColor(R.color.font_color_6));
				btn2.setTextColor(getResources().getColor(R.color.font_color_6));
				btn3.setTextColor(getResources().getColor(R.color.title_color));
				btn1.setSelected(false);
				btn2.setSelected(false);
				btn3.setSelected(true);
				
				switchTab(2);
			}
		});
	
		// The subclass methods run in onCreate, so they must not rely on state that is set up
		// later.
		fragments.add(setFragment1());
		fragments.add(setFragment2());
		fragments.add(setFragment3());
		
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// On recreation the framework brings back old fragment instances; removing them keeps only
		// the new ones from the list.
		for (Fragment restored : getSupportFragmentManager().getFragments()) {
			ft.remove(restored); // 重建时框架恢复的旧fragment，换成上面新建的
		}
		// Only the first fragment is added at start; the others are added on their first
		// switchTab.
		ft.add(R.id.tab_content,fragments.get(0));
		ft.commit();
		
		btn1.setSelected(true);
		btn2.setSelected(false);
		btn3.setSelected(false);
		btn1.setTextColor(getResources().getColor(R.color.title_color));
		btn2.setTextColor(getResources().getColor(R.color.font_color_6));
		btn3.setTextColor(getResources().getColor(R.color.font_color_6));
		
	}
	@TargetApi(11)
	private void switchTab(int index){
		// onPause and onResume are called directly on the fragments here to stop and restart their
		// data loading.
		Fragment fragment = fragments.get(index);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		/* 开始fragment切换 */
		fragments.get(currentTab).onPause();// 停止切换前的fragment的数据加载

		// Adding only when not yet added keeps a fragment from going into tab_content twice.
		if (fragment.isAdded()) {
			fragment.onResume(); // 启动目标tab的onResume()
		} else {
			ft.add(R.id.tab_content, fragment);
		}
		showTab(index); // 显示目标tab
		ft.commit();
}
	/**
	 * Commits one transaction per fragment, showing the one at idx and hiding every other one.
	 */
	private void showTab(int idx) {
		for (int i = 0; i < fragments.size(); i++) {
			Fragment fragment = fragments.get(i);
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			if (idx == i) {
				ft.show(fragment);
			} else {
				ft.hide(fragment);
			}
			ft.commit();
		}
		currentTab = idx; // 更新目标tab为当前tab

	}
	
	
	
	/**
	 * Called once each in onCreate; each should return a new fragment, since the list keeps
	 * whatever is returned.
	 */
	public abstract Fragment setFragment1();
	public abstract Fragment setFragment2();
	public abstract Fragment setFragment3();
	 
}
