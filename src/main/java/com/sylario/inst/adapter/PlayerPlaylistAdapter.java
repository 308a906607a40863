/*
 * Fills a list of video playlist rows, each with a title and an image, and greys out the row of
 * the selected track. Selection lives in the items' own flags: setCurrentPosition clears every
 * flag, sets one, and then asks the list to redraw.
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
import com.sylario.inst.model.VideoPlaylistItem;

import java.util.List;

public class PlayerPlaylistAdapter extends BaseAdapter{

    Context mContext;
    LayoutInflater inflater;
    List<VideoPlaylistItem> items;

    public PlayerPlaylistAdapter(Context context, List<VideoPlaylistItem> items) {
        this.mContext= context;
        this.items = items;
        inflater = LayoutInflater.from(mContext);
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = inflater.inflate(R.layout.file_item, parent, false);
        MyViewHolder mViewHolder = new MyViewHolder(view);
        // The row's container is tagged with its position so the index can be read back from the
        // view.
        mViewHolder.ll_parent.setTag(position);
        VideoPlaylistItem item = (VideoPlaylistItem) getItem(position);
        mViewHolder.tv_title.setText(item.getTitle());
        mViewHolder.iv_image.setImageBitmap(item.getImage());
        if (item.isTrackSelected())
            mViewHolder.ll_parent.setBackgroundResource(R.color.gray);
        return view;
    }

    private class MyViewHolder{

        TextView tv_title;
        ImageView iv_image;
        LinearLayout ll_parent;

        public MyViewHolder(View item) {
            this.tv_title = (TextView) item.findViewById(R.id.textViewFileTitle);
            this.iv_image = (ImageView) item.findViewById(R.id.imageViewFileImage);
            this.ll_parent = (LinearLayout) item.findViewById(R.id.linear_layout_playlist);
        }
    }

    /**
     * After this call exactly one item is flagged. A position outside 0 to size minus 1 makes
     * List.get throw, and that happens only after all the flags have already been cleared.
     */
    public void setCurrentPosition(int currentPosition) {
        for (int i = 0; i < items.size(); i++)
            items.get(i).setTrackSelected(false);
        items.get(currentPosition).setTrackSelected(true);
        notifyDataSetChanged();
    }
}
