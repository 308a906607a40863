/*
 * Lists the browsing history as title and url rows and lets the user reopen, delete or clear
 * entries. prepareListView reads db.getHistory() into items and builds mapItems for the
 * SimpleAdapter, so both lists share the same index order. Tapping a row returns its url with
 * RESULT_OK, and Done returns RESULT_CANCELED. A long press opens a dialog that deletes one entry
 * or clears all of them. The single delete keeps both lists and the database in step.
 */
package com.sylario.inst;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.sylario.inst.model.HistoryItem;
import com.sylario.inst.operations.DbHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HistoryActivity extends Activity {
	
	TextView tv_back, tv_title, tv_next;
	
	DbHelper db;
	
	/**
	 * items and mapItems are parallel: index i in one describes the same row as index i in the
	 * other.
	 */
	ArrayList<HistoryItem> items;
	
	ArrayList<Map<String, String>> mapItems;
	
	Context mContext;
	
	ListView lv_items;
	
	SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		findViewsById();
		setViews();
		// mContext is used later by the long-press dialog and adapter, so it only needs to be set
		// before the first long press.
		mContext = this;
		db = new DbHelper(this);
		prepareListView();
		onClickListener();
	}
	
	private void findViewsById() {
		tv_back = (TextView) findViewById(R.id.b_back);
		tv_title = (TextView) findViewById(R.id.b_title);
		tv_next = (TextView) findViewById(R.id.b_next);
		lv_items = (ListView) findViewById(R.id.listViewHistory);
	}
	
	private void setViews() {
		tv_back.setVisibility(View.INVISIBLE);
		tv_title.setText("History");
		tv_next.setText("Done");
	}
	
	private void onClickListener() {
		tv_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				// Done returns no data, with RESULT_CANCELED.
				setResult(Activity.RESULT_CANCELED, returnIntent);
				finish();	
			}
		});
		
		lv_items.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each row object is a Map built in prepareListView, so the url is read by its
				// "url" key.
				String url = (String) ((Map) parent.getItemAtPosition(position)).get("url");
				Intent returnIntent = new Intent();
				returnIntent.putExtra("url", url);
				setResult(Activity.RESULT_OK, returnIntent);
				finish();
			}
		});
		
		lv_items.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position,
					long id) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(
						mContext);
				builderSingle.setTitle("Actions");

				// The order of these two entries matters: the dialog reports index 0 for delete
				// and 1 for clear.
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						mContext, android.R.layout.select_dialog_item);
				arrayAdapter.add("Delete history item");
				arrayAdapter.add("Clear history");

				builderSingle.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						});

				builderSingle.setAdapter(arrayAdapter,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,final int which) {
								if (which == 0) {
									// Deletes by database id, then removes the same position from
									// both lists before notifying, so the rows stay aligned with
									// items.
									db.deleteHistoryItem(items.get(position).getId());
									mapItems.remove(position);
									items.remove(position);
									adapter.notifyDataSetChanged();
								}
								if (which == 1) {
									// After the history table is cleared, detaching the adapter
									// leaves the list empty on screen.
									db.deleteAllHistory();
									lv_items.setAdapter(null);
								}
							}
						});
				builderSingle.show();
				return true;
			}
		});
	}
	
	private void prepareListView() {
		mapItems = new ArrayList<Map<String,String>>();
		// Rows appear in the order db.getHistory() returns them.
		items = db.getHistory();
		for (HistoryItem item: items) {
			Map<String, String> mapItem = new HashMap<String, String>();
			mapItem.put("title", item.getTitle());
			mapItem.put("url", item.getUrl());
			mapItems.add(mapItem);
		}
		// simple_list_item_2 shows the title in text1 and the url in text2.
		adapter = new SimpleAdapter(this, mapItems, 
				android.R.layout.simple_list_item_2,
				new String[] {"title","url"},
				new int[] {android.R.id.text1, android.R.id.text2});
		lv_items.setAdapter(adapter);
	}

}
