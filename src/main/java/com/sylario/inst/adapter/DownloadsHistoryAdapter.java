/*
 * Shows past downloads with their title, status and date, and gives each row a reload button.
 * Deletes go to DbHelper first and then to the in-memory list, so the database and the shown rows
 * change together. Reloading starts DownloadService with the row's file name and URL, then removes
 * that row from both the list and the database.
 */
package com.sylario.inst.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.sylario.inst.DownloadService;
import com.sylario.inst.R;
import com.sylario.inst.model.DownloadHistoryItem;
import com.sylario.inst.operations.DbHelper;

import java.util.List;

public class DownloadsHistoryAdapter extends BaseAdapter {

	Context mContext;
	List<DownloadHistoryItem> items;
	LayoutInflater inflater;
	/**
	 * The adapter's own DbHelper, built from its context and used for deleting single history
	 * entries or all of them.
	 */
	DbHelper db;

	public DownloadsHistoryAdapter(Context mContext,
			List<DownloadHistoryItem> items) {
		this.mContext = mContext;
		this.items = items;
		inflater = LayoutInflater.from(this.mContext);
		db = new DbHelper(mContext);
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

	public void removeItem(int position) {
		// The item is read before it is removed from the list so its id is still available for the
		// database delete.
		final DownloadHistoryItem dItem = items.get(position);
		db.deleteDownload(dItem.getId());
		items.remove(position);
		this.notifyDataSetChanged();
	}

	public void clearDownloads() {
		db.deleteAllDownloads();
		items.clear();
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder mViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_history_item,
					parent, false);
			mViewHolder = new MyViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (MyViewHolder) convertView.getTag();
		}
		DownloadHistoryItem item = (DownloadHistoryItem) getItem(position);
		mViewHolder.tv_title.setText(item.getTitle());
		String status = item.getStatus();
		mViewHolder.tv_status.setText(status);
		// Only a status text equal to the completed string resource turns green; any other status
		// text is shown in red.
		if (status.equals(mContext.getString(R.string.status_completed)))
			mViewHolder.tv_status.setTextColor(mContext.getResources()
					.getColor(R.color.green));
		else
			mViewHolder.tv_status.setTextColor(mContext.getResources()
					.getColor(R.color.red));
		mViewHolder.tv_date.setText(item.getDate());

		mViewHolder.bt_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// restart the download and drop the old history entry
				Intent serviceIntent = new Intent(DownloadsHistoryAdapter.this.mContext, DownloadService.class);
				// The extras are read from the list before removeItem runs, because after the
				// removal this position would point at another entry or past the end.
				serviceIntent.putExtra("filename", items.get(position).getTitle());
				serviceIntent.putExtra("urlpath", items.get(position).getUrl());
				mContext.startService(serviceIntent);
				
				removeItem(position);
			}
		});
		return convertView;
	}

	private class MyViewHolder {
		TextView tv_title, tv_status, tv_date;
		Button bt_reload;

		public MyViewHolder(View item) {
			tv_title = (TextView) item.findViewById(R.id.textViewVideoName);
			tv_status = (TextView) item.findViewById(R.id.textViewStatus);
			tv_date = (TextView) item.findViewById(R.id.textViewDate);
			bt_reload = (Button) item.findViewById(R.id.buttonReload);

		}
	}

}
