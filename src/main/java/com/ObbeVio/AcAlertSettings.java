/*
 * Lets the user pick a channel under the current node and edit that device's alarm push switch and
 * motion detection sensitivity. Choosing a spinner item stores the channel's device id and calls
 * queryAlarmInfo. Its background thread reads the alarm settings and the motion settings, then
 * posts GET_* codes to hander, which fills the toggle and the sensitivity text on the UI thread.
 * Save compares the toggle with what the device reported, starts a push set or cancel thread (both
 * handed hander) when they differ, and writes the motion settings on a separate thread. The fields
 * deviceId, alarmInfo and alarmMotion are shared between these threads and the UI.
 */
package com.ObbeVio;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.SelvaRen.R;
import com.Player.Core.PlayerCore;
import com.Player.Source.TAlarmMotionDetect;
import com.Player.Source.TAlarmSetInfor;
import com.ObbeVio.entity.PlayNode;
import com.ObbeVio.entity.Show;
import com.ObbeVio.thread.CancelAlarmPushThread;
import com.ObbeVio.thread.SetAlarmPushThread;
import com.ObbeVio.utils.CommonData;
import com.ObbeVio.utils.ShowProgress;
import com.ObbeVio.utils.Utils;
import com.ObbeVio.view.PtzPickerDialog;

import java.util.List;

public class AcAlertSettings extends Activity {
	/**
	 * Codes for hander: 0 to 3 are save results and 4 to 7 are read results; ALARM_SAVE_OK and
	 * ALARM_SAVE_ERROE have no case in handleMessage and fall to default.
	 */
	public static final int NOTIFY_SAVE_OK = 0;
	public static final int NOTIFY_SAVE_ERROE = 1;
	public static final int ALARM_SAVE_OK = 2;
	public static final int ALARM_SAVE_ERROE = 3;
	protected static final int GET_OK = 4;
	protected static final int GET_FAILED = 5;
	protected static final int GET_AlARM_OK = 6;
	protected static final int GET_AlARM_FAILED = 7;
	AppMain appMain;// 数据保存在application中
	PlayNode modifyNode;// 当前修改的节点
	String deviceName;
	int nodeID;
	private String deviceId;
	ToggleButton toggleNotify;
	/**
	 * Stays false until a GET_OK message recomputes it from the device's settings.
	 */
	boolean isNotifyToPhone = false;// 默认为关闭的
	private TAlarmSetInfor alarmInfo;
	TAlarmMotionDetect alarmMotion;
	TextView tv_sensor;
	TextView titleName;
	private ProgressDialog progressDialog;
	private Spinner spChannel;
	private TextView tvName;
	private ShowProgress pd;
	boolean isGetAlarmMotion = false;
	PlayerCore pc;
	protected PtzPickerDialog ppd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_alert_settings);
		appMain = (AppMain) getApplicationContext();
		titleName = (TextView) findViewById(R.id.title_name);
		tv_sensor = (TextView) findViewById(R.id.tv_sensor);
		tvName=(TextView) findViewById(R.id.tv_name);
		// A missing extra gives node id 0; the parent's name becomes the device title and its
		// children fill the channel spinner.
		nodeID = getIntent().getIntExtra("currentId", 0);
		PlayNode parent = CommonData.GetCurrentParent(nodeID,//得到上个节点
				appMain.getNodeList());
		List<PlayNode> childList = CommonData.GetChildListById(nodeID,
				appMain.getNodeList());
		if(parent!=null){
			tvName.setText(parent.getName());
		}
		progressDialog=new ProgressDialog(this);
		
		// The spinner's selection callback calls queryAlarmInfo, so the first channel's settings
		// load without a click.
		initeSpiner(childList);
		findViewById(R.id.rl_sensor_level).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The row does nothing until alarmMotion has been read. The dialog is
						// built once with the level read at that moment and then reused on later
						// clicks.
						if (alarmMotion != null) {
							if (ppd == null) {
								ppd = new PtzPickerDialog(AcAlertSettings.this,
										R.style.MMTheme_DataSheet,
										getString(R.string.sensor_level),
										alarmMotion.iLevel,
										new PtzPickerDialog.OnPTZSetListener() {

											@Override
											public void onPtzSet(int index) {
												// The picker offers 6 zero-based entries that map to
												// levels 1 to 6, so picking index 2 shows and stores
												// level 3.
												tv_sensor.setText(index + 1
														+ "");
												alarmMotion.iLevel = index + 1;
											}
										}, 6);
							}
							ppd.show();
						}
					}
				});
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Save needs alarmInfo from a finished read; without it only a hint toast appears.
				if (alarmInfo == null) {
					Show.toast(AcAlertSettings.this,
							R.string.get_Configure_Alarm);
				} else {
					boolean isModify = false;
					// The push switch counts as changed only when the toggle differs from
					// Utils.showIfNotify for the current alarmInfo; bIfSetAlarm is set before the
					// thread starts so a failure can flip it back.
					if (toggleNotify.isChecked() != (Utils.showIfNotify(
							AcAlertSettings.this, alarmInfo))) {
						isModify = true;
						if (toggleNotify.isChecked()) {
							alarmInfo.bIfSetAlarm = 1;
							new SetAlarmPushThread(AcAlertSettings.this,
									appMain.getPlayerclient(), deviceId,
									Utils.getImsi(AcAlertSettings.this), hander)
									.start();
						} else {
							alarmInfo.bIfSetAlarm = 0;
							new CancelAlarmPushThread(AcAlertSettings.this,
									appMain.getPlayerclient(), deviceId,
									Utils.getImsi(AcAlertSettings.this), hander)
									.start();
						}
					}

					// The motion switch follows the push toggle and is written on every save that
					// has motion data, changed or not.
					if(alarmMotion!=null){
						if(toggleNotify.isChecked()){
							alarmMotion.bIfEnable=1;
						}else{
							alarmMotion.bIfEnable=0;
						}
						new CameraSetAlarmMotionThread().start();
					}
					// The progress dialog waits only for the push thread's reply; the motion
					// thread never posts to hander.
					if (isModify) {
						pd.show();
					}
				}

}
		});
	}

	/**
	 * 根据当前设备ID获取相关信息
	 * 
	 * @param deviceId
	 */
	public void queryAlarmInfo(final String deviceId) {
		// The progress view is created once and reused; each GET_* message dismisses it again.
		if (pd == null) {
			pd = new ShowProgress(this);
		}
		pd.show();

		if (pc == null) {
			pc = new PlayerCore(this);
		}
		// Both device reads block, so they run off the UI thread and hand their results back
		// through hander.
		new Thread() {
			public void run() {
				alarmInfo = CommonData.GetAlarm(appMain.getPlayerclient(),
						deviceId);
				alarmMotion=new TAlarmMotionDetect();
				// A return of 0 means success; any other value drops alarmMotion so that the
				// sensitivity row is hidden.
				int ret = pc.CameraGetAlarmMotion(deviceId, alarmMotion);
				if (ret == 0) {
					Log.i("TAlarmMotionDetect","TAlarmMotionDetect:灵敏度"+alarmMotion.iLevel+"开关 ："+alarmMotion.bIfEnable);
				} else {
					alarmMotion = null;// 获取不到始终为null
				}

				// When the alarm settings cannot be read, both results are cleared, so GET_FAILED
				// is always followed by GET_AlARM_FAILED and the sensitivity row is hidden.
				if (alarmInfo != null) {
					hander.sendEmptyMessage(GET_OK);
				} else {
					alarmInfo = null;
					alarmMotion = null;
					hander.sendEmptyMessage(GET_FAILED);
				}
				// 6 shows the sensitivity, 7 hides its row.
				hander.sendEmptyMessage(alarmMotion != null ? GET_AlARM_OK
						: GET_AlARM_FAILED);
				super.run();
			}
		}.start();
	}

	/**
	 * Created as a field on the main thread, so every case runs on the UI thread; after any case
	 * the separate progressDialog is dismissed too.
	 */
	public Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOTIFY_SAVE_OK:// 保存成功
				pd.dismiss();
				Show.toast(AcAlertSettings.this, R.string.modify_dev_s);
				// Save compares the toggle with the phones read from the device: read them again.
				queryAlarmInfo(deviceId);
				break;
			case NOTIFY_SAVE_ERROE:// 保存失败
				pd.dismiss();
				// Undoes the save by flipping both the toggle and bIfSetAlarm back to their values
				// before the save.
				toggleNotify.setChecked(!toggleNotify.isChecked());
				alarmInfo.bIfSetAlarm = alarmInfo.bIfSetAlarm == 1 ? 0 : 1;// 取反
				Show.toast(AcAlertSettings.this, R.string.modify_dev_f);
				break;
			case GET_OK:// 获取数据成功
				pd.dismiss();
				// toggleNotify is assigned here, on the first successful read.
				toggleNotify = (ToggleButton) findViewById(R.id.toggle_notify);

				// The phone counts as notified only when the device has push enabled and
				// Utils.showIfNotify agrees; otherwise the toggle shows off.
				if (alarmInfo.bIfSetAlarm == 1) {
					isNotifyToPhone = Utils.showIfNotify(
							AcAlertSettings.this, alarmInfo);
				} else {
					isNotifyToPhone = false;
					Log.e("AlarmInfo", "没有设置推送");
				}
				toggleNotify.setChecked(isNotifyToPhone);

				break;
			case GET_FAILED:
				pd.dismiss();
				Show.toast(AcAlertSettings.this, R.string.get_Configure_Alarm);
				break;
			case GET_AlARM_OK:
				pd.dismiss();
				tv_sensor.setText(alarmMotion.iLevel + "");
				// A level of 0 hides the sensitivity row even though the read succeeded.
				if(alarmMotion.iLevel==0){
					findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
				}
				break;
			case GET_AlARM_FAILED:
				pd.dismiss();
				findViewById(R.id.rl_sensor_level).setVisibility(View.GONE);
				break;
			default:
				break;
			}
			progressDialog.dismiss();
		};
	};
	
	public void initeSpiner(final List<PlayNode> childList) {
		spChannel = (Spinner) findViewById(R.id.sp_channel);
		// Builds one label per child node; an empty list leaves the spinner empty, so no query is
		// made.
		String[] data = new String[childList.size()];
		for (int i = 0; i < childList.size(); i++) {
			data[i] = getString(R.string.Channel2) + childList.get(i).getName();
		}
		ArrayAdapter<String> dAdapter = new ArrayAdapter<String>(this,
				R.layout.myspinner, data);
		dAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spChannel.setAdapter(dAdapter);
		spChannel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Each selection replaces deviceId, which Save and the motion thread use later,
				// and reloads that channel.
				deviceId = childList.get(position).getDeviceId();
				queryAlarmInfo(deviceId);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		spChannel.setSelection(0);
	}
	//camera灵敏度设置
	class CameraSetAlarmMotionThread extends Thread {
		@Override
		public void run() {
			int ret = pc.CameraSetAlarmMotion(deviceId, alarmMotion);
			if (ret == 0) {
				Log.d("CameraSetAlarmMotion","CameraSetAlarmMotion: 设置移动侦测报警成功");
				CommonData.GetDataFromServer(appMain.getPlayerclient(), appMain);
			} else {
				Log.e("CameraSetAlarmMotion","CameraSetAlarmMotion: 设置移动侦测报警失败");
			}
		}
	}
}
