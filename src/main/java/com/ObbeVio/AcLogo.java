package com.ObbeVio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.SelvaRen.R;
import com.ObbeVio.utils.StreamData;
import com.ObbeVio.utils.Utils;

public class AcLogo extends Activity {
	AppMain appMain ;
	
	private Handler handler ;
	
	public volatile boolean isRet=false;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_page);	
	
		appMain = (AppMain)getApplication();
		initePath();
		handler = new Handler();
		

	
	}
	
	void initePath(){
		StreamData.NODE_LIST = "//data//data//" + getPackageName() + "//node.xml" ;
          
		
		new Thread(){
			public void run() {
				long startTime=System.currentTimeMillis();
				long elapsed=0;
				// Polls every 100 ms and stops after 10 seconds, or as soon as the resolver thread
				// sets isRet.
				while(elapsed<10000&&!isRet){
					elapsed = System.currentTimeMillis() - startTime;
					Log.d("currentTimeMillis", "currentTimeMillis-startTime="+elapsed );
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				//解析超时，使用默认地址
				if(!isRet)
				StreamData.ServerAddress="203.0.113.10";
				// The client starts only now, with the resolved or the default address.
				new InitThread().start();
				// Posted through handler, so the login screen is started and this screen finished
				// on the main thread, one second after the wait ends.
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						startActivity(new Intent(AcLogo.this , AcLogin.class));
						finish();
					}
				}, 1000);
			};
		}.start();
		
		new Thread(){
			public void run() {
				String ServerIp=Utils.getIP(StreamData.ServerAddress);
				// isRet is set even when the lookup returns empty, so the default address is
				// applied only on timeout. It is set after the address, which the waiting thread
				// then reads.
				if(!TextUtils.isEmpty(ServerIp)){
					StreamData.ServerAddress=ServerIp;
				}
				isRet=true;
				super.run();
			};
		}.start();
		

		
	}
	

	
	 private class InitThread  extends Thread{

		@Override
		public void run() {
			
			Log.e("StreamData.ServerAddress ", "StreamData.ServerAddress is "+ StreamData.ServerAddress );
			appMain.getPlayerclient().CLTStartClient(StreamData.ServerAddress , StreamData.Port);
		}
		 
	 }

	 
}
