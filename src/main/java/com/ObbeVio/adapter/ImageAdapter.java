package com.ObbeVio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.SelvaRen.R;
import com.ObbeVio.entity.MediaListItem;

import java.util.List;

/**
 * Grid of local photos; isSelected holds one flag per position. Items come without a bitmap: each
 * picture is read from its file, scaled down to the cell, and kept in the item.
 */
public class ImageAdapter extends BaseAdapter {
	public boolean[] isSelected;
	private Context context;
	private List<MediaListItem> data;
	private boolean isEdit = false;
	/** Side of a square cell: the screen width shared by the columns. */
	private int cell;

	public ImageAdapter(Context context, List<MediaListItem> data, int width, int height) {
		this.context = context;
		this.data = data;
		isSelected = new boolean[data.size()];
		cell = Math.min(width, height) / context.getResources().getInteger(R.integer.num_cols);
	}

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		notifyDataSetChanged();
	}

	/** After a reload of the same list: one cleared flag per item, the edit state, a refresh. */
	public void setList(boolean isEdit) {
		isSelected = new boolean[data.size()];
		this.isEdit = isEdit;
		notifyDataSetChanged();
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.local_photo_gv_item, parent, false);
		}
		MediaListItem item = data.get(position);
		if (item.bmp == null) {
			item.bmp = loadBitmap(item.fileName);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.photogp_img);
		img.getLayoutParams().height = cell;
		img.setImageBitmap(item.bmp);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.photogp_ck);
		cb.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		cb.setChecked(position < isSelected.length && isSelected[position]);
		return convertView;
	}

	/** Decodes the file at a power-of-two scale no smaller than the cell; null if unreadable. */
	private Bitmap loadBitmap(String fileName) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, opts);
		opts.inSampleSize = 1;
		while (cell > 0 && opts.outWidth / (opts.inSampleSize * 2) >= cell
				&& opts.outHeight / (opts.inSampleSize * 2) >= cell) {
			opts.inSampleSize *= 2;
		}
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(fileName, opts);
	}
}
