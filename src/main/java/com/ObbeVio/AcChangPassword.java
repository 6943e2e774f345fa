/*
 * Changes an account password on the server. The OK button checks that the user name is filled in
 * and that the new password is non-empty and matches the confirmation. A background thread then
 * initialises the client with the stored server address and port and calls ModifyUserPwd. The
 * result comes back to handler as SAVE_OK, PWD_ERROE or SAVE_ERROE; handler toasts and, on
 * success, signs the user out.
 */
package com.ObbeVio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.SelvaRen.R;
import com.Player.Core.PlayerClient;
import com.ObbeVio.entity.Show;
import com.ObbeVio.entity.UserInfo;
import com.ObbeVio.utils.LocalFile;
import com.ObbeVio.utils.ShowProgress;
import com.ObbeVio.utils.StreamData;
import com.alibaba.fastjson.JSON;

public class AcChangPassword extends Activity implements View.OnClickListener,View.OnFocusChangeListener {

	AppMain appMain;
	/**
	 * Message codes posted from the worker thread to handler.
	 */
	public final static int SAVE_OK = 0x02; // 保存成功
	public final static int SAVE_ERROE = 0x03; // 保存失败
	public final static int PWD_ERROE = 0x04; // 密码错误
	ShowProgress showProgress;
	private ImageView btnBack;
	private EditText userName,oldPass,newPass,againPass;
	private Button btnEdit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		this.appMain = ((AppMain) this.getApplicationContext());
		setContentView(R.layout.ac_change_password);
		btnBack=(ImageView)findViewById(R.id.back_btn);
		userName=(EditText)findViewById(R.id.username);
		oldPass=(EditText)findViewById(R.id.oldpasswd);
		newPass=(EditText)findViewById(R.id.newpasswd);
		againPass=(EditText)findViewById(R.id.surepwd);
		btnBack.setOnClickListener(this);
		oldPass.setOnFocusChangeListener(this);
		newPass.setOnFocusChangeListener(this);
		againPass.setOnFocusChangeListener(this);
		btnEdit=(Button)findViewById(R.id.ok_btn);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		// 加载进度条
		showProgress = new ShowProgress(this);
		showProgress.setMessage(R.string.Password_changing);
	}
	
	protected void onResume() {
		super.onResume();
	};

	
	public void onFocusChange(View v, boolean hasFocus) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			finish();
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.ok_btn:
			// Checks run in order: user name, then new password, then the match. The old password
			// is not checked here and may be sent empty.
			if (!TextUtils.isEmpty(userName.getText().toString())) {
				if(!TextUtils.isEmpty(newPass.getText().toString())){
					if (newPass.getText().toString().equals(againPass.getText().toString())) {
						showProgress.show();
						new Thread(){
							public void run() {
								PlayerClient playerclient = appMain.getPlayerclient();
								String ip = StreamData.ServerAddress;
								int port = StreamData.Port;
								// A failed InitParam is reported as a server failure (SAVE_ERROE).
								// A positive result from ModifyUserPwd is success, and 0 or below
								// counts as a wrong password.
								if (playerclient.InitParam(ip, port)) {
									int ret = playerclient.ModifyUserPwd(
											userName.getText().toString().trim(),
											oldPass.getText().toString().trim(),
											againPass.getText().toString().trim());
									if (ret > 0) {
										// The user info lookup here only logs; the stored password
										// is updated later in handler.
										UserInfo userInfo = appMain.getUserInfo();
										if(userInfo != null){
											Log.d("ModifyUserPwd", "ModifyUserPwd--->");
												}	
										handler.sendEmptyMessage(SAVE_OK);
									} else {
										handler.sendEmptyMessage(PWD_ERROE);
									}
								} else {
									handler.sendEmptyMessage(SAVE_ERROE);
								}
							};
						}.start();
					}else{
						Toast.makeText(this, getResources().getString(R.string.Password_not_same), Toast.LENGTH_SHORT).show();
					}
					
				}else{
					Show.toast(this, R.string.Password_empty);
				}
				
			}else{
				Show.toast(this, R.string.UserNameEmpty);
			}
			break;
		default:
			break;
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every outcome dismisses the progress view before its toast.
			showProgress.dismiss();
			if (msg.what == SAVE_ERROE) {
				Toast.makeText(
						AcChangPassword.this,
						AcChangPassword.this.getResources().getString(
								R.string.Server_failed), Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == PWD_ERROE) {
				Toast.makeText(
						AcChangPassword.this,
						AcChangPassword.this.getResources().getString(
								R.string.Modify_pwd_failed), Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(
						AcChangPassword.this,
						AcChangPassword.this.getResources().getString(
								R.string.Modify_pwd_success), Toast.LENGTH_SHORT)
						.show();
				appMain = (AppMain)AcChangPassword.this.getApplicationContext();
				// Signing out happens only when user info exists. When the saved account is the one
				// changed, config.xml gets the password as sent. It opens login marked as a logout,
				// stops the push service, and closes this screen and the main one.
				if (appMain.getUserInfo() != null) {
					if (userName.getText().toString().trim().equals(appMain.getUserInfo().getUserName())) {
						appMain.getUserInfo().setPassword(againPass.getText().toString().trim());
						LocalFile.writeFile(StreamData.ConfigXmlname, JSON.toJSONString(appMain.getUserInfo()));
					}
					startActivity(new Intent(AcChangPassword.this, AcLogin.class).putExtra("Logout", true));
					AcChangPassword.this.stopService(new Intent(AcChangPassword.this, PushService.class));
					finish();
					if (AcMain.mContext != null) {
						((Activity)AcMain.mContext).finish();
					}
				}
			}
		};
	};

	
	

}
