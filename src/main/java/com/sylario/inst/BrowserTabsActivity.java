/*
 * Shows the saved browser tabs as pages of a ViewPager and handles the adapter's callbacks for
 * removing, adding and opening a tab. onCreate loads the pages from db.getAllTabs() and opens on
 * the last page. Removing a tab keeps at least one, first moves to a neighbouring page, then
 * re-attaches the adapter so the pager redraws. Adding is capped at six pages and appends a
 * default YouTube home tab. Tapping a tab's image returns its url to the caller and closes the
 * screen.
 */
package com.sylario.inst;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.sylario.inst.adapter.PagerViewAdapter;
import com.sylario.inst.model.TabItem;
import com.sylario.inst.operations.DbHelper;

import java.util.ArrayList;

public class BrowserTabsActivity extends Activity implements PagerViewAdapter.PagerViewInteractor {
	
	ViewPager vp_pages;
	
	PagerViewAdapter pageAdapter;
	
	ArrayList<TabItem> tabItems;
	
	Bitmap bitmap;
	
	DbHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser_tabs);
		db = new DbHelper(this);
		findViewsById();
		setViews();
		vp_pages.setCurrentItem(pageAdapter.getCount()-1);
	}
	
	private void findViewsById() {
		vp_pages = (ViewPager) findViewById(R.id.viewPager);
	}
	
	private void setViews() {
		pageAdapter = new PagerViewAdapter(this, db.getAllTabs(), this);
		vp_pages.setAdapter(pageAdapter);
	}
	
	@Override
	public void onBackPressed() {}

	@Override
	public void onRemoveClick(int position) {
		// With only one tab left, removal does nothing.
		if (pageAdapter.getCount() > 1) {
			// Page 0 moves to the page on its right and any other page moves to its left
			// neighbour, before the item is removed.
			if (position == 0) {
				vp_pages.setCurrentItem(position+1);
			} else {
				vp_pages.setCurrentItem(position-1);
			}
			pageAdapter.removeItem(position);
			// Setting null and then the same adapter makes the pager drop and rebuild all its
			// pages.
			vp_pages.setAdapter(null);
			vp_pages.setAdapter(pageAdapter);
		}
	}

	@Override
	public void onAddClick(int count) {
		// Six pages is the limit; at six a toast is shown and nothing is added.
		if (pageAdapter.getCount() < 6) {
			TabItem item = new TabItem(getString(R.string.youtube_home_title),
					getString(R.string.youtube_home_url),
					BitmapFactory.decodeResource(getResources(), R.drawable.image_white));
			pageAdapter.addItem(item);
			// setViews builds a new adapter from db.getAllTabs() and replaces pageAdapter.
			setViews();
			vp_pages.setCurrentItem(count);
		} else {
			Toast.makeText(this, "The number of tabs is maximum", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onImageClick(int position) {
		TabItem clickedItem = pageAdapter.getItem(position);
		Intent returnIntent = new Intent();
		returnIntent.putExtra("url", clickedItem.getUrl());
		// The tab is removed from the adapter before the url is returned under the "url" extra.
		pageAdapter.removeItem(position);
		setResult(RESULT_OK, returnIntent);
		finish();
	}
}
