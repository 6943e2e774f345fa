/*
 * Each search shows a progress dialog, collects the LAN devices on a worker thread and posts the
 * list to the handler. The handler runs on the main thread, swaps the list in and refreshes the
 * adapter. The adapter reads the devices field on every call, so replacing that field and
 * notifying is enough to redraw. A tap returns the device at that position.
 */
package com.ObbeVio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.SelvaRen.R;
import com.Player.Source.TDevNodeInfor;
import com.ObbeVio.entity.Show;
import com.ObbeVio.utils.SearchDeviceInfo;
import com.ObbeVio.utils.ShowProgress;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the local network for devices; a picked one goes back as "searchInfo", with the
 * "isIp" extra it was started with, so AcAddDevice knows which page to fill.
 */
public class AcSearchDevice extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * The only message the handler acts on; the found list rides in obj.
	 */
	private static final int SEARCH_DONE = 0;
	AppMain appMain;
	boolean isIp;
	/**
	 * The handler replaces this list instead of filling it, so the worker never touches the list
	 * the adapter is reading.
	 */
	List<SearchDeviceInfo> devices = new ArrayList<SearchDeviceInfo>();
	DeviceAdapter adapter = new DeviceAdapter();
	private ShowProgress pdLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_device);
		appMain = (AppMain) getApplication();
		isIp = getIntent().getBooleanExtra("isIp", false);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		ListView listView = (ListView) findViewById(R.id.s_devicelv);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		search();
	}

	/** The search blocks, so it runs on a worker thread and hands its list to the handler. */
	void search() {
		// pdLoading keeps the dialog the handler dismisses when the results arrive.
		pdLoading = new ShowProgress(this);
		pdLoading.setMessage(R.string.lansearch_devices);
		pdLoading.show();
		new Thread() {
			@Override
			public void run() {
				List<SearchDeviceInfo> found = new ArrayList<SearchDeviceInfo>();
				// Each TDevNodeInfor is copied into a SearchDeviceInfo with its address, vendor
				// id, user and device id.
				for (TDevNodeInfor info : appMain.getPlayerclient().SearchLanDev()) {
					found.add(new SearchDeviceInfo(info.pAddress, info.dwVendorId,
							info.pDevUser, info.pDevId));
				}
				// sendToTarget queues the message on the handler's thread, so the list reaches the
				// UI only there.
				handler.obtainMessage(SEARCH_DONE, found).sendToTarget();
			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SEARCH_DONE) {
				pdLoading.dismiss();
				// This cast matches the List<SearchDeviceInfo> that search posts; an empty result
				// still replaces the old list, clearing the rows.
				devices = (List<SearchDeviceInfo>) msg.obj;
				adapter.notifyDataSetChanged();
				if (devices.size() == 0) {
					Show.toast(AcSearchDevice.this, R.string.NO_DEVICE);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_search:
			search();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The position indexes devices, the same list the adapter drew, so the tapped row and the
		// returned device match.
		data.putExtra("searchInfo", devices.get(position));
		// The flag is echoed back unchanged.
		data.putExtra("isIp", isIp);
		setResult(RESULT_OK, data);
		finish();
	}

	class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			// There are no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused, and a new one is inflated only when none is offered.
			if (convertView == null) {
				convertView = LayoutInflater.from(AcSearchDevice.this).inflate(
						R.layout.search_device_item, parent, false);
			}
			SearchDeviceInfo info = devices.get(position);
			((TextView) convertView.findViewById(R.id.txt_device_sn)).setText(info.getsDevId());
			((TextView) convertView.findViewById(R.id.txt_device_ip)).setText(info.getsIpaddr_1());
			return convertView;
		}
	}
}
