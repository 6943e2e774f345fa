/*
 * Works like AddNodeThread but edits an existing TFileListNode by calling PlayerClient directly
 * rather than going through CommonData. The constructor chosen sets isIp, which selects the
 * direct-device or P2P-cloud modify call. A positive result triggers a server reload and closes
 * the activity with RESULT_OK. Both calls pass a literal 0 just before stream.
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

public class ModifyNodeThread extends AsyncTask<Void, Void, Boolean>{
	private Activity context;
	boolean isIp;
	String deviceName;
	String Umid;
	String address;
	String username;
	String pass;
	int vendor;
	int port;
	ShowProgress showProgress;
	TFileListNode parent;
	int stream;
	boolean isCamera;
	TFileListNode node;
	
	/**
	 * Direct-address constructor; Umid stays null.
	 */
	public ModifyNodeThread(Activity context,TFileListNode node,String name,String address, int port, int Vendor,String username, String pass, int stream){
		this.context=context;
		this.deviceName=name;
		this.username=username;
		this.pass=pass;
		this.stream=stream;
		this.address=address;
		this.port=port;
		this.vendor=Vendor;
		this.node=node;
		this.isIp=true;
	}
	/**
	 * Umid constructor; address, port and vendor keep their defaults and go unused.
	 */
	public ModifyNodeThread(Activity context,TFileListNode node,String name,String umid, String username, String pass, int stream){
		this.context=context;
		this.deviceName=name;
		this.username=username;
		this.pass=pass;
		this.stream=stream;
		this.isIp=false;
		this.node=node;
		this.Umid=umid;
	}
	

	@Override
	protected void onPreExecute() {
		if(showProgress==null){
			showProgress=new ShowProgress(context);
			showProgress.setMessage(R.string.modify_dev_n);

		}
		showProgress.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		showProgress.dismiss();
		if(result){
				context.setResult(Activity.RESULT_OK);
				context.finish();
		}
		Show.toast(context, result?R.string.modify_dev_s:R.string.modify_dev_f);
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		AppMain appMain=(AppMain)context.getApplicationContext();
		PlayerClient playerClient=appMain.getPlayerclient();
		
		int result = 0;
		
		if(isIp)
			result = playerClient.UMEye_ModifyDirectDev(node, deviceName, vendor, address, port, username, pass, 0, stream);
		else
			result = playerClient.UMEye_ModifyP2pCloudDev(node, deviceName, Umid, username, pass, 0, stream);

		// As in AddNodeThread, only a positive return is success, and the reload finishes on this
		// thread before true is returned.
		if(result>0){
			CommonData.GetDataFromServer(appMain.getPlayerclient(),appMain);
			return true;
		}
		return false;
	}
	
}
