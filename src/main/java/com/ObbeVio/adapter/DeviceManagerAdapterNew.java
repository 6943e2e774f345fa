package com.ObbeVio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SelvaRen.R;
import com.ObbeVio.entity.PlayNode;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * One row per DVR with its name and composed thumbnail. Thumbnails are added by position from a
 * worker thread; a row without one shows the default device image.
 */
public class DeviceManagerAdapterNew extends BaseAdapter {
	private Context context;
	private List<PlayNode> nodeList = new ArrayList<PlayNode>();
	private Hashtable<Integer, Bitmap> bitmaps = new Hashtable<Integer, Bitmap>();

	public DeviceManagerAdapterNew(Context context) {
		this.context = context;
	}

	/** A new list drops the thumbnails, whose positions belonged to the old one. */
	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		bitmaps.clear();
		notifyDataSetChanged();
	}

	public void addBitmap(int position, Bitmap bitmap) {
		bitmaps.put(position, bitmap);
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.device_list_group, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.tv_name);
		ImageView image = (ImageView) convertView.findViewById(R.id.img_device);
		name.setText(nodeList.get(position).getName());
		Bitmap bitmap = bitmaps.get(position);
		if (bitmap != null) {
			image.setImageBitmap(bitmap);
		} else {
			image.setImageResource(R.drawable.img_device);
		}
		return convertView;
	}
}
