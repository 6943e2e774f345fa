/*
 * Signs a user in to the platform, or into a local mode with fixed credentials, through the shared
 * PlayerClient held by AppMain. onCreate restores the last saved UserInfo from a JSON file in the
 * app data directory into the form and, when auto-login is set and no true "Logout" extra was
 * passed, logs in at once. LoginServer checks input and network, shows a progress dialog and runs
 * LoginThread on a worker thread, which reports to Uihandler by message code: PUSHSERVICE_ISRUN
 * restarts the push service, OK opens AcMain, and any other code is shown as an error.
 */
package com.ObbeVio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.SelvaRen.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.ObbeVio.entity.Config;
import com.ObbeVio.entity.LoginStateCode;
import com.ObbeVio.entity.Show;
import com.ObbeVio.entity.UserInfo;
import com.ObbeVio.utils.ApplicationUtils;
import com.ObbeVio.utils.CommonData;
import com.ObbeVio.utils.LocalFile;
import com.ObbeVio.utils.ShowProgress;
import com.ObbeVio.utils.StreamData;
import com.ObbeVio.utils.Utility;
import com.ObbeVio.utils.Utils;
import com.alibaba.fastjson.JSON;

public class AcLogin extends Activity implements View.OnClickListener {

	protected static final int UPDATA = 0;
	protected static final int PUSHSERVICE_ISRUN = 1;
	/**
	 * Signals success to Uihandler; any message code other than this and PUSHSERVICE_ISRUN is read
	 * as a login error code.
	 */
	protected static final int OK = -555;
	/**
	 * Fixed credentials used for local-mode login in place of the form fields.
	 */
	private static final String LOCALUSER = "nologinuser";
	private static final String LOCALPASSWORD = "nologinuser";
	public EditText editUser, editPassword;
	public CheckBox cbRemeber, cbAuto;
	private String mUserID, mPassword, imsi;
	UserInfo userInfo;
	private ShowProgress progressDialog;
	private AppMain appMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		appMain = (AppMain) getApplication();
		initeView();
		initeDate();
		appMain.createWriteLogThread().start();
	}

	void initeView() {
		editUser = (EditText) findViewById(R.id.etUser);
		editPassword = (EditText) findViewById(R.id.etPwd);
		cbRemeber = (CheckBox) findViewById(R.id.btnRePwd);
		cbAuto = (CheckBox) findViewById(R.id.btnAutoLogin);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnLocal).setOnClickListener(this);
		findViewById(R.id.btn_Forget).setOnClickListener(this);
		findViewById(R.id.btnReg).setOnClickListener(this);
		findViewById(R.id.btnPwd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLogin:
			LoginServer(false);
			break;
		case R.id.btnReg:
			startActivity(new Intent(this, AcRegister.class));
			break;
		case R.id.btnPwd:
			startActivity(new Intent(this, AcChangPassword.class));
			break;
		case R.id.btnLocal:
			LoginServer(true);
			break;
		case R.id.btn_Forget:
			startActivity(new Intent(this, AcForgetPassword.class).putExtra(
					"user", editUser.getText().toString().trim()));
			break;

		default:
			break;
		}
	}

	void initeDate() {
		StreamData.CustomName = getString(R.string.custom_name);
		// Both paths sit under the app data directory; the first holds the JSON written by
		// SaveLoginInfotoXml, the second is given to PlayerClient.SetSaveDirName.
		StreamData.ConfigXmlname = "//data//data//" + getPackageName() + "//config.xml";// 账号登录信息
		StreamData.NodelistXmlname = "//data//data//" + getPackageName() + "//list.xml";// 账号下设备列表数据
		String readNodeList = LocalFile.readFile(StreamData.ConfigXmlname);
		// An empty file or a null parse result both fall back to a new UserInfo, so userInfo is
		// never null below.
		if (!TextUtils.isEmpty(readNodeList)) {
			userInfo = JSON.parseObject(readNodeList, UserInfo.class);
			Log.d("parseArray", "parseArray size:" + userInfo);
			if (userInfo != null) {
				appMain.setUserInfo(userInfo);
			} else {
				userInfo = new UserInfo();
			}
		} else {
			userInfo = new UserInfo();
		}

		mUserID = userInfo.userName;
		mPassword = userInfo.password;
		editUser.setText(mUserID);
		CharSequence etusere = editUser.getText();
		// Moves the cursor to the end of the restored user name.
		if (etusere instanceof Spannable) {
			Spannable spanText = (Spannable) etusere;
			Selection.setSelection(spanText, etusere.length());
		}

		// The password is filled in only when the saved record asks to remember it.
		if (userInfo.isRemenber()) {
			cbRemeber.setChecked(true);
			editPassword.setText(mPassword);
		}

		cbAuto.setChecked(userInfo.isAuto);
		imsi = Utils.getImsi(this);
		userInfo.imsi = imsi;
		appMain.setUserInfo(userInfo);
		// Auto-login uses the saved isLocalMode, so a user last signed in locally goes straight
		// back to local mode.
		if (!getIntent().getBooleanExtra("Logout", false)
				&& userInfo.isAuto) {
			LoginServer(userInfo.isLocalMode);
		}
	}

	public boolean CheckInput(boolean isLoginLocal) {
		// Local mode skips both checks because fixed credentials replace the form values.
		if (!isLoginLocal) {
			if (TextUtils.isEmpty(editUser.getText().toString())) {
				Show.toast(this, R.string.Enter_LoginName);
				return false;
			}
			if (TextUtils.isEmpty(editPassword.getText().toString())) {
				Show.toast(this, R.string.Enter_LoginPassword);
				return false;
			}
		}
		return true;
	}

	public void LoginServer(boolean isLoginLocal) {
		if (CheckInput(isLoginLocal)) {
			if (ApplicationUtils.netState(this)) {
				// The dialog is made once and reused on later attempts; Uihandler dismisses it on
				// every message.
				if (progressDialog == null) {
					progressDialog = new ShowProgress(this);
					progressDialog.setMessage(R.string.wait);
					progressDialog.setCanceledOnTouchOutside(false);
				}
				progressDialog.show();

				String address = StreamData.ServerAddress;
				int port = StreamData.Port;
				String userName;
				if (isLoginLocal)
					userName = LOCALUSER;
				else
					userName = editUser.getText().toString();
				String password;
				if (isLoginLocal)
					password = LOCALPASSWORD;
				else
					password = editPassword.getText().toString();
				LoginThread(address, port, userName, password, isLoginLocal);// 登陆平台

			} else {
				Show.toast(this, R.string.net_error);
			}
		}
	}

	void LoginThread(final String address, final int port,
			final String userName, final String password,
			final boolean isLoginLocal) {
		// Login and data loading run here, off the main thread; results reach the UI only through
		// Uihandler messages.
		new Thread() {
			public void run() {
				TLoginParam tmpLoginParam = null;
				tmpLoginParam = Utility.initeLogin(AcLogin.this);
				// The vendor flag stays "def" unless CustomName is one of the two listed names, in
				// which case it becomes "qianming".
				String sDevVendorFlag = "def";
				if (("cawdview_custom".equals(StreamData.CustomName))
						|| ("qmeye_custom".equals(StreamData.CustomName)))
					sDevVendorFlag = "qianming";
				PlayerClient playerclient = appMain.getPlayerclient();
				// The push service is stopped before the client is set up and started again from
				// Uihandler after a successful login.
				stopService(new Intent(AcLogin.this, PushService.class));// 停止推送服务
				playerclient.InitParam(address, port, userName, password, imsi,
						tmpLoginParam);
				playerclient.SetSaveMode(isLoginLocal ? 1 : 0);
				playerclient.SetVendorClientFlag(sDevVendorFlag, StreamData.CustomName);
				Log.e("initplayclient", "userName:" + userName + ",address:"
						+ address + "登录模式："
						+ (isLoginLocal ? "本地" : "服务器"));
				playerclient.SetSaveDirName(StreamData.NodelistXmlname);
				int result = playerclient.LoginEx();
				// A positive result means success. Server mode then starts AlarmService with
				// server, user and port and saves the credentials and checkbox states as JSON for
				// the next start; local mode does neither. The node list is cleared before
				// GetDataFromServer runs, and OK is sent last, after the client is stored back in
				// appMain.
				if (result > 0) {
					UserInfo userInfo = new UserInfo(address, userName,
							password, imsi, port, isLoginLocal);
					if (!isLoginLocal)
						startService(new Intent(AcLogin.this,
								AlarmService.class).putExtra("server", address)
								.putExtra("user", userName).putExtra("port",
										port));
					userInfo.isRemenber = cbRemeber.isChecked();
					userInfo.isAuto = cbAuto.isChecked();
					if (!isLoginLocal)
						SaveLoginInfotoXml(userInfo);
					appMain.setUserInfo(userInfo);
					appMain.getNodeList().clear();
					Uihandler.sendEmptyMessage(PUSHSERVICE_ISRUN);

					CommonData.GetDataFromServer(playerclient, appMain);

					Config.InitUserDir(StreamData.Server, userInfo.getUserName(), "");

					appMain.setPlayerclient(playerclient);

					Uihandler.sendEmptyMessage(OK);
				} else {

					int errRet = 0;
					// The client is released before GetLastErrorEx is read, and that code becomes
					// the message code, which Uihandler turns into text through
					// LoginStateCode.GetDes.
					playerclient.RealseClient();
					errRet = playerclient.GetLastErrorEx();

					Uihandler.sendEmptyMessage(errRet);

				}

			}

			private void SaveLoginInfotoXml(UserInfo userInfo) {
				String jsonString = JSON.toJSONString(userInfo);
				LocalFile.writeFile(StreamData.ConfigXmlname, jsonString);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler Uihandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			progressDialog.dismiss();
			if (msg.what == PUSHSERVICE_ISRUN) {
				Intent it = new Intent(AcLogin.this, PushService.class);
				startService(it);
			} else if (msg.what == OK) {
				Intent intent = new Intent(AcLogin.this, AcMain.class);
				startActivity(intent);
				finish();
			} else {
				String errstr = LoginStateCode.GetDes(msg.what, AcLogin.this);
				System.out.println("登陆失败:" + errstr);
				Show.toast(AcLogin.this, errstr);
			}
		};
	};
}
