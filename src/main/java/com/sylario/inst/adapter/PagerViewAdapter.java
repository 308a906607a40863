/*
 * Shows a swipeable page for each tab in a shared list and keeps that list in step with the
 * database: removing a tab deletes its row and list entry, and adding a tab inserts it into both.
 * Each page's buttons and image forward clicks through PagerViewInteractor, so the host decides
 * what to do and calls back into removeItem or addItem.
 */
package com.sylario.inst.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sylario.inst.R;
import com.sylario.inst.model.TabItem;
import com.sylario.inst.operations.DbHelper;

import java.util.List;

public class PagerViewAdapter extends PagerAdapter {
    /**
     * The list passed in is used as given, so the caller and the adapter both see the adds and
     * removes made here.
     */
    Context mContext;
    LayoutInflater mLayoutInflater;
    List<TabItem> items;
    DbHelper db;
    PagerViewInteractor mPagerViewInteractor;
    /**
     * These fields are overwritten on every instantiateItem call, so they hold only the views of
     * the page built most recently.
     */
    ImageView iv_container;
    Button bt_remove, bt_add;

    public PagerViewAdapter(Context context, List<TabItem> items, PagerViewInteractor pagerViewInteractor) {
        this.mContext = context;
        this.mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        this.mPagerViewInteractor = pagerViewInteractor;
        this.db = new DbHelper(mContext);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.view_pager_item, container, false);
        TextView tv_title = (TextView) itemView.findViewById(R.id.textViewTitle);
        TextView tv_url = (TextView) itemView.findViewById(R.id.textViewUrl);
        iv_container = (ImageView) itemView.findViewById(R.id.imageViewContainer);
        bt_remove = (Button) itemView.findViewById(R.id.buttonClose);
        bt_add = (Button)itemView.findViewById(R.id.buttonAdd);
        final TabItem item = items.get(position);
        tv_title.setText(item.getTitle());
        tv_url.setText(item.getUrl());
        iv_container.setImageBitmap(item.getBitmap());
        // The page must be attached to the container here because inflate was called with
        // attachToRoot false.
        container.addView(itemView);

        //listener for remove
        bt_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPagerViewInteractor.onRemoveClick(position);
            }
        });

        //listener for add
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the count at click time, which is the index a tab appended to the end
                // would take: with 3 tabs this sends 3.
                mPagerViewInteractor.onAddClick(getCount());
            }
        });

        //listener for image
        iv_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPagerViewInteractor.onImageClick(position);
            }
        });

        return itemView;
    }

    /**
     * The id is read before the list entry is removed; swapping the two steps would delete the
     * wrong tab's row, or throw on the last index.
     */
    public void removeItem(int position){
        db.deleteTab(items.get(position).getId());
        items.remove(position);
        notifyDataSetChanged();
    }

    /**
     * Persists the tab first, then appends it, so the new page comes last.
     */
    public void addItem(TabItem item){
        db.insertTabItem(item);
        items.add(item);
        notifyDataSetChanged();
    }

    public TabItem getItem(int position){
        return items.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so this cast needs the page layout's
        // root to be a RelativeLayout.
        container.removeView((RelativeLayout) object);
    }

    public interface PagerViewInteractor{
        void onRemoveClick(int position);
        void onAddClick(int count);
        void onImageClick(int position);
    }
}
