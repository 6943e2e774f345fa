package com.ObbeVio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.SelvaRen.R;
import com.ObbeVio.entity.PlayNode;
import com.ObbeVio.utils.CommonData;

/**
 * Menu of one DVR, opened from the live view with its node id as "currentId": its alert settings,
 * and editing the device. A saved edit closes the menu, so the live view refreshes.
 */
public class AcMenu extends Activity implements View.OnClickListener {
	AppMain appMain;
	int currentId;
	PlayNode dvr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_menu);
		appMain = (AppMain) getApplication();
		currentId = getIntent().getIntExtra("currentId", 0);
		dvr = CommonData.GetCurrentParent(currentId, appMain.getNodeList());
		if (dvr != null) {
			((TextView) findViewById(R.id.tv_title)).setText(dvr.getName());
		}
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.alarminfo).setOnClickListener(this);
		findViewById(R.id.btn_edit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.alarminfo:
			startActivity(new Intent(this, AcAlertSettings.class).putExtra("currentId", currentId));
			break;
		case R.id.btn_edit:
			startActivityForResult(new Intent(this, AcAddDevice.class).putExtra("isModify", true)
					.putExtra("node", dvr), 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			finish();
		}
	}
}
