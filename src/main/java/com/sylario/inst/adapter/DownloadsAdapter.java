/*
 * Lists active downloads with name, speed and progress, and finds them by a succession number
 * instead of by row position. Callers add entries with addItem, check for or fetch them with
 * isSuccesionExists and getItemBySuccession, and drop them with removeItem. addItem and removeItem
 * each call notifyDataSetChanged so the list redraws.
 */
package com.sylario.inst.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sylario.inst.R;
import com.sylario.inst.model.DownloadItem;

import java.util.List;

public class DownloadsAdapter extends BaseAdapter {

	Context mContext;
	List<DownloadItem> items;
	LayoutInflater inflater;

	public DownloadsAdapter(Context mContext, List<DownloadItem> items) {
		this.mContext = mContext;
		this.items = items;
		inflater = LayoutInflater.from(this.mContext);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Linear scan that returns true as soon as any entry carries the given succession, and false
	 * on an empty list.
	 */
	public boolean isSuccesionExists(int succession) {
		for (DownloadItem item : items) {
			if (item.getSuccession() == succession)
				return true;
		}

		return false;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Returns the first entry with the given succession, or null when none matches, so callers
	 * must check for null.
	 */
	public DownloadItem getItemBySuccession(int succession) {
		for (DownloadItem item : items) {
			if (item.getSuccession() == succession)
				return item;
		}

		return null;

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder mViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.downloads_item, parent,
					false);
			mViewHolder = new MyViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (MyViewHolder) convertView.getTag();
		}
		DownloadItem item = (DownloadItem) getItem(position);
		mViewHolder.tv_title.setText(item.getName());
		// For speed 120 and progress 45 the row reads "Speed: 120 kb/s" and "Progress: 45 %", and
		// the bar is set to 45.
		mViewHolder.tv_speed.setText("Speed: "
				+ String.valueOf(item.getSpeed()) + " kb/s");
		mViewHolder.tv_progress.setText("Progress: "
				+ String.valueOf(item.getProgress()) + " %");
		mViewHolder.pb_progress.setProgress(item.getProgress());
		return convertView;
	}

	public void addItem(DownloadItem item) {
		items.add(item);
		notifyDataSetChanged();
	}

	/**
	 * The argument is a succession number, not a row position; the list is scanned by index, and a
	 * single refresh follows the scan.
	 */
	public void removeItem(int succession) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getSuccession() == succession) {
				items.remove(i);
			}
		}
		this.notifyDataSetChanged();
	}

	private class MyViewHolder {
		TextView tv_title, tv_speed, tv_progress;
		ProgressBar pb_progress;

		public MyViewHolder(View item) {
			tv_title = (TextView) item.findViewById(R.id.textViewVideoName);
			tv_speed = (TextView) item.findViewById(R.id.textViewSpeed);
			tv_progress = (TextView) item.findViewById(R.id.textViewProgress);
			pb_progress = (ProgressBar) item
					.findViewById(R.id.progressBarDownload);

		}
	}

}
