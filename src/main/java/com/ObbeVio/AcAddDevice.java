/*
 * Activity screen for adding a device node, or editing one, by serial number (page 0) or by IP
 * address and port (page 1), with the two pages held in a ViewPager. onCreate inflates both pages
 * and wires their listeners. In modify mode it locks the pages, and a worker thread queries the
 * node's info and posts it to the handler, which fills the matching page. On submit, currentPage
 * picks the serial or IP path. A new device first goes through GetChannelsThread to read its
 * channel count, and the result leads to AddNodeThread, an error toast or a manual channel-count
 * dialog. Search and QR-scan results come back through onActivityResult and prefill the fields.
 */
package com.ObbeVio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;

import com.SelvaRen.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.ObbeVio.entity.PlayNode;
import com.ObbeVio.entity.Show;
import com.ObbeVio.thread.AddNodeThread;
import com.ObbeVio.thread.ModifyNodeThread;
import com.ObbeVio.utils.SearchDeviceInfo;
import com.ObbeVio.utils.ShowProgress;
import com.ZBar.CameraTestActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the click listener for every button, the page listener that tracks
 * currentPage, and the checkbox listener that shows or hides the extra input sections.
 */
public class AcAddDevice extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener,
		CompoundButton.OnCheckedChangeListener {
	AppMain appMain;
	Button btnSn, btnIp, btnIpSearch, btnSnSearch;
	EditText etSnName, etSnSerial, etSnUser, etSnPwd;
	EditText etIpName, etIpAddress, etIpPort, etIpUser, etIpPwd;
	CheckBox imgSn, imgIp;
	View layoutSn, layoutIp;
	List<PlayNode> deviceList;
	ViewPager viewPager;
	/**
	 * Message codes sent from GetDeviceinfoList to hander.
	 */
	private final int GET_OK = 2;
	private final int GET_FAIL = 3;
	boolean isModify;//是否修改指定设备
	public static final int MODIFY_DIR_SUCCESS = 4;
	public static final int MODIFY_DIR_FIALED = 5;

	/**
	 * Index 0 holds the serial layout and index 1 the IP layout, matching the pager positions and
	 * the meaning of currentPage.
	 */
	List<View> views = new ArrayList<View>();
	/**
	 * Changed only in onPageSelected; onClick reads it to route submit and search to the right
	 * page.
	 */
	int currentPage = 0;// 0 serialPage;1 ipPage
	private ImageButton BtnQrCode;
	int channels = 1;
	PlayNode deviceInfo;
	/**
	 * Written by the GetDeviceinfoList worker thread and read by hander on the main thread after
	 * GET_OK arrives.
	 */
	private TDevNodeInfor info;
	/**
	 * Shared by the modify-mode load and GetChannelsThread; each of them puts a new ShowProgress
	 * here before showing it.
	 */
	private ShowProgress pdLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.local_loginset);
		isModify = getIntent().getBooleanExtra("isModify", false);// 是否修改设备
		appMain = (AppMain) getApplication();
		deviceList = appMain.getNodeList();
		viewPager = (ViewPager) findViewById(R.id.vp_add_device);
		btnIp = (Button) findViewById(R.id.ip_btn);
		btnSn = (Button) findViewById(R.id.sn_btn);

		layoutIp = LayoutInflater.from(this).inflate(
				R.layout.local_add_device_by_ip, null);
		layoutSn = LayoutInflater.from(this).inflate(
				R.layout.local_add_device_by_sn, null);
		views.add(layoutSn);
		views.add(layoutIp);

		MyPagerAdapter myPagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(myPagerAdapter);
		viewPager.setOnPageChangeListener(this);
		btnSn.setOnClickListener(this);
		btnIp.setOnClickListener(this);

		// Both layouts must be initialised before the modify block, which hides btnIpSearch and
		// btnSnSearch, found inside them.
		initeSnLayout(layoutSn);
		initeIpLayout(layoutIp);

		// In modify mode the tabs are disabled and the touch listener consumes every event, so the
		// page can't be changed by the user; initeModifyDate picks the page from the queried
		// connection mode.
		if (isModify) {
			btnIp.setEnabled(false);
			btnSn.setEnabled(false);
			btnIpSearch.setVisibility(View.GONE);
			btnSnSearch.setVisibility(View.GONE);
			deviceInfo = (PlayNode) getIntent().getSerializableExtra("node");
			viewPager.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			pdLoading = new ShowProgress(this);
			pdLoading.show();
			// The query runs off the main thread, and its result arrives through hander.
			new GetDeviceinfoList(deviceInfo).start();
		}
	}

	/**
	 * Chooses the page by connection mode: a direct connection fills the IP page with address,
	 * port, user and password, and a cloud connection fills the serial page with pDevId. Any other
	 * mode leaves every field unchanged. The name comes from the node passed in the intent, not
	 * from info.sNodeName.
	 */
	void initeModifyDate(TDevNodeInfor info) {
		Log.w("info", "设备名：" + info.sNodeName + "厂商：" + info.dwVendorId
				+ ",设备类型：" + info.devicetype + "，用户名:" + info.pDevUser
				+ ",UmeyeID :" + info.pDevId + "，地址："
				+ info.pAddress + "连接模式：" + info.iConnMode + "码流："
				+ info.streamtype + "通道数：" + info.iChNo + ",端口：" + info.devport);
		if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
			viewPager.setCurrentItem(1);
			etIpName.setText(deviceInfo.getName());
			etIpAddress.setText(info.pAddress);
			etIpPort.setText(String.valueOf(info.devport));
			etIpUser.setText(info.pDevUser);
			etIpPwd.setText(info.pDevPwd);
			btnIpSearch.setVisibility(View.GONE);
		} else if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
			viewPager.setCurrentItem(0);
			etSnName.setText(deviceInfo.getName());
			etSnSerial.setText(info.pDevId);
			etSnUser.setText(info.pDevUser);
			etSnPwd.setText(info.pDevPwd);
			btnIpSearch.setVisibility(View.GONE);
		}

	}

	/**
	 * 初始化二维码
	 */
	void initeSnLayout(View view) {

		BtnQrCode = (ImageButton) view.findViewById(R.id.ib_core_btn);
		etSnName = (EditText) view.findViewById(R.id.et_device_sn_name);
		etSnSerial = (EditText) view.findViewById(R.id.et_device_sn_sn);
		etSnUser = (EditText) view.findViewById(R.id.et_device_sn_username);
		etSnPwd = (EditText) view.findViewById(R.id.et_device_sn_password);
		imgSn = (CheckBox) view.findViewById(R.id.iv_device_sn_senior);
		// Both layouts use the same search_btn id, but each lookup searches only its own page, so
		// btnSnSearch and btnIpSearch are distinct buttons; onClick handles them with one case and
		// tells them apart by currentPage.
		btnSnSearch = (Button) view.findViewById(R.id.search_btn);

		// Submit and return also share ids across the pages; onClick sends submit to snSubmite or
		// ipSubmit by currentPage.
		view.findViewById(R.id.submit_btn).setOnClickListener(this);
		view.findViewById(R.id.return_btn).setOnClickListener(this);

		// Default user is admin with an empty password; a search or scan result may overwrite
		// these.
		etSnUser.setText("admin");
		etSnPwd.setText("");
		BtnQrCode.setOnClickListener(this);
		imgSn.setOnCheckedChangeListener(this);
		btnSnSearch.setOnClickListener(this);//二维码页面搜索按钮监听
	}

	/**
	 * 初始化IP
	 */
	void initeIpLayout(View view) {

		etIpName = (EditText) view.findViewById(R.id.et_device_name);
		etIpAddress = (EditText) view.findViewById(R.id.et_device_ip);
		etIpPort = (EditText) view.findViewById(R.id.et_device_port);
		etIpUser = (EditText) view.findViewById(R.id.et_device_username);
		etIpPwd = (EditText) view.findViewById(R.id.et_device_password);
		imgIp = (CheckBox) view.findViewById(R.id.iv_device_ip_senior);
		btnIpSearch = (Button) view.findViewById(R.id.search_btn);

		view.findViewById(R.id.submit_btn).setOnClickListener(this);
		view.findViewById(R.id.return_btn).setOnClickListener(this);

		etIpUser.setText("admin");
		etIpPwd.setText("");
		imgIp.setOnCheckedChangeListener(this);
		btnIpSearch.setOnClickListener(this);
	}

	void snSubmite() {
		final String strName = etSnName.getText().toString().trim();
		final String strSN = etSnSerial.getText().toString().trim();
		final String strUser = etSnUser.getText().toString().trim();
		final String strPwd = etSnPwd.getText().toString().trim();
		// Editing goes straight to ModifyNodeThread with no channel query. Adding needs a serial
		// longer than two characters; shorter or empty input does nothing and shows no message.
		if (isModify) {
			new ModifyNodeThread(this, deviceInfo.getNode(), strName, strSN,
					strUser, strPwd, 1).execute();
		} else if (!TextUtils.isEmpty(strSN) && strSN.length()>2) {
			String subStr = strSN.substring(0, 2);
	
				// A serial such as "dh1234" skips the channel query, and the user picks 1, 4, 8,
				// 16 or 32 channels. The chosen string is parsed to an int for AddNodeThread.
				if ("dh".equals(subStr)) {
					final String[] channels = { "1", "4", "8", "16", "32" };
					// 序列号以dh开头时手动选择通道数
					new AlertDialog.Builder(this)
							.setTitle(getString(R.string.device_offline_add))
							.setSingleChoiceItems(channels, 0,
									new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {
											new AddNodeThread(AcAddDevice.this,
													strName, strSN,
													Integer.parseInt(channels[which]),
													strUser, strPwd,1)
													.execute();
											dialog.cancel();
										}
									})
							.setNegativeButton(R.string.Cancel, null).show();
				} else {
					// Every other serial has its channel count read from the device before it is
					// added.
					new GetChannelsThread(strName,strSN,strUser,strPwd,1).execute();
				}
		}
	}

	void ipSubmit() {

		String strName = etIpName.getText().toString().trim();
		String strIp = etIpAddress.getText().toString().trim();
		// The port field must hold a decimal integer; on empty or non-numeric text the user is
		// asked for the port.
		int port;
		try {
			port = Integer.valueOf(etIpPort.getText().toString().trim());
		} catch (NumberFormatException e) {
			Show.toast(this, R.string.Enter_Device_Port);
			return;
		}
		String strUser = etIpUser.getText().toString().trim();
		String strPwd = etIpPwd.getText().toString().trim();

		// The vendor is derived from the port: 5800 gives 1009, 37777 gives 2020, and 34567 or any
		// other port, for example 8000, keeps the default 2060. The two if statements can't both
		// match, since the ports differ.
		int vendor=2060;
		if (port == 5800) {
			vendor = 1009;
		} else if (port == 34567) {
			vendor = 2060;
		}
		if (port == 37777) {
			vendor = 2020;
		}
		// As on the serial page, editing skips the channel query.
		if (isModify) {
			new ModifyNodeThread(this, deviceInfo.getNode(), strName, strIp,
					port, vendor, strUser, strPwd, 1)
					.execute();
		} else {
			new GetChannelsThread(strName,strIp,port,vendor,strUser,strPwd,1).execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_core_btn:
			Intent openCameraIntent = new Intent(AcAddDevice.this,
					CameraTestActivity.class);
			// Request code 2 marks a QR scan and 1 marks a device search; onActivityResult
			// branches on these codes.
			startActivityForResult(openCameraIntent, 2);
			break;
		case R.id.submit_btn:
			Log.d("onClick", "onClick" + currentPage);
			if (currentPage == 0) {
				snSubmite();
			} else {
				ipSubmit();
			}

			break;
		case R.id.return_btn:
			finish();
			break;
		case R.id.sn_btn:
			viewPager.setCurrentItem(0);
			break;
		case R.id.ip_btn:
			viewPager.setCurrentItem(1);
			break;
		case R.id.search_btn:

			// The extra tells the search screen which page asked; it returns the same flag so
			// initeModifyData fills that page.
			startActivityForResult(new Intent(this, AcSearchDevice.class)
					.putExtra("isIp", currentPage == 1 ? true : false), 1);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Canceled or failed results are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// 搜索到的设备信息data
				SearchDeviceInfo searchDeviceInfo = (SearchDeviceInfo) data
						.getSerializableExtra("searchInfo");
				if (searchDeviceInfo == null) {
					return;
				}
				boolean isIp = data.getBooleanExtra("isIp", false);
				initeModifyData(searchDeviceInfo, isIp);
			} else if (requestCode == 2) {
				// The scanned code fills the serial field. A code starting with "um" also resets
				// the user name to admin.
				String qrCode = data.getStringExtra("serianumber");
				etSnSerial.setText("" + qrCode);
				if(!TextUtils.isEmpty(qrCode)){
					String sub = qrCode.substring(0, 2);
					if ("um".equals(sub)) {
						etSnUser.setText("admin");
					}
				}
			}
		}
	}

	/**
	 * Fills the fields from a search result, not from a queried node. On the IP page the address
	 * also serves as the name, and the port is set from the vendor: 2060 gives 34567 and 1009
	 * gives 5800, the reverse of ipSubmit's mapping. Other vendors leave the port field as it was.
	 * The password is cleared in both branches.
	 */
	void initeModifyData(SearchDeviceInfo info, boolean isIp) {
		if (isIp) {
			etIpName.setText(info.getsIpaddr_1());
			etIpAddress.setText(info.getsIpaddr_1());
			if (info.getDwVendorId() == 2060) {
				etIpPort.setText(String.valueOf(34567));
			} else if (info.getDwVendorId() == 1009) {
				etIpPort.setText(String.valueOf(5800));
			}
			etIpUser.setText(info.getsDevUserName());
			etIpPwd.setText("");
		} else {
			etSnName.setText(info.getsDevId());
			etSnSerial.setText(info.getsDevId());
			etSnUser.setText(info.getsDevUserName());
			etSnPwd.setText("");
		}

	}

	/**
	 * The constructor that is used sets isIp, which selects both the CameraGetDevChNum overload in
	 * doInBackground and the AddNodeThread constructor in onPostExecute. Umid is set only by the
	 * serial constructor, and address, port and vendor only by the IP one.
	 */
	class GetChannelsThread extends AsyncTask<Void, Void, Integer> {
		String deviceName;
		private String address;
		private int port;
		private int vendor;
		private String username;
		private String pass;
		private String Umid;
		int stream;
		private boolean isIp;
		
		public GetChannelsThread(String deviceName, String address, int port,
				int vendor, String username, String pass, int stream) {
			super();
			this.deviceName = deviceName;
			this.username = username;
			this.pass = pass;
			this.stream = stream;
			this.address = address;
			this.port = port;
			this.vendor = vendor;
			isIp=true;
		}
		
		public GetChannelsThread(String deviceName, String umid,
				String username, String pass, int stream) {
			super();
			this.deviceName = deviceName;
			this.username = username;
			this.pass = pass;
			this.stream = stream;
			isIp=false;
			this.Umid=umid;
		}
		
		@Override
		protected void onPreExecute() {
			// Shows a progress dialog while the channel query runs; onPostExecute dismisses it.
			pdLoading = new ShowProgress(AcAddDevice.this);
			pdLoading.setMessage(R.string.preconnect_monitor);
			pdLoading.show();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A result that comes after the screen was left is dropped.
			if (isFinishing())
				return;
			pdLoading.dismiss();
			// A positive result is the channel count and leads to the add. -102 shows a password
			// error, -101 an invalid user name, and -112 a toast followed by a manual
			// channel-count dialog. Zero or any other negative value shows a generic add failure.
			if (result > 0) {
				if(isIp){
					new AddNodeThread(AcAddDevice.this, deviceName, address,
							port, vendor, result, username, pass, 1).execute();
				}else{
					new AddNodeThread(AcAddDevice.this, deviceName, Umid,
							result, username, pass,1).execute();
				}
			} else if (result==-102) {
				Show.toast(AcAddDevice.this, R.string.password_error3);
			} else if (result==-112) {
				Show.toast(AcAddDevice.this, R.string.alarminfo_equipment);
				final String[] channels = { "1", "4", "8", "16", "32" };
				new AlertDialog.Builder(AcAddDevice.this)
						.setTitle(getString(R.string.device_offline_add))
						.setSingleChoiceItems(channels, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										if(isIp){
											new AddNodeThread(
													AcAddDevice.this,
													deviceName,
													address,
													port,
													vendor,
													Integer.parseInt(channels[which]),
													username,
													pass,
													1).execute();
										}else{
											new AddNodeThread(
													AcAddDevice.this,
													deviceName,
													Umid,
													Integer.parseInt(channels[which]),
													username,
													pass,
													1).execute();
										}
										dialog.cancel();
									}
								}).setNegativeButton(R.string.Cancel, null)
						.show();
			}else if (result == -101) {
				Show.toast(AcAddDevice.this, R.string.Invaled_UserName);
			} else {
				Show.toast(AcAddDevice.this, R.string.add_dev_f);
			}
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			int ret;
			if(isIp){
				Log.d("CameraGetDevChNum",
						"vendor:" + vendor +",address" + address + ",port" + port +
						",username" + username);
				// A blocking call on the worker thread; its return value is the code that
				// onPostExecute interprets.
				ret = appMain.playerclient.CameraGetDevChNum(
						vendor, address, port, username, pass);
				
			}else{
				Log.d("CameraGetDevChNum",
						"Umid:" + Umid+",username" + username);
				ret = appMain.playerclient.CameraGetDevChNum(Umid, username, pass);
			}
			
			Log.d("CameraGetDevChNum", "CameraGetDevChNum:" + ret);
			return ret;
		}

	}

	/**
	 * Serves the two views built in onCreate. instantiateItem returns the cached view itself as
	 * the page key, so isViewFromObject compares by identity. destroyItem detaches it so it can be
	 * added again later without already having a parent.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps currentPage in step with the pager whether the page was changed by swipe or by tab
		// button, then swaps the two tab backgrounds to mark the selected one.
		currentPage = position;
		if (position == 0) {
			btnIp.setBackgroundResource(R.drawable.btn_ip_serial_normal);
			btnSn.setBackgroundResource(R.drawable.btn_ip_serial_selected);
		} else {
			btnIp.setBackgroundResource(R.drawable.btn_ip_serial_selected);
			btnSn.setBackgroundResource(R.drawable.btn_ip_serial_normal);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the IP checkbox is tested by id; any other checkbox, meaning the serial page's,
		// toggles the serial page's hidden section.
		if (buttonView.getId() == R.id.iv_device_ip_senior) {
			findViewById(R.id.ll_device_ip_input_hide).setVisibility(
					isChecked ? View.VISIBLE : View.GONE);
		} else {
			findViewById(R.id.ll_device_sn_input_hide).setVisibility(
					isChecked ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 获取设备的基本信息
	 */
	class GetDeviceinfoList extends Thread {
		PlayNode node;

		public GetDeviceinfoList(PlayNode node) {
			this.node = node;
		}

		@Override
		public void run() {
			// A null info means the query failed, so GET_FAIL is sent. On success the node is
			// attached as obj, but the handler reads the info field instead.
			info = appMain.getPlayerclient().QueryDevNodeInfo(node.node);
			if (info != null) {
				Log.w("info", "设备名：" + info.sNodeName + "厂商：" + info.dwVendorId
						+ ",设备类型：" + info.devicetype + "，用户名:" + info.pDevUser
						+ ",UmeyeID :" + info.pDevId
						+ "，地址：" + info.pAddress + "连接模式：" + info.iConnMode
						+ "码流：" + info.streamtype + "通道数：" + info.iChNo);
				Message message = new Message();
				message.what = GET_OK;
				message.obj = node;
				hander.sendMessage(message);
			} else {
				hander.sendEmptyMessage(GET_FAIL);
			} 
			super.run();
		}
	}

	/**
	 * Created at field initialisation on the main thread, so handleMessage runs there and may
	 * touch the views. Both branches dismiss the progress dialog shown in onCreate.
	 */
	public Handler hander = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_OK:
				pdLoading.dismiss();
				initeModifyDate(info);
				break;
			case GET_FAIL:
				pdLoading.dismiss();
				Show.toast(AcAddDevice.this,
						getString(R.string.Get_cfg_failed));
				break;
			default:
				break;
			}
		};
	};
}
