/*
 * Shows the DVR devices from the application's node list as rows, each with a thumbnail built from
 * snapshot files on disk. Every resume, and every successful return from AcAddDevice, runs
 * RefreshListView: GetList filters the DVRs into nodeList on the UI thread and hands them to the
 * adapter, then GetThumb builds one composite bitmap per device off the UI thread and refreshes
 * the rows as each one is ready. A tap opens AcLive for that DVR if it has children, and a long
 * press asks before deleting the node through DeleteNodeThread. The menu button either opens the
 * sliding menu or switches AcMain back to fragment 0.
 */
package com.ObbeVio.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.SelvaRen.R;
import com.ObbeVio.AcAddDevice;
import com.ObbeVio.AcLive;
import com.ObbeVio.AcMain;
import com.ObbeVio.AppMain;
import com.ObbeVio.adapter.DeviceManagerAdapterNew;
import com.ObbeVio.entity.Config;
import com.ObbeVio.entity.OnClickItemToAddListener;
import com.ObbeVio.entity.PlayNode;
import com.ObbeVio.entity.Show;
import com.ObbeVio.slidingmenu.lib.SlidingMenu;
import com.ObbeVio.thread.DeleteNodeThread;
import com.ObbeVio.utils.CommonData;
import com.ObbeVio.utils.LocalFile;
import com.ObbeVio.utils.Utility;
import com.ObbeVio.view.MyDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FgListManagerNew extends Fragment implements android.view.View.OnClickListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private View view;
	private ListView listView;
	/**
	 * Replaced wholesale by GetList on each refresh; row positions, adapter bitmap indexes and
	 * long-press positions all index into this list.
	 */
	public List<PlayNode> nodeList = new ArrayList<PlayNode>();
	public int clickPosition = 0;
	public DeviceManagerAdapterNew deviceManagerAdapter;
	private ImageButton btnMenu;
	private ImageButton btnAdd;
	
	public int currentParent;
	public boolean isExanble=false;
	private Activity con;
	public AppMain appMain;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	private SlidingMenu sm;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("slide", "liveFragment-onCreateView");
		con = getActivity();
		appMain = (AppMain) con.getApplication();
		// The view is inflated only once and kept across onCreateView calls; it is detached from
		// any old parent first, because Android throws IllegalStateException when a view that
		// already has a parent is added to a new one.
		if (view == null) {
			initeView(inflater, container);
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if (p != null) {
			p.removeView(view);
		}
		return view;
	}

	@Override
	public void onResume() {
		// Reloads from appMain on every resume, so changes made in other screens appear here.
		if(nodeList!=null)
		RefreshListView();
		super.onResume();
	}
	
	OnClickItemToAddListener onClickItemToAddListener;

	public OnClickItemToAddListener getOnClickItemToAddListener() {
		return onClickItemToAddListener;
	}

	public void setOnClickItemToAddListener(
			OnClickItemToAddListener onClickItemToAddListener) {
		this.onClickItemToAddListener = onClickItemToAddListener;
	}

	public void initeView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.fragment_list_manager, container,
				false);
		btnMenu = (ImageButton) view.findViewById(R.id.menu_btn);
		btnAdd = (ImageButton) view.findViewById(R.id.btn_add);
		btnMenu.setOnClickListener(this);
		btnAdd.setOnClickListener(this);

		listView = (ListView) view.findViewById(R.id.lvLive);
		deviceManagerAdapter = new DeviceManagerAdapterNew(con);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setAdapter(deviceManagerAdapter);

	}

	public void RefreshListView() {
		// A new task is needed each time, because an AsyncTask instance can be executed only once.
		new GetList().execute();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("slide", "liveFragment--onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "liveFragment--onStop");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.menu_btn:
			// Nothing happens when no sliding menu has been set; when AcMain.isChooseToPlay is
			// set, the button calls AcMain to switch to fragment 0 instead of opening the menu.
			if (sm != null){
				AcMain acMain = (AcMain) this.con;
				if (AcMain.isChooseToPlay) {
					acMain.fragmentTransaction(0);
				} else {
					sm.showMenu();
				}
				
			}
			break;
		case R.id.btn_add:
			Intent addIntent = new Intent(con, AcAddDevice.class);
			// Request code 0 is the one onActivityResult checks before reloading.
			startActivityForResult(addIntent, 0);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		PlayNode dvrNode = nodeList.get(position);
		// The children of the tapped DVR are stored in AcLive's static childList rather than in
		// the intent; only the DVR id travels as an extra.
		AcLive.childList = CommonData.GetList(dvrNode.node.dwNodeId,
				appMain.getNodeList());
		if (AcLive.childList.size() == 0) {
			Show.toast(con, R.string.No_device);
		}
		else {
			Intent intent = new Intent(getActivity(), AcLive.class);
			intent.putExtra("dvrID", dvrNode.node.dwNodeId);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The list reloads only after a device was actually added.
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			Log.d("onActivityResult", "onActivityResult-------->");
			RefreshListView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	

	class GetList extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// This filtering runs in onPreExecute, on the UI thread; doInBackground does nothing,
			// so the task only splits the refresh across the UI thread's queue.
			nodeList = CommonData.GetAllDvr(appMain.getNodeList());
			Log.d("GetList", "GetList:" + nodeList.size());
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			deviceManagerAdapter.setNodeList(nodeList);
			// Thumbnails start only after the adapter has the new list, so their indexes refer to
			// the rows now shown.
			new GetThumb().execute();
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// The dialog is built by create() and shown. The position is captured at press time and
		// read again from nodeList when the user confirms.
		new MyDialog.Builder(con)
				.setMessage(con.getString(R.string.Delete_selected2))
				.setPositiveButton(R.string.positive,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								new DeleteNodeThread(con, nodeList.get(position), FgListManagerNew.this)
										.execute();
							}
						})
				.setNegativeButton(R.string.negative, null).create().show();
	
		// Returning true consumes the long press, so onItemClick is not also called for the same
		// touch.
		return true;
	}

	class GetThumb extends AsyncTask<Void, Void, Void> {
		// The adapter's list when the task is made. A refresh may replace the fragment's nodeList
		// meanwhile, but gives the adapter its new list only after this task has ended.
		List<PlayNode> nodeList = FgListManagerNew.this.nodeList;

		@Override
		protected Void doInBackground(Void... params) {
			 
			if (nodeList != null) {
				for (int i = 0; i < nodeList.size(); i++) {
					// For a node whose id is 5 this gives the folder Config.ThumbDir + "5/" and
					// the output file Config.ThumbDir + "5/5.jpg".
					String dirPath = Config.ThumbDir + nodeList.get(i).node.dwNodeId + "/";
					String desPath = dirPath + nodeList.get(i).node.dwNodeId+ ".jpg";
					// The child count is passed to Utility.compoundBitmap together with the sorted
					// files.
					int snapCount = nodeList.get(i).getChildrenCount();
					Log.w("GetThumb", "GetThumb:" + dirPath + ",snapCount:"
							+ snapCount);
					File dir = new File(dirPath);
					if(dir.exists()){
					File[] listFile = dir.listFiles();
					if(listFile!=null){
					// Files are sorted by name before they are combined.
					listFile = LocalFile.SortedByName(listFile);
					Bitmap compoundBitmap = null;
					if (listFile.length > 0) {
						compoundBitmap = Utility.compoundBitmap(listFile,
								desPath, snapCount);
					}
					if (compoundBitmap != null) {
						// The bitmap is stored under list index i, and each one triggers a row
						// refresh at once; a device with no folder, no files or no resulting
						// bitmap keeps its row without a thumbnail.
						deviceManagerAdapter.addBitmap(i, compoundBitmap);
						publishProgress();
					}
					}}
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			Log.w("listFile", "listFile:");
			// Runs on the UI thread for each publishProgress call.
			deviceManagerAdapter.notifyDataSetChanged();
			super.onProgressUpdate(values);
		}
	}
}
