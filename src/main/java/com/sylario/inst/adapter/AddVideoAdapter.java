/*
 * Shows a list of video entries, each with a title, a bitmap and a checkbox, and lets the user
 * tick entries so getCheckedItems can return their ids. The checkbox writes its state straight
 * into the matching AddVideoItem, so the item list holds the selection, not the views.
 * updateAdapter swaps in a new list, and the selection comes with it.
 */
package com.sylario.inst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.inst.R;
import com.sylario.inst.model.AddVideoItem;

import java.util.ArrayList;
import java.util.List;

public class AddVideoAdapter extends BaseAdapter {

	Context mContext;
	List<AddVideoItem> items;
	LayoutInflater inflater;

	public AddVideoAdapter(Context mContext, List<AddVideoItem> items) {
		this.mContext = mContext;
		this.items = items;
		inflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Walks the list in order and collects the id of each checked item; with nothing ticked the
	 * result is an empty list.
	 */
	public ArrayList<Integer> getCheckedItems() {
		ArrayList<Integer> resultItems = new ArrayList<Integer>();

		for (AddVideoItem item : items) {
			if (item.isChecked()) {
				resultItems.add(item.getId());
			}
		}

		return resultItems;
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
	 * Keeps the reference to the passed list, so the caller and this adapter share one list.
	 */
	public void updateAdapter(ArrayList<AddVideoItem> files) {
		this.items = files;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder mViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.add_video_item, parent,
					false);
			mViewHolder = new MyViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (MyViewHolder) convertView.getTag();
		}
		AddVideoItem item = (AddVideoItem) getItem(position);
		// The tag is set before setChecked because a listener left on a recycled checkbox can fire
		// during setChecked; it then reads this new position and only writes back the item's own
		// state.
		mViewHolder.cb_check.setTag(position);
		mViewHolder.tv_title.setText(item.getTitle());
		mViewHolder.iv_image.setImageBitmap(item.getImage());
		mViewHolder.cb_check.setChecked(item.isChecked());
		mViewHolder.cb_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// the row position is read from the tag, since views are recycled
						int position = (Integer) buttonView.getTag();
						// Storing the state on the item lets a recycled row show it correctly the
						// next time getView binds that position.
						items.get(position).setChecked(isChecked);
						notifyDataSetChanged();

					}
				});
		return convertView;
	}

	private class MyViewHolder {
		TextView tv_title;
		CheckBox cb_check;
		ImageView iv_image;

		public MyViewHolder(View item) {
			tv_title = (TextView) item.findViewById(R.id.textViewFileTitleAdd);
			iv_image = (ImageView) item.findViewById(R.id.imageViewFileImageAdd);
			cb_check = (CheckBox) item.findViewById(R.id.checkBoxVideoAdd);
		}
	}
}
