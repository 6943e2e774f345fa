/*
 * Shows the .jpeg files in Config.UserImageDir as a grid, and lets the user open, select and
 * delete them. onResume starts LoadDataThread, which scans the folder; MyHandler then refills the
 * static data list on the UI thread, builds the grid and adapter the first time and refreshes the
 * adapter on later loads. The edit button switches selection mode and the delete/cancel/select-all
 * bar. Selection lives in the adapter's isSelected array and is copied onto the items just before
 * ImageDeleteTask removes the files and starts a new load. Outside edit mode a tap hands the file
 * to an external image viewer.
 */
package com.ObbeVio.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.SelvaRen.R;
import com.ObbeVio.AppMain;
import com.ObbeVio.adapter.ImageAdapter;
import com.ObbeVio.entity.Config;
import com.ObbeVio.entity.MediaListItem;
import com.ObbeVio.slidingmenu.lib.SlidingMenu;
import com.ObbeVio.utils.LocalFile;
import com.ObbeVio.utils.ShowProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FgLocalPhoto extends Fragment {
	/**
	 * Message codes sent from LoadMediaData to MyHandler: a finished scan and a folder that could
	 * not be created.
	 */
	private final int INIT_LIST = 8888; 
	private final int CREATE_FAILE = 8889; 

	private GridView list;  
 
	/**
	 * Filled and cleared in place by MyHandler and ImageDeleteTask instead of being replaced, so
	 * the list given to ImageAdapter is the one that changes.
	 */
	public static List<MediaListItem> data = null; 
	
	private boolean isEdit = false;
	
	/**
	 * When true, the next onResume reloads the files and resets the flag. Later resumes skip the
	 * reload until something sets it again, unless the page has no grid yet.
	 */
	public static Boolean isSnap = true;

	private Handler handler;
	private View view;
	
	 
	private AppMain appMain;
	private Activity con;
	private TextView tvTitle;

	/**
	 * Screen size in pixels, read once when the view is built and passed to ImageAdapter.
	 */
	private int wigth = 0;
	private int height = 0;
	/**
	 * True while the edit bar is hidden; the edit and cancel buttons flip it together with isEdit.
	 */
	private boolean visibility_Flag = true;
	/**
	 * True while the select-all button offers to select all; a reload, which clears the selection,
	 * sets it again.
	 */
	boolean allselect_flag = true;
	
	private ImageAdapter adapter;
	
	private ImageButton btnMenu;
	private ImageButton btnEdit;

	private View localfile_menu;

	private Button ivDelete;
	private Button ivCancel;
	private Button ivSelect;
	
	private ShowProgress dlgBusy; 

	
	public  static Boolean getIsSnap() {
		return isSnap;
	}
	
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
		if (view == null) {

			view = inflater.inflate(R.layout.video_list, container, false);
			
			DisplayMetrics dm = new DisplayMetrics();   
			
			 getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);   
			 wigth = dm.widthPixels;
			height = dm.heightPixels;  
			
			// The list and the handler are made only with the view; the Handler is bound to the UI
			// thread's looper because onCreateView runs there.
			data = new ArrayList<MediaListItem>();
			handler = new MyHandler();
 
			findView();
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	
	@Override 
	public void onResume() { 
		// Sets the edit button's listener again on every resume, replacing the previous one.
		setClickListener();
		if (isSnap || adapter == null){
			isSnap = false;
			// The busy dialog is created once and reused on later loads.
			if(dlgBusy==null){
			dlgBusy = new ShowProgress(getActivity());
			dlgBusy.setCancelable(false);
			dlgBusy.setTitle(getString(R.string.wait));
			dlgBusy.setMessage(getString(R.string.loading));	
			}
			dlgBusy.show(); 
			new LoadDataThread().start();
		}	  
		 
		
		super.onResume();
	}

	public void findView() {
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		tvName.setText(getString(R.string.LocalAlbum));
		btnMenu = ((ImageButton) view.findViewById(R.id.menu_btn));
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (sm != null) {
					sm.showMenu();
				}
			}
		});
		localfile_menu = view.findViewById(R.id.ll_menu);
		btnEdit = ((ImageButton) view.findViewById(R.id.edit_btn));
		ivDelete = (Button) view.findViewById(R.id.deletebtn);
		ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean isselected = false;
				for (int i = 0; i < adapter.isSelected.length; i++) {
					Log.w("isSelected", i + "isSelected:"
							+ adapter.isSelected[i]);
					// The selection is copied from the adapter onto the items because
					// ImageDeleteTask reads each item's isSelected.
					data.get(i).isSelected = adapter.isSelected[i];
					if (adapter.isSelected[i]) {
						isselected = true;
					}

				}
				// Nothing happens when no item is selected.
				if (isselected) {
					new ImageDeleteTask().execute();
				}

			}
		});
		ivCancel = (Button) view.findViewById(R.id.cancelbtn);
		ivCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isEdit = false;
				adapter.setEdit(isEdit);
				btnEdit.setImageResource(R.drawable.edit_sel2);
				localfile_menu.setVisibility(View.GONE);
				visibility_Flag = true;
			}
		});
		ivSelect = (Button) view.findViewById(R.id.selectallbtn);
		ivSelect.setOnClickListener(new View.OnClickListener() {
			// allselect_flag flips on every press, whatever has been selected by tapping single items.
			@Override
			public void onClick(View v) {
				// The flag selects between the two branches: true marks every item and switches
				// the button to Cancel_All, false clears every item and switches it back.
				if (!allselect_flag) {
					for (int i = 0; i < adapter.isSelected.length; i++) {
						adapter.isSelected[i] = false;
					}
					allselect_flag = true;
					ivSelect.setText(getString(R.string.Select_All));
				}
				else {
					for (int i = 0; i < adapter.isSelected.length; i++) {
						adapter.isSelected[i] = true;
					}
					allselect_flag = false;
					ivSelect.setText(getString(R.string.Cancel_All));
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	void setClickListener() {
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each press flips between edit mode, with the bar shown and the clear icon, and
				// normal mode.
				if(visibility_Flag){
					isEdit = true;
					adapter.setEdit(isEdit);
					btnEdit.setImageResource(R.drawable.clear_sel);
					localfile_menu.setVisibility(View.VISIBLE);
					visibility_Flag = false;
				}else{
					isEdit = false;
					adapter.setEdit(isEdit);
					btnEdit.setImageResource(R.drawable.edit_sel2);
					localfile_menu.setVisibility(View.GONE);
					visibility_Flag = true;
				}
			}
		});
	}
	 

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


	public void OpenImage(String fileName) {
		System.out.println("文件名：" + fileName);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		java.io.File file = new java.io.File(fileName);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, "image/*");
		startActivity(intent);
	}
	
	public void AddPicture(List<MediaListItem> list, Bitmap bmp, String fileName, String des){
		MediaListItem data_item = new MediaListItem();
		data_item.bmp = bmp;
		data_item.fileName = fileName;
		data_item.description = des;
		list.add(data_item);	
	}
	
	/**
	 * Runs on LoadDataThread. Items carry only a path and a name, with a null bitmap. The handler
	 * gets INIT_LIST with them on success, and puts them in data on the UI thread so the grid
	 * never reads data while it changes; or CREATE_FAILE if the folder can't be created.
	 */
	public void LoadMediaData(){
		boolean exist = LocalFile.CreateDirectory(Config.UserImageDir);
		if (exist) {
			Bitmap bmp = null;
			List<MediaListItem> items = new ArrayList<MediaListItem>();
		
			// Only files that match the "jpeg" extension in the album folder are listed.
			List<String> sList = LocalFile.GetMatchExtFiles(
					Config.UserImageDir, "jpeg");
			 
			for (int i = 0; i < sList.size(); i++) {
				String strFileName = sList.get(i);
				// Keeps the text after the last slash, so "/dir/a.jpeg" gives "a.jpeg"; a path
				// with no slash gives -1 + 1 = 0 and keeps the whole string.
				int index = strFileName.lastIndexOf("/");
				String strName = strFileName.substring(index + 1);
				AddPicture(items, bmp, strFileName, strName);
			} 
			Message msg = Message.obtain();
			msg.what = INIT_LIST;
			msg.obj = items;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(CREATE_FAILE);
		}
	}

	/**
	 * Compares the full stored path, ignoring case, and returns the first match, or null if none
	 * matches.
	 */
	public MediaListItem GetItemByName(String strWantedName) {
		MediaListItem item;
		for (int i = 0; i < data.size(); i++) {
			item = data.get(i);
			String strName = item.fileName;
			if (strName.equalsIgnoreCase(strWantedName))
				return item;
		}
		return null;
	}
	
	public boolean delete(int position) {
		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		// Deletes only the file; the item stays in data until the next load replaces the list.
		File file = new File(data.get(position).fileName);
		return file.delete();
	}

	class LoadDataThread extends Thread { 

		@Override
		public void run() { 
			LoadMediaData();
		}
	}

	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// A load that ends after the page was left is dropped; the next resume loads again.
			if (getActivity() == null) {
				isSnap = true;
				return;
			}
			if (msg.what == INIT_LIST) {
				data.clear();
				// The cast matches the List<MediaListItem> that LoadMediaData puts in msg.obj.
				data.addAll((List<MediaListItem>) msg.obj);
				if (data.size() == 0) {
					Toast.makeText(getActivity(), R.string.EE_DVR_SDK_NOTFOUND,
							 Toast.LENGTH_SHORT).show();
				}
				// The first load finds the grid and creates the adapter; later loads keep them and
				// call setList with true when the edit bar is showing.
				if(list==null){
				list = (GridView) view.findViewById(R.id.videolv);
				adapter = new ImageAdapter(getActivity(), data, wigth, height);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new OnItemClick());
				}else{
					adapter.setList(visibility_Flag==false?true:false);
				}
				allselect_flag = true;
				ivSelect.setText(getString(R.string.Select_All));
				
				dlgBusy.dismiss();
				
			} else if (msg.what == CREATE_FAILE) {
				Toast.makeText(getActivity(), R.string.sdcard_unavaible,
						 Toast.LENGTH_SHORT).show();
				dlgBusy.dismiss();
			}
			
			super.handleMessage(msg);
		}
	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) { 

			if (!isEdit) {
				String fileName = data.get(position).getFileName();  
				OpenImage(fileName);
			} else {
				// In edit mode a tap toggles that item's selection instead of opening it.
				adapter.isSelected[position] = !adapter.isSelected[position];
				adapter.notifyDataSetChanged();

			}

		}
	}

	public class ImageDeleteTask extends AsyncTask<Void, Void, Boolean> {
		 

		@Override
		protected Boolean doInBackground(Void... params) {
			// Every selected file is deleted; the result is false if any of them could not be.
			boolean deleted = true;
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).isSelected) {
					// The non-short-circuit &= still calls delete(i) for every selected item after
					// a failure.
					deleted &= delete(i);
				}
			}
			return deleted;
		}

		@Override
		protected void onPreExecute() {
			 

			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
 
			Toast.makeText(getActivity(), result ? R.string.delete_file_s : R.string.delete_file_f,
					 Toast.LENGTH_SHORT).show();
			// The list is emptied and reloaded without the busy dialog; MyHandler refills it and
			// resets the select-all button.
			data.clear();
			new LoadDataThread().start();
			super.onPostExecute(result);
		}
	}
	/**
	 * Lets other code read or set whether the edit bar is hidden, without changing the bar, the
	 * icon or isEdit.
	 */
	public boolean isVisibility_Flag() {
		return visibility_Flag;
	}

	public void setVisibility_Flag(boolean visibility_Flag) {
		this.visibility_Flag = visibility_Flag;
	}
 
}
