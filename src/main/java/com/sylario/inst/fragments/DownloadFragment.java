/*
 * Shows live download progress pushed by broadcasts and, on demand, the stored download history.
 * The receiver registered in onViewCreated adds a row for each new succession id, updates that
 * row's progress, and drops the row at 100. mStatusChecker runs on the main Handler every
 * mInterval ms and turns the change in the dimenssion counter into a speed for the row of the
 * latest succession. The receiver and the checker share startDim, stopDim and currentSuccession.
 * onDestroyView unregisters the receiver and cancels the checker, so both stop with the view.
 */
package com.sylario.inst.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.inst.R;
import com.sylario.inst.adapter.DownloadsAdapter;
import com.sylario.inst.adapter.DownloadsHistoryAdapter;
import com.sylario.inst.model.DownloadItem;
import com.sylario.inst.operations.DbHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends BaseFragment {
	
	ListView lv_downloads;
	TextView tv_back, tv_next, tv_title;
	DownloadsAdapter adapter;
	/**
	 * True while the list shows history; onClick flips it and swaps the adapter, the back button
	 * text and the visibility of the clear button together.
	 */
	private boolean isHistoryClicked = false;
	DownloadsHistoryAdapter historyAdapter;
	DbHelper db;
	List<DownloadItem> items;
    Handler mHandler;
    /**
     * Period of mStatusChecker in milliseconds, and also the divisor in its speed calculation.
     */
    private int mInterval = 2000;
    /**
     * startDim holds the dimenssion value at the previous tick and stopDim the latest value
     * received; their difference is the amount moved in one interval.
     */
    long startDim = 0;
    long stopDim;
    /**
     * Succession id of the last broadcast; mStatusChecker updates the speed of this row only.
     */
    int currentSuccession;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		db = new DbHelper(getActivity());
		findViewsById(view);
		setViews();
		mHandler = new Handler();
		items = new ArrayList<DownloadItem>();
		adapter = new DownloadsAdapter(getActivity(), items);
		lv_downloads.setAdapter(adapter);
		// the receiver updates this view's list, so it lives as long as the view
		getActivity().registerReceiver(receiver, new IntentFilter("service receiver"));
	}
	
	@Override
	public void onDestroyView() {
		// Mirrors the registration in onViewCreated and also stops the self-reposting checker, so
		// neither touches the adapter after the view is gone.
		getActivity().unregisterReceiver(receiver);
		mHandler.removeCallbacks(mStatusChecker);
		super.onDestroyView();
	}
	
	private void findViewsById(View view) {
		lv_downloads = (ListView) view.findViewById(R.id.listViewDownloads);
		tv_back = (TextView) view.findViewById(R.id.b_back);
		tv_title = (TextView) view.findViewById(R.id.b_title);
		tv_next = (TextView) view.findViewById(R.id.b_next);		
	}
	
	private void setViews() {
		tv_back.setText("History");
		tv_title.setText("Downloads");
		tv_next.setText("Clear list");
		tv_next.setVisibility(View.INVISIBLE);
		
		tv_back.setOnClickListener(this);
		tv_next.setOnClickListener(this);
	}
	
    @Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
    
	@Override
	public void onResume() {
		super.onResume();
		// Started again on every resume, not only on the first one.
		LoadAdsTask task = new LoadAdsTask();
		task.execute();
	}
    
    @Override
	public int getLayoutId() {
		return R.layout.fragment_download;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_back:
			if (isHistoryClicked) {
				lv_downloads.setAdapter(adapter);
				tv_back.setText("History");
				isHistoryClicked = false;
				tv_next.setVisibility(View.INVISIBLE);
			} else {
				// History is reloaded from the database on each switch, so it includes downloads
				// finished since it was last shown.
				historyAdapter = new DownloadsHistoryAdapter(getActivity(), db.getAllDownloads());
				lv_downloads.setAdapter(historyAdapter);
				tv_back.setText("Current");
				isHistoryClicked = true;
				tv_next.setVisibility(View.VISIBLE);
			}		
			break;
		case R.id.b_next:
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

			// set title
			alertDialogBuilder.setTitle("Clear download list");

			// set dialog message
			alertDialogBuilder.setMessage("Are you sure?");

			// set positive button
			alertDialogBuilder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked, clear the download history
					historyAdapter.clearDownloads();
				}
			});

			// set negative button
			alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					// if this button is clicked, just close the dialog box and do nothing
					dialog.cancel();
				}
			});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();

			// show it
			alertDialog.show();
			break;
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String fileName = bundle.getString("filename");
				int progress = bundle.getInt("progress");
				int succession = bundle.getInt("succession");
				long dimenssion = bundle.getLong("dimenssion");
				// Set before the branch so that the checker started below reads the new download's
				// id.
				currentSuccession = succession;
				
				// A broadcast with an unseen succession id starts a new row and restarts the
				// checker: the pending post is removed, run() executes at once and reposts itself,
				// then startDim is zeroed so the next tick measures from zero.
				if (!adapter.isSuccesionExists(succession)) {
					DownloadItem item = new DownloadItem(fileName, 0, progress, succession);
					adapter.addItem(item);	
					mHandler.removeCallbacks(mStatusChecker);
					mStatusChecker.run();
					startDim = 0;
				} else {
					// Progress below 100 updates the existing row and records the counter for the
					// next speed tick; progress 100 removes the row and stops the checker.
					if (progress != 100) {
						DownloadItem item = adapter.getItemBySuccession(succession);
						if (item != null) {
							stopDim = dimenssion;
							item.setProgress(progress);
							adapter.notifyDataSetChanged();
						}						
					} else {
						adapter.removeItem(succession);
						mHandler.removeCallbacks(mStatusChecker);
						startDim = 0;
					}

				}
			}
		}
	};
	
	// Recomputes the speed of the current download every mInterval ms
	Runnable mStatusChecker = new Runnable() {
		@Override 
		public void run() {
			// Integer division truncates: with startDim 100000 and stopDim 500000 over 2000 ms the
			// speed is 200 per millisecond, and a change smaller than 2000 gives 0.
			int speed = (int) ((stopDim - startDim) / mInterval);
			startDim = stopDim;
			DownloadItem curentItem = adapter.getItemBySuccession(currentSuccession);
			if (curentItem != null) {
				curentItem.setSpeed(speed);		
			}					
			// Reposts itself, so it keeps running until removeCallbacks is called.
			mHandler.postDelayed(mStatusChecker, mInterval);
		}
	};

}
