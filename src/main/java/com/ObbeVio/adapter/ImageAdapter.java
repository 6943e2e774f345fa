package com.ObbeVio.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ObbeVio.entity.MediaListItem;

import java.util.List;

/**
 * Grid of local photos; isSelected holds one flag per position.
 */
public class ImageAdapter extends BaseAdapter {
	public boolean[] isSelected;
	private Context context;
	private List<MediaListItem> data;

	public ImageAdapter(Context context, List<MediaListItem> data, int width, int height) {
		this.context = context;
		this.data = data;
		isSelected = new boolean[data.size()];
	}

	public void setEdit(boolean isEdit) {
	}

	public void setList(boolean isEdit) {
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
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
