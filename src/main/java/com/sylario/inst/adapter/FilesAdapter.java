/*
 * Lists video files with a title and a bitmap, and can delete a video from each place it is
 * recorded. removeItem deletes the file on disk, the MediaStore row and the database entry, then
 * drops the video from the list and asks DbHelper to update playlists. updateAdapter swaps in a
 * new list.
 */
package com.sylario.inst.adapter;

import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.inst.R;
import com.sylario.inst.model.VideoFile;
import com.sylario.inst.operations.DbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FilesAdapter extends BaseAdapter {

	Context mContext;
	List<VideoFile> items;
	LayoutInflater inflater;
	DbHelper db;

	public FilesAdapter(Context mContext, List<VideoFile> items) {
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MyViewHolder mViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file_item, parent, false);
			mViewHolder = new MyViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (MyViewHolder) convertView.getTag();
		}
		VideoFile item = (VideoFile) getItem(position);
		mViewHolder.tv_title.setText(item.getTitle());
		mViewHolder.iv_image.setImageBitmap(item.getImage());
		return convertView;
	}

	public void updateAdapter(ArrayList<VideoFile> files) {
		this.items = files;
		this.notifyDataSetChanged();
	}

	/**
	 * Every read of items.get(position) comes before items.remove(position); removing earlier
	 * would make the later steps act on the next video.
	 */
	public void removeItem(int position) {
		File file = new File(items.get(position).getFilePath());
		file.delete();
		// The content URI is the external video URI plus "/" and the MediaStore id, so id 42 gives
		// EXTERNAL_CONTENT_URI followed by "/42".
		Uri uri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/"
				+ String.valueOf(items.get(position).getId()));
		mContext.getContentResolver().delete(uri, null, null);
		db.deleteVideo(items.get(position).getId());
		items.remove(position);
		// Runs only after deleteVideo, so the playlist update sees a database with this video
		// already gone.
		db.updatePlaylists();
		notifyDataSetChanged();
	}

	private class MyViewHolder {
		TextView tv_title;
		ImageView iv_image;

		public MyViewHolder(View item) {
			tv_title = (TextView) item.findViewById(R.id.textViewFileTitle);
			iv_image = (ImageView) item.findViewById(R.id.imageViewFileImage);
		}
	}

}
