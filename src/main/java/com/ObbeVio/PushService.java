/*
 * Runs a background thread that checks the network, once a second, and drains pushed messages from
 * the PlayerClient held by AppMain. Alarm pushes are given a device name from the node list, then
 * broadcast and passed to the main-thread handler. The handler prepends them to the alarm list and
 * raises a notification, vibration and sound as the saved preferences allow. Node update and
 * delete pushes are merged into one list refresh about two seconds later. A client that is not
 * logged in is rebuilt from the saved config. A login failure or a pushed password change stops
 * polling and posts a notice that opens the login screen.
 */
package com.ObbeVio;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;

import com.SelvaRen.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TLoginParam;
import com.ObbeVio.entity.Config;
import com.ObbeVio.entity.LoginStateCode;
import com.ObbeVio.entity.MessageInfo;
import com.ObbeVio.entity.PlayNode;
import com.ObbeVio.entity.UserInfo;
import com.ObbeVio.utils.ApplicationUtils;
import com.ObbeVio.utils.CommonData;
import com.ObbeVio.utils.LocalFile;
import com.ObbeVio.utils.SharedPrefsUtil;
import com.ObbeVio.utils.StreamData;
import com.ObbeVio.utils.Utility;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

public class PushService extends Service {
	public static final int SERVICE_ALARM = 9;
	NotificationManager nm;
	/**
	 * Shared by every instance and thread: onStart sets it true and onDestroy sets it false, which
	 * ends the polling loop after its current pass.
	 */
	public static boolean isrun = true;
	/**
	 * When false, updataAndSendBroadcast neither refetches nor broadcasts; onStart turns it back
	 * on.
	 */
	public static boolean isRefreshList = true;
	public String devName;
	/**
	 * Last GetPushMsg result; a negative value means no more pushes are queued for this pass.
	 */
	public static int ret;
	public boolean netOK;
	/**
	 * Handler message code for an alarm, 0; the relogin codes 1 and 2 must stay distinct from it.
	 */
	public static int HaveData = 0;
	public static final int DEVLIST_DEL_NODE = 7;
	public static final int ALARMLIST_UPDATA_NODE = 8;
	MediaPlayer mediaPlayerAlarm;
	int m;
	int n;
	long reconnectTime = 0;
	/**
	 * Cached preference values, reloaded on each alarm; a stored 1 turns the matching output off.
	 */
	private int ckwurao = 0;
	private int ckVioce = 0;
	int reconnectTimes = 0;
	public static int RELOGIN_PASS_ERROR = 1;
	public static int RELOGIN_USERID_ERROR = 2;
	private AppMain appMain;
	/** Set on a changed password; the polling thread releases the client once it has stopped. */
	volatile boolean releaseClient;

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("message", "service start playerclient:");
		// Created once with looping off, so each alarm plays the sound once; onDestroy releases
		// it.
		this.mediaPlayerAlarm = MediaPlayer.create(this, R.raw.alarm);
		mediaPlayerAlarm.setLooping(false);
		appMain = (AppMain) getApplicationContext();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// Reset here so a start after onDestroy polls again; each call starts its own thread.
		isrun = true;
		isRefreshList = true;

		new Thread() {
			public void run() {
				try {

					// Time of the first node change not yet refreshed; 0 means none is pending.
					long lPushTimerBeginTime = 0;

					while (isrun) {
						PlayerClient playerclient = appMain.getPlayerclient();
						// With no client yet, the pass only sleeps and checks again.
						if (playerclient != null) {
							// 获取网络状态，并通知服务器端
							netOK = ApplicationUtils.netState(PushService.this);
							playerclient.CLTSetNetState(netOK ? 1 : 0);
							Log.i("PushServiceWhile", "PushServiceWhile~~~~~~~~~~~~~~~~~~~~~~~~"
									+ "网络: " + netOK + ",服务：" + playerclient.IsLogin()
							);
							// The rebuilt client replaces the local reference, so this same pass
							// drains the new client.
							if (!playerclient.IsLogin()) {
								playerclient = recreateClient(appMain);
							}

							// Checked before draining, so a burst is merged: an update at 10.0 s
							// sets the timer, the pass near 11 s sees 1000 ms and waits, and the
							// pass near 12 s refreshes once; pushes in between do not move the
							// timer.
							if (lPushTimerBeginTime > 0
									&& System.currentTimeMillis() - lPushTimerBeginTime >= 2000) {
								lPushTimerBeginTime = 0;
								updataAndSendBroadcast();
							}

							// Drains every queued push before sleeping.
							while (true) {
								ret = playerclient.GetPushMsg();
								if (ret < 0)
									break;

								if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEV_ALARM) {
									// A null result skips the alarm entirely.
									MessageInfo message = CommonData
											.getAlarmMsg(
													PushService.this,
													playerclient);
									if (message != null) {
										List<PlayNode> nodelist = appMain
												.getNodeList();
										// First node with a matching device id supplies the
										// display name; with no match the message keeps its own
										// name.
										for (int i = 0; i < nodelist.size(); i++) {
											PlayNode playNode = nodelist.get(i);
											if (message
													.getId()
													.equals(playNode
															.getDeviceId())) {
												message.setName(playNode
														.getName());
												break;
											}
										}
										PushService.this.send(message);
										// The handler was built on the service's main thread, so
										// list and notification work runs there, not on the
										// polling thread.
										hander.sendMessage(Message.obtain(
												hander, HaveData, message));

										Log.e("messagepush", "name:"
												+ message.getName()
												+ ",message:"
												+ message.getMessage());
									}
								} else if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_UPDATE_NODE
										|| ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_DEVN_DEL_NODE) {
									if (lPushTimerBeginTime == 0) {
										lPushTimerBeginTime = System
												.currentTimeMillis();
									}
								} else if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_REQU_REFRESH_DEVLIST) {
									// A full refresh request is served at once, not merged through
									// the timer.
									updataAndSendBroadcast();
								} else if (ret == PlayerClient.NPC_D_MPI_MON_PUSH_TYPE_PWD_MODIFYED) {
									// 主动推送信息，此用户密码已被修改，需要重新登录认证
									hander.sendEmptyMessage(RELOGIN_PASS_ERROR);
								}
							}

						}
						Thread.sleep(1000);
					}
					// Set by the handler on a password change; the client is released only after
					// the loop has exited.
					if (releaseClient) {
						releaseClient = false;
						appMain.getPlayerclient().RealseClient();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}.start();
		super.onStart(intent, startId);

	}

	/**
	 * Runs on the caller's thread, the polling thread here, then broadcasts MY_RECEIVER so
	 * listeners reload.
	 */
	public void updataAndSendBroadcast() {
		if (isRefreshList) {
			CommonData.GetDataFromServer(this.appMain.getPlayerclient(),
					appMain);
			Intent intent = new Intent();
			intent.setAction("android.intent.action.MY_RECEIVER");
			this.sendBroadcast(intent);
		}
	}

	/**
	 * Clears the node list and reloads the saved account before logging in. The new client is
	 * installed even when login fails, so the polling loop sees IsLogin() false and tries again
	 * about once a second; the client it replaces is released.
	 */
	public PlayerClient recreateClient(AppMain appMain) {
		PlayerClient newClient = new PlayerClient();
		List<PlayNode> list = new ArrayList<PlayNode>();
		// An empty list is installed first so nodes from the old session are gone before the
		// reload.
		appMain.setNodeList(list);
		this.initeDate(this, appMain);

		UserInfo userIfo = appMain.getUserInfo();

		newClient.InitParam(userIfo.getAddress(), userIfo.getPort(),
				userIfo.getUserName(), userIfo.getPassword(),
				userIfo.getImsi(), initeLogin(this));

		// Local mode maps to save mode 1, otherwise 0.
		newClient.SetSaveMode(appMain.getUserInfo().isLocalMode() ? 1 : 0);
		newClient.SetVendorClientFlag("def", this.getString(R.string.custom_name));
		newClient.SetSaveDirName(StreamData.NodelistXmlname);

		int ret = newClient.LoginEx();
		if (ret > 0) { // 重新登录成功，获取数据
			CommonData.GetDataFromServer(newClient, appMain);
		} else {
			int error = newClient.GetLastErrorEx();
			if (error == LoginStateCode.USER_NOT_EXIST) {
				// 用户名不存在
				hander.sendEmptyMessage(RELOGIN_USERID_ERROR);
			} else if (error == LoginStateCode.PASSWORD_ERROR) {
				// 密码错误
				hander.sendEmptyMessage(RELOGIN_PASS_ERROR);
			}
		}
		// The old client is released before the new one is installed.
		if (appMain.getPlayerclient() != null)
			appMain.getPlayerclient().RealseClient();
		appMain.setPlayerclient(newClient);
		return newClient;
	}

	/**
	 * Rebuilds only when AppMain holds no user info; otherwise it does nothing.
	 */
	public void reconnetClient(PlayerClient playerclient) {
		if (this.appMain.getUserInfo() == null) {
			recreateClient(appMain);
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler hander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == HaveData) {
				MessageInfo message = (MessageInfo) msg.obj;
				devName = message.getName();
				String notifyMessage = message.getMessage();
				if (appMain.getAlarmList() != null) {
					
					// Builds a new list with the alarm first, so the newest alarm is at index 0.
					// With a null alarm list the alarm is not stored, but it is still announced.
					ArrayList<MessageInfo> newList = new ArrayList<MessageInfo>(
							appMain.getAlarmList().size() + 1);
					newList.add(message);
					newList.addAll(appMain.getAlarmList());

					appMain.setAlarmList(newList);
				}
				vibrateAndSound(devName, notifyMessage, message);
			} else if (msg.what == RELOGIN_PASS_ERROR) {
				// A changed password has the polling thread release the current client once it has
				// stopped; the unknown-user path does not.
				// onDestroy() stops the polling and cancels all notices, so the notice comes after it.
				releaseClient = true;
				onDestroy();
				reLoginPassErrorNotify();
			} else if (msg.what == RELOGIN_USERID_ERROR) {
				onDestroy();
				reLoginPassErrorNotify();
			}
		}
	};

	/**
	 * Builds fixed login parameters; only the language changes, SimpChinese or English by device
	 * locale.
	 */
	public static TLoginParam initeLogin(Context con) {
		TLoginParam tmpLoginParam = new TLoginParam();
		tmpLoginParam.iClientType = 3;
		tmpLoginParam.sDevModel = "Android";
		tmpLoginParam.sDevVersion = "v1.0.1";
		tmpLoginParam.sClientOwner = StreamData.CustomName;
		tmpLoginParam.sClientCustomFlag = StreamData.CustomName;
		tmpLoginParam.sClientLanguage = Utility.isZh(con) ? "SimpChinese"
				: "English";
		return tmpLoginParam;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		isrun = false;
		// Cancels every notice from this manager, alarm notices included.
		if (nm != null)
			nm.cancelAll();
		if (mediaPlayerAlarm != null)
			mediaPlayerAlarm.release();
		Log.e("message", "service stop");

		super.onDestroy();
	}

	void initeDate(Context con, AppMain appMain) {
		// Sets the shared config and node-list paths under the app's data directory.
		StreamData.CustomName = this.getString(R.string.custom_name);
		StreamData.ConfigXmlname = "//data//data//" + getPackageName()
				+ "//config.xml";
		StreamData.NodelistXmlname = "//data//data//" + getPackageName()
				+ "//list.xml";

		UserInfo userInfo = null;
		String configJson = LocalFile.readFile(StreamData.ConfigXmlname);
		// With an empty or missing config, AppMain keeps whatever user info it already held.
		if (!TextUtils.isEmpty(configJson)) {
			userInfo = JSON.parseObject(configJson, UserInfo.class);
			Log.d("parseArray", "parseArray size:" + userInfo.toString());
			if (userInfo != null) {
				appMain.setUserInfo(userInfo);
			}
		}
		// Sets up per-user storage from the account's address and user name.
		if (userInfo != null)
			Config.InitUserDir(userInfo.address, userInfo.userName, "");
	}

	public void Vibrate(Service service, long milliseconds) {
		Vibrator vib = (Vibrator) service
				.getSystemService(Service.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/**
	 * putExtra needs MessageInfo to be Serializable or Parcelable.
	 */
	public void send(MessageInfo msg) {
		Intent intent = new Intent("android.intent.action.MY_BROADCAST");
		intent.putExtra("msg", msg);
		this.sendBroadcast(intent);

	}

	public void vibrateAndSound(String devName, String notifyMessage,
			MessageInfo message) {
		// The current field value is the default. ckwurao 1 suppresses the notice, vibration and
		// sound; ckvoice 1 suppresses only the sound.
		ckwurao = SharedPrefsUtil.getValue(this, "ckwurao", ckwurao);
		ckVioce = SharedPrefsUtil.getValue(this, "ckvoice", ckVioce);
		if (1 != ckwurao) {
			myNotify(devName, notifyMessage, message);
			// 开启震动
			Vibrate(this, 1000);
			if (1 != ckVioce) {
				try {
					// Guarded because start on a player in the wrong state throws
					// IllegalStateException.
					if (mediaPlayerAlarm != null) {
						mediaPlayerAlarm.start();
					}
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Uses notification id 1, so each alarm replaces the previous notice. Request code 1 with
	 * FLAG_UPDATE_CURRENT reuses one PendingIntent that opens AcMain.
	 */
	public void myNotify(String devName, String notifyMessage, MessageInfo message) {
		if (nm == null) {
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}
		int simpleResId = R.drawable.alarm;
		String ticker = notifyMessage;
		Notification notification = new Notification(simpleResId, ticker,
				System.currentTimeMillis());
		// The LED blinks yellow, 300 ms on and 1000 ms off; the notice clears when tapped.
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB = Color.YELLOW;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(this, AcMain.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Body reads "name:message", for example a node named Door with message Motion gives
		// "Door:Motion".
		notification.setLatestEventInfo(this, "", devName + ":" + notifyMessage,
				contentIntent);
		nm.notify(1, notification);
	}
	/**
	 * True only when the top activity of the most recent task is AcMain.
	 */
	public boolean isAppOnForeground() {
		ActivityManager mActivityManager = (ActivityManager)this. getSystemService(Context.ACTIVITY_SERVICE);
		
		List<ActivityManager.RunningTaskInfo> tasksInfo = mActivityManager.getRunningTasks(1); 
	        if(tasksInfo.size() > 0) { 
	        	//应用程序位于堆栈的顶层 
	    	Log.i("top Activity", "top Activity = "+tasksInfo.get(0).topActivity.getClassName());
	        	if(AcMain.class.getName().equals(tasksInfo.get(0).topActivity.getClassName())) { 
	            return true; 
	        } 
	    } 
	        return false; 
	}
	/**
	 * Shares id 1 with alarm notices, so it replaces any alarm still shown. It uses a red LED and
	 * the default sound, and opens AcLogin.
	 */
	public void reLoginPassErrorNotify() {
		String notifySring = getString(R.string.re_login_error);
		if (nm == null)
			nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		int iconResId = R.drawable.alarm;
		String ticker = notifySring + "";
		Notification notification = new Notification(iconResId, ticker,
				System.currentTimeMillis());
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.ledARGB = Color.RED;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		Intent intent = new Intent(this, AcLogin.class);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The app_name resource id serves as the request code, which keeps this PendingIntent
		// apart from the alarm one.
		PendingIntent contentIntent = PendingIntent.getActivity(this,
				R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification
				.setLatestEventInfo(this, "", notifySring, contentIntent);
		nm.notify(1, notification);
	}
}
