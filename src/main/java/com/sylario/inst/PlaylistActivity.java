/*
 * Shows and edits the videos of one playlist whose id comes from the launching intent. A
 * background task reads the playlist's videos through DbHelper, then on the UI thread builds the
 * adapter and only after that attaches the click handlers, all of which use the adapter. Tapping a
 * video stores its path and position in MyPrefs and finishes with RESULT_OK. A long press can
 * remove a video from the playlist. The header's right label opens AddVideoActivity, and the ids
 * it returns are added unless already listed.
 */
package com.sylario.inst;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.inst.adapter.VideosPlaylistAdapter;
import com.sylario.inst.model.VideoFile;
import com.sylario.inst.operations.DbHelper;

import java.util.ArrayList;

public class PlaylistActivity extends BaseActivity {
	ListView lv_videos;
	VideosPlaylistAdapter adapter;
	Context mContext;
	private int id_playlist;
	ArrayList<VideoFile> playlistVideos;
	DbHelper db;
	TextView tv_back,tv_title,tv_next;
	private static final int RESULT_VIDEOS = 20;
	SharedPreferences prefs;
	ArrayList<Integer> items;
	LinearLayout ll_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playlist);

		db=new DbHelper(PlaylistActivity.this);
		items=new ArrayList<Integer>();
		mContext=PlaylistActivity.this;
		prefs=getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		
		// getExtras must not be null; a missing id_playlist key yields 0.
		id_playlist=getIntent().getExtras().getInt("id_playlist");

		LoadPlaylistTask loadPlaylistTask=new LoadPlaylistTask();
		loadPlaylistTask.execute();

		// Runs after execute but before onPostExecute, which the main thread can deliver only
		// after onCreate returns, so lv_videos is found before the adapter is attached.
		findViewsById();
		setViews();

	}
	private void findViewsById() {
		tv_back=(TextView) findViewById(R.id.b_back);
		ll_back=(LinearLayout) findViewById(R.id.linearLayoutBack);
		tv_title=(TextView) findViewById(R.id.b_title);
		tv_next=(TextView) findViewById(R.id.b_next);

		lv_videos=(ListView) findViewById(R.id.listViewVideosPlaylist);
	}
	private void setViews() {
		tv_back.setText("Playlists");
		
		tv_next.setText("Add video");

		tv_title.setText("");
	}
	private void setListeners() {
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent returnIntent = new Intent();

				// The back label reports RESULT_CANCELED, then plays a slide-right transition
				// after finish.
				setResult(RESULT_CANCELED, returnIntent);

				PlaylistActivity.this.finish();
				PlaylistActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);		

			}
		});
		
		tv_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i=new Intent(mContext, AddVideoActivity.class);
				startActivityForResult(i, RESULT_VIDEOS);

			}
		});
		
		lv_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				SharedPreferences.Editor edit=prefs.edit();

				// The caller receives only RESULT_OK and an empty intent, so the chosen video
				// travels through these preferences; commit writes them synchronously before
				// finish.
				edit.putString("file_path", ((VideoFile) adapter.getItem(position)).getFilePath());
				edit.putBoolean("is_continue", false);

				edit.putInt("playlist_id", id_playlist);
				edit.putInt("position", position);
				edit.putBoolean("is_first_run", true);

				edit.commit();

				Intent returnIntent = new Intent();
				setResult(RESULT_OK, returnIntent);
				PlaylistActivity.this.finish();

			}
		});
		
		lv_videos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, long id) {

				AlertDialog.Builder builderSingle = new AlertDialog.Builder(mContext);
				builderSingle.setTitle("Actions");

				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						mContext,android.R.layout.select_dialog_item);


				arrayAdapter.add("Delete Video from Playlist");



				builderSingle.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});	




				builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == 0){

							VideoFile vfile=(VideoFile) adapter.getItem(position);

							// The row is deleted from the database before the adapter drops it,
							// using the position captured when the long press happened.
							db.deleteItemFromPlaylist(id_playlist, vfile.getId());
							adapter.removeItem(position);
							
							Handler handler = new Handler(Looper.getMainLooper());

							// Posting to the main looper runs updatePlaylists after this click
							// handler returns, still on the UI thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
									db.updatePlaylists();
								}
							});




						}
					}

				});		
				builderSingle.show();
				// Returning true consumes the long press, so the normal item click does not also
				// fire.
				return true;

			}
		});
	}
	/**
	 * Linear scan of the adapter's current items by id: with ids 3 and 7 listed, asking for 7
	 * returns true on the second check, and an empty adapter returns false at once.
	 */
	public boolean isVideoExist(int id){

		if(adapter.getCount()!=0){
			for(int i=0;i<adapter.getCount();i++){
				VideoFile vfile=(VideoFile) adapter.getItem(i);
				if(vfile.getId()==id){
					return true;
				}
			}
		}
		return false;

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == RESULT_VIDEOS) {
			if(resultCode == RESULT_OK){
				// AddVideoActivity must return an id_videos integer list; each id is checked
				// against the adapter's current items before it is added to both the adapter and
				// the playlist table.
				items=data.getExtras().getIntegerArrayList("id_videos");
				if(!items.isEmpty()){

					for(int i=0;i<items.size();i++){
						if(!isVideoExist(items.get(i))){
							adapter.addItem(db.getVideo(items.get(i)));	
							db.insertPlaylistItem(id_playlist,items.get(i));
						}

					}
					
                    // Runs once for each non-empty result, even when every id was already present.
                    db.updatePlaylists();
				}

			}
		}
	}
	public class LoadPlaylistTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			displayProgressDialog("Getting videos...");
		}

		@Override
		protected Void doInBackground(Void... params) {

			playlistVideos=db.getPlaylistVideos(id_playlist);
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The adapter is created only here, after the read finishes; setListeners comes next
			// because every handler uses the adapter, which is null until now.
			adapter=new VideosPlaylistAdapter(mContext, playlistVideos,-1);

			lv_videos.setAdapter(adapter);

			setListeners();

			hideDialog();


		}
	}
}
