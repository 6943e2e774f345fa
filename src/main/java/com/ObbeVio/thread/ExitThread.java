/*
 * Shuts the session down in three steps: onPreExecute stops PushService, doInBackground releases
 * the player client and clears the log flag, and onPostExecute finishes the activity. If isExit is
 * true, onPostExecute then kills the process. Otherwise it stops AlarmService, opens AcLogin with
 * a Logout extra and empties the shared node list.
 */
package com.ObbeVio.thread;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.SelvaRen.R;
import com.ObbeVio.AcLogin;
import com.ObbeVio.AlarmService;
import com.ObbeVio.AppMain;
import com.ObbeVio.PushService;
import com.ObbeVio.fragment.FgLocalPhoto;
import com.ObbeVio.fragment.FgLocalVideo;
import com.ObbeVio.utils.ShowProgress;
import com.ObbeVio.utils.WriteLogThread;

public class ExitThread extends AsyncTask<Void, Void, Void>{
	private Activity context;
	boolean isExit;
	ShowProgress showProgress;

	public ExitThread(Activity context,boolean isExit){
		this.context=context;
		this.isExit=isExit;
	}
	
	@Override
	protected void onPreExecute() {
		showProgress=new ShowProgress(context);
		showProgress.setMessage(R.string.wait);
		showProgress.show();
		context.stopService(new Intent(context, PushService.class));
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Void result) {
		showProgress.dismiss();
		// Both static flags are reset to true on both the exit path and the logout path.
		FgLocalVideo.isRecord=true;
		FgLocalPhoto.isSnap=true;
		if(isExit){
			context.finish();
			// Killing the process right after finish ends the app, so nothing after this line
			// takes effect.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else{
			context.stopService(new Intent(context, AlarmService.class));
			context.startActivity(new Intent(context, AcLogin.class).putExtra("Logout", true));
			AppMain customApplication=(AppMain)context.getApplication();
			// The application's node list is cleared, so the next login starts from an empty list.
			customApplication.getNodeList().clear();
			context.finish();
		}
		super.onPostExecute(result);
	}

	@Override
	protected Void doInBackground(Void... arg0) {

		AppMain appMain=(AppMain)context.getApplicationContext(); 
		appMain.playerclient.RealseClient();
		appMain.playerclient.setWriteLocal(false);
		WriteLogThread.isRun=false;
		return null;
	}
	
	

}
