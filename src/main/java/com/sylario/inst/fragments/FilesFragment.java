/*
 * Lists stored video files with a live title search, lets the user pick one for the player or
 * delete it, and offers store rating and feedback email buttons. LoadData reads all videos from
 * the database off the main thread, then builds the adapter and only then attaches listeners, so
 * no handler runs before files and searchedFiles exist. Picking a file writes its path and title
 * to the MyPrefs preferences and switches the tab host to tab 4. Deleting a file that the saved
 * preferences point at, directly or through the saved playlist, runs ClearTask to release the
 * application's MediaPlayer and reset those preferences.
 */
package com.sylario.inst.fragments;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylario.inst.MyApplication;
import com.sylario.inst.R;
import com.sylario.inst.adapter.FilesAdapter;
import com.sylario.inst.model.VideoFile;
import com.sylario.inst.operations.DbHelper;
import com.sylario.inst.utils.PlayerNotification;
import com.sylario.inst.utils.StringUtils;

import java.util.ArrayList;

public class FilesFragment extends BaseFragment {
	
	ListView lv_files;
	/**
	 * Full list loaded from the database; searchedFiles is the subset on screen, and both are the
	 * same list until the first search.
	 */
	ArrayList<VideoFile> files;
	ArrayList<VideoFile> searchedFiles;
	TextView tv_back, tv_next, tv_title;
	EditText et_search;
	FilesAdapter adapter;
	DbHelper db;
	SharedPreferences prefs;
	InputMethodManager imm;
	FragmentTabHost tabHost;
	
	/**
	 * Preference file and keys that describe the current playback selection: PLAYLIST_ID is -1
	 * when a single file, given by FILE_PATH, is selected rather than a playlist.
	 */
	public static final String MY_PREFERENCES = "MyPrefs";
	public static final String POSITION_SONG = "position";
	public static final String PLAYLIST_ID = "playlist_id";
	public static final String IS_CONTINUE_PLAYING = "is_continue";
	public static final String FILE_PATH = "file_path";
	public static final String FILE_TITLE = "file_title";
	public static final String IS_FIRST_RUN = "is_first_run";
	
	private final String filesPath = StringUtils.getExternalPath() + "/YoutubeDownloadFiles/";
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		db = new DbHelper(getActivity());
		findViewsById(view);
		setViews();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		prefs = getActivity().getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);  
		LoadData loadTask = new LoadData();
		loadTask.execute();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void findViewsById(View view) {
		et_search = (EditText) view.findViewById(R.id.editTextSearch);
		lv_files = (ListView) view.findViewById(R.id.listViewFiles);
		tv_back = (TextView) view.findViewById(R.id.b_back);
		tv_title = (TextView) view.findViewById(R.id.b_title);
		tv_next = (TextView) view.findViewById(R.id.b_next);
		tabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	
	private void setViews() {
		tv_back.setText("Rate Us!");
		tv_next.setText("Send Feedback");
		tv_back.setOnClickListener(this);
		tv_next.setOnClickListener(this);
		tv_title.setText("Files");
	}
	
	private void setListeners() {
		et_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rebuilds the filter from the full list on every change, using a case-insensitive
				// substring match on the title; an empty query keeps every file.
				searchedFiles = new ArrayList<VideoFile>();
				for (VideoFile file : files) {
					if (file.getTitle().toLowerCase().contains(s.toString().toLowerCase())) {
						searchedFiles.add(file);
					}
				}
				adapter.updateAdapter(searchedFiles);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		lv_files.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) { 
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				builderSingle.setTitle("Actions");

				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
				arrayAdapter.add("Delete file");

				builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

				builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							// Decides whether the deleted file is the player's current selection:
							// in single-file mode by comparing it with the saved path, otherwise
							// by looking for it among the saved playlist's videos.
							int playlist_id = prefs.getInt(PLAYLIST_ID, -1);
							VideoFile fileDelete = (VideoFile) adapter.getItem(position);
							String urlFile = fileDelete.getFilePath();
							if (playlist_id == -1) {
								String currentFile = prefs.getString(FILE_PATH, null);
								if (urlFile.equals(currentFile)) {
									clearPlayer();
								}
							} else {
								ArrayList<VideoFile> files = db.getPlaylistVideos(playlist_id);
								if (isItemExists(files, urlFile)) {
									clearPlayer();								
								}
							}	
														
							// Removes the row from the adapter and also from the full list, so a
							// later search does not bring it back.
							adapter.removeItem(position);
							files.remove(fileDelete);
						}
					}
				});
				builderSingle.show();						
				return true;
			}
		});

		lv_files.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SharedPreferences.Editor editor = prefs.edit();
				// Indexes searchedFiles because that is the list the adapter shows, so positions
				// still match after filtering.
				editor.putString(FILE_PATH, searchedFiles.get(position).getFilePath());
				editor.putString(FILE_TITLE, searchedFiles.get(position).getTitle());
				editor.putBoolean(IS_CONTINUE_PLAYING, false);
				editor.putInt(PLAYLIST_ID, -1);
				// Clears the continue flag and marks a first run so the player starts the chosen
				// file instead of resuming.
				editor.putBoolean(IS_FIRST_RUN, true);
				editor.commit();
				// Switches to tab 4 only after the selection has been committed, as
				// PlaylistFragment does when a playlist returns RESULT_OK.
				tabHost.setCurrentTab(4);		
			}
		});
	}
	
	public class ClearTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Stops and releases the shared MediaPlayer held by the application, stores null in
			// its place and cancels the player notification; the preferences below are reset
			// whether or not a player existed.
			MediaPlayer mediaPlayer = ((MyApplication)getActivity().getApplication()).getMediaPlayer();
			if(mediaPlayer != null) {
				mediaPlayer.stop();         
				mediaPlayer.release();
				mediaPlayer = null;
				((MyApplication)getActivity().getApplication()).setMediaPlayer(mediaPlayer);
				NotificationManager mNotificationManager =
						(NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
				mNotificationManager.cancel(PlayerNotification.NOTIFICATION_ID);
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(FILE_PATH, null);
			editor.putString(FILE_TITLE, null);
			editor.putBoolean(IS_CONTINUE_PLAYING, false);
			editor.putInt(PLAYLIST_ID, -1);
			editor.putBoolean(IS_FIRST_RUN, true);
			// commit writes synchronously, which is acceptable here because doInBackground runs on
			// a background thread.
			editor.commit();
			return null;
		}
	}
	
	public void clearPlayer() {
		ClearTask task = new ClearTask();
		task.execute();		
	}
	
	/**
	 * Linear scan by file path; returns false for an empty list.
	 */
	public boolean isItemExists(ArrayList<VideoFile> items, String filepath) {
		for (VideoFile item : items) {
			if (item.getFilePath().equals(filepath)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_files;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_back:
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Tries the store app URI first and falls back to the web page; the toast appears only
			// if neither intent can be opened.
			intent.setData(Uri.parse("market://details?id=" + getString(R.string.id_app)));
			if (!MyStartActivity(intent)) {
				intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.id_app)));
				if (!MyStartActivity(intent)) {
					Toast.makeText(getActivity(), "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.b_next:
			Intent i = new Intent(Intent.ACTION_SEND);
			// The message/rfc822 type limits the chooser to apps that handle email; when there are
			// none, ActivityNotFoundException is caught and reported by a toast.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_EMAIL  , new String[]{getString(R.string.our_email)});
			i.putExtra(Intent.EXTRA_SUBJECT, "Feedback about YoutubeDownloader");
			i.putExtra(Intent.EXTRA_TEXT   , "Feedback:");
			try {
				startActivity(Intent.createChooser(i, "Send mail..."));
			} catch (android.content.ActivityNotFoundException ex) {
				Toast.makeText(getActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			}
			break;
		}
		
	}
	
	/**
	 * Returns false instead of throwing when no activity can handle the intent, so the caller can
	 * try a fallback.
	 */
	private boolean MyStartActivity(Intent aIntent) {
		try {
			startActivity(aIntent);
			return true;
		} catch (ActivityNotFoundException e) {
			return false;
		}
	}

	public class LoadData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			displayProgressDialog("Getting files...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			files = db.getAllVideos();			
			// searchedFiles aliases files here, so the adapter starts with the complete list.
			searchedFiles = files;
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			adapter = new FilesAdapter(getActivity(), searchedFiles);
			lv_files.setAdapter(adapter);
			// Listeners are attached only once the data exists; attaching them earlier would let a
			// search or a click read a null list.
			setListeners();
			hideDialog();
		}
	}

}
