/*
 * Shows the passenger's saved home and work addresses and opens AddLocationActivity to set either
 * one. The two rows start that screen with locationType 1 for home and 2 for work. onResume
 * rereads both addresses from shared preferences each time the screen returns to the front, so an
 * address saved there appears on coming back.
 */
package passenger.dadiba.xiamen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import passenger.dadiba.xiamen.R;
import passenger.dadiba.xiamen.utils.SharedPreferencesUtils;
import passenger.dadiba.xiamen.utils.Tools;

public class CommonLocationActivity extends BaseActivity implements View.OnClickListener{

	private RelativeLayout common_location_add_home_ll, common_location_add_work_ll;
	private TextView common_location_home_tv, common_location_work_tv;
	
	@Override
	public int getLayout() {
		return R.layout.activity_location;
	}
	
	@Override
	public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		
		tb_tv.setText(getResources().getString(R.string.location));
		
		// The whole rows take the click, not only the text views inside them.
		common_location_add_home_ll = (RelativeLayout) findViewById(R.id.common_location_add_home_ll);
		common_location_add_home_ll.setOnClickListener(this);
		common_location_add_work_ll = (RelativeLayout) findViewById(R.id.common_location_add_work_ll);
		common_location_add_work_ll.setOnClickListener(this);
		common_location_home_tv = (TextView) findViewById(R.id.common_location_home_tv);
		common_location_work_tv = (TextView) findViewById(R.id.common_location_work_tv);
	}
	
	@Override
	public void getData(Bundle savedInstanceState) {
		super.getData(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_location_add_home_ll:
			Intent intent1=new Intent();
			// locationType 1 marks the home row; the work row below sends 2.
			intent1.putExtra("locationType", 1);
			intent1.setClass(this, AddLocationActivity.class);
			startActivity(intent1);
			break;
		case R.id.common_location_add_work_ll:
			Intent intent2=new Intent();
			intent2.putExtra("locationType", 2);
			intent2.setClass(this, AddLocationActivity.class);
			startActivity(intent2);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Reading here rather than in initViews refreshes both rows after returning from
		// AddLocationActivity.
		super.onResume();
		
		// A key never written reads as ""; the cast assumes whatever is stored under the key is a
		// String.
		String homeLocation = (String) SharedPreferencesUtils.getParam(this, "homeLocation", "");
		String workLocation = (String) SharedPreferencesUtils.getParam(this, "workLocation", "");
		// The literal text "null" (absent tag at login) and "" (written at logout) count as no
		// saved address and are replaced by the add-address prompt in the prompt colour.
		if (homeLocation.equals("null") || homeLocation.isEmpty()) {
			homeLocation=getResources().getString(R.string.common_location_add_home_txt);
			// Both branches set the colour, so a row that switches between prompt and saved
			// address on resume is recoloured: prompt colour for the placeholder, font_color_6 for
			// a saved address.
			common_location_home_tv.setTextColor(getResources().getColor(R.color.commontextcolor));
		} else {
			common_location_home_tv.setTextColor(getResources().getColor(R.color.font_color_6));
		}
		if (workLocation.equals("null") || workLocation.isEmpty()) {
			workLocation=getResources().getString(R.string.common_location_add_work_txt);
			common_location_work_tv.setTextColor(getResources().getColor(R.color.commontextcolor));
		} else {
			common_location_work_tv.setTextColor(getResources().getColor(R.color.font_color_6));
		}
		// The saved address and the placeholder alike pass through Tools.s2t before display.
		common_location_home_tv.setText(Tools.s2t(homeLocation, this));

		common_location_work_tv.setText(Tools.s2t(workLocation, this));
	}
}
