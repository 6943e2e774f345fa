/*
 * Builds one video tile: a RelativeLayout holding an ImageView that a PlayerCore draws into, plus
 * a red REC label, a centered spinner and a status text. The constructor creates the views and a
 * first PlayerCore, and Prepare must then set the device id, snapshot and recording folders and
 * talk mode before Play. Every player query goes through isPrepared, which needs a non-empty
 * player.DeviceNo. Stop and Reconnect stop the player on a background thread under the shared
 * isStoping flag, and Reconnect then has the handler build a fresh PlayerCore from the saved
 * settings and play again. getState is the polling point and also triggers a one-off thumbnail
 * snapshot once playback carries data.
 */
package com.ObbeVio.entity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SelvaRen.R;
import com.Player.Core.PlayerCore;
import com.ObbeVio.fragment.FgLocalPhoto;
import com.ObbeVio.fragment.FgLocalVideo;
import com.ObbeVio.utils.Imagedeal;
import com.ObbeVio.utils.LocalFile;
import com.ObbeVio.utils.Utility;

import java.io.File;

public class VideoCanvas {

	public final static int MAX_RECONNECT_COUNT =10;

	/**
	 * Message codes for the handler below: RECONENT rebuilds and replays the player, while STATE
	 * and SNAP do nothing.
	 */
	protected static final int STATE = 0;
	protected static final int RECONENT = 1;
	protected static final int SNAP = 2;

	private static final String SEPERATER = "-";

	public boolean isShow = false;
	public boolean hasPrepare = false;

	private int ReconnectCount = 0;

	private boolean isFullScreen = false;
	private boolean isAutoPlay = false;

	public boolean IsOpenSound = false;

	boolean isStoping = false;
	/** Set by Stop() and cleared by Play(): a rebuild a reconnect still has pending is dropped. */
	volatile boolean isStopped = false;
	boolean isScale = false;

	/**
	 * Sum of player.getDataCount() taken at each stop(), so the count survives the player being
	 * released and replaced on reconnect.
	 */
	long datacount = 0;
	public ImageButton[] imgBtn = new ImageButton[8];
	
	/**
	 * FIT_CENTER keeps the picture's aspect ratio inside the tile, and FIT_XY stretches it to fill
	 * the tile.
	 */
	public void setScreenScale(boolean isScreenScale){
		imgVideo.setScaleType(isScreenScale ? ImageView.ScaleType.FIT_CENTER
				: ImageView.ScaleType.FIT_XY);
		Log.i("isScreenScale", "isScreenScale : " + isScreenScale);
	}
	
	public boolean isIsOpenSound() {
		return IsOpenSound;
	}

	public void setIsOpenSound(boolean isOpenSound) {
		IsOpenSound = isOpenSound;
	}

	CanvasInfo ci = new CanvasInfo();
	public ImageView imgVideo;

	public TextView tvisRecordingStatus;// 录像状态
	ProgressBar progressBar;
	private RelativeLayout rlBackground;
	private TextView tvState;

	private String imageDir;
	private String videoDir;
	
	private Context context;
	public int MediaStreamType;
	public int StreamParserType;
	public int tag;
	int index;
	private boolean IsAudio;
	private int parentID;
	public int stream = 1;
	public void SetStreamParserType(int type){
	}

	public Imagedeal deal;
	public String Name;
	public String DevId;
	public PlayerCore player;
	/**
	 * w and h become the tile's fixed layout size; the REC label starts hidden, and the spinner
	 * and status text start as GONE until Play shows them.
	 */
	public VideoCanvas(int w, int h, Context c, boolean isScreenScale) {
		this.context = c;
		isScale = isScreenScale;
		rlBackground = new RelativeLayout(c);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, h);
		lp.rightMargin = 2;
		lp.bottomMargin = 2;
		lp.topMargin = 2;
		lp.bottomMargin = 2;
		rlBackground.setLayoutParams(lp);
		rlBackground.setPadding(2, 2, 2, 2);

		imgVideo = new ImageView(c);
		imgVideo.setScaleType(isScreenScale ? ImageView.ScaleType.FIT_CENTER
				: ImageView.ScaleType.FIT_XY);
		imgVideo.setBackgroundResource(R.drawable.video_gray_bg);
		imgVideo.setPadding(2, 2, 2, 2);
		// The video fills the canvas.
		imgVideo.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		tvisRecordingStatus = new TextView(c);
		tvisRecordingStatus.setTextColor(ColorStateList.valueOf(Color.RED));
		RelativeLayout.LayoutParams pRecording = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pRecording.addRule(RelativeLayout.ALIGN_TOP);
		pRecording.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tvisRecordingStatus.setPadding(0, 2, 7, 0);
		tvisRecordingStatus.setText(("●REC"));
		tvisRecordingStatus.setTextSize(18);
		tvisRecordingStatus.setLayoutParams(pRecording);
		setRecordingState(false);// 默认不进行录像：隐藏此“录像标识”
		progressBar = new ProgressBar(c);
		progressBar.setIndeterminateDrawable(c.getResources().getDrawable(
				R.drawable.progress_large));
		RelativeLayout.LayoutParams pgBar = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		pgBar.addRule(RelativeLayout.CENTER_IN_PARENT);

		tvState = new TextView(c);
		tvState.setTextColor(ColorStateList.valueOf(Color.WHITE));
		tvState.setTextSize(12);
		RelativeLayout.LayoutParams tvStatepa = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		tvStatepa.addRule(RelativeLayout.CENTER_IN_PARENT);

		rlBackground.addView(imgVideo);
		rlBackground.addView(tvisRecordingStatus);

		rlBackground.addView(progressBar, pgBar);
		rlBackground.addView(tvState, tvStatepa);
		setProgressVisible(false);
		setStateVisible(false, "");
		player = new PlayerCore(context);
	}

	/**
	 * Must run before Play, because the player only counts as prepared once InitParam has been
	 * given the device id; it always starts on stream 1 with audio closed and resets the reconnect
	 * counter.
	 */
	public void Prepare(int parentID, String name, String DevId, String route,
			boolean isRealTime) {
		 Log.d("playcoreinit","playcoreinit");
		this.Name = name;
		this.parentID = parentID;
		player.SetPPtMode(true);
		player.SetOpenLog(false);
		player.CloseAudio();
		IsAudio = false;
		imageDir = getCurrentImageDir(route);
		videoDir = getCurrentVideoDir(route);
		player.SetAlbumPath(imageDir);
		player.SetVideoPath(videoDir);
		this.DevId = DevId;
		player.InitParam(DevId, 1, imgVideo);
		hasPrepare = true;
		ReconnectCount = 0;
	}

	/**
	 * Flips between stream 1 and 0, for example 1 becomes 0, re-inits the same device on the new
	 * stream and restarts playback; returns the stream now in use.
	 */
	int setStream(){
		if(stream==1)
			stream=0;
		else
			stream=1;
		player.InitParam(DevId, stream, imgVideo);
		Play();
		return stream;
	}
	/**
	 * Visibility is only written when it actually changes, so repeated calls from polling leave
	 * the view alone.
	 */
	public void setProgressVisible(boolean visible) {
		if (visible) {
			if (progressBar.getVisibility() != View.VISIBLE)
				progressBar.setVisibility(View.VISIBLE);
		} else {
			if (progressBar.getVisibility() != View.GONE)
				progressBar.setVisibility(View.GONE);
		}
	}

	public void setStateVisible(boolean visible, String state) {
		if (visible) {
			tvState.setVisibility(View.VISIBLE);
			tvState.setText(state);
		} else {
			tvState.setVisibility(View.GONE);
			tvState.setText(state);
		}
	}

	/**
	 * 按用户名，返回该用户名下，预览图片路径
	 * 
	 * @param sub
	 * @return
	 */
	public String getCurrentImageDir(String sub) {
		// Turns each "###" in the route into a folder separator, e.g. route "a###b" gives
		// Config.UserImageDir + "a/b/".
		String imageDir = Config.UserImageDir + sub.replace("###", "/") + "/";
		System.out.println("图片地址：" + imageDir);
		return imageDir;
	}

	/**
	 * 按用户名，返回该用户名下，录像视频路径
	 * 
	 * @param sub
	 * @return
	 */
	public String getCurrentVideoDir(String sub) {
		// Same mapping as the image folder but under Config.UserVideoDir; both folders are handed
		// to the player in Prepare and again on every rebuild.
		String videoDir = Config.UserVideoDir + sub.replace("###", "/") + "/";
		System.out.println("录像地址：" + videoDir);
		return videoDir;
	}

	/**
	 * 设置当前音频是否开启
	 * 
	 * @param open
	 */
	public boolean setIsAudio(boolean open) {

		// The flag is kept even before preparation so that a reconnect rebuild reopens or closes
		// audio to match; the result is the player's voice-pause state, or true when the player is
		// not prepared.
		this.IsAudio = open;
		if (isPrepared()) {
			if (open)
				player.OpenAudio();
			else
				player.CloseAudio();
			return player.GetIsVoicePause();
		}
		return true;
	}

	public boolean IsAudio() {

		// Reads the live player state, not the IsAudio field: audio counts as on when the player
		// reports voice not paused.
		if (isPrepared()) {
			return !player.GetIsVoicePause();
		}
		return false;
	}

	/**
	 * 返回对讲是否开启
	 * 
	 * @return
	 */
	public boolean IsPPt() {
		if (isPrepared())
			return player.GetIsPPT();
		return false;

	}

	/**
	 * 设置对讲是否开启
	 * 
	 * @param isOpen
	 */
	public void setPPT(boolean isOpen) {
		if (isPrepared())
			if (isOpen) {
				player.StartPPTAudio();
			} else {
				player.StopPPTAudio();
			}
	}

	public boolean isPlayed() {
		// Playing means the player's camera state equals PlayLayout.PLAYING; an unprepared player
		// always reports false.
		if (isPrepared())
			return player.PlayCoreGetCameraPlayerState() == PlayLayout.PLAYING;
		return false;
	}

	public boolean getHasPrepare() {
		return hasPrepare;
	}

	public String getPlayFrameRate() {
		if (isPrepared())
			if (isPlayed())
				return player.GetPlayFrameRate() + "fps" + " "
						+ player.GetFrameBitRate() + "kbps";
		return "";
	}

	/**
	 * Returns {frameRate, bitRate} only while prepared and playing, otherwise null; getState's
	 * thumbnail step treats null or {0,0} as "no data yet".
	 */
	public int[] getPlayRate() {
		int[] rate = new int[2];
		if (isPrepared()) {
			if (isPlayed()) {
				rate[0] = player.GetPlayFrameRate();
				rate[1] = player.GetFrameBitRate();
			} else
				rate = null;
		} else
			rate = null;
		return rate;
	}

	/**
	 * 获取录像类型
	 * 
	 * @return true为正在录像中
	 */
	public boolean getVideoRecordState() {
		// Also syncs the REC label with the player's recording flag as a side effect.
		boolean state = false;
		if (isPrepared()) {
			state = player.GetIsSnapVideo();
			setRecordingState(state);
		}
		return state;
	}

	/**
	 * Guards the thumbnail snapshot in getState so only one attempt is scheduled at a time; it is
	 * cleared again whenever an attempt has to be retried.
	 */
	boolean isShot = false;

	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the canvas; the
	 * rebuild and the delayed snapshot tasks therefore touch the views on that thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STATE:

				break;
			case RECONENT:
				// rebuild the player and start playing again, unless the canvas was stopped since
				if (isStopped)
					break;
				 // The previous player was already stopped or released by the reconnect thread, so
				 // a new PlayerCore is built and given the same talk mode, audio choice, folders,
				 // device and stream.
				 player=new PlayerCore(context);
				 player.SetPPtMode(true);
				 player.SetOpenLog(false);
				 if(IsAudio){
					 player.OpenAudio();
				 }else{
					 player.CloseAudio();
				 }
				 player.SetAlbumPath(imageDir);
				 player.SetVideoPath(videoDir);;
				 player.InitParam(DevId, stream, imgVideo);
				 Play();
				break;
			case SNAP:
			default:
				break;
			}
		}
	};

	/**
	 * 返回是否已经构造完毕
	 * 
	 * @return
	 */
	public boolean isPrepared() {
		// Every player query and command in this class is gated on this check, so an unprepared
		// canvas returns false, null or "" instead of calling into the player.
		return player != null && !TextUtils.isEmpty(player.DeviceNo);
	}

	public void release() {
	}

	public synchronized void Play() {
		// Clears isStopped first, so a later reconnect rebuild is allowed again; playback itself
		// is skipped while a background stop is still running.
		isStopped = false;
		if (isPrepared() && !isStoping) {
			setProgressVisible(true);
			setStateVisible(true, context.getString(R.string.connecting));
			player.Play();
		}
	}

	public synchronized void Reconnect() {
		// The stop runs off the calling thread; isStoping is cleared before RECONENT is posted,
		// otherwise the Play call inside the rebuild would be skipped.
		new Thread() {
			public void run() {
				if (startStoping()) {
					VideoCanvas.this.stop();
					isStoping = false;
					handler.sendEmptyMessage(RECONENT);
				}
			}
		}.start();
	}

	/** Checks and sets isStoping in one step; false while another stop runs. */
	private synchronized boolean startStoping() {
		if (isStoping)
			return false;
		return isStoping = true;
	}

	public int getReconnectCount() {
		return ReconnectCount;
	}

	public synchronized void stop() {
		
		// Adds the player's data count before stopping it; a player that is still connecting is
		// released rather than stopped.
		datacount += player.getDataCount();
		if (getState()==PlayLayout.CONNECTTING) {
			player.Realse();
		} else {
			player.Stop();
		}

	}
	/**
	 * 停止摄像头
	 * 
	 * @throws Exception
	 */
	public void Stop() throws Exception {
		isStopped = true;
		// These flags are read from the current player, so recording is ended and the REC label is
		// hidden before the player is stopped.
		if (player.GetIsSnapVideo()) {
			this.player.SetSnapVideo(false);
			setRecordingState(false);
		}
		if (this.player.GetIsPPT()) {
			this.player.StopPPTAudio();
		}
		if (!player.GetIsVoicePause()) {
			player.CloseAudio();
		}
		// Recording, talk and audio are shut on the calling thread first. Only the player stop
		// runs in the background; STATE is posted but its case does nothing. A stop that a
		// reconnect already runs is left to it, and its rebuild is dropped (isStopped).
		new Thread() {
			public void run() {
				if (startStoping()) {
					VideoCanvas.this.stop();
					
					isStoping = false;
					handler.sendEmptyMessage(STATE);
				}
			}
		}.start();
	}

	public RelativeLayout getView() {
		return rlBackground;
	}

	public void setPosition(int left, int top) {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		p.leftMargin = left;
		p.topMargin = top;
		// setMargins overwrites all four margins; right and bottom become minus twice the tile
		// size, e.g. a 320x240 tile gets -640 and -480.
		p.setMargins(left, top, p.width * -2, p.height * -2);
		rlBackground.setLayoutParams(p);
	}

	public int getLeft() {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		return p.leftMargin;
	}

	public int getTop() {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		return p.topMargin;
	}

	public int getWidth() {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		return p.width;
	}

	public int getHeight() {
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		return p.height;
	}

	public void setSize(int w, int h) {
		// Also refreshes deal from the image view each time the size changes; margins follow the
		// same minus-twice rule as setPosition.
		deal = Imagedeal.getdeal(imgVideo);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) rlBackground.getLayoutParams();
		p.width = w;
		p.height = h;

		p.rightMargin = w * -2;
		p.bottomMargin = h * -2;
		rlBackground.setLayoutParams(p);

	}

	public void setVisibility(int visible) {
		rlBackground.setVisibility(visible);
		imgVideo.setVisibility(visible);
	}

	public void setHightLight(boolean isHightLight) {
		if (isHightLight)
			imgVideo.setBackgroundResource(R.drawable.video_blue_bg);
		else
			imgVideo.setBackgroundResource(R.drawable.video_gray_bg);

	}

	public void setImgBtnVisible(int visible) {
		// Expects all eight imgBtn entries to have been assigned by the caller, since this class
		// never fills them.
		for (int i = 0; i < 8; i++) {
			imgBtn[i].setVisibility(visible);
		}
	}

	public boolean isEnable() {
		return rlBackground.getVisibility() == View.VISIBLE;
	}

	/**
	 * 设置是否为全屏
	 * 
	 * @param isFullScreen
	 */
	public void setFullScreen(boolean isFullScreen) {
		this.isFullScreen = isFullScreen;

		// Full screen drops the padding to 0, and windowed mode uses 1, not the 2 set in the
		// constructor.
		if (isFullScreen)
			rlBackground.setPadding(0, 0, 0, 0);
		else
			rlBackground.setPadding(1, 1, 1, 1);
	}

	public boolean IsFullScreen() {
		return isFullScreen;
	}

	public void setAutoPlay(boolean auto) {
		this.isAutoPlay = auto;
	}

	public boolean IsAutoPlay() {
		return isAutoPlay;
	}

	/**
	 * 设置录制是否显示
	 * 
	 * @param isShow
	 */
	public void setRecordingState(boolean isShow) {
		if (isShow)
			tvisRecordingStatus.setVisibility(View.VISIBLE);
		else
			tvisRecordingStatus.setVisibility(View.GONE);
	}

	public long getDatacount() {
		// Before any stop the accumulated total is 0, so the live player count is returned; after
		// a stop only the accumulated total is returned, e.g. 5000 from an earlier player even
		// while a new player is counting.
		return datacount == 0 ? player.getDataCount() : datacount;
	}

	public void setDatacount(long datacount) {
		this.datacount = datacount;
	}

	public int firstLogin() {
		// Sleeps in one-second steps until the thread is interrupted, then returns -1; the counter
		// is never returned.
		int i = 0;
		try {
			while (true) {
				Thread.sleep(1000);
				i++;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return -1;
	}
	/**
	 * Checks storage, then creates the snapshot folder, and only then asks the player for a
	 * picture; each failure shows a toast and takes no picture.
	 */
	public void setSnap() throws Exception {
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(context, R.string.sdcard_unavaible,
					Toast.LENGTH_SHORT).show();
		} else if (!LocalFile.CreateDirectory(this.imageDir)) {
			Toast.makeText(context, R.string.snap_fail, Toast.LENGTH_SHORT)
					.show();
		} else {
			player.SetAlbumPath(this.imageDir);
			player.SetSnapPicture(true);
			Toast
					.makeText(
							context,
							getString(R.string.image_save_in) + this.imageDir,
							Toast.LENGTH_SHORT).show();
			FgLocalPhoto.isSnap=true;
		}
	}

	public boolean GetIsSnapPicture() {
		return player.GetIsSnapPicture();
	}

	public void setSnap(String path) throws Exception {
		// Saves the picture as the device number plus ".jpg" in the given folder, so a new
		// thumbnail replaces the old one by name; it fails silently if storage is missing.
		if (Utility.isSDCardAvaible() && LocalFile.CreateDirectory(path)) {
			player.SetAlbumPath(path, player.DeviceNo + ".jpg");
			player.SetSnapPicture(true);
		}
	}

	void deleteSameThumb(String path, String deviceId) {
		// Deletes only the first file whose name before the first "-" equals the device id, e.g.
		// "abc-1.jpg" for device "abc"; names without "-" are skipped.
		File dir = new File(path);

		File[] listFile = dir.listFiles();
		for (int i = 0; i < listFile.length; i++) {
			File file = listFile[i];
			Log.w("listFile", "listFile:" + file.getName());
			if (file.getName().contains(SEPERATER)
					&& deviceId.equals(file.getName().split(SEPERATER)[0])) {
				file.delete();
				break;
			}
		}
	}
	public boolean setVideo() throws Exception {
		// Toggles recording: stopping shows where the file was saved, and starting shows the REC
		// label; the result is true whenever storage and the folder are available, in either
		// direction.
		boolean flag = false;
		if (!Utility.isSDCardAvaible()) {
			Toast.makeText(context, R.string.sdcard_unavaible,
					Toast.LENGTH_SHORT).show();
		} else if (!LocalFile.CreateDirectory(videoDir)) {
			Toast.makeText(context, R.string.snap_fail, Toast.LENGTH_SHORT)
					.show();
		} else {
			flag = true;
			if (player.GetIsSnapVideo()) {
				this.player.SetSnapVideo(false);
				setRecordingState(false);
				Toast.makeText(
						context,
						getString(R.string.video_save_in) + videoDir,
						Toast.LENGTH_SHORT).show();
			} else {
				this.player.SetSnapVideo(true);
				setRecordingState(true);
			}
			FgLocalVideo.isRecord=true;
		}
		return flag;
	}


	public int getState(){
		int state = 0;
		if (isPrepared()) {
			// Returns 0 when unprepared; the thumbnail logic below only runs on a PLAYING result
			// with no attempt pending.
			state =player.PlayCoreGetCameraPlayerState();
			// once playing, take a thumbnail snapshot after data has started flowing
			if (!isShot && state == PlayLayout.PLAYING) {
				isShot = true;
				// Waits 500 ms, then gives up and clears isShot when there is no frame or bit rate
				// yet, so a later getState poll tries again.
				handler.postDelayed(new Runnable() {
					public void run() {
						int[] rate = getPlayRate();
						if (rate == null) {
							isShot = false;
						} else if (rate[0] == 0 && rate[1] == 0) {
							isShot = false;
						} else {
							try {
								setSnap(Config.ThumbDir + parentID + "/");
								// 100 ms after requesting the thumbnail, a snapshot still pending
								// clears isShot, so a later poll retries it.
								handler.postDelayed(new Runnable() {
									public void run() {
										boolean issnaping = GetIsSnapPicture();
										Log.e("snapingThumb", "This issnaping thumb is "
												+ issnaping);
										if (issnaping)
											isShot = false;
									}
								}, 100);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				}, 500);
			}
		}
		
		return state;
	}

	public void setClickListenser(View.OnClickListener l){
		rlBackground.setOnClickListener(l);
	}
	public void setOnTouchListener(View.OnTouchListener l){
		rlBackground.setOnTouchListener(l);
	}

	/**
	 * Resolves string resources through the context given to the constructor.
	 */
	String getString(int id) {
		return context.getString(id);
	}
}
