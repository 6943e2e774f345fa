/*
 * Deletes one device node in the background and, on success, refreshes the list fragment and
 * removes that device's thumbnail files. fgListManager is dereferenced in onPostExecute when the
 * delete succeeds, so it must be non-null by then, either from the constructor or from
 * setFgListManager.
 */
package com.ObbeVio.thread;

import android.app.Activity;
import android.os.AsyncTask;

import com.SelvaRen.R;
import com.ObbeVio.AppMain;
import com.ObbeVio.entity.Config;
import com.ObbeVio.entity.PlayNode;
import com.ObbeVio.entity.Show;
import com.ObbeVio.fragment.FgListManagerNew;
import com.ObbeVio.utils.CommonData;
import com.ObbeVio.utils.LocalFile;
import com.ObbeVio.utils.ShowProgress;

public class DeleteNodeThread extends AsyncTask<Void, Void, Boolean>{
	private Activity context;
	ShowProgress showProgress;
	private PlayNode node;
	FgListManagerNew fgListManager;
	

	public DeleteNodeThread(Activity context,PlayNode node,FgListManagerNew fgListManager){
		this.context=context;
		this.node=node;
		this.fgListManager=fgListManager;
	}
	
	/**
	 * Replaces the fragment that is refreshed; it has an effect only if called before
	 * onPostExecute runs.
	 */
	public void setFgListManager(FgListManagerNew fgListManager) {
		this.fgListManager = fgListManager;
	}


	@Override
	protected void onPreExecute() {
		showProgress=new ShowProgress(context);
		showProgress.setMessage(R.string.Delete);
		showProgress.show();
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		showProgress.dismiss();
		if(result){
			fgListManager.RefreshListView();
			// The thumbnail files for this node id under Config.ThumbDir are deleted on a separate
			// plain thread, keeping disk work off the UI thread.
			new Thread(){
				public void run() {
					LocalFile.deleteDeviceFiles(Config.ThumbDir, node.node.dwNodeId);
				}
			}.start();
		}
		Show.toast(context, result?R.string.delete_dev_s:R.string.delete_dev_f);
		super.onPostExecute(result);
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		AppMain appMain=(AppMain)context.getApplicationContext();
		// DeleteNode returns a boolean; the server reload runs only when it is true.
		if(
		CommonData.DeleteNode(	appMain.getPlayerclient(), node.node))
		{
			CommonData.GetDataFromServer(appMain.getPlayerclient(),appMain);
			return true;
		}
		return false;
	}
}
