/*
 * Lists the MP4 files in a configured video folder as a thumbnail grid, plays one on tap, and lets
 * the user select several and delete them. A worker thread scans the folder and posts the finished
 * list to MyHandler, which on the UI thread refills data, builds a new MediaAdapter and binds it
 * to the grid. Edit mode is tracked by isEdit and visibility_Flag, which the edit and cancel
 * buttons switch together. VideoDeleteTask removes the selected files off the UI thread and then
 * starts a fresh scan. The static isRecord and isDelete flags carry state between loads: one asks
 * the next resume to rescan, the other puts the grid back in edit mode after a delete.
 */
package com.ObbeVio.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.SelvaRen.R;
import com.ObbeVio.adapter.MediaAdapter;
import com.ObbeVio.entity.Config;
import com.ObbeVio.entity.MediaListItem;
import com.ObbeVio.slidingmenu.lib.SlidingMenu;
import com.ObbeVio.utils.LocalFile;
import com.ObbeVio.utils.ShowProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FgLocalVideo extends Fragment {
	private View view;
	private ImageButton btnMenu, btnEdit;
	private Button btnBack, btnSearch, ivDelete, ivSelect, ivCancel;
	private TextView tvTitle;
	private Context context;
	private Handler handler;
	private MediaAdapter adapter;
	/**
	 * Grid content. It is indexed by grid position in taps and deletes, and only the handler
	 * refills it, on the UI thread.
	 */
	private List<MediaListItem> data = null;
	private ShowProgress dlgBusy;
	private GridView list;
	public EditText input;
	private View localfile_menu;
	private SlidingMenu sm;
	/** 初始化列表 */
	private final int INIT_LIST = 8888;
	/** 创建目录失败 */
	private final int CREATE_FAILE = 8889;
	/** 是否处于可编辑状态 */
	private boolean isEdit = false;
	private boolean isImage = false;
	public static boolean isSelected[];
	private int wigth = 0;
	private int height = 0;
	public static Boolean isRecord = true;
	public static Boolean isDelete = false;
	/**
	 * True while not in edit mode, so the edit button's next tap enters edit mode; it moves in
	 * step with isEdit except around a delete.
	 */
	private boolean visibility_Flag=true;
	/** State of the select-all button; a reload, whose items start unselected, clears it. */
	private boolean isAllSelect;

	public static Boolean getIsRecord() {
		return isRecord;
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// 加载布局和初始化控件
			if (view == null) {
				// The inflated view is kept, so later calls reuse the same controls and skip
				// rebinding them.
				view = inflater.inflate(R.layout.video_list, container,
						false);

				DisplayMetrics dm = new DisplayMetrics();
				getActivity().getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				wigth = dm.widthPixels;
				height = dm.heightPixels;

				data = new ArrayList<MediaListItem>();
				handler = new MyHandler();

				findView();
			}
			// A kept view can still be attached to the container of an earlier call, and adding a
			// child that already has a parent throws, so it is detached first.
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			return view;

	}

	@Override
	public void onResume() {

		// The static isRecord flag gates loading: only a resume that finds it true, or a page that
		// has no list yet, rescans the folder. It is cleared at once, so later resumes keep the
		// current list.
		if (isRecord || adapter == null) {
			isRecord = false;
			// One progress dialog is built and reused for every later load.
			if (dlgBusy == null) {
				dlgBusy = new ShowProgress(getActivity());
				dlgBusy.setCancelable(false);
				dlgBusy.setTitle(getString(R.string.wait));
				dlgBusy.setMessage(getString(R.string.loading));
			}
			dlgBusy.show();
			new LoadDataThread().start();
		}
		// The listener is attached again on every resume; each tap flips between edit mode and
		// normal mode.
		btnEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(visibility_Flag){
					isEdit = true;
					btnEdit.setImageResource(R.drawable.clear_sel);
					localfile_menu.setVisibility(View.VISIBLE);
					adapter.ShowEditState();
					visibility_Flag=false;
				}else{
					isEdit = false;
					btnEdit.setImageResource(R.drawable.edit_sel2);
					localfile_menu.setVisibility(View.GONE);
					adapter.ShowFinishState();
					visibility_Flag=true;
				}
			}
		});
		super.onResume();
	}

	/**
	 * Runs once, right after the layout is inflated; the listeners it sets read adapter.list,
	 * which exists only after the first load.
	 */
	public void findView() {
		TextView tvName = (TextView) view.findViewById(R.id.tv_name);
		tvName.setText(getString(R.string.LocalVideo));// 标题

		btnMenu = (ImageButton) view.findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (sm != null)
					sm.showMenu();
			}
		});
		localfile_menu=view.findViewById(R.id.ll_menu);
		btnEdit = (ImageButton) view.findViewById(R.id.edit_btn);
		ivDelete = (Button) view.findViewById(R.id.deletebtn);
		ivDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isselected=false;
				// Each item's selection is copied from the adapter onto data at the same position,
				// and the delete starts only if at least one item is selected; with none, the tap
				// does nothing.
				for (int i = 0; i < adapter.list.size(); i++) {
						data.get(i).isSelected = adapter.list.get(i).isSelected;
						if(adapter.list.get(i).isSelected){
							isselected=true;
						}
					}
					if(isselected){
						new VideoDeleteTask().execute();
						// Setting this lets the handler, seeing isDelete after the reload, return
						// the grid to edit mode.
						visibility_Flag=true;
					}
			}
		});
		ivCancel = (Button) view.findViewById(R.id.cancelbtn);
		ivCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isEdit = false;
				btnEdit.setImageResource(R.drawable.edit_sel2);
				localfile_menu.setVisibility(View.GONE);
				adapter.ShowFinishState();
				visibility_Flag=true;
			}
		});
		ivSelect = (Button) view.findViewById(R.id.selectallbtn);
		ivSelect.setOnClickListener(new View.OnClickListener() {
			// isAllSelect persists across taps. It starts false, so the first tap selects all.
			@Override
			public void onClick(View v) {
				if (isAllSelect) {
					for (int i = 0; i < adapter.list.size(); i++) {
						adapter.list.get(i).isSelected = false;
					}
					isAllSelect = false;
					ivSelect.setText(getString(R.string.Select_All));
				} else {
					for (int i = 0; i < adapter.list.size(); i++) {
						adapter.list.get(i).isSelected = true;
					}
					isAllSelect = true;
					ivSelect.setText(getString(R.string.Cancel_All));
				}
				adapter.notifyDataSetChanged();
				
			}
		});

	}

	/**
	 * Deletes the file behind one grid position; File.delete returns false when the file is
	 * missing or cannot be removed.
	 */
	public boolean delete(int position) {
		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		File file = new File(data.get(position).fileName);
		// isDelete is set whether or not the file was removed. The handler reads and clears it
		// after the reload.
		isDelete = true;
		return file.delete();
	}

	/**
	 * 用系统播放器打开MP4文件
	 */
	public void OpenMp4(String fileName) {
		System.out.println("文件名：" + fileName);
		// ACTION_VIEW with a file Uri and the MP4 type lets the system choose a player;
		// startActivity throws ActivityNotFoundException if no app accepts it.
		Intent it = new Intent(Intent.ACTION_VIEW);
		File f = new File(fileName);
		Uri uri = Uri.fromFile(f);
		it.setDataAndType(uri, "video/mp4");

		startActivity(it);
	}

	/** 加载视频列表数据 */
	public void LoadMediaData() {
		// The files are gathered in a new list that the handler puts in data on the UI thread, so
		// the grid never reads data while it changes. A failed check leaves data as it was.
		List<MediaListItem> items = new ArrayList<MediaListItem>();
		// A false result means the folder is not usable, and the handler then reports the storage
		// as unavailable.
		boolean exist = LocalFile.CreateDirectory(Config.UserVideoDir);
		if (exist) {
			List<String> files = LocalFile.GetMatchExtFiles(
					Config.UserVideoDir, "MP4");
			for (int i = 0; i < files.size(); i++) {
				String fileName = files.get(i);
				// For "/a/b/clip.mp4" this gives "clip.mp4"; a path with no "/" keeps the whole
				// string, since lastIndexOf returns -1 and -1 + 1 is 0.
				String name = fileName.substring(fileName.lastIndexOf("/") + 1);
				Bitmap bmp;
					// ThumbnailUtils returns null when the video cannot be decoded, so an item's
					// bitmap may be null.
					bmp = ThumbnailUtils.createVideoThumbnail(fileName,
							MediaStore.Video.Thumbnails.MINI_KIND);
				// For "/a/b/clip.mp4" devicePath is "/a/b" and des is "b", the name of the parent
				// folder.
				String devicePath = subDeviceName(fileName);
				String des = devicePath.substring(devicePath.lastIndexOf("/") + 1);
				AddPicture(items, bmp, name, fileName, des);
			}
			// Message.obtain takes a pooled message instead of allocating a new one.
			Message msg = Message.obtain();
			msg.what = INIT_LIST;
			msg.obj = items;
			handler.sendMessage(msg);
		} else {
			handler.sendEmptyMessage(CREATE_FAILE);
		}
	}

	class LoadDataThread extends Thread {

		@Override
		public void run() {
			LoadMediaData();
		}
	}

	/**
	 * Created in onCreateView on the UI thread, so it runs its messages there; this is what lets
	 * the worker thread hand its results to the views.
	 */
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			// A load that ends after the page was left is dropped; the next resume loads again.
			if (getActivity() == null) {
				isRecord = true;
				return;
			}
			if (msg.what == INIT_LIST) {
				// 视频列表初始化
				data.clear();
				// The cast holds because INIT_LIST is only sent with the list built in
				// LoadMediaData.
				data.addAll((List<MediaListItem>) msg.obj);
				if (isImage) {
					adapter = new MediaAdapter(data, getActivity(),
							Config.UserVideoDir);
				} else {
					adapter = new MediaAdapter(data, getActivity(),
							Config.UserVideoDir);
				}
				// An empty folder still gets an empty adapter bound to the grid; the toast only
				// tells the user.
				if (data.size() == 0) {
					Toast.makeText(getActivity(), R.string.EE_DVR_SDK_NOTFOUND,
							Toast.LENGTH_SHORT).show();
				}
				list = (GridView) view.findViewById(R.id.videolv);
				list.setAdapter(adapter);
				list.setOnItemClickListener(new OnItemClick());
				isAllSelect = false;
				ivSelect.setText(getString(R.string.Select_All));
				// After a delete, the reloaded grid returns to edit mode, and the edit button's
				// next tap exits it. The flag is consumed here, so later reloads keep their state.
				if (visibility_Flag&&isDelete) {
					System.out.println("删除后执行到这再设置为显示checkBox");
					adapter.ShowEditState();
					visibility_Flag=false;
				}
				isDelete = false;
				dlgBusy.dismiss();
			} else if (msg.what == CREATE_FAILE) {
				Toast.makeText(getActivity(), R.string.sdcard_unavaible,
						Toast.LENGTH_SHORT).show();
				dlgBusy.dismiss();
			}
			super.handleMessage(msg);
		}

	}

	/**
	 * 视频列表点击事件
	 */
	class OnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			// Outside edit mode a tap plays the video; in edit mode it flips that item's selection
			// and redraws the grid.
			if (!isEdit) {
				OpenMp4(data.get(position).fileName);
			} else {
				adapter.list.get(position).isSelected = !adapter.list.get(position)
						.isSelected;
					adapter.notifyDataSetChanged();
				}
		}
	}

	/**
	 * Deletes run in the background and the list reloads after them. The result is true only if
	 * every selected delete succeeded.
	 */
	public class VideoDeleteTask extends AsyncTask<Void, Void, Boolean> {
		// 后台执行
		@Override
		protected Boolean doInBackground(Void... params) {
			// 删除选中的文件
			boolean deleted = true;
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).isSelected) {
					// The compound assignment always calls delete, so a failure does not stop
					// later files: with three selected and the second failing, all three are tried
					// and the result is false.
					deleted &= delete(i);
				}
			}
			return deleted;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// 更新列表UI
				Toast.makeText(getActivity(), result ? R.string.delete_file_s : R.string.delete_file_f,
					Toast.LENGTH_SHORT).show();
			// The reload's handler refills data, so clearing it here only empties the list until
			// the new scan arrives.
			data.clear();
			new LoadDataThread().start();
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns the text before the last "/"; a path with no "/" makes substring(0, -1) throw
	 * StringIndexOutOfBoundsException.
	 */
	public String subDeviceName(String path) {
		return path.substring(0, path.lastIndexOf("/"));
	}

	/**
	 * Appends to the list it is given, which during a scan is the scan's own list, not data.
	 */
	public void AddPicture(List<MediaListItem> list, Bitmap bmp, String name, String fileName,
			String des) {

		MediaListItem item = new MediaListItem();
		item.name = name;
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = des;
		list.add(item);
	}

	public boolean isVisibility_Flag() {
		return visibility_Flag;
	}

	/**
	 * Changes only the flag; the buttons and adapter keep their current state until the next edit
	 * tap or reload.
	 */
	public void setVisibility_Flag(boolean visibility_Flag) {
		this.visibility_Flag = visibility_Flag;
	}
}
