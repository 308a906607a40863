/*
 * Hosts the app's main screen. On creation it starts the ad SDK and shows an ad as soon as one
 * loads, empties the MyPrefs store, queues two background database jobs, builds a five-tab
 * fragment host and makes the video folder. The ad object is passed the activity's resume and
 * pause events. The back button opens a confirmation dialog whose Yes button removes the player
 * notification and ends the process, and onDestroy removes the same notification.
 */
package com.sylario.inst;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylario.inst.fragments.BrowserFragment;
import com.sylario.inst.fragments.DownloadFragment;
import com.sylario.inst.fragments.FilesFragment;
import com.sylario.inst.fragments.PlayerFragment;
import com.sylario.inst.fragments.PlaylistFragment;
import com.sylario.inst.operations.DbHelper;
import com.sylario.inst.utils.PlayerNotification;
import com.sylario.inst.utils.StringUtils;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;

public class MainActivity extends FragmentActivity {

	private FragmentTabHost mTabHost;

	private final String folderPath = StringUtils.getExternalPath() + "/YoutubeDownloadFiles";
	/**
	 * Created in onCreate before either background task is queued, so both tasks find it set.
	 */
	DbHelper db;
	SharedPreferences prefs;
	private StartAppAd startAppAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		StartAppSDK.init(this, getString(R.string.developer_id), getString(R.string.application_id), false);
		startAppAd = new StartAppAd(this);
		startAppAd.loadAd(new AdEventListener(){ 
            @Override
            public void onReceiveAd(Ad ad) {
                // The ad is shown the moment it arrives; a failed load is ignored and no ad
                // appears.
                startAppAd.showAd(); // show the ad
            }
            @Override
            public void onFailedToReceiveAd(Ad ad) { }
        });
		db = new DbHelper(MainActivity.this);

		prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// Each creation of this activity empties the whole MyPrefs store, including the playback
		// keys PlaylistActivity writes (file_path, position, playlist_id and others), so values
		// from an earlier session are gone.
		prefs.edit().clear().commit();
		

		// Both tasks start before the tabs exist and nothing waits for them, so createTabHost may
		// build fragments while the tab and video tables are still being cleared and refilled.
		LoadTabsTask loadTabsTask = new LoadTabsTask();
		loadTabsTask.execute();
		
		LoadData loadAsyncTask = new LoadData();
		loadAsyncTask.execute();

		createTabHost();

		createVideoFolder();

	}

	

	@Override
	protected void onResume() {
		super.onResume();
		startAppAd.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		startAppAd.onPause();
	}



	public class LoadData extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Every stored video row is removed before refreshDbVideos rebuilds them, so the table
			// is empty between the two calls.
			db.deleteAllVideos();

			db.refreshDbVideos();
			return null;		

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

		}
	}
	public class LoadTabsTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params){
			db.deleteAllTabs();
			return null;		

		}
	}

	@SuppressWarnings("deprecation")
	private void createTabHost() {

		// setup must get the fragment manager and content container before any addTab; each tab is
		// then made from its fragment class with null arguments, in the order Browser, Download,
		// Files, Playlists, Player.
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		mTabHost.addTab(mTabHost.newTabSpec("Browser").setIndicator(getTabView("Browser", R.drawable.browser_drawable)),
				BrowserFragment.class, null);

		mTabHost.addTab(mTabHost.newTabSpec("Download").setIndicator(getTabView("Download", R.drawable.download_drawable)),
				DownloadFragment.class, null);
		
		mTabHost.addTab(mTabHost.newTabSpec("Files").setIndicator(getTabView("Files", R.drawable.files_drawable)),
				FilesFragment.class, null);
		
		mTabHost.addTab(mTabHost.newTabSpec("Playlists").setIndicator(getTabView("Playlists", R.drawable.playlist_drawable)),
				PlaylistFragment.class, null);

		mTabHost.addTab(mTabHost.newTabSpec("Player").setIndicator(getTabView("Player", R.drawable.player_drawable)),
				PlayerFragment.class, null);




	}

	private void createVideoFolder() {

		File dir = new File(folderPath);

		try{
			// mkdir creates only the last folder and returns false instead of throwing when it
			// already exists, so repeated launches need no check; its result is ignored.
			dir.mkdir();
		} 
		catch(Exception e){
			e.printStackTrace();
		}

	}

	private View getTabView(String title,int resource) {

		View tabView = LayoutInflater.from(MainActivity.this).inflate(R.layout.tab_item, null);

		ImageView iv_icon = (ImageView) tabView.findViewById(R.id.imageViewIcon);
		
		TextView tv_title = (TextView) tabView.findViewById(R.id.textViewTitle);
		// The font is read from assets again on each call, once per tab, so five times during
		// onCreate.
		Typeface face = Typeface.createFromAsset(getAssets(), "fonts/changaone_regular.ttf");
		tv_title.setTypeface(face);
		tv_title.setText(title);
		
		iv_icon.setBackgroundResource(resource);
		return tabView;
	}


	@Override
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Are you sure you want to quit?")
		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// The notification is cancelled here because System.exit ends the process and
				// onDestroy will not run afterwards.
				notificationManager.cancel(PlayerNotification.NOTIFICATION_ID);
				System.exit(0);
			}
		})
		.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}
	@Override
	protected void onDestroy() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(PlayerNotification.NOTIFICATION_ID);
		super.onDestroy();
	}

}
