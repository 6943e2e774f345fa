/*
 * Shows several device video streams as pages of a ViewPager, with one VideoCanvas per slot and
 * onePageNums slots per page. initeData sizes the slot arrays and prepares one slot per PlayNode.
 * initeCanvas then calls setLand, whose pre-draw listener builds the pages from the measured size
 * and starts the slots of the current page. play starts a background thread that, while isRun
 * holds, polls each slot of the current page, feeds its state to reconnet for timed retries, and
 * posts it to handler, which updates the overlay and informs the StateChangeListener. canvas,
 * iPlayFlowState and reconnectTime are parallel arrays indexed by slot and are replaced together
 * whenever the layout is rebuilt.
 */
package com.ObbeVio.entity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.SelvaRen.R;
import com.ObbeVio.adapter.PlayViewPagerAdapter;
import com.ObbeVio.utils.ApplicationUtils;
import com.ObbeVio.view.MyDialog;

import java.util.List;

/**
 * 
 * 多窗口播放布局控制
 */
public class PlayLayout extends ViewPager implements  Runnable{

	int playState;
	/**初始状态,未链接状态0*/
	public final static byte READY = 0;
	/**链接中状态1*/
	public final static byte CONNECTTING = 1;
	/**播放中2*/
	public final static byte PLAYING = 2;
	/**连接失败*/
	public final static byte CONNECTTING_FAIL = 3;
	/**停止状态4*/
	public final static byte STOP = 4;
	
	/**从未开始*/
	public final static int STATE = 0;
	/**
	 * Page count, slots per page and the shown page. Slot i sits on page i/onePageNums, so with
	 * onePageNums 4, slot 6 is on page 1.
	 */
	int pageNums = 0;
	int onePageNums = 4;
	int currentPage = 0;
	/**
	 * Starts empty because pageNums is still 0 here. initeData and initeViewPagerContents replace
	 * it with pageNums*onePageNums slots, some of which may have no PlayNode.
	 */
	public VideoCanvas[] canvas = new VideoCanvas[pageNums];
	/**
	 * Guards the polling thread: play starts it only while this is false, and the thread loops
	 * until stopRun or StopRunable clears it. It is volatile because that thread reads it while
	 * the UI thread writes it.
	 */
	private volatile boolean isRun = false; 
	/**
	 * Selected slot; snap, record, setPTZ, setAudio, setPPT and the other toolbar methods act on
	 * canvas[index].
	 */
	public int index = 0;
	/**
	 * Tap counter and time of the first tap, used by isDoubleClick and reset by run.
	 */
	private int count = 0;
	private long fTime = 0;
	
	/**
	 * Per-slot retry state kept by reconnet, separate from the state the canvas reports; STOP here
	 * marks a slot that is not to be retried.
	 */
	int[] iPlayFlowState;
	/**
	 * Per-slot time in milliseconds of the last connect attempt or state change, against which
	 * reconnet measures its 20, 10 and 6 second waits.
	 */
	long[] reconnectTime; 
	PlayViewPagerAdapter playViewPagerAdapter;
	/**
	 * One RelativeLayout per page, handed to the adapter; its length must equal pageNums before
	 * initeViewPagerContents fills it.
	 */
	public RelativeLayout[] contentViews;
	float cx = 0;
	float cy = 0;
	boolean isMoved = false;
	List<PlayNode> nodeList;
	
	private boolean isShow ;
	private Context con;
	StateChangeListener stateChangeListener;
	private MyDialog dialog;
	public int viewsNum;
	private boolean isScreenScale ;
	public PlayLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Page changes start the newly shown slots, since polling and playback follow the current
		// page.
		setOnPageChangeListener(new ViewOnPageListener());
	}
	public PlayLayout(Context context) {
		super(context);
		setOnPageChangeListener(new ViewOnPageListener());
	}
	
	private boolean isSinglePlayView = false;
	public boolean isLand = true;
	boolean isMoveStop = false;
	class ViewOnPageListener  implements OnPageChangeListener{
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		
		@Override
		public void onPageSelected(int position) {
			// Slots start only if they are real nodes (i < total) and report state 0, so a
			// connecting, playing or stopped slot keeps its state. Example: with 4 per page,
			// selecting page 2 tries slots 8 to 11.
			currentPage = position;
			for (int i =currentPage*onePageNums ; i < currentPage*onePageNums+onePageNums; i++) {
				if(i<total&&canvas[i].getState()==0){
					play(i);
				}
			}
		}
		
	}
	
	public ShowStopLayoutListener getShowListener() {
		return showListener;
	}

	public void setShowListener(ShowStopLayoutListener showListener) {
		this.showListener = showListener;
	}

	/**
	 * Turns a reported slot state into overlay text. Failure text depends on the slot's stream
	 * field: 1 picks one string and any other value picks the other. States with no case,
	 * including 0, show the ready text.
	 */
	String showState(int i,int playState){
		String state;
		if (playState == CONNECTTING) {
			state = con.getString(R.string.connecting);
		} else if (playState == PLAYING) {
			state = con.getString(R.string.playing);
		} else if (playState == CONNECTTING_FAIL) {
			if(canvas[i].stream==1){
				state = con.getString(R.string.connect_fail_s);
			}else{
				state = con.getString(R.string.connect_fail_h);
			}
		} else if (playState == STOP) {
			state = con.getString(R.string.stop);
		} else if (playState == NPC_D_MPI_MON_ERROR_USERPWD_ERROR) { //用户名密码不正确
			state = con.getString(R.string.NPC_D_MPI_MON_ERROR_USERPWD_ERROR);
		} else if (playState == NPC_D_MPI_MON_ERROR_USERID_ERROR) {	//用户名不存在
			state = con.getString(R.string.NPC_D_MPI_MON_ERROR_USERID_ERROR);
		} else if (playState == NPC_D_MPI_MON_ERROR_REJECT_ACCESS) {
			state =con.getString(R.string.connect_fail);
		}  
		else if (playState == -112) {
			state = con.getString(R.string.alarminfo_equipment);
		} else {
			state =  con.getString(R.string.ready);
		}
		return state;
	}
	/**
	 * Device error states; the two user errors also end retries in reconnet.
	 */
	private final static int NPC_D_MPI_MON_ERROR_USERID_ERROR = -101;	//用户名不存在
	private final static int NPC_D_MPI_MON_ERROR_USERPWD_ERROR = -102;
	private final static int NPC_D_MPI_MON_ERROR_REJECT_ACCESS = -111;	//设备拒绝访问
	/**
	 * Created with no Looper argument, so it runs on the thread that built the view. The polling
	 * thread sends one message per slot poll, with arg1 the slot and arg2 the mapped state.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {
			// Progress stays visible only while connecting. The state text is hidden only while
			// playing. The listener is told only about the selected slot. A slot that a layout
			// switch has dropped since the poll is passed over.
			case 0:
				if (msg.arg1 >= canvas.length) {
					break;
				}
				if(msg.arg2!=CONNECTTING){
					canvas[msg.arg1].setProgressVisible(false);
				}
				if (msg.arg2 != PLAYING) {
					canvas[msg.arg1].setStateVisible(true, showState(msg.arg1, msg.arg2));
				}else{
					canvas[msg.arg1].setStateVisible(false, "");
				}
				if (index == msg.arg1) {
						sendSateMessage(msg.arg1, msg.arg2);
				}
				break;
			}
		}
	};
	
	
	
	/**
	 * Pushes the whole state of one slot to the listener: state and frame rate, talk, playing,
	 * record, audio and stream. stateChangeListener must be set before the first poll or stop, as
	 * it is used without a null check. The frame-rate text is fetched only when the state is
	 * PLAYING.
	 */
	public void sendSateMessage(int index ,int playState){
		Log.i("handleMessage", index+"画面状态是："+playState);
		stateChangeListener.stateChange(index, playState,playState==PLAYING?canvas[index].getPlayFrameRate():"");
		stateChangeListener.isTalk(index,canvas[index].IsPPt());
		stateChangeListener.isPlaying(index, playState==PlayLayout.PLAYING);
		stateChangeListener.isRecord(index, canvas[index].getVideoRecordState());
		stateChangeListener.isAudio(index, canvas[index].IsAudio());
		stateChangeListener.isMainStream(index, canvas[index].stream);
	}

	
	/**
	 * 初始化数据
	 */
	public void initeData(Activity con ,List<PlayNode> nodeList,boolean isScreenScale,int parentID){
		this.isScreenScale =isScreenScale;
		this.con = con;
		// If nodeList is null, the activity is finished and nothing else is set up.
		if(nodeList ==null){
			Log.i("initeData", "nodeList 为空");
			con.finish();
			return;
		}
		this.nodeList = nodeList;
		total = nodeList.size();
		if (total == 1) {
			onePageNums = 1;
		} else {
			onePageNums = 4;
		}
		// Example: 9 nodes at 4 per page give (9-1)/4+1 = 3 pages and 12 slots, so slots 9 to 11
		// are created but never prepared.
		pageNums = (total-1)/onePageNums+1;
		currentPage =0;
		index = 0;
		contentViews = new RelativeLayout[pageNums];
		canvas  = new VideoCanvas[pageNums*onePageNums];
		iPlayFlowState = new int[pageNums*onePageNums];
		reconnectTime = new long[pageNums*onePageNums]; 
		for (int i = 0; i < pageNums*onePageNums; i++) {
			canvas[i] = new  VideoCanvas(0,0,con,isScreenScale);
		}
		// Only the first total slots get a device; play and page selection check i < total, so
		// padding slots are not started.
		for (int i = 0; i < nodeList.size(); i++) {
			PlayNode node = nodeList.get(i);
			canvas[i].Prepare(parentID,node.getName(), node.getDeviceId(), node.getRoute(), true);
		}
		// The pages themselves are built later by the pre-draw listener that initeCanvas installs,
		// once the view has a size.
		initeCanvas(total);
	}
	
	/**
	 * Slots per page to restore when a double tap leaves single-slot view.
	 */
	private int preOnePageNums = 1;
	
	/**
	 * Rebuilds the slot arrays to onePageNums*pageNums and one content view per page. Callers set
	 * onePageNums, pageNums and a fresh contentViews first. It is synchronized so reconnet, which
	 * shares this lock, never sees the arrays half swapped.
	 */
	private synchronized void initeViewPagerContents(){
		// Detaches canvas views from the old pages before they are added to new ones, as a view
		// can have only one parent.
		if(contentViews!=null){
			for (int i = 0; i < contentViews.length; i++) {
				if(contentViews[i]!=null){
					contentViews[i].removeAllViews(); 
				}
			}
		}
		VideoCanvas[] tempCanvas = new VideoCanvas[onePageNums*pageNums];
		int[] tiPlayFlowState = new int[pageNums*onePageNums];
		long[] treconnectTime = new long[pageNums*onePageNums]; 
		// Existing slots keep their canvas and retry state by index, while new slots start at
		// state 0 with the current time. Slots past the new length are not carried over. Each slot
		// gets a new CanvasInfo, which canvas() then fills with its rectangle.
		for (int i = 0; i < tempCanvas.length; i++) {
			if(i<canvas.length){
				tempCanvas[i] = canvas[i]; 
				tiPlayFlowState[i]  = iPlayFlowState[i];
				treconnectTime[i]  = reconnectTime[i]; 
			}else{
				tempCanvas[i] = new VideoCanvas(0,0,con,isScreenScale);
				tiPlayFlowState[i] =0;
				treconnectTime[i]  =System.currentTimeMillis(); 
			}
			tempCanvas[i].ci = new CanvasInfo();
		}
		iPlayFlowState = tiPlayFlowState;
		reconnectTime = treconnectTime; 
		canvas = tempCanvas;
		// Lays out one page each time i reaches the first slot of a page, so every page gets one
		// view.
		for (int i = 0; i < canvas.length; i++) { 
			int page = i/onePageNums;
			if(i%onePageNums == 0){
				RelativeLayout view = new RelativeLayout(con);
				/**分屏的样式*/
				canvas(view,page,onePageNums);
				contentViews[page] = view;
			}
		}
		playViewPagerAdapter = new PlayViewPagerAdapter(contentViews);
		// Keeps the selection inside the new array before currentPage is derived. Example: index 5
		// at four per page gives page 1; at one per page, page 5.
		if(index>=canvas.length){
			index = canvas.length-1;
		}
		setAdapter(playViewPagerAdapter); 
		currentPage = index/onePageNums;
		// Starts the not-yet-started real slots of the page that holds the selection, then shows
		// that page.
		for (int i = currentPage*onePageNums; i < currentPage*onePageNums+onePageNums; i++) {
			if(i<total&&canvas[i].getState()==0){
				play(i);
			}
		} 
		setCurrentItem(currentPage);
	}
	
	/**
	 * Switches the number of slots per page and rebuilds; a style equal to the current one does
	 * nothing. Example: 5 nodes at style 4 give (5-1)/4+1 = 2 pages.
	 */
	public void setOnePageNum(int style){
		if (style == onePageNums) {
			return;
		}
		onePageNums = style;
		pageNums = (total-1)/onePageNums+1;
		// The old page views are emptied before contentViews is replaced by an array of the new
		// page count.
		for (int i = 0; i < contentViews.length; i++) {
			contentViews[i].removeAllViews();
		}
		contentViews = new RelativeLayout[pageNums];
		initeViewPagerContents();
		selectCanvas(index); 
	}
	/**
	 * 双击产生全屏，在二次双击恢复
	 * */
	private void setOnePageOneNum(int index ){
		// Remembers the current layout so the next double tap can restore it, then shows one slot
		// per page with the tapped slot selected.
		preOnePageNums = onePageNums;
		onePageNums =1;
		pageNums = (total-1)/onePageNums+1;
		this.index = index;
		for (int i = 0; i < contentViews.length; i++) {
			contentViews[i].removeAllViews();
		}
		contentViews = new RelativeLayout[pageNums];
		initeViewPagerContents();
		selectCanvas(index);
	}
	/**
	 * Per-slot retry state machine, driven by the polling thread. A slot in STOP is never retried,
	 * and the user-name/password errors (-101, -102) are stored as the slot state, which matches
	 * no case below, so retries end until play() resets the slot. It holds the layout's lock, so
	 * the page rebuild cannot resize the arrays under it.
	 */
	private synchronized void reconnet(int i,int playState){
		// A poll can name a slot past the arrays after a rebuild; such slots are ignored.
		if(i>=iPlayFlowState.length){
			return;
		}
		if(iPlayFlowState [i]==PlayLayout.STOP){
			return;
		}
		if (playState == NPC_D_MPI_MON_ERROR_USERID_ERROR
				|| playState == NPC_D_MPI_MON_ERROR_USERPWD_ERROR ) {
			iPlayFlowState [i] = playState;
			return;
		}
		long current = 0;
		switch (iPlayFlowState [i]) {
		// The poll has already mapped state 0 and two device codes to CONNECTTING, so playState <=
		// 0 here means a negative code. Such a code marks the slot failed and retries at once if
		// more than 20 s have passed since the last attempt. A still-connecting slot is retried
		// every 20 s. Example: play at t=0 and still connecting at t=21 s, so a PlayRunnble is
		// posted and the time set to 21 s.
		case CONNECTTING:
			if(playState<=0){
				/**没有连接上*/
				Log.i("playState", "等待连接中，state="+playState);
				current = System.currentTimeMillis();
				iPlayFlowState [i] = CONNECTTING_FAIL;
				if(current-reconnectTime [i]>20*1000){
					reconnectTime [i] = current;
					handler.post(new PlayRunnble(i));
					Log.e("playState", "等待连接中，超时重连设备22222.");
				}
				
			}else  if(playState==CONNECTTING){ 
				/**连接中，超时则重连*/
				Log.i("playState", "1  等待连接中，state="+playState);
				current = System.currentTimeMillis();
				if(current-reconnectTime [i]>20*1000){
					reconnectTime [i] = current;
					handler.post(new PlayRunnble(i));
					Log.e("playState", "等待连接中，超时重连设备22222.");
				}
			}else  if(playState==PLAYING){
				/**表示已连接成功*/
				Log.d("playState", "连接成功-->"+i);
				iPlayFlowState [i] =  PlayLayout.PLAYING;
				reconnectTime [i] = System.currentTimeMillis();
			}
			else  if(playState==CONNECTTING_FAIL){
				/**连接异常*/
				iPlayFlowState [i] = CONNECTTING_FAIL;
				reconnectTime [i] = System.currentTimeMillis();
				Log.e("playState", "连接设备失败.");
			}
				
			break;
		// reconnectTime was set when the slot reached PLAYING, so a negative code more than 10 s
		// later marks it failed at once. Example: connected at t=0, error at t=30 s, failed at
		// t=30 s; an error at t=5 s is ignored until 10 s have passed. A positive state other than
		// PLAYING fails it at once.
		case PLAYING:
			if (playState <0  ) {
				current = System.currentTimeMillis();
				if(current-reconnectTime [i]>10*1000){
					iPlayFlowState [i] = CONNECTTING_FAIL;
					reconnectTime [i] = current;
				}
			}else{
				if(playState!=PLAYING){
					iPlayFlowState [i] = CONNECTTING_FAIL;
					reconnectTime [i] = System.currentTimeMillis();
				}
			}
			break;
			
		// Retries once more than 6 s have passed since reconnectTime. This case does not touch the
		// time; PlayRunnble.Reconnect resets it when it reconnects a prepared slot that is not
		// played.
		case CONNECTTING_FAIL:
			/**连接失败重试*/
			current = System.currentTimeMillis();
			if(current-reconnectTime [i]>6*1000){
				handler.post(new PlayRunnble(i));
				Log.e("playState", "连接失败，重连设备.");
			}
			break;
		default:
			break;
		}
	}
	
	
	public boolean isLand() {
		return isLand;
	}

	private ViewTreeObserver.OnPreDrawListener preDrawListener;

	public void setLand(boolean isLand) {
		this.isLand = isLand;
		ViewTreeObserver vto = getViewTreeObserver();
		// Each call replaces the listener of the call before. The layout is rebuilt only when
		// width and height have both changed. Returning true lets the frame draw.
		vto.removeOnPreDrawListener(preDrawListener);
		vto.addOnPreDrawListener(preDrawListener = new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				int hight = getMeasuredHeight();
				int width = getMeasuredWidth();
				if (width != playWidth && playHight != hight) {
					playHight = hight;
					playWidth = width;
					initeViewPagerContents();
					selectCanvas(index);
				}
				return true;
			}
		});
	}

	public int gettotal() {
		return total;
	}

	public void settotal(int total) {
		this.total = total;
	}

	public boolean isRun() {
		return isRun;
	}
	
	/**
	 * Ends the polling loop after its current pass and stops the selected slot.
	 */
	public void stopRun(){
		isRun = false;
		stop(index);
	}
	
	/**
	 * 释放播放窗口
	 */
	public void release(){
		// Only prepared slots are released; padding slots were never prepared.
		for (int i = 0; i < canvas.length; i++) {
			if(canvas[i].isPrepared()){
				canvas[i].release();
			}
		}
	}
	
	public void setPTZ(int command,int value){
		// PTZ commands go to the selected slot only when it has been played.
		if(canvas[index].isPlayed()){
			canvas[index].player.SetPtz(command, value);
		}
	}
	public void playCurrentPage(){
		// Looks only at the slots of the current page. It returns after stopping the first played
		// slot. Otherwise it starts each prepared slot it reaches.
		for (int i = currentPage*onePageNums; i < currentPage*onePageNums+onePageNums; i++) {
			if(i<total&&canvas[i].isPrepared()){
				if(canvas[i].isPlayed()){
					canvas[i].stop();
					return;
				}else{
					play(i);
				}
			}
		}
	}
	
	/**
	 * Marks the slot connecting and stamps the time so reconnet's 20 s wait starts now, then asks
	 * the canvas to play. The first call while isRun is false also starts the polling thread;
	 * later calls reuse it.
	 */
	public void play(int i){
		iPlayFlowState[i] = PlayLayout.CONNECTTING;
		reconnectTime[i] = System.currentTimeMillis();
		canvas[i].Play(); 
		if(!isRun){
			isRun = true;
			new Thread(){
				@Override
				public void run() {
					try {
						// The lock is on the array object current when the thread starts; rebuilds
						// put a new array in the field, but this loop keeps holding the old one's
						// lock.
						synchronized (canvas) {
							while(isRun){
								// When ApplicationUtils.netOK is false, the page is not polled on
								// that pass.
								if(ApplicationUtils.netOK&&canvas!=null)
								for (int i =currentPage*onePageNums ; i < currentPage*onePageNums+onePageNums; i++) {
									// A layout switch may resize the array and move the page at
									// any time, so each poll reads one array and stays inside it.
									VideoCanvas[] canvas = PlayLayout.this.canvas;
									if(i<canvas.length&&canvas[i]!=null){
										int playState = canvas[i].getState();
										// State 0 and the two device codes listed are treated as
										// still connecting, so reconnet waits out its 20 s instead
										// of failing the slot.
										if(playState==-201||playState==-222||playState==0){
											playState = PlayLayout.CONNECTTING;
										}
										reconnet(i, playState);
										Message msg = new Message();
										msg.what = 0;
										msg.arg1 = i;
										msg.arg2 = playState;
										handler.sendMessage(msg);
									}else{
										break;
									}
									// Sleeps after each slot: 1 s on a one-slot page, 200 ms on a
									// four-slot page and 100 ms otherwise, so a four-slot page is
									// polled about every 800 ms.
									if(onePageNums==1){
										Thread.sleep(1000);
									}else if(onePageNums==4){
										Thread.sleep(200);
									}else{
										Thread.sleep(100);
									}
								}
							} 
						}
						
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
				}
			}.start();
		}
	}
	
	/**
	 * Toggles the selected slot. A canvas reporting STOP is played again; otherwise the retry
	 * state is set to STOP first, so reconnet stops retrying, and the canvas is stopped.
	 */
	public void playAndStop() {
		if (canvas[index].getState() == STOP) {
			play(index);
		} else {
			try {
				iPlayFlowState[index] = STOP;
				canvas[index].Stop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Switches the selected slot's stream. A playing slot is stopped first, then the retry state
	 * is set to connecting with a fresh time so the reconnect that follows gets the 20 s
	 * allowance. Returns what the canvas's setStream returns.
	 */
	public int setStream(){
		int  i =  index;
		if(canvas[i].getState() == PlayLayout.PLAYING){
			iPlayFlowState [i] = STOP;
			canvas[i].stop(); 
		}
		iPlayFlowState [i] = PlayLayout.CONNECTTING;
		reconnectTime[i] = System.currentTimeMillis();
		return  canvas[i].setStream();
	}
	
	public void snap(String folder) throws Exception{
		if(canvas[index].isPrepared()&&canvas[index].isPlayed()){
			canvas[index].setSnap(folder);
		}
		
	}
	
	public boolean GetIsSnapPicture(int index){
		if(canvas[index].isPrepared()&&canvas[index].isPlayed())
			return  canvas[index].GetIsSnapPicture();
		
		return false;
	}
	
	/**
	 * Snapshots and recording need a played slot. A prepared slot that is not played gets a short
	 * Toast, and an unprepared one is ignored; record returns true only when setVideo was called.
	 */
	public void snap() throws Exception{
		if(canvas[index].isPrepared()){
			if(canvas[index].isPlayed()){
				canvas[index].setSnap();
			}else{
				Toast.makeText(con, R.string.only_play_snap, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	public boolean record() throws Exception{
		if(canvas[index].isPrepared()){
			if(canvas[index].isPlayed()){
				canvas[index].setVideo();
				return  true;
			}else{
				Toast.makeText(con, R.string.only_play_snap, Toast.LENGTH_SHORT).show();
				return  false;
			}
		}
		return  false;
	}
	
	public String getCurrentSelectId(){
		return canvas[index].DevId;
	}
	
	/**
	 * Marks the slot STOP at once so the poller does not retry it, stops the canvas on a separate
	 * thread, and reports STOP to the listener without waiting for that thread.
	 */
	public void stop(final int index){
		iPlayFlowState [ index] = STOP;
		new Thread(){
			public void run() {
				if (canvas[index].isPrepared()) {
					try {
						Log.e("Stop()", "Stop()---->");
						canvas[index].Stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
		sendSateMessage(index, iPlayFlowState[ index]);
	}
	
	/**
	 * Restarts every slot of the current page; canvas holds pageNums*onePageNums slots, so these
	 * indexes fall inside it.
	 */
	public void RefreshAll(){
		for (int i = currentPage*onePageNums; i < currentPage*onePageNums+onePageNums; i++) {
			RefreshChannel(i);
		}
	}
	
	/**
	 * A prepared slot that is not connecting is stopped and played again, which also resets its
	 * retry state and time; a connecting slot is left alone so its attempt is not cut short.
	 */
	public void RefreshChannel(int index){
		if(canvas[index].isPrepared()&&canvas[index].getState()!=CONNECTTING){
			try {
				if(canvas[index].isPrepared()){
					canvas[index].stop();
					play(index);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Last measured size used for the page layout. Both start at 0, so the first pre-draw with a
	 * real size builds the pages.
	 */
	int playWidth = 0;
	int playHight = 0;
	int row = 0;
	public int total = 0;
	/**
	 * 将模拟层和视频层初始化
	 */
	public void initeCanvas(int style){
		// Records the style, sets row and total for the styles listed, and leaves total as it was
		// for any other value; style 1 also marks single-slot view.
		viewsNum =style;
		switch (style) {
		case ROW_TOTAL_1:
			row = 1;
			total = 1;
			isSinglePlayView = true;
			break;
		case ROW_TOTAL_4:
			row = 2;
			total = 4;
			break;
		case ROW_TOTAL_8:   
			row = 2;
			total = 8;
			break;
		case ROW_TOTAL_9:
			row = 3;
			total = 9;
			break;
		case ROW_TOTAL_12:
			row = 3;
			total = 12;
			break;
		case ROW_TOTAL_16:
			row = 4;
			total = 16;
			break;
		default:
			break;
		}
		// Reinstalls the pre-draw listener, which builds the pages on the next draw after a size
		// change.
		setLand(isLand);
		/**重新播放时，移除手动停止的控制。*/
		stopDelayed(false);
		Log.w("isShow", "播放" + total + "个画面");
	}

	/**
	 * true posts StopRunable with no delay to stop every prepared slot; false removes a pending
	 * one. fragmentIsStop records the last value.
	 */
	public void stopDelayed(boolean stop) {
		this.fragmentIsStop = stop;
		stopHandler.removeCallbacks(stopRunble);
		if (stop) {
			stopHandler.postDelayed(stopRunble, 0);
		}
	}
	final public static int ROW_TOTAL_1 = 1;
	final public static int ROW_TOTAL_4 = 4;
	final public static int ROW_TOTAL_8 = 8;
	final public static int ROW_TOTAL_9 = 9;
	final public static int ROW_TOTAL_12 = 12;
	final public static int ROW_TOTAL_16 = 16;
	final public static int ROW_TOTAL_25 = 25;
	public void playCanvas(int style){
		initeCanvas(style); 
	}
	
	/**
	 * 把模拟层初始化排版
	 * view 
	 * */
	public void canvas(RelativeLayout view,int currentPage,int onePageNum){
		// Places one page's slots in a grid where rows = (int)sqrt(onePageNum), each cell
		// width/rows by height/rows. Example: 4 per page on an 800 by 600 view gives rows 2 and
		// 400 by 300 cells, so slot 5 on page 1 lands at (400, 0).
		int j = 0;
		int k = 0;
		int w;
		int h;
		int rows;
		int width = playWidth;
		int height = playHight;
		if(isLand){
			rows = (int)Math.sqrt(onePageNum);
			h = height/rows;
			w = width/rows;
			Log.d("hmaaaa", "land , w:"+width+",h"+height+",rows:"+rows);
		}else{
			rows = (int)Math.sqrt(onePageNum);
			w = width/rows;
			h = height/rows;
			Log.d("hmaaaa", "potrat , w:"+width+",h"+height+",rows:"+rows);
		}
		for (int i = currentPage*onePageNum; i < currentPage*onePageNum+onePageNum; i++) {
			if(i>=canvas.length){
				break;
			}
			if(canvas[i] ==null){
				break;
			}
			View tempView = layout(canvas[i], j*w, k*h, w, h).getView();
			view.addView(tempView);
			// The touch listener carries the slot index, for selection and double taps.
			canvas[i].setOnTouchListener(new CanvasTouchListenser(i));
			j++;
			// Row wrap uses the global slot index, which lines up with the page because each page
			// starts at a multiple of onePageNum and rows divides onePageNum for the styles
			// listed.
			if ((i+1)%rows==0){
				k++;
				j=0;
			}
		}
	}
	
	
	/**
	 * 重叠，将视频层移动到模拟层的位置
	 * vc 
	 * left 
	 * top
	 * w
	 * h
	 */
	/**
	 * 把下面视频的宽和高的大小赋给模拟层的宽和高
	 * */
	private VideoCanvas layout(VideoCanvas vc,int left,int top,int w,int h){
		// Moves and sizes the canvas and stores the same rectangle in its CanvasInfo, which
		// getCanvasIndex hit-tests.
		vc.setPosition( left, top);
		vc.setSize( w, h);
		vc.ci.left =left;
		vc.ci.right=left+w;
		vc.ci.top=top;
		vc.ci.bottom=top+h;
		return vc;
	}
	
	public int getCanvasIndex(float x,float y){
		// Returns the slot on the current page whose rectangle holds (x, y), or -1 if none; on
		// shared edges the first slot checked wins.
		int j = -1;
		for (int i = currentPage*onePageNums; i < currentPage*onePageNums+onePageNums; i++) {
			CanvasInfo ci = canvas[i].ci;
			if(x >=ci.left&&x<=ci.right&&y>=ci.top&&y<=ci.bottom){
			 j = i;
			 break;
			}
		}
		return j;
	}

	ShowStopLayoutListener showListener;
	public interface ShowStopLayoutListener{

		void isStop(boolean isShow);

		void showStateListener(boolean isShow);

		void isMoveVisibleListener(boolean isMoveVisible);
		
	}
    public StateChangeListener getStateChangeListener() {
		return stateChangeListener;
	}
	public void setStateChangeListener(StateChangeListener stateChangeListener) {
		this.stateChangeListener = stateChangeListener;
	}
	boolean isShowPtz = false;

	public void selectCanvas(int i){
		// Clears the highlight on every slot, highlights slot i and raises its view above its
		// neighbours.
		index = i;
		ResetCanvasBackground();
		canvas[i].setHightLight(true);
		canvas[i].getView().bringToFront();
	}

	public void ResetCanvasBackground() {
		for (int j = 0; j < canvas.length; j++) {
			if(canvas[j]!=null){
				canvas[j].setHightLight(false);
			}
		}
	}
	public Handler stopHandler = new Handler();
	StopRunable stopRunble = new StopRunable();
	class StopRunable implements Runnable{
		@Override
		public void run() {
			// Stops every prepared slot, tells the listener each one is STOP, and clears isRun so
			// the polling thread ends after its pass.
			for (int i = 0; i < canvas.length; i++) {
				if(canvas[i].isPrepared()){
					try {
						stateChangeListener.stateChange(i, PlayLayout.STOP,"");
						canvas[i].Stop();
						isRun = false;
					} catch (Exception e) {
						e.printStackTrace();
						isRun = false;
					}
				}
			}
		}

	}

	public Handler clickHandler = new Handler();
	class CanvasClickListenser implements OnClickListener{
		int i = 0;
		public CanvasClickListenser(int i){
			this.i=i;
		}
		@Override
		public void onClick(View v) {
			if(total !=1){
				isDoubleClick(i, preOnePageNums);
			}
			if(index !=i){
				selectCanvas(i);
			}
		}
	}

	class CanvasTouchListenser implements OnTouchListener{
		int i = 0;
		public CanvasTouchListenser(int i){
			this.i=i;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On each touch down, the slot counts toward a double tap and becomes the selection. A
			// second finger switches the selected slot's image to matrix scaling, and after each
			// event it returns to FIT_XY when deal.set returns true. Returning true keeps the
			// whole gesture on this slot.
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(total !=1){
					isDoubleClick(i, preOnePageNums);
				}
				if(index !=i){
					selectCanvas(i);
				}
			}
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				Log.d("onTouchEvent", "PreView  ACTION_DOWN");
				break;
			case MotionEvent.ACTION_UP:
				Log.d("onTouchEvent", "PreView  ACTION_UP");
				break;
			case MotionEvent.ACTION_MOVE:
				Log.d("onTouchEvent", "PreView  ACTION_MOVE");
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				/**多点触控时切换为矩阵缩放*/
				canvas[index].imgVideo.setScaleType(ImageView.ScaleType.MATRIX);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				Log.d("onTouchEvent", "ScaleableImageview ACTION_POINTER_UP");
				break;
			default:
				break;
			}
			if(canvas[index].imgVideo.getScaleType() == ImageView.ScaleType.MATRIX
					&& canvas[index].deal.set(canvas[index].imgVideo, event)){
				canvas[index].imgVideo.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			return true;
		}
	}

	public boolean isDoubleClick( int n, int preOnePageNum){
		// A double tap is two downs on the selected slot. The first sets count to 1 and posts run,
		// which resets count after 200 ms; a second down while count is still 1 and within 500 ms
		// toggles between one slot per page and preOnePageNum. Example: taps at 0 and 150 ms
		// toggle, while a tap at 300 ms finds count reset and starts a new pair.
		if(count == 0&&index == n){
			count++;
			fTime = System.currentTimeMillis();
			clickHandler.postDelayed(this, 200);
		}else if(count == 1&&index == n){
			long sTime = System.currentTimeMillis();
			if(sTime-fTime<500){
				Log.i("count", "click~~~~~~!!!count is "+count);
				if(!isSinglePlayView){
					setOnePageOneNum(n);
					isSinglePlayView = true;
				}else{
					isSinglePlayView = false;
					setOnePageNum(preOnePageNum);
				}
				return false;
			}else{
				count = 0;
			}
		}
		return true;
	}
	

	@Override
	public void run() {
		// Posted by isDoubleClick; ends the double-tap window.
		count = 0;
	}
	public static String GetDescription(Context con,int error){
		// Static text for a play error code; codes with no case keep the stop text.
		String description = con.getString(R.string.stop);
		switch (error) {
		case 0: //最初始的状态
			description = con.getString(R.string.ready);
			break;
		case 1:
			description = "";
			break;
		case 2:
			description = con.getString(R.string.stop);
			break;
		case 3: //播放失败
			description = con.getString(R.string.connect_fail);
			break;
			
		case -12:
			description = con.getString(R.string.unsupport_device);
			break;
		case -9:  //网络断开
			description = con.getString(R.string.net_error);
			break;
 
		case -10:
			description = con.getString(R.string.no_data);
			break;
		case -11:  //播放时发生异常
			description = con.getString(R.string.exception_error);
			break;
			
		case -13:  //播放器达到上限
			description = con.getString(R.string.max_channel);
			break;
		default:
			
			break;
		}
		return description;
	}
	
	public void  setScreenScale(boolean isScreen ) {
		canvas[index].setScreenScale(isScreen);
	}
	public void setAudio(){
		// Toggles audio on the selected slot and turns it off on every other one, so at most one
		// slot has audio on afterwards.
		for (int i = 0; i < canvas.length; i++) {
			if(index!=i){
				canvas[i].setIsAudio(false);
			}else{
				if(canvas[i].IsAudio()){
					canvas[i].setIsAudio(false);
				}else{
					canvas[i].setIsAudio(true);
				}
			}
		}
	}
	
	public boolean IsAudio() {
		return canvas[index].IsAudio();
	}

	public boolean getAudio() {
		// True when the selected slot is prepared and its player's voice is not paused.
		if(canvas[index].isPrepared()&&!canvas[index].player.GetIsVoicePause()){
			return true;
		}
		return false;
	}
	public void setPPT() {
		// Same scheme as setAudio for talk: toggled on the selected slot, off on every other.
		for (int i = 0; i < canvas.length; i++) {
			if(index!=i){
				canvas[i].setPPT(false);
			}else{
				if(canvas[i].IsPPt()){
					canvas[i].setPPT(false);
				}else{
					canvas[i].setPPT(true);
				}
			}
		}
	}
	public boolean isPPT() {
		return canvas[index].IsPPt();
	}
	
	public boolean fragmentIsStop = false;
	//当前画面是否已准备
	public boolean isPrepared() {
		return canvas[index].isPrepared();
	}

	private boolean isShowContorlBtn = false;
	
	public int[] getPlayRate(){
		// Null unless the selected slot is prepared and played.
		if(canvas[index].isPrepared()&&canvas[index].isPlayed()){
			return  canvas[index].getPlayRate();
		}
		return null;
	}
	
	public long getDataCount(){
		return  canvas[index].getDatacount ();
	}
	
	
	
	public void showDialog(String text) { 
		// The dialog is built on the first call only, so later calls show it with the first call's
		// text; an already showing dialog is not shown again.
		if (dialog == null) {  //初始化Dialog对象
			dialog = new MyDialog.Builder(con)  
					.setMessage(text) 
					.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					})  
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							dialog.dismiss();
						}
					})
					.create();
		}
		if(!dialog.isShowing()){
			dialog.show();
		}
	}
	
	
	
	class ReconnectRun implements Runnable {
		int index;

		public ReconnectRun(int index) {
			this.index = index;
		}

		public void run() {
		}
	}
	
	/**
	 * Retry posted by reconnet, run on the handler's thread.
	 */
	class PlayRunnble implements Runnable {
		int index;

		public PlayRunnble(int index) {
			this.index = index;
		}

		public void run() {
			Reconnect(index);
		}
		public synchronized void Reconnect(int index) {
			// A played slot is only stopped here, and later polls see its new state. A prepared
			// slot that is not played is set back to connecting with a fresh time and reconnected,
			// which restarts reconnet's 20 s wait. Unprepared slots are ignored.
			if (canvas[index].isPrepared()) {
				if (canvas[index].isPlayed()) {
					canvas[index].stop();
					
				} else {
					iPlayFlowState[index] = CONNECTTING;
					reconnectTime[index] = System.currentTimeMillis();
					canvas[index].Reconnect();
				}
			}
		}
	}
	
}
