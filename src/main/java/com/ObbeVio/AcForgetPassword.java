/*
 * Asks the server to email a password reset for the user name typed in. The field is prefilled
 * from the "user" intent extra. The button starts a thread that sends the request with the server
 * address, port, entered text, IMSI and a language name, then releases the send handle. The thread
 * posts 1 to handler for a return of 0 and 2 for anything else.
 */
package com.ObbeVio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.SelvaRen.R;
import com.Player.Core.PlayerClient;
import com.ObbeVio.entity.Show;
import com.ObbeVio.utils.ShowProgress;
import com.ObbeVio.utils.StreamData;
import com.ObbeVio.utils.Utility;
import com.ObbeVio.utils.Utils;

public class AcForgetPassword extends Activity implements View.OnClickListener {
	private AppMain appMain;
	EditText etUser;
	String user;
	private ShowProgress pd;
	private PlayerClient playerclient;
	/**
	 * Code 1 means the email was sent; OK on the dialog closes the screen. Any other code logs the
	 * client's last error and shows a failure toast. A result that comes after the screen was left
	 * is dropped.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isFinishing())
				return;
			pd.dismiss();
			if (msg.what == 1) {
				String toast = String.format(getString(R.string.send_email),etUser.getText().toString());
				new AlertDialog.Builder(AcForgetPassword.this)
						.setMessage(toast)
						.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,int which) {
										finish();
									}
								}).show();
			} else {
				Log.d("GetLastErrorEx", "GetLastErrorEx:"+playerclient.GetLastErrorEx());
				Show.toast(AcForgetPassword.this,R.string.find_pwd_failed);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_forget_password);
		user = getIntent().getStringExtra("user");
		etUser = (EditText) findViewById(R.id.et_user);
		if (!TextUtils.isEmpty(user)) {
			etUser.setText(user + "");
		}
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_find_pass).setOnClickListener(this);
		appMain = (AppMain) getApplicationContext();
		playerclient = appMain.getPlayerclient();
		pd = new ShowProgress(this);
	}

	protected void onResume() {
		super.onResume();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_find_pass:
			// The text is read on the UI thread and captured as final, so the worker sends the
			// value from the moment of the click.
			final String inputEmail = etUser.getText().toString();
			if (TextUtils.isEmpty(inputEmail)) {
				Show.toast(this, R.string.UserNameEmpty);
			} else {
				pd.setMessage(R.string.Retrieve_Password);
				pd.show();
				new Thread() {
					@Override
					public void run() {
						if (playerclient != null) {
							String ip = StreamData.ServerAddress;
							int port = StreamData.Port;
							// The server gets "SimpChinese" when Utility.isZh reports Chinese and
							// "English" for any other locale.
							String language = null;
							if(Utility.isZh(AcForgetPassword.this)){
								language = "SimpChinese";
							}else{
								language = "English";
							}
							String imsi = Utils.getImsi(AcForgetPassword.this);
							Log.d("language", "language:"+language);
							int ret = playerclient.SendResetPasswordEmailEx(ip, port, inputEmail, imsi, language);
							// The reset handle is released right after each send, whatever the
							// result.
							playerclient.destroySendResetPWDHandle();
							if (ret == 0) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(2);
							}
						} else {
							// Without a client the request is reported as failed, code 2.
							handler.sendEmptyMessage(2);
						}
					};
					
				}.start();
			}
			break;
		default:
			break;
		}
	}
	@Override
	protected void onDestroy() {
		// Releases the reset handle again when the screen is destroyed, including when a send is
		// still running.
		playerclient.destroySendResetPWDHandle();
		super.onDestroy();
	}
}
