/*
 * Lists playlists from the database and lets the user create, delete or open them.
 * LoadPlaylistsTask reloads the list on every resume and rebuilds the adapter, so changes made
 * elsewhere appear when the fragment returns. Opening a playlist starts PlaylistActivity for a
 * result, and a RESULT_OK answer switches the tab host to tab 4. Creating a playlist goes through
 * a dialog that rejects empty or already used names before writing to the database and the
 * adapter.
 */
package com.sylario.inst.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylario.inst.PlaylistActivity;
import com.sylario.inst.R;
import com.sylario.inst.adapter.PlayListAdapter;
import com.sylario.inst.model.PlaylistItem;
import com.sylario.inst.operations.DbHelper;

import java.util.ArrayList;

public class PlaylistFragment extends BaseFragment {
	
	ListView lv_playlists;
	TextView tv_back, tv_next, tv_title;
	PlayListAdapter adapter;
	DbHelper db;
	ArrayList<PlaylistItem> playLists;
	InputMethodManager imm;
	FragmentTabHost tabHost;
	
	/**
	 * Request code that tags the PlaylistActivity launch so that onActivityResult can recognise
	 * its answer.
	 */
	private final int REQUEST_PLAYLIST = 15;
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		db = new DbHelper(getActivity());
		findViewsById(view);
		setViews();
		// The listeners read adapter only when clicked, so they can be attached before
		// LoadPlaylistsTask has built it.
		setListeners();
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not only once, so playlists added, removed or changed while away
		// are shown.
		LoadPlaylistsTask task = new LoadPlaylistsTask();
		task.execute();
		
		LoadAdsTask adstask = new LoadAdsTask();
		adstask.execute();				
	}
	
	public class LoadPlaylistsTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread; the adapter is built in onPostExecute on the main thread.
			playLists = db.getAllPlaylists();								
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			displayProgressDialog("Update playlists...");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);			
			adapter = new PlayListAdapter(getActivity(), playLists);
			lv_playlists.setAdapter(adapter);
			hideDialog();
		}
	}
	
	private void findViewsById(View view) {
		lv_playlists = (ListView) view.findViewById(R.id.listViewPlaylists);
		tv_back = (TextView) view.findViewById(R.id.b_back);
		tv_title = (TextView) view.findViewById(R.id.b_title);
		tv_next = (TextView) view.findViewById(R.id.b_next);	
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);	
		tabHost = (FragmentTabHost) getActivity().findViewById(android.R.id.tabhost);
	}
	
	private void setViews() {
		// Only the create button is used; the back button is hidden and gets no listener.
		tv_back.setVisibility(View.INVISIBLE);
		tv_next.setText("Create");
		tv_title.setText("Playlists");
		
		tv_next.setOnClickListener(this);
	}
	
	private void setListeners() {
		lv_playlists.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				builderSingle.setTitle("Actions");

				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
				arrayAdapter.add("Delete playlist");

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
							PlaylistItem item = (PlaylistItem) adapter.getItem(position);
							// Deletes from the database first and then from the adapter, so the
							// stored playlist and the row go together.
							db.deletePlaylist(item.getId());
							adapter.removeItem(position);
						}
					}
				});
				builderSingle.show();						
				return true;
			}
		});
		
		lv_playlists.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				PlaylistItem item = (PlaylistItem) adapter.getItem(position);
				Intent i = new Intent(getActivity(), PlaylistActivity.class);
				// PlaylistActivity receives the playlist id under the id_playlist key.
				i.putExtra("id_playlist", item.getId());
				startActivityForResult(i, REQUEST_PLAYLIST);
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
			}
		});
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.fragment_playlist;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.b_next:
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			View dialogView = getActivity().getLayoutInflater().inflate(R.layout.alert_dialog_title, null);
			final EditText editText = (EditText) dialogView.findViewById(R.id.editTextTitleDiaog);
			TextView tv_title = (TextView) dialogView.findViewById(R.id.textViewTD); 
			tv_title.setText("Enter playlist name");
			// Toggles the soft keyboard on as the dialog opens; each button path toggles it again
			// to hide it.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			dialogBuilder.setView(dialogView).setPositiveButton("Create", new DialogInterface.OnClickListener() {                           
				public void onClick(DialogInterface dialog, int id) {								  
					String title = editText.getText().toString();
					// Empty names and names already stored are rejected, which keeps titles
					// unique.
					if (title.equals("") || db.isPlaylistNameExists(title)) {
						Toast.makeText(getActivity(), "Invalid playlist name", Toast.LENGTH_SHORT).show();
						dialog.cancel();
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					} else {
						PlaylistItem item = new PlaylistItem();
						item.setTitle(title);
						item.setImage(BitmapFactory.decodeResource(getResources(), R.drawable.image_white));
						item.setItemsCount(0);
						db.addPlaylist(item);
						// The new id is read back by title, which works because the check above
						// keeps titles unique.
						item.setId(db.getPlaylistId(title));
						adapter.addItem(item);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					}
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
					imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				}
			});
			dialogBuilder.setTitle("New Playlist");
			AlertDialog alertDialog = dialogBuilder.create();
			alertDialog.show();
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes and cancelled results are ignored.
		if (requestCode == REQUEST_PLAYLIST && resultCode == android.app.Activity.RESULT_OK) {
			tabHost.setCurrentTab(4);
		}
	}

}
