package com.ObbeVio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.SelvaRen.R;
import com.ObbeVio.entity.MediaListItem;

import java.util.List;

/**
 * Grid of local videos; list lines up with the list it was given. Each cell shows the thumbnail,
 * the file name and the folder, and in edit state a check box for the item's isSelected.
 */
public class MediaAdapter extends BaseAdapter {
	public List<MediaListItem> list;
	private Context context;
	private boolean isEdit = false;

	public MediaAdapter(List<MediaListItem> list, Context context, String dir) {
		this.list = list;
		this.context = context;
	}

	/** Shows the check boxes. */
	public void ShowEditState() {
		isEdit = true;
		notifyDataSetChanged();
	}

	/** Hides the check boxes. */
	public void ShowFinishState() {
		isEdit = false;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.media_list_item, parent, false);
		}
		MediaListItem item = list.get(position);
		((ImageView) convertView.findViewById(R.id.meida_img)).setImageBitmap(item.bmp);
		((TextView) convertView.findViewById(R.id.filename)).setText(item.name);
		((TextView) convertView.findViewById(R.id.description)).setText(item.description);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.sel_cb);
		cb.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		cb.setChecked(item.isSelected);
		return convertView;
	}
}
