/*
 * Shows live video for a device list through a PlayLayout and drives it from toolbar buttons and a
 * three-page ViewPager of function, pan-tilt and split-screen controls. onCreate reads the "dvrID"
 * extra into nodeID, wires the toolbar, hands the static childList to the PlayLayout and starts
 * playback, then builds the pager and applies the current orientation. Clicks call into
 * playLayout, and the StateChange listener swaps toolbar icons when play, record, audio, talk or
 * stream state changes. Opening the menu or remote playback stops playback first and uses request
 * code 1, which leads to a full refresh on return.
 */
package com.ObbeVio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.SelvaRen.R;
import com.ObbeVio.adapter.ViewPagerAdapter;
import com.ObbeVio.entity.PlayLayout;
import com.ObbeVio.entity.PlayNode;
import com.ObbeVio.entity.StateChangeListener;

import java.util.List;

public class AcLive extends Activity implements View.OnClickListener {
	static public final byte MD_STOP = 0;
	static public final byte MD_UP = 9;
	static public final byte MD_DOWN = 10;
	static public final byte MD_LEFT = 11;
	static public final byte MD_RIGHT = 12;
	static public final byte CORE_UP_LEFT = 35;
	static public final byte CORE_UP_RIGHT = 36;
	static public final byte CORE_DOWN_LEFT = 37;
	static public final byte CORE_DOWN_RIGHT = 38;

	static public final byte ACTION_ZOOMReduce = 5;
	static public final byte ACTION_ZOOMADD = 6;
	static public final byte ACTION_FOCUSADD = 7;
	static public final byte ACTION_FOCUSReduce = 8;
	static public final byte ACTION_Circle_Add = 13;
	static public final byte ACTION_Circle_Reduce = 14;

	/**
	 * Ordered to match btnPtzID entry by entry: the button at index i sends cloudCmd[i], so
	 * ptz_add_zoom at index 4 sends ACTION_ZOOMADD and ptz_addn_zoom at index 5 sends
	 * ACTION_ZOOMReduce. Reordering either array changes which command a button sends.
	 */
	private byte[] cloudCmd = { MD_UP, MD_DOWN, MD_LEFT, MD_RIGHT,
			ACTION_ZOOMADD, ACTION_ZOOMReduce, ACTION_FOCUSADD,
			ACTION_FOCUSReduce, ACTION_Circle_Add, ACTION_Circle_Reduce };
	private ImageButton btnHome, btnStop, btnRecord, btnSnap,
			btnSound;
	private ImageView btnRefresh, btnTalk,btnStream,btnPlayBack;
	private PlayLayout playLayout;
	/**
	 * Static and read during onCreate by initePlayLayout and initeViewPager without a null check,
	 * so it must be assigned before this activity starts; its size also decides which split-screen
	 * buttons respond.
	 */
	public static List<PlayNode> childList;
	/**
	 * Window-count buttons for 1, 4, 9 and 16 panes, looked up on the third pager page.
	 */
	private int[] pageNumId = { R.id.btnWndSelect1, R.id.btnWndSelect4,
			R.id.btnWndSelect9, R.id.btnWndSelect16 };
	/**
	 * Inflated in this order into pageContents: index 0 holds the function buttons, 1 the pan-tilt
	 * buttons and 2 the split-screen buttons.
	 */
	private int[] pageContentsId = { R.layout.layout3, R.layout.layout2,
			R.layout.layout1 };
	private View[] pageContents = new View[3];
	private ImageView[] mDots;
	private ViewPagerAdapter mViewPagerAdp;
	private Button[] btnPageNum = new Button[4];
	private int[] btnPtzID = new int[] { R.id.ptz_up, R.id.ptz_down,
			R.id.ptz_left, R.id.ptz_right, R.id.ptz_add_zoom,
			R.id.ptz_addn_zoom, R.id.ptz_add_focus, R.id.ptz_addn_focus,
			R.id.ptz_add_aperture, R.id.ptz_addn_aperture };
	private ImageButton[] btnPtz = new ImageButton[btnPtzID.length];
	ViewPager viewPager;
	private LinearLayout layoutDots;
	int nodeID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_live);
		// Defaults to 0 when the extra is absent; it is passed to PlayLayout.initeData and
		// forwarded to the menu.
		nodeID = this.getIntent().getIntExtra("dvrID", 0);
		initeView();// 初始化页面视图
		// Must run before initeViewPager and configuration, which both use playLayout.
		initePlayLayout(childList);
		initeViewPager();
		// Applies the orientation the activity starts in, since onConfigurationChanged only covers
		// later changes.
		configuration(getResources().getConfiguration());
	}

	void initeView() {
		btnHome = (ImageButton) findViewById(R.id.btn_menu);
		btnStop = (ImageButton) findViewById(R.id.btn_play);
		btnSound = (ImageButton) findViewById(R.id.btn_voice);
		btnRecord = (ImageButton) findViewById(R.id.btn_record);
		btnSnap = (ImageButton) findViewById(R.id.btn_capture);
		findViewById(R.id.back_btn).setOnClickListener(this);
		btnHome.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnSound.setOnClickListener(this);
		btnRecord.setOnClickListener(this);
		btnSnap.setOnClickListener(this);
	}

	void initeViewPager(){
		viewPager = (ViewPager) findViewById(R.id.banner);
		layoutDots =  (LinearLayout) findViewById(R.id.banner_ll);
		LayoutInflater inflater = LayoutInflater.from(this);
		//添加底部的小点
		mDots = new ImageView[pageContents.length];
		// Each page gets one 10 by 10 dot with a margin of 10 on every side, all drawn unselected
		// at first.
		for (int i = 0; i < pageContents.length; i++) {
			pageContents[i] = inflater.inflate(pageContentsId[i], null);
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
			lp.leftMargin = 10;
			lp.rightMargin = 10;
			lp.topMargin=10;
			lp.bottomMargin=10;
			iv.setLayoutParams(lp);
			iv.setImageResource(R.drawable.page_dian_3);
			layoutDots.addView(iv);
			mDots[i] = iv;
		}
		mViewPagerAdp = new ViewPagerAdapter(pageContents);
		viewPager.setAdapter(mViewPagerAdp);
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
		// The pager starts on page 0, so its dot is marked selected here rather than by the
		// page-change listener.
		mDots[0].setImageResource(R.drawable.page_dian_1);
	
		// The device count decides below how many split-screen buttons get a listener.
		int total = childList.size();
		btnRefresh = (ImageView) pageContents[0].findViewById(R.id.refresh);
		btnTalk = (ImageView) pageContents[0].findViewById(R.id.intercom);
		btnStream = (ImageView) pageContents[0].findViewById(R.id.stream);
		btnPlayBack = (ImageView) pageContents[0].findViewById(R.id.playback);
		FuncClickListener funcClickListener = new FuncClickListener();
		btnRefresh.setOnClickListener(funcClickListener);
		btnTalk.setOnClickListener(funcClickListener);
		btnStream.setOnClickListener(funcClickListener);
		btnPlayBack.setOnClickListener(funcClickListener);

		PtzClickListener ptzClickListener = new PtzClickListener();
		// Pan-tilt buttons come from page 1 and get touch rather than click listeners, so press
		// and release can start and stop motion.
		for (int i = 0; i < btnPtz.length; i++) {
			btnPtz[i] = (ImageButton) pageContents[1]
					.findViewById(btnPtzID[i]);
			btnPtz[i].setOnTouchListener(ptzClickListener);
		}
		for (int i = 0; i < btnPageNum.length; i++) {
			btnPageNum[i] = (Button) pageContents[2]
					.findViewById(pageNumId[i]);
		}
		PageNumClickListener pageNumClickListener = new PageNumClickListener();
		// Only splits the device count can fill are enabled: with 6 devices the third branch wires
		// the 1, 4 and 9 buttons and the 16 button gets no listener. Counts of 0 or 1 enable only
		// the single-pane button, counts above 9 all four.
		if (total == 0 || total == 1) {
			btnPageNum[0].setOnClickListener(pageNumClickListener);
		} else if (total > 1 && total <= 4) {
			btnPageNum[0].setOnClickListener(pageNumClickListener);
			btnPageNum[1].setOnClickListener(pageNumClickListener);
		} else if (total > 4 && total <= 9) {
			btnPageNum[0].setOnClickListener(pageNumClickListener);
			btnPageNum[1].setOnClickListener(pageNumClickListener);
			btnPageNum[2].setOnClickListener(pageNumClickListener);
		} else {
			btnPageNum[0].setOnClickListener(pageNumClickListener);
			btnPageNum[1].setOnClickListener(pageNumClickListener);
			btnPageNum[2].setOnClickListener(pageNumClickListener);
			btnPageNum[3].setOnClickListener(pageNumClickListener);
		}
	}

	/**
	 * The state listener is set before initeData and playCurrentPage run, so any callbacks they
	 * cause find it in place.
	 */
	public void initePlayLayout(List<PlayNode> deviceInfo) {
		playLayout = (PlayLayout) findViewById(R.id.play_layout);
		playLayout.setStateChangeListener(new StateChange());
		playLayout.initeData(this, deviceInfo, false, nodeID);
		playLayout.playCurrentPage();
	}

	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		configuration(newConfig);
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * 方向改变
	 * @param newConfig
	 */
	public void configuration(android.content.res.Configuration newConfig) {
		// Landscape makes playback full screen with scaling off and hides the title and bottom
		// bar; portrait clears the full-screen flags and shows both bars again.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			playLayout
					.setScreenScale(false);// 设置播放画面为全屏，禁止缩放比例
			fullScreenChange(true);
			playLayout.setLand(true);
			findViewById(R.id.title).setVisibility(View.GONE);
			findViewById(R.id.ll_bottom).setVisibility(View.GONE);
			Log.i("configuration", "configuration: ORIENTATION_LANDSCAPE-->");
		} else {
			fullScreenChange(false);
			playLayout.setLand(false);
			Log.i("configuration", "configuration: ORIENTATION_PORTRAIT-->");
			findViewById(R.id.title).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends a pan-tilt command on press and a stop on release. Direction commands, including the
	 * four diagonal CORE values, go with parameter 5, while zoom, focus and aperture commands go
	 * with 4. ACTION_UP or ACTION_CANCEL sends MD_STOP with 0, so motion lasts only while the
	 * finger is down; any other action, such as ACTION_MOVE, sends nothing.
	 */
	private void ExcuteCommand(int action, byte command) {
		if (action == MotionEvent.ACTION_DOWN) {
			if (command == MD_DOWN || command == MD_UP || command == MD_LEFT
					|| command == MD_RIGHT || command == CORE_DOWN_LEFT
					|| command == CORE_DOWN_RIGHT || command == CORE_UP_LEFT
					|| command == CORE_UP_RIGHT) {
				playLayout.setPTZ(command, 5);
			} else {
				playLayout.setPTZ(command, 4);
				System.out.println("发送云台命令：" + command + ",云台步长：0");
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			playLayout.setPTZ(MD_STOP, 0);
		}
	}

	@Override
	protected void onDestroy() {
		// Playback is stopped through stopDelayed(true) before the activity goes away.
		playLayout.stopDelayed(true);
		super.onDestroy();
	}

	/**
	 * Sets or clears FLAG_FULLSCREEN through the window attributes and FLAG_LAYOUT_NO_LIMITS
	 * through addFlags and clearFlags, so in full-screen mode the layout may extend past the
	 * screen decorations.
	 */
	public void fullScreenChange(boolean fullMode) {
		Window myWindow = getWindow();
		WindowManager.LayoutParams params = myWindow.getAttributes();

		if (!fullMode) {
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			myWindow.setAttributes(params);
			myWindow.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		} else {
			params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			myWindow.setAttributes(params);
			myWindow.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is used both for the menu and for remote playback, each of which stopped
		// playback before starting, so returning from either calls RefreshAll.
		if (requestCode == 1) {
			Log.d("onActivityResult","onActivityResult---------->refresh");
			playLayout.RefreshAll();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_play:
			playLayout.playAndStop();
			break;
		case R.id.btn_voice:
			playLayout.setAudio();
			break;
		case R.id.btn_capture:
			try {
				playLayout.snap();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_record:
			try {
				// The icon changes only when record() returns true, and then shows the record
				// state of the selected canvas, playLayout.canvas[playLayout.index].
				if(playLayout.record())
					btnRecord.setImageResource(playLayout.canvas[playLayout.index].getVideoRecordState() ? R.drawable.btn_recording : R.drawable.record_selector);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_menu:
			// Stops playback before leaving; onActivityResult refreshes when the menu returns with
			// request code 1.
			playLayout.stopDelayed(true);
			startActivityForResult(
					new Intent(this, AcMenu.class).putExtra("currentId", nodeID),1);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击四项功能按钮
	 *
	 */
	class FuncClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.refresh:
				playLayout.RefreshAll();
				break;
			
			case R.id.intercom:
				playLayout.setPPT();
				break;
			case R.id.stream:
				playLayout.setStream();
				break;
			case R.id.playback:
				playLayout.stopDelayed(true);
				// Passes the selected window's id rather than nodeID, so remote playback opens on
				// the device in focus.
				AcLive.this.startActivityForResult(
						new Intent(AcLive.this, AcRemotePlay.class).putExtra(
								"currentId", playLayout.getCurrentSelectId()),1);
				break;
			default:
				break;
			}
			
		}
		
	}

	/**
	 * 控制分屏数量
	 *
	 */
	class PageNumClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btnWndSelect1:
				playLayout.setOnePageNum(1);
				break;
			case R.id.btnWndSelect4:
				playLayout.setOnePageNum(4);
				break;
			case R.id.btnWndSelect9:
				playLayout.setOnePageNum(9);
				break;
			case R.id.btnWndSelect16:
				playLayout.setOnePageNum(16);
				break;
			}
		}
	}

	/**
	 * 云台控制按钮
	 *
	 */
	class PtzClickListener implements View.OnTouchListener {
		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			// Matches the touched view against btnPtz by id and sends the command at the same
			// index of cloudCmd.
			for (int i = 0; i < btnPtz.length; i++) {
				if (v.getId() == btnPtz[i].getId()) {
					ExcuteCommand(action, cloudCmd[i]);
				}
			}
			// Returning false leaves the event unconsumed, so the button's own touch handling,
			// such as its pressed state, still runs.
			return false;
		}
	}
	
	class MyPageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * 设置底部当前位置小点的颜色
		 * @param currentPosition
		 */
		private void setCurrentDot(int currentPosition) {
			// Only the dot at currentPosition gets page_dian_1; every other dot gets page_dian_3.
			for (int i = 0; i < mDots.length; i++) {
				if (i == currentPosition) {
					mDots[i].setImageResource(R.drawable.page_dian_1);
				} else {
					mDots[i].setImageResource(R.drawable.page_dian_3);
				}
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
			setCurrentDot(position);
		}
	}

	/**
	 * 播放状态改变
	 *
	 */
	class StateChange implements StateChangeListener {
		public boolean[] isShot = new boolean[4];

		@Override
		public void stateChange(int eventID, int index, String desc) {
		}

		@Override
		public void isPlaying(int index, boolean isPlay) {
			if (isPlay) {
				btnStop.setImageResource(R.drawable.pause_sel);
			} else {
				btnStop.setImageResource(R.drawable.play_sel);
			}
		}

		@Override
		public void isRecord(int index, boolean isRecord) {
			btnRecord
					.setImageResource(isRecord ? R.drawable.btn_recording
							: R.drawable.record_selector);
		}

		@Override
		public void isAudio(int index, boolean isAudio) {
			if (isAudio) {
				btnSound.setImageResource(R.drawable.btn_voice_selected);
			} else {
				btnSound.setImageResource(R.drawable.voice_selector);
			}
		}

		@Override
		public void isTalk(int index, boolean isTalking) {
			if (isTalking) {
				btnTalk.setImageResource(R.drawable.btn_talk_normal);
			} else {
				btnTalk.setImageResource(R.drawable.btn_talk_disabled);
			}
		}

		@Override
		public void showControlBtn(int index, boolean isShow) {
			playLayout.isPrepared();
		}

		@Override
		public void isMainStream(int index, int streamId) {
			// Stream id 1 shows the HD icon; any other id shows SD.
			if (streamId == 1) {
				btnStream.setImageResource(R.drawable.btn_hd);
			} else {
				btnStream.setImageResource(R.drawable.btn_sd);
			}
		}

	}

}
