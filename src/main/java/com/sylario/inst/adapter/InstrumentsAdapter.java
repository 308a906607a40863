/*
 * Feeds a list with one row per Instrument, showing its image, title and description beside a play
 * button. Rows are recycled: a row's first inflation stores a view holder in its tag, and later
 * binds read it back instead of searching the layout again. Tapping play creates a MediaPlayer for
 * that instrument's sound resource, registers the adapter as its completion listener and starts
 * it.
 */
package com.sylario.inst.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.inst.R;
import com.sylario.inst.model.Instrument;

import java.util.List;

public class InstrumentsAdapter extends BaseAdapter implements MediaPlayer.OnCompletionListener {

	Context mContext;
	List<Instrument> items;
	LayoutInflater inflater;

	public InstrumentsAdapter(Context mContext, List<Instrument> items) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyViewHolder mViewHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.instrument_item, parent, false);
			mViewHolder = new MyViewHolder(convertView);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (MyViewHolder) convertView.getTag();
		}
		// Final so the click listener below can capture it. The listener is set again on every
		// bind, so a recycled row plays the sound of the instrument now at its position, not the
		// one it showed before.
		final Instrument item = (Instrument) getItem(position);
		mViewHolder.iv_image.setImageResource(item.getImageRes());
		mViewHolder.tv_title.setText(item.getTitle());
		mViewHolder.tv_description.setText(item.getDescription());
		mViewHolder.bt_play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A separate player per tap, so rapid taps play overlapping sounds.
				MediaPlayer mediaPlayer = MediaPlayer.create(mContext, item.getSoundRes());
				mediaPlayer.setOnCompletionListener(InstrumentsAdapter.this);
				mediaPlayer.start();
			}
		});
		return convertView;
	}

	// releases each player once its sound has played
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
	}

	private class MyViewHolder {
		ImageView iv_image;
		TextView tv_title, tv_description;
		Button bt_play;

		public MyViewHolder(View item) {
			iv_image = (ImageView) item.findViewById(R.id.imageViewInstrument);
			tv_title = (TextView) item.findViewById(R.id.textViewInstrmentTitle);
			tv_description = (TextView) item.findViewById(R.id.textViewInstrumentDescription);
			bt_play = (Button) item.findViewById(R.id.buttonPlayInstrument);
		}
	}

}
