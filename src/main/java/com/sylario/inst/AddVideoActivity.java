/*
 * Shows the stored videos as a searchable list of checkboxes and returns the ids of the checked
 * ones to the calling activity. onCreate finds and labels the views, then starts LoadData.
 * LoadData shows a progress dialog and builds unchecked copies of db.getAllVideos() on a
 * background thread. Back on the main thread it creates the adapter, attaches the listeners and
 * dismisses the dialog. The listeners are attached only after the adapter exists, because both the
 * search box and Done call into it.
 */
package com.sylario.inst;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.inst.adapter.AddVideoAdapter;
import com.sylario.inst.model.AddVideoItem;
import com.sylario.inst.model.VideoFile;
import com.sylario.inst.operations.DbHelper;

import java.util.ArrayList;

public class AddVideoActivity extends Activity {
	
	EditText et_search;
	
	TextView tv_back, tv_next, tv_title;
	
	ListView lv_videos;
	
	AddVideoAdapter adapter;
	
	Context mContext;
	
	ProgressDialog dialog;
	
	DbHelper db;
	
	/**
	 * items holds every loaded video and searchedItems the rows currently shown; after loading,
	 * both refer to the same list until the first keystroke.
	 */
	ArrayList<AddVideoItem> items, searchedItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_video);
		mContext = this;
		db = new DbHelper(this);
		findViewsById();
		setViews();
		LoadData loadTask = new LoadData();
		// setListeners is not called here but from LoadData.onPostExecute, once the adapter it
		// uses has been created.
		loadTask.execute();
	}
	
	private void findViewsById() {
		et_search = (EditText) findViewById(R.id.editTextSearchVideosAdd);
		tv_back = (TextView) findViewById(R.id.b_back);
		tv_title = (TextView) findViewById(R.id.b_title);
		tv_next = (TextView) findViewById(R.id.b_next);
		lv_videos = (ListView) findViewById(R.id.listViewVideosAdd);
	}
	
	private void setViews() {
		getWindow().
        setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		// Back is hidden and onBackPressed does nothing, so Done is the only way the shown code
		// closes this screen.
		tv_back.setVisibility(View.INVISIBLE);
		tv_next.setText("Done");
		tv_title.setText("Add videos");
	}
	
	private void setListeners() {
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each change rebuilds the list from the full items, so deleting characters widens
				// the result again; for example "CAT" lowercases to "cat" and matches "Cat Video"
				// but not "dog", and empty text matches every title.
				searchedItems = new ArrayList<AddVideoItem>();
				for (AddVideoItem item : items) {
					if (item.getTitle().toLowerCase().contains(s.toString().toLowerCase())) {
						searchedItems.add(item);
					}
				}
				adapter.updateAdapter(searchedItems);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		tv_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();
				Bundle inf = new Bundle();
				// The caller reads the checked ids from the "id_videos" extra.
				inf.putIntegerArrayList("id_videos", adapter.getCheckedItems());
				returnIntent.putExtras(inf);
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		});
	}
	
	public void displayProgressDialog(String message) {
		dialog = new ProgressDialog(AddVideoActivity.this);
		dialog.setMessage(message);
		dialog.setTitle("Please wait...");
		dialog.setCancelable(false);
		dialog.show();
	}
	
	@Override
	public void onBackPressed() {
	}
	
	/**
	 * Copies id, path, image and title into a new item that starts unchecked; an empty input gives
	 * an empty list.
	 */
	private ArrayList<AddVideoItem> prepareItems(ArrayList<VideoFile> items) {
		ArrayList<AddVideoItem> finalItems = new ArrayList<AddVideoItem>();
		for (VideoFile item: items) {
			AddVideoItem finalItem = new AddVideoItem();
			finalItem.setChecked(false);
			finalItem.setFilePath(item.getFilePath());
			finalItem.setId(item.getId());
			finalItem.setImage(item.getImage());
			finalItem.setTitle(item.getTitle());
			finalItems.add(finalItem);
		}
		return finalItems;
	}
	
	public class LoadData extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			displayProgressDialog("Getting files...");
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread, so the database read does not block the UI while the
			// dialog is up.
			items = prepareItems(db.getAllVideos());
			searchedItems = items;
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Built here on the main thread because the ListView may only be touched there.
			adapter = new AddVideoAdapter(mContext, searchedItems);
			lv_videos.setAdapter(adapter);
			setListeners();
			// dialog is the one created in onPreExecute through displayProgressDialog.
			dialog.dismiss();
		}
	}

}
