/*
 * Lists VideoFile rows with title and thumbnail, and gives a gray background to the row at index
 * selectedPosition, which is set once in the constructor. addItem keeps the list in ascending id
 * order and removeItem deletes by index; both refresh the list view.
 */
package com.sylario.inst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylario.inst.R;
import com.sylario.inst.model.VideoFile;

import java.util.List;

public class VideosPlaylistAdapter extends BaseAdapter {

	Context mContext;
	List<VideoFile> items;
	LayoutInflater inflater;
	int selectedPosition;

	public VideosPlaylistAdapter(Context mContext, List<VideoFile> items, int selectedPosition) {
		this.mContext = mContext;
		this.items = items;
		this.selectedPosition = selectedPosition;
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

	/**
	 * Scans for the first item whose id is not smaller and inserts before it, which keeps the
	 * order only if the list is already sorted. With ids 2, 5, 9 and a new id 5, position stops at
	 * 1, giving 2, 5 (new), 5, 9; an id above all the others goes at the end.
	 */
	public void addItem(VideoFile item) {
		int position = 0;
		while (position < items.size() && items.get(position).getId() < item.getId())
			position++;
		items.add(position, item);
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so the gray background set below cannot carry over
		// to a non-selected row as it could with a recycled convertView.
		View view = inflater.inflate(R.layout.file_item, parent, false);
		MyViewHolder mViewHolder = new MyViewHolder(view);
		VideoFile item = (VideoFile) getItem(position);
		mViewHolder.tv_title.setText(item.getTitle());
		mViewHolder.iv_image.setImageBitmap(item.getImage());
		if (position == selectedPosition)
			mViewHolder.ll_parent.setBackgroundResource(R.color.gray);
		return view;
	}

	private class MyViewHolder {
		TextView tv_title;
		ImageView iv_image;
		LinearLayout ll_parent;

		public MyViewHolder(View item) {
			tv_title = (TextView) item.findViewById(R.id.textViewFileTitle);
			iv_image = (ImageView) item.findViewById(R.id.imageViewFileImage);
			ll_parent = (LinearLayout) item.findViewById(R.id.linear_layout_playlist);
		}
	}

}
