/*
 * Plays back recordings from a remote device's SD card for one chosen day and moves a time bar
 * along with playback. onCreate finds the device node in the application's node list, builds the
 * snapshot and recording folders from its route, binds the PlayerCore to the image view and starts
 * a search. startSearch runs Search on a worker thread, and Search reports to handler, which calls
 * viewUpdate on success to start Play and a refresh thread that updates the bar every 500 ms. The
 * startTime and endTime fields are shared by the date picker, Search and Play. The isRun flag
 * stops the refresh loop and guards the player stops.
 */
package com.ObbeVio;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;
import android.widget.Toast;

import com.SelvaRen.R;
import com.Player.Core.PlayerCore;
import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.ObbeVio.entity.Config;
import com.ObbeVio.entity.PlayNode;
import com.ObbeVio.entity.Show;
import com.ObbeVio.fragment.FgLocalPhoto;
import com.ObbeVio.fragment.FgLocalVideo;
import com.ObbeVio.utils.CommonData;
import com.ObbeVio.utils.LocalFile;
import com.ObbeVio.utils.ShowProgress;
import com.ObbeVio.utils.Utility;
import com.ObbeVio.view.MyTimePickerDialog;
import com.ObbeVio.view.MyTimePickerDialog.OnDateTimeSetListener;
import com.ObbeVio.view.SeekTimeBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * SD卡录像回放，滑动条上可滑动播放选中的时间段
 */
public class AcRemotePlay extends Activity implements OnClickListener {

	/** 初始状态 */
	public static final byte READY = 0;
	/** 连接中 */
	public static final byte CONNECTTING = 1;
	/** 播放状态 */
	public static final byte PLAYING = 2;
	/** 连接失败 */
	public static final byte CONNECTTING_FAIL = 3;
	/** 停止 */
	public static final byte STOP = 4;

	/**
	 * Posted by Search from its worker thread and read only by handler; any other value goes to
	 * the default branch, which only closes the progress box.
	 */
	private static final int SEARCH_FINISH = 2;
	private static final int SEARCH_FAILED = 3;
	private static final int SEARCH_NODATA = 4;

	/** 0:正常播放 */
	public static final int playType = 0;

	/**
	 * Read from the "currentId" extra and used for the node lookup, the player setup and each
	 * search; Search also copies it into CommonData.VideoDeviceId.
	 */
	private String deviceId;

	/** 搜索到的录像 */
	private List<TVideoFile> data;
	/** 搜索进度框 */
	private ShowProgress showProgress;

	/**
	 * initeDate creates these once and the date picker overwrites their fields in place, so the
	 * objects that Play passes to the time bar and to PlayTimeFile are these same instances.
	 */
	private TDateTime startTime;
	private TDateTime endTime;

	private ImageView imgLive;
	private PlayerCore player;

	private MyTimePickerDialog endMtd;
	SeekTimeBar timeBar;

	/** 默认0 */
	private int fileTime = 0;
	/** 所选日期开始时间的毫秒值 */
	public static long timeMills;
	private TextView tvTitle;
	private TextView time_pick;
	ImageButton btnPlay;
	/** 时间条刷新线程是否在运行 */
	private boolean isRun = true;
	/** The running refresh thread; an older one ends once a new search has replaced it. */
	private Thread refreshThread;

	// 录像、拍照、关声音
	private ImageButton btnRecord, btnSound;
	ImageButton btnSnap;
	private AppMain appMain;
	private String videoDir;
	private String imageDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_remote_play);

		appMain = (AppMain) getApplicationContext();
		timeBar = (SeekTimeBar) findViewById(R.id.seekbar);
		btnPlay = (ImageButton) findViewById(R.id.btn_play);
		btnSound = (ImageButton) findViewById(R.id.btn_voice);
		btnRecord = (ImageButton) findViewById(R.id.btn_record);
		btnSnap = (ImageButton) findViewById(R.id.btn_snap);
		time_pick = (TextView) findViewById(R.id.time_pick);
		tvTitle = (TextView) findViewById(R.id.tv_title);

		deviceId = getIntent().getStringExtra("currentId");

		imgLive = (ImageView) findViewById(R.id.imgLive);

		btnRecord.setOnClickListener(this);
		btnPlay.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
		btnSound.setOnClickListener(this);
		time_pick.setOnClickListener(this);
		findViewById(R.id.back_btn).setOnClickListener(this);

		// initeDate writes to time_pick, so it must run after the view lookups; it also creates
		// startTime and endTime, which Search reads on its worker thread.
		initeDate();
		player = new PlayerCore(this);

		PlayNode node = CommonData.getNodeByID(appMain.getNodeList(), deviceId);
		// With no matching node the activity closes before InitParam and the search; player is
		// already created, so the Stop call in onDestroy still has an object.
		if (node == null) {
			finish();
			return;
		}
		imageDir = getCurrentImageDir(node.getRoute());
		videoDir = getCurrentVideoDir(node.getRoute());
		Log.w("getCurrentVideoDir", "getCurrentVideoDir:" + videoDir);

		player.InitParam(deviceId, 1, imgLive);

		// Audio starts muted; the voice button later switches it using GetIsVoicePause.
		player.CloseAudio();
		startSearch();

	}

	/** 播放SD卡录像 */
	public void Play() {
		// 暂停中，继续播放
		if (player.GetPlayerState() == 6) {
			player.Resume();
			btnPlay.setImageResource(R.drawable.btn_play_normal);
			Log.d("btn_play", "重新开始播放");
		} else {
			// 已在播放，先停止
			if (player.PlayCoreGetCameraPlayerState() == CONNECTTING
					|| player.PlayCoreGetCameraPlayerState() == PLAYING) {
				Log.d("btn_play", "已经在播放中");
				player.Stop();
			}
			// 处于可播放状态时，按所选时间段开始播放
			if (player.GetPlayerState() == 2
					|| player.GetPlayerState() == 0
					|| player.GetPlayerState() == 3
					|| player.GetPlayerState() == -10) {

				Log.d("TDateTime", "开始：" + startTime.toString());
				Log.d("TDateTime", "结束：" + endTime.toString());

				// The time bar gets the player plus the same window and play type that
				// PlayTimeFile receives, and its label is the unpadded date from TDateTimeToData.
				timeBar.setDate(TDateTimeToData(startTime));
				timeBar.setPlayCoreAndParameters(player, startTime, endTime,
						playType);
				player.PlayTimeFile(startTime, endTime, playType);
				btnPlay.setImageResource(R.drawable.btn_pause_selected);
				System.out.println("-------------播放-----------------");
			}
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only landscape hides the title and bottom bars, goes full screen and stretches the
		// picture; every other orientation restores them and fits the picture inside the view.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			findViewById(R.id.title_layout).setVisibility(View.GONE);
			findViewById(R.id.bottom_view).setVisibility(View.GONE);

			// 全屏
			fullScreenChange(true);
			imgLive.setScaleType(ScaleType.FIT_XY);
		} else {

			findViewById(R.id.title_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_view).setVisibility(View.VISIBLE);
			// 退出全屏
			fullScreenChange(false);
			imgLive.setScaleType(ScaleType.FIT_CENTER);
		}
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * FLAG_FULLSCREEN is changed through the window attributes, and FLAG_LAYOUT_NO_LIMITS through
	 * addFlags or clearFlags, so both flags always change together.
	 */
	public void fullScreenChange(boolean fullScreen) {
		final WindowManager.LayoutParams attrs;
		final Window theWindow = getWindow();
		attrs = theWindow.getAttributes();
		if (!fullScreen) {
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			theWindow.setAttributes(attrs);
			theWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		} else {
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			theWindow.setAttributes(attrs);
			theWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.time_pick:
			// The dialog is built on the first tap and then reused, so the 2015 to 2025 range and
			// the listener are fixed for the life of the activity.
			if (endMtd == null) {
				endMtd = new MyTimePickerDialog(AcRemotePlay.this,
						R.style.MMTheme_DataSheet, 2015, 2025,
						getString(R.string.select_date),
						new OnDateTimeSetListener() {

							@Override
							public void onDateTimeSet(int year,
									int monthOfYear, int dayOfMonth, int hour,
									int minute) {
								// The picked values are stored as given, and the window is reset
								// to the whole picked day before a new search replaces the current
								// results.
								time_pick.setText(new StringBuilder()
										.append(year).append("-")
										.append(String.format("%02d", monthOfYear)).append("-")
										.append(String.format("%02d", dayOfMonth)));
								endTime.iYear = (short) year;
								endTime.iMonth = (short) monthOfYear;
								endTime.iDay = (byte) dayOfMonth;
								endTime.iHour = 23;
								endTime.iMinute = 59;
								endTime.iSecond = 59;

								startTime.iYear = (short) year;
								startTime.iMonth = (short) monthOfYear;
								startTime.iDay = (byte) dayOfMonth;
								startTime.iHour = 0;
								startTime.iMinute = 0;
								startTime.iSecond = 4;
								startSearch();
							}
						});
			}
			endMtd.show();
			break;
		case R.id.btn_play:
			// A tap while the camera state is PLAYING pauses; any other state goes to Play, which
			// resumes a paused player or starts the chosen window.
			if (player.PlayCoreGetCameraPlayerState() == PLAYING) {
				player.Pause();
				btnPlay.setImageResource(R.drawable.btn_play_normal);
				Log.d("btn_play", "暂停播放");
			} else {
				Play();
				// Replaces the icon Play may have set, and is set even when Play's state checks
				// started nothing.
				btnPlay.setImageResource(R.drawable.btn_pause);
			}

			break;
		case R.id.btn_voice:

			try {
				// GetIsVoicePause being true means sound is off, so the tap turns audio on; an
				// exception from the player is only printed.
				if (player.GetIsVoicePause()) {
					// 打开声音
					player.OpenAudio();
					btnSound.setImageResource(R.drawable.btn_voice_selected);
				} else {
					// 关闭声音
					player.CloseAudio();
					btnSound.setImageResource(R.drawable.btn_voice_normal);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_record:
			try {
				setVideo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_snap:
			try {
				setSnap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Each "###" in the route becomes a path separator, so the route "a###b" gives
	 * Config.UserVideoDir + "a/b/".
	 */
	public String getCurrentVideoDir(String route) {
		String videoDir = Config.UserVideoDir + route.replace("###", "/") + "/";
		System.out.println("录像地址：" + videoDir);
		return videoDir;
	}

	public String getCurrentImageDir(String route) {
		String imageDir = Config.UserImageDir + route.replace("###", "/") + "/";
		System.out.println("图片地址：" + imageDir);
		return imageDir;
	}

	/**
	 * Returns true only when recording was switched on or off, and false when the SD card is
	 * missing or the folder cannot be made. Each tap toggles recording through GetIsSnapVideo.
	 */
	public boolean setVideo() throws Exception {
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
					.show();
			// 如果目录不存在且创建失败
		} else if (!LocalFile.CreateDirectory(videoDir)) {
			Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			// 如果正在录像，点击则停止录像
			if (player.GetIsSnapVideo()) {
				player.SetSnapVideo(false);
				btnRecord.setImageResource(R.drawable.btn_record);
				Toast.makeText(
						this,
						getString(R.string.video_save_in) + videoDir,
						Toast.LENGTH_SHORT).show();
			}
			// 否则，开始录像
			else {
				player.SetVideoPath(videoDir);
				player.SetSnapVideo(true);
				btnRecord.setImageResource(R.drawable.btn_recording);
			}
			// Set after both starting and stopping a recording.
			FgLocalVideo.isRecord = true;
			return true;
		}
		return false;
	}

	// 拍照
	public void setSnap() throws Exception {
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(this, R.string.sdcard_unavaible, Toast.LENGTH_SHORT)
					.show();
			// 如果目录不存在且创建失败
		} else if (!LocalFile.CreateDirectory(imageDir)) {
			Toast.makeText(this, R.string.snap_fail, Toast.LENGTH_SHORT).show();
		} else {
			// The album path is set before the snapshot is requested, and the save message is
			// shown right after the request.
			player.SetAlbumPath(imageDir);
			player.SetSnapPicture(true);
			Show.toast(this, getString(R.string.image_save_in) + imageDir);
			FgLocalPhoto.isSnap = true;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Clearing isRun ends the refresh loop after its current sleep; the progress box is closed
		// in case a search is still showing it.
		isRun = false;
		player.Stop();
		if (showProgress != null)
			showProgress.dismiss();
		super.onDestroy();
	}

	/**
	 * 初始化日期 默认查询当天0:00至23:59
	 */
	void initeDate() {
		Calendar mCalendar = Calendar.getInstance();
		int year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so one is added; at the same time the picker stores its
		// month value unchanged.
		int month = mCalendar.get(Calendar.MONTH) + 1;
		int day = mCalendar.get(Calendar.DAY_OF_MONTH);
		time_pick.setText(new StringBuilder().append(year).append("-")
				.append(String.format("%02d", month)).append("-")
				.append(String.format("%02d", day)));
		startTime = new TDateTime();
		endTime = new TDateTime();

		endTime.iYear = (short) year;
		endTime.iMonth = (short) month;
		endTime.iDay = (byte) day;
		endTime.iHour = 23;
		endTime.iMinute = 59;
		// The end of today's window takes its seconds from the current clock, while a picked day
		// always ends at 23:59:59.
		endTime.iSecond = (byte) mCalendar.get(Calendar.SECOND);

		startTime.iYear = (short) year;
		startTime.iMonth = (short) month;
		startTime.iDay = (byte) day;
		startTime.iHour = 0;
		startTime.iMinute = 0;
		startTime.iSecond = 4;
		try {
			Calendar c = Calendar.getInstance();
			// The text is built as yyyyMMddHHmmss with seconds forced to "00", so timeMills is
			// local midnight of today; on a parse failure it keeps its previous value.
			c.setTime(new SimpleDateFormat("yyyyMMddHHmmss")
					.parse(new StringBuilder()
							.append(startTime.iYear)
							.append(String.format("%02d", startTime.iMonth))
							.append(String.format("%02d", startTime.iDay))
							.append(String.format("%02d", startTime.iHour))
							.append(String.format("%02d", startTime.iMinute))
							.append("00").toString()));

			timeMills = c.getTimeInMillis();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		appMain = (AppMain) getApplicationContext();
	}

	/**
	 * 将TDateTime转换为日期字符串进行显示
	 */
	public String TDateTimeToData(TDateTime tstart) {

		// Fields are not zero-padded, so month 3 and day 7 give "year-3-7", unlike the padded text
		// in time_pick.
		return new StringBuilder().append(tstart.iYear).append("-")
				.append(tstart.iMonth).append("-").append(tstart.iDay)
				.toString();
	}

	/**
	 * 启动查找
	 */
	public void startSearch() {
		// The progress box is made once and reused; a new thread is started for each search.
		if (showProgress == null) {
			showProgress = new ShowProgress(this);
			showProgress.setMessage(R.string.Searching2);
		}
		showProgress.show();
		// Search runs off the main thread, and its results reach the UI only through handler.
		new Thread() {
			public void run() {
				Search(deviceId);
			};
		}.start();
	}

	public void Search(String deviceId) {
		// The result list is reused and emptied before each search, so the time bar sees only the
		// latest results.
		if (data == null) {
			data = new ArrayList<TVideoFile>();
		} else {
			data.clear();
		}
		CommonData.VideoDeviceId = deviceId;
		int RecFilenum = 0;
		PlayerSearchCore searchCore = new PlayerSearchCore(this);
		Date_Time sTime, eTime;
		sTime = changevalue(startTime);
		eTime = changevalue(endTime);
		Log.w("SearchRecFileEx", "查找设备号：" + deviceId + "(" + sTime.hour + ":"
				+ sTime.minute + "--" + eTime.hour + ":" + eTime.minute + ")");

		// A return value above zero is taken as success, and files are then read one by one with
		// GetNextRecFile until it returns null.
		int ret = searchCore.SearchRecFileEx(deviceId, sTime, eTime,
				PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL);
		Log.w("SearchRecFileEx", "查找设备号：" + deviceId + "(" + sTime.hour + ":"
				+ sTime.minute + "--" + eTime.hour + ":" + eTime.minute
				+ "),ret=" + ret);
		// A successful search can still yield no files; that case posts SEARCH_NODATA rather than
		// SEARCH_FINISH.
		if (ret > 0) {
			TVideoFile videofile;
			while (true) {
				videofile = searchCore.GetNextRecFile();
				if (videofile == null) {
					System.out.println("查找结点结束");
					break;
				}
				RecFilenum++;
				data.add(Copy(videofile));
				String starttime = videofile.shour + ":" + videofile.sminute
						+ ":" + videofile.ssecond;
				String endtime = videofile.ehour + ":" + videofile.eminute
						+ ":" + videofile.esecond;
				System.out.println("videofilename is:" + videofile.FileName
						+ " " + videofile.nFileSize + " " + starttime + "--"
						+ endtime + "  时长：" + GetLen(videofile));
			}
			if (data.size() == 0) {
				handler.sendEmptyMessage(SEARCH_NODATA);
			} else {
				handler.sendEmptyMessage(SEARCH_FINISH);
			}
		} else {
			handler.sendEmptyMessage(SEARCH_FAILED);
		}
		// The search core is released on both the success and the failure path, after the message
		// is posted.
		searchCore.Release();
	}

	/**
	 * Created as a field, so it is bound to the main thread. Every message closes the progress box
	 * first; a result that comes after the screen was left is dropped.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing())
				return;
			showProgress.dismiss();
			switch (msg.what) {
			case SEARCH_FAILED:
				// 请求失败
				Show.toast(AcRemotePlay.this, R.string.search_f);
				// isRun makes the stop happen once; only a later successful search sets it to true
				// again.
				if (isRun) {
					player.Stop();
					isRun = false;
				}
				break;
			case SEARCH_FINISH:
				viewUpdate();
				// 请求成功
				break;
			case SEARCH_NODATA:
				// 请求没有数据
				Show.toast(AcRemotePlay.this, R.string.search_f);
				if (isRun) {
					player.Stop();
					isRun = false;
				}
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 刷新时间，时间条 滑动至指定位子
	 */
	public void viewUpdate() {
		Play();

		// Set after Play and before the thread starts, so the new loop's condition holds on its
		// first check.
		isRun = true;
		timeBar.setTimeArea(data);
		// 时间条时间刷新线程
		refreshThread = new Thread() {
			public void run() {
				// Each pass posts one UI update to the main thread; exceptions are swallowed per
				// update, so a failed read skips only that tick. Screen rotation is allowed only
				// while the camera state is PLAYING, otherwise portrait is forced.
				while (isRun && refreshThread == this) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								// 当前播放时间
								long currentTime = player
										.GetCurrentTime_Int();
								Log.d("GetCurrentTime_Int", "GetCurrentTime_Int:"+currentTime+",,"+ System.currentTimeMillis());
								timeBar.setTime(currentTime);
								// 播放中允许随传感器旋转，否则固定竖屏
								if (player
										.PlayCoreGetCameraPlayerState() == PLAYING) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
								} else {

									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								}
							} catch (Exception e) {
								// 忽略
							}
						}
					});
					try {
						// The 500 ms sleep sets the refresh rate of the time bar and of the
						// orientation check.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
		};
		refreshThread.start();
	}

	/**
	 * 将TDateTime类型的转换为Date_Time;
	 */
	public Date_Time changevalue(TDateTime time) {
		// Each field is copied one to one, with a narrowing cast to the Date_Time field type.
		Date_Time dateTime = new Date_Time();
		dateTime.year = (short) time.iYear;
		dateTime.month = (short) time.iMonth;
		dateTime.day = (byte) time.iDay;
		dateTime.hour = (byte) time.iHour;
		dateTime.minute = (byte) time.iMinute;
		dateTime.second = (byte) time.iSecond;
		return dateTime;
	}

	/**
	 * 计算一段录像的时长
	 */
	public int GetLen(TVideoFile videoFile) {
		// Each unit difference is weighted separately, so negative parts cancel out: 10:58:30 to
		// 11:02:10 gives 3600 − 3360 − 20 = 220 seconds.
		int day = (videoFile.eday - videoFile.sday) * 24 * 3600;
		int hour = (videoFile.ehour - videoFile.shour) * 3600;
		int minute = (videoFile.eminute - videoFile.sminute) * 60;
		int second = (videoFile.esecond - videoFile.ssecond);
		return day + hour + minute + second;
	}

	/**
	 * 复制一份录像文件信息
	 */
	public TVideoFile Copy(TVideoFile videoFile) {
		// Builds a new TVideoFile field by field so that the list holds its own entries and not
		// the objects returned by GetNextRecFile.
		TVideoFile copy = new TVideoFile();
		copy.Channel = videoFile.Channel;
		copy.eday = videoFile.eday;
		copy.ehour = videoFile.ehour;
		copy.eminute = videoFile.eminute;
		copy.emonth = videoFile.emonth;
		copy.eminute = videoFile.eminute;
		copy.esecond = videoFile.esecond;
		copy.eyear = videoFile.eyear;
		copy.FileName = videoFile.FileName;
		copy.nFileSize = videoFile.nFileSize;
		copy.nFileType = videoFile.nFileType;
		copy.nParam1 = videoFile.nParam1;
		copy.nParam2 = videoFile.nParam2;
		copy.sday = videoFile.sday;
		copy.shour = videoFile.shour;
		copy.sminute = videoFile.sminute;
		copy.smonth = videoFile.smonth;
		copy.ssecond = videoFile.ssecond;
		copy.syear = videoFile.syear;
		return copy;
	}
}
