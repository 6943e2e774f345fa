package com.ObbeVio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ObbeVio.entity.MediaListItem;

import java.util.List;

/**
 * Grid of local videos; list lines up with the list it was given.
 */
public class MediaAdapter extends BaseAdapter {
	public List<MediaListItem> list;
	private Context context;
	private String dir;

	public MediaAdapter(List<MediaListItem> list, Context context, String dir) {
		this.list = list;
		this.context = context;
		this.dir = dir;
	}

	public void ShowEditState() {
	}

	public void ShowFinishState() {
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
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
