/*
 * Shows PlaylistItem rows with a cover bitmap, a name and the item count, recycling rows through a
 * view holder kept in each row's tag. The constructor's list itself is stored and changed in place
 * by addItem and removeItem. Both call notifyDataSetChanged so the list view redraws.
 */
package com.sylario.inst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.inst.R;
import com.sylario.inst.model.PlaylistItem;

import java.util.List;

public class PlayListAdapter extends BaseAdapter {

	Context mContext;
	List<PlaylistItem> items;
	LayoutInflater inflater;

	public PlayListAdapter(Context mContext, List<PlaylistItem> items) {
		this.mContext = mContext;
		this.items = items;
		inflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public void addItem(PlaylistItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

	/**
	 * position must be in 0 to getCount() - 1, as List.remove throws IndexOutOfBoundsException
	 * otherwise.
	 */
	public void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder mViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.playlist_item, parent, false);
			mViewHolder = new MyViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (MyViewHolder) convertView.getTag();
		}
		PlaylistItem item = (PlaylistItem) getItem(position);
		mViewHolder.iv_image.setImageBitmap(item.getImage());
		mViewHolder.tv_name.setText(item.getTitle());
		// The count gets a fixed suffix, e.g. an itemsCount of 12 shows "12 videos".
		mViewHolder.tv_items.setText(item.getItemsCount() + " videos");
		return convertView;
	}

	private class MyViewHolder {
		ImageView iv_image;
		TextView tv_name, tv_items;

		public MyViewHolder(View item) {
			iv_image = (ImageView) item.findViewById(R.id.imageViewPlaylistImage);
			tv_name = (TextView) item.findViewById(R.id.textViewPlaylistName);
			tv_items = (TextView) item.findViewById(R.id.textViewPlaylistItems);
		}
	}

}
