package com.ObbeVio.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.SelvaRen.R;
import com.ObbeVio.slidingmenu.lib.SlidingMenu;
import com.ObbeVio.utils.SharedPrefsUtil;

/**
 * Settings page: the alarm notification options PushService reads ("ckwurao": 1 = no alarm
 * notification at all, "ckvoice": 1 = no alarm sound).
 */
public class FgSetting extends Fragment {
	private SlidingMenu sm;

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_setting, container, false);
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		tvName.setText(getString(R.string.Settings));
		view.findViewById(R.id.menu_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sm != null)
					sm.showMenu();
			}
		});
		initOption((CheckBox) view.findViewById(R.id.push_on_off), "ckwurao");
		initOption((CheckBox) view.findViewById(R.id.btn_voice), "ckvoice");
		return view;
	}

	/** A checked box means the feature is on, stored as 0; unchecked is stored as 1 (off). */
	private void initOption(CheckBox option, final String key) {
		option.setChecked(SharedPrefsUtil.getValue(getActivity(), key, 0) != 1);
		option.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPrefsUtil.putValue(getActivity(), key, isChecked ? 0 : 1);
			}
		});
	}
}
