/*
 * Hosts the main screen: four fragments share one container and are switched by
 * fragmentTransaction, driven by a left sliding menu of radio buttons. A broadcast on
 * "android.intent.action.MY_RECEIVER", a resume or a restore each post REFRESH to the handler. The
 * handler reloads the device list only when page 0 is current and visible and the activity is not
 * paused. The back key and the menu's logout button both open a confirm dialog that starts
 * ExitThread and clears the app's node list. onCreate must build the sliding menu before the
 * fragments, because initView hands them sm and selects page 0 through leftMenus.
 */
package com.ObbeVio;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;

import com.SelvaRen.R;
import com.Player.Core.PlayerClient;
import com.ObbeVio.entity.OnClickItemToAddListener;
import com.ObbeVio.entity.PlayNode;
import com.ObbeVio.entity.Show;
import com.ObbeVio.fragment.FgListManagerNew;
import com.ObbeVio.fragment.FgLocalPhoto;
import com.ObbeVio.fragment.FgLocalVideo;
import com.ObbeVio.fragment.FgSetting;
import com.ObbeVio.slidingmenu.lib.SlidingMenu;
import com.ObbeVio.slidingmenu.lib.app.SlidingFragmentActivity;
import com.ObbeVio.thread.ExitThread;
import com.ObbeVio.utils.ShowProgress;
import com.ObbeVio.utils.WriteLogThread;
import com.ObbeVio.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AcMain extends SlidingFragmentActivity implements ViewPager.OnPageChangeListener
{
	/**
	 * Message code for the handler; it refreshes only the list fragment on page 0.
	 */
	protected static final int REFRESH = 0;
	private SlidingMenu sm;
	private float screenWidth;
	public	static Context mContext;
	/**
	 * Stays -1 until the first fragmentTransaction, so REFRESH messages before that do nothing.
	 */
	int currentPage=-1;
	/**
	 * The order of these ids sets the page order: leftMenus index i and fragments index i are the
	 * same page.
	 */
	private int[] leftMenusId = {R.id.title1, R.id.title2,R.id.title3,R.id.title4};	
	public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<RadioButton> leftMenus = new ArrayList<RadioButton>();
	private UpdateReceiver upReceiver;
	public static boolean isChooseToPlay = false;
	/**
	 * 0 means no back press is pending; doubleClickToExit stores the time of the first press here.
	 */
	long firstClick = 0 ;
	long secondClick = 0 ;
	private MyDialog  dialog;
	/**
	 * Set in onPause and cleared in onResume; the handler skips refreshing while it is true.
	 */
	boolean isPause=false;
	ShowProgress showProgress;
	private AppMain appMain;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		
		Log.i("onCreate", "onCreate------->");
		
		mContext = this;
		
		// Must run before initView: it sets sm, which the fragments receive, and fills leftMenus,
		// which fragmentTransaction(0) indexes.
		initSlidingMenu();//初始化侧滑菜单
		initView();
		
		
		upReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MY_RECEIVER");
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(upReceiver, filter);
		
		
		try {
			// The flag is read by reflection, so a platform without the field throws
			// NoSuchFieldException, which is ignored below.
			getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (NoSuchFieldException e) {
			 //部分系统版本没有FLAG_NEEDS_MENU_KEY属性，此异常可忽略
		} catch (IllegalAccessException e) {
            Log.w("addFlags", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
        } 
		
		appMain = (AppMain)getApplication();
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		handler.sendEmptyMessage(REFRESH);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		isPause=false;
		// isPause is cleared first, so the handler does not skip this queued refresh.
		handler.sendEmptyMessage(REFRESH);
		
		  
		super.onResume() ;
	}
	@Override
	protected void onPause() {
		isPause=true;	  
		super.onPause();
	}
	
	
	private void initView()
	{
		// Builds the four fragments only when the count differs from the menu count, so a repeat
		// call keeps the existing instances.
		if(fragments.size()!= leftMenusId.length){
			fragments.clear();
			FgListManagerNew fgList=new FgListManagerNew();
			fgList.setSm(sm);
			fragments.add(fgList);
			FgLocalVideo fgLocalVideo=new FgLocalVideo();
			fgLocalVideo.setSm(sm);
			fragments.add(fgLocalVideo);
			FgLocalPhoto fgLocalPhoto=new FgLocalPhoto();
			fgLocalPhoto.setSm(sm);
			fragments.add(fgLocalPhoto);
			FgSetting fgSetting=new FgSetting();
			fgSetting.setSm(sm);
			fragments.add(fgSetting);
			
			
			// Opens the list page at start and sets currentPage to 0, which enables REFRESH
			// handling.
			fragmentTransaction(0);
		}
		
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	
	
	/** 侧滑菜单的点击事件 */
	public class MyOnClickListener implements View.OnClickListener
	{
		private int index = 0;
		public MyOnClickListener(int i)
		{
			index = i;
		}
		@Override
		public void onClick(View v)
		{
			fragmentTransaction(index);
		}
	}
	
	public void fragmentTransaction(int position)
	{
		// Closes the sliding menu so the chosen page is visible.
		showContent();
		
		currentPage = position;
		// Checks the chosen button and unchecks every other one, leaving exactly one checked.
		leftMenus.get(position).setChecked(true);
		for (int i = 0; i < leftMenus.size(); i++) {
			if (position != i)
			{
				leftMenus.get(i).setChecked(false);
			}
		}
		
		// Only page 0 keeps the screen on; leaving it clears that flag.
		if(position != 0){
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}else{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();  
        // Reuses the stored fragment instance for that index instead of creating a new one.
        transaction.replace(R.id.main_layout, fragments.get(position));
        transaction.commit();
		
	}
	
	private void initMenu(View view)
	{
		for (int i = 0; i < leftMenusId.length; i++)
		{
			leftMenus.add((RadioButton) view.findViewById(leftMenusId[i]));
			// Each listener keeps its own index, so a click opens the page at that position.
			leftMenus.get(i).setOnClickListener(new MyOnClickListener(i));
		}
		Button btn_logout = (Button) view.findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				showDialog(getString(R.string.Logout) , false) ;
			}
		});
	}
	
	private void initSlidingMenu()
	{
		sm = getSlidingMenu();
		setContentView(R.layout.ac_main);
		
		View view = getLayoutInflater().inflate(R.layout.menu_left, null);
		initMenu(view);
		setBehindContentView(view);
		sm.setMode(SlidingMenu.LEFT);
        // 设置淡入淡出的比例
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		
		//设置软件显示大小
		WindowManager wManager= (WindowManager) getSystemService(WINDOW_SERVICE);
		screenWidth = wManager.getDefaultDisplay().getWidth();//获取屏幕宽度
		float height = wManager.getDefaultDisplay().getHeight();//获取屏幕高度
		// The menu width uses the shorter screen side: at 1080x1920 or 1920x1080 it is 1080 * 0.7
		// = 756 px.
		if(height< screenWidth){//设置侧滑界面为屏幕宽度的0.7
			sm.setBehindWidth((int) (height* 0.7));
		}else{
			sm.setBehindWidth((int) (screenWidth* 0.7));
		}
		
		// The margin threshold always uses the width: at 1080 px wide it is 324 px.
		sm.setTouchmodeMarginThreshold((int) (screenWidth* 0.3));//设置从左侧边缘30%的范围内滑动时才会出现侧滑界面，即区域划分。
	}
	
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2)
	{
	}
	
	/**
	 * position indexes leftMenus directly. Only page 0 allows opening the menu by swiping anywhere on
	 * screen.
	 */
	@Override
	public void onPageSelected(int position)
	{
		Log.i("slide", "onPageSelected+agr0="+position);
		leftMenus.get(position).setChecked(true);
		//当移动到第1个fragment时，全屏可侧拉；其余情况仅边缘可侧拉
		if(position==0){
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}else{
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0)
	{
	}
	
	public class UpdateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{			
			// Hands off to the handler rather than refreshing here, so the list update goes
			// through the handler's page, visibility and pause checks.
			handler.sendEmptyMessage(REFRESH);
			Log.w("AcMain_live_updata", "列表刷新~~~~~~~~~~~~·~~~~~");
		}
	}
	
	@Override
	protected void onDestroy()
	{
		unregisterReceiver(upReceiver);
		super.onDestroy();
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
		
		// For item id 17 a background thread clears the nodes, releases the client, stops the log
		// thread and kills the process; finish runs at once without waiting for it.
		if(item.getItemId() == 17)
		{
			new Thread()
			{
				public void run()
				{
					appMain   = (AppMain)getApplicationContext();
					PlayerClient playCilent= appMain.getPlayerclient();
					appMain.getNodeList().clear() ;
					playCilent.setWriteLocal(false);

					playCilent.RealseClient();
                
					WriteLogThread.isRun = false ;
                
					android.os.Process.killProcess(android.os.Process.myPid()) ;
				};
			}.start();
			
			finish() ;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back is always consumed (result stays true) and asks for confirmation; isExit is
			// true here and false for logout.
			showDialog(getString(R.string.exit_monitor) , true) ;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
	
	public void showDialog(String exit_info , final boolean isExit){
		
		dialog = new MyDialog.Builder(AcMain.this).setMessage(exit_info)
				.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// ExitThread receives isExit; the node list is cleared on the UI thread
						// right after the task starts.
						new ExitThread(AcMain.this , isExit).execute();
						
						appMain.getNodeList().clear() ;
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).create();
		dialog.show();
	}
	
	/**
	 * A first press records the time, shows a toast and schedules a reset 2000 ms later. A second
	 * press within 2000 ms finishes the activity. Example: presses at 0 and 1500 ms exit; a press
	 * at 2500 ms only clears the pending press.
	 */
	boolean doubleClickToExit()
	{
		if(firstClick ==0){
			firstClick = System.currentTimeMillis();
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run() {
					firstClick = 0 ;
				}
			}, 2000);
			Show.toast(this, R.string.press_again_exit);
		}else if(System.currentTimeMillis()-firstClick>2000){
			 firstClick = 0;
		}else{
			firstClick = 0;
			finish();
		}
		return true ;
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case REFRESH:
				if(currentPage==0){
					// Index 0 holds the FgListManagerNew added first in initView, so this cast
					// matches.
					FgListManagerNew fgList =  (FgListManagerNew) fragments.get(currentPage);
					if(fgList.isVisible()&&!isPause){
						fgList.RefreshListView();
					}
				}
				
				break;
			
		}
		}
		
	};
    /**
     * playItemNode logs the node name and hands it to toPlay; playAllItemNode does nothing.
     */
    class AddToPlay implements  OnClickItemToAddListener
	{

		@Override
		public void playItemNode(PlayNode node) {
			Log.i("nodelist", "单选播放节点名称是： " + node.getName());
			toPlay(node) ;
		}

		@Override
		public void playAllItemNode(List<PlayNode> nodeList) {
			
		}
		
	}

	public void toPlay(PlayNode node) {
		// Switches to the list page; the node is not read here.
		fragmentTransaction(0);
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
