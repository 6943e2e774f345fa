package com.ObbeVio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ObbeVio.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per DVR with its name and composed thumbnail.
 */
public class DeviceManagerAdapterNew extends BaseAdapter {
	private Context context;
	private List<PlayNode> nodeList = new ArrayList<PlayNode>();

	public DeviceManagerAdapterNew(Context context) {
		this.context = context;
	}

	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	public void addBitmap(int position, Bitmap bitmap) {
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		return nodeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
