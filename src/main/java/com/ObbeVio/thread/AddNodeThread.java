/*
 * Runs a device-add request off the UI thread behind a progress dialog, taking the direct-address
 * path or the Umid path depending on which constructor built the task. onPreExecute shows the
 * dialog, doInBackground calls the matching CommonData add method with the stored fields, and
 * onPostExecute dismisses the dialog, closes the activity on success and toasts the outcome. Each
 * instance can be executed only once, as with any AsyncTask.
 */
package com.ObbeVio.thread;

import android.app.Activity;
import android.os.AsyncTask;

import com.SelvaRen.R;
import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.ObbeVio.AppMain;
import com.ObbeVio.entity.Show;
import com.ObbeVio.utils.CommonData;
import com.ObbeVio.utils.ShowProgress;

/**
 * Adds a device either by direct address or by Umid, then reloads the device data from the server.
 * On success the calling activity is closed with RESULT_OK.
 */
public class AddNodeThread  extends AsyncTask<Void, Void, Boolean>{
	private Activity context;
	/**
	 * Set to true only by the address constructor; doInBackground reads it to choose between
	 * AddUmeyeDirct and AddUmeyeCloud.
	 */
	boolean isIp;
	String deviceName;
	String Umid;
	String address;
	String username;
	String pass;
	int vendor;
	int port;
	int channels;
	ShowProgress showProgress;
	TFileListNode parent;
	int stream;
	boolean isCamera;
	
	public AddNodeThread(Activity context,String name,String address, int port, int Vendor, int channels,String username, String pass, int stream){
		this.context=context;
		this.deviceName=name;
		this.channels=channels;
		this.username=username;
		this.pass=pass;
		this.stream=stream;
		this.address=address;
		this.port=port;
		this.vendor=Vendor;
		this.isIp=true;

	}
	/**
	 * Umid constructor: address, port and vendor keep their defaults (null, 0, 0) and go unused,
	 * because isIp is false.
	 */
	public AddNodeThread(Activity context,String name,String umid,int channels,String username, String pass, int stream){
		this.context=context;
		this.deviceName=name;
		this.channels=channels;
		this.username=username;
		this.pass=pass;
		this.stream=stream;
		this.isIp=false;
		this.Umid=umid;
	}

	@Override
	protected void onPreExecute() {
		if(showProgress==null){
			showProgress=new ShowProgress(context);
			showProgress.setMessage(R.string.Add);	
			}
		
		showProgress.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showProgress.dismiss();
		// The result is set before finish so the calling activity receives RESULT_OK.
		if(result){
			context.setResult(Activity.RESULT_OK);
			context.finish();
		}

		// The toast is shown on both outcomes, even after finish() on success.
		Show.toast(context, result?R.string.add_dev_s:R.string.add_dev_f);
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		AppMain appMain=(AppMain)context.getApplicationContext();
		PlayerClient playClient=appMain.getPlayerclient();
		
		int result = 0;
		
		if(isIp)
			result = CommonData.AddUmeyeDirct(playClient, false, null, deviceName, address, port, vendor, channels,username, pass, stream);
		else
			result = CommonData.AddUmeyeCloud(playClient, false, null, deviceName, Umid, channels,username, pass, stream);

		// Only a positive return counts as success; zero or a negative value skips the refresh and
		// reports failure.
		if(result>0){
			// The reload runs on this worker thread and returns before true does, so it has
			// finished by the time onPostExecute closes the activity.
			CommonData.GetDataFromServer(appMain.getPlayerclient(),appMain);
			return true;
}
		else
			return false;
	}
	
}
