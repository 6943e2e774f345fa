/*
 * Registers a new account. Validation of the four fields runs on the ok button, and only when it
 * passes does RegisterThread run. The thread shows a progress dialog, resets this activity's own
 * PlayerClient and calls the register method off the UI thread. Its result and error code then
 * pick the toast, and a success also finishes the activity.
 */
package com.ObbeVio;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.SelvaRen.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.ObbeVio.entity.Show;
import com.ObbeVio.utils.ShowProgress;
import com.ObbeVio.utils.StreamData;
import com.ObbeVio.utils.Utility;

public class AcRegister extends Activity implements View.OnClickListener {

	AppMain appMain;
	public EditText userName, password, confirm, email;
	public String name, pass, ema, pho, con;
	private PlayerClient playerclient;

	/**
	 * Client type passed both in the login parameters and to the register call.
	 */
	public static int NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE = 0x3;// android

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_register);
		appMain = (AppMain) getApplication();

		userName = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.passwd);
		confirm = (EditText) findViewById(R.id.surepwd);
		email = (EditText) findViewById(R.id.email);

		// A separate client from the one held by AppMain, used only for registering.
		playerclient = new PlayerClient();
		
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		findViewById(R.id.ok_btn).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.ok_btn:
			name = userName.getText().toString();
			pass = password.getText().toString();
			ema = email.getText().toString();
			con = confirm.getText().toString();
			// Checks run in order and stop at the first failure. An empty email wins over empty
			// fields, then come password mismatch and a missing "@". Example: email "a" with
			// matching passwords gets the email error.
			if (TextUtils.isEmpty(ema)) {
				Show.toast(this, R.string.email_error);
			} else if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pass)
					|| TextUtils.isEmpty(con)) {
				Show.toast(this, R.string.noempty_username);
			} else if (!con.equals(pass)) {
				confirm.setError(getResources().getString(
						R.string.password_error1));
				confirm.requestFocus();
			} else if (!ema.contains("@")) {
				email.setError(getString(R.string.email_error));
				email.requestFocus();
			} else {
				new RegisterThread().execute();
			}
			break;
		}
	}

	public class RegisterThread extends AsyncTask<Void, Void, Integer> {
		/**
		 * A value above 0 means success in onPostExecute.
		 */
		private int registerRet;// 注册返回值
		/**
		 * Set only when registerRet is 0 or less.
		 */
		private int erro;
		private ShowProgress pd;
		@Override
		protected void onPostExecute(Integer result) {
			pd.dismiss();
			if (registerRet > 0) {
				Show.toast(AcRegister.this, R.string.Register_Success);
				finish();
			} else {
				// Error 0x75 shows the name-taken message; any other failure shows the generic
				// one.
				if(erro == 0x75){
					Show.toast(AcRegister.this, R.string.user_name_already_exists);
				}else{
					Show.toast(AcRegister.this, R.string.registration_f);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Each click runs a new task instance, so the dialog is created once per attempt.
			if (pd == null) {
				pd = new ShowProgress(AcRegister.this);
				
			}			
				pd.show();
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Uses the address and port that the startup screen set, resolved or default.
			String address = StreamData.ServerAddress;
			int port = StreamData.Port;

			TLoginParam tmpLoginParam = new TLoginParam();
			tmpLoginParam.iClientType = NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE;
			tmpLoginParam.sDevModel = "Android";
			tmpLoginParam.sDevVersion = "v1.0.1";

			tmpLoginParam.sClientCustomFlag = StreamData.CustomName;
			tmpLoginParam.sClientOwner = "umeye";

			boolean IsZh = Utility.isZh(AcRegister.this);
			tmpLoginParam.sClientLanguage = IsZh ? "SimpChinese": "English";
			
			if (playerclient != null) {
				// A logged-in client is logged out and the push service stopped before the client
				// is released and set up again with the new name and password.
				if (playerclient.IsLogin()) {
						playerclient.Logout();				
					stopService(new Intent(AcRegister.this, PushService.class));// 停止通知客户端的推送服务
				}

				playerclient.RealseClient();
			}
			String imsi = appMain.userInfo.imsi;
			playerclient.InitParam(address, port, name, pass, imsi,tmpLoginParam);
			playerclient.SetSaveMode(0);
			
			registerRet = playerclient.RegisterAccountByNoActive(imsi,
					NPC_D_MON_CLIENT_TYPE_ANDRIOD_PHONE, name, pass, ema, "","");
			
			Log.e("registerRet", "registerRet : " + registerRet);
			if(registerRet<=0)
			{
				 // Read right after the failed call so it holds this call's error.
				 erro = playerclient.GetLastErrorEx();
				 Log.e("erro", "错误信息 : " + erro);
			}
			return registerRet;
		}

	}
}
