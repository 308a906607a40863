/*
 * Plays a video muted in a CustomVideoView while its sound comes from a separate MediaPlayer held
 * on MyApplication, so the sound player is reused across fragment instances instead of being
 * recreated each time. Playback state lives in the "MyPrefs" SharedPreferences: a single file's
 * path and title, or a playlist id with the current index, plus the "is_first_run" and
 * "is_continue" flags. On a first resume, LoadPlayerTask reads the playlist from DbHelper.
 * setVideoParams then decides whether to keep, seek or recreate the sound player. Playlist taps,
 * controller prev/next, track completion and notification broadcasts all move currentSong, persist
 * it and route back through setVideoParams, while rotation moves the video view between a
 * full-screen container and the fragment root.
 */
package com.sylario.inst.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.TextView;

import com.sylario.inst.MyApplication;
import com.sylario.inst.R;
import com.sylario.inst.adapter.PlayerPlaylistAdapter;
import com.sylario.inst.model.VideoFile;
import com.sylario.inst.model.VideoPlaylistItem;
import com.sylario.inst.operations.DbHelper;
import com.sylario.inst.utils.CustomVideoView;
import com.sylario.inst.utils.CustomVideoView.PlayPauseListener;
import com.sylario.inst.utils.PlayerNotification;

import java.util.ArrayList;

public class PlayerFragment extends BaseFragment {

	TextView tv_back, tv_title, tv_next;
	CustomVideoView vv_video;
	Intent playerService;
	/**
	 * Copied from "is_first_run" on each resume; it stays true until onPause stores false, so
	 * LoadPlayerTask runs only while the stored flag is absent or true.
	 */
	private boolean isFirstRun;
	/**
	 * Mirrors "is_continue": true means the shared sound player already holds the current item, so
	 * setVideoParams joins it rather than restarting it.
	 */
	private boolean isContinue;
	/**
	 * id_playlist of -1 selects single-file mode from songUri; otherwise currentSong indexes
	 * playList, with -1 meaning no item chosen.
	 */
	private int currentPosition, id_playlist, currentSong;
	/**
	 * isAutomaticSeek marks a seek made by this code on the video so onSeekComplete does not push
	 * it back to mediaSound; isPause records whether the sound player was paused by the user or
	 * the notification.
	 */
	private boolean isAutomaticSeek = false, isPlaylistClicked = false, isPause = false;
	FrameLayout frameLayout;
	View nonVideoLayout;
	ViewGroup videoLayout, mainView;
	ListView lv_playlist;
	DbHelper db;
	SharedPreferences prefs;
	SharedPreferences.Editor editor;
	ArrayList<VideoPlaylistItem> playList;
	PlayerPlaylistAdapter adapter;
	/**
	 * The audible player; it is fetched from and stored back into MyApplication, so every method
	 * here works on the same instance the application holds.
	 */
	MediaPlayer mediaSound;
	String songName, songUri;
	MediaController mControler;
	OrientationEventListener mOrientationEventListener;
	PlayerNotification mPlayerNotification;
	View gView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// once for the fragment: the notification's buttons act while other tabs show
		getActivity().getApplicationContext().registerReceiver(receiver, new IntentFilter("action_player"));
	}
	
	@Override
	public void onDestroy() {
		// Unregisters through the same application context used in onCreate, because unregistering
		// on a context that did not register the receiver throws IllegalArgumentException.
		getActivity().getApplicationContext().unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		findViewsById(view);
		db = new DbHelper(getActivity());	
		
		// Sensor orientation lets a rotation reach onConfigurationChanged, which swaps the video
		// between the portrait and full-screen layouts.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		prefs =  getActivity().getSharedPreferences("MyPrefs",getActivity().MODE_PRIVATE);
		editor = prefs.edit();
		isPlaylistClicked = false;
		// Both keys are null and both ints are -1 when nothing was chosen, which makes every later
		// branch that loads media skip.
		songUri = prefs.getString("file_path", null);
		songName = prefs.getString("file_title", null);
		id_playlist = prefs.getInt("playlist_id", -1);
		currentSong = prefs.getInt("position", -1);

		setViews();
		mPlayerNotification = new PlayerNotification(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The else branch indexes playList, which only LoadPlayerTask fills, so it depends on an
		// earlier load within this fragment instance.
		isFirstRun = prefs.getBoolean("is_first_run", true);
		currentSong = prefs.getInt("position", -1);
		isContinue = prefs.getBoolean("is_continue", false);

		if(isFirstRun) {
			LoadPlayerTask task = new LoadPlayerTask();
			task.execute();
		} else {
			if(id_playlist != -1 && currentSong != -1) {
				// Playlist mode takes precedence; the single-file path is used only when no
				// playlist id is stored.
				setVideoParams(playList.get(currentSong).getFilePath());
			} 
			if(songUri != null && id_playlist == -1) {
				setVideoParams(songUri);
			}
			if(playList != null && id_playlist != -1) {
				adapter = new PlayerPlaylistAdapter(getActivity(), playList);
				lv_playlist.setAdapter(adapter);
				adapter.setCurrentPosition(currentSong);
			}

			setListeners();
		}
		
		// Ads are loaded on every resume, whichever branch ran above.
		LoadAdsTask adsTask = new BaseFragment.LoadAdsTask();
		adsTask.execute();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// commit writes synchronously, so the next onResume already sees false and skips the
		// database load.
		editor.putBoolean("is_first_run", false);
		editor.commit();
	}

	private void findViewsById(View view) {
		vv_video = (CustomVideoView) view.findViewById(R.id.videoViewPlayer);
		tv_back = (TextView) view.findViewById(R.id.b_back);
		tv_title = (TextView) view.findViewById(R.id.b_title);
		tv_next = (TextView) view.findViewById(R.id.b_next);
		lv_playlist = (ListView) view.findViewById(R.id.listViewPlayListPlayer);
		// These two containers come from the activity, not the fragment view, and are the ones
		// swapped in onConfigurationChanged.
		nonVideoLayout = getActivity().findViewById(R.id.invisiblePart);
		videoLayout = (ViewGroup) getActivity().findViewById(R.id.visiblePart);
		// The fragment's root view, which takes the video view back when the device returns to
		// portrait.
		mainView = (ViewGroup) getView();
	}

	private void setViews() {
		tv_title.setText("Player");
		tv_back.setVisibility(View.INVISIBLE);
		tv_next.setText("Playlist");
		// This first binding goes to the fragment's empty onClick; setListeners later replaces it
		// with the playlist toggle.
		tv_next.setOnClickListener(this);

		if(mControler == null) {
			// Overriding show to always pass 0 keeps the controller visible until it is hidden
			// explicitly; the null check keeps one controller, so its prev/next listeners survive
			// repeated calls.
			mControler = new MediaController(getActivity()) {
				public void show(int timeout) {
					super.show(0);
				}
			};
		}
	}

	private void setListeners() {
		// Toggles between video and list; the list forces portrait, and isPlaylistClicked also
		// stops onConfigurationChanged from moving the video while the list is shown.
		tv_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isPlaylistClicked) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					lv_playlist.setVisibility(View.INVISIBLE);
					vv_video.setVisibility(View.VISIBLE);
					isPlaylistClicked = false;
					
					if(id_playlist != -1 && currentSong != -1) {
						setVideoParams(playList.get(currentSong).getFilePath());
					} 
					if(songUri != null && id_playlist == -1) {
						setVideoParams(songUri);
					}
					
					// Rebinds every listener after the video is reloaded, including a fresh one on
					// tv_next.
					setListeners();
				} else {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					lv_playlist.setVisibility(View.VISIBLE);
					vv_video.setVisibility(View.INVISIBLE);
					isPlaylistClicked = true;
					
				}
			}
		});
		
		lv_playlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Storing the position and clearing "is_continue" makes setVideoParams replace the
				// sound with the tapped file instead of joining the old one.
				editor.putInt("position", position);
				editor.putBoolean("is_continue", false);
				editor.commit();
				
				currentSong = position;
				adapter.setCurrentPosition(currentSong);
				
				setVideoParams(playList.get(currentSong).getFilePath());
			}
		});
		
		// The first listener is next and the second is previous; next stops at the last index (for
		// 5 items it stops at 4) and previous stops at 0, and both do nothing in single-file mode.
		mControler.setPrevNextListeners(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(id_playlist != -1 && currentSong < playList.size()-1) {
					
					currentSong += 1;
					editor.putBoolean("is_continue", false);
					editor.putInt("position", currentSong);
					editor.commit();
					
					adapter.setCurrentPosition(currentSong);
					
					setVideoParams(playList.get(currentSong).getFilePath());

					mPlayerNotification.startNewNotification(playList.get(currentSong).getTitle(), playList.get(currentSong).getImage(), isPause);
				}

			}
		}, new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(id_playlist != -1 && currentSong > 0) {
					
					currentSong -= 1;
					editor.putBoolean("is_continue", false);
					editor.putInt("position", currentSong);
					editor.commit();
					adapter.setCurrentPosition(currentSong);
					
					setVideoParams(playList.get(currentSong).getFilePath());
					mPlayerNotification.startNewNotification(playList.get(currentSong).getTitle(), playList.get(currentSong).getImage(), isPause);
				}


			}
		});
		vv_video.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// The video's own track is silenced because the sound comes from mediaSound, so
				// the two players have to be kept at the same position.
				mp.setVolume(0, 0);
				mp.setOnSeekCompleteListener(new OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						// A seek this code made to follow the sound is swallowed once; a user seek
						// on the controller instead moves mediaSound to the video's new position.
						if (isAutomaticSeek) {
							isAutomaticSeek = false;
						} else {
							mediaSound.seekTo(mp.getCurrentPosition());
						}
					}
				});
			}
		});
		
		// Mirrors the video view's play and pause onto mediaSound and redraws the notification; in
		// single-file mode a thumbnail is decoded from the file path on every toggle.
		vv_video.setPlayPauseListener(new PlayPauseListener() {

			@Override
			public void onPlay() {
				mediaSound.start();
				
				if(id_playlist != -1 && currentSong != -1) {
					mPlayerNotification.startNewNotification(playList.get(currentSong).getTitle(), playList.get(currentSong).getImage(), false);
				}
				if(songUri != null && id_playlist == -1) {
					Bitmap thumb = ThumbnailUtils.createVideoThumbnail(songUri, MediaStore.Video.Thumbnails.MINI_KIND);
					mPlayerNotification.startNewNotification(songName, thumb, false);
				}
				isPause = false;
			}

			@Override
			public void onPause() {
				mediaSound.pause();
				
				if(id_playlist != -1 && currentSong != -1) {
					mPlayerNotification.startNewNotification(playList.get(currentSong).getTitle(), playList.get(currentSong).getImage(), true);
				}
				if(songUri != null && id_playlist == -1) {
					Bitmap thumb = ThumbnailUtils.createVideoThumbnail(songUri, MediaStore.Video.Thumbnails.MINI_KIND);
					mPlayerNotification.startNewNotification(songName, thumb, true);
				}
				isPause = true;
			}
		});
	}

	/**
	 * Points the video at stringUri and then reconciles mediaSound with it. Without a player it
	 * creates and starts one. A playing player with is_continue set is kept, and the video seeks
	 * to it. A playing player without is_continue is replaced. A stopped player that was not
	 * paused is replaced and started. A paused one makes the video seek to it.
	 */
	private void setVideoParams(String stringUri) {
		vv_video.setMediaController(mControler);
		vv_video.setVideoURI(Uri.parse(stringUri));
		vv_video.requestFocus();
		
		isContinue = prefs.getBoolean("is_continue", false);
		
		// Reusing the application-held player keeps rotation and re-entry from starting a second
		// copy of the sound.
		mediaSound = ((MyApplication) getActivity().getApplication()).getMediaPlayer();
		if(mediaSound == null) {
			mediaSound = MediaPlayer.create(getActivity().getApplicationContext(), Uri.parse(stringUri));
			((MyApplication) getActivity().getApplication()).setMediaPlayer(mediaSound);
			mediaSound.start();
			vv_video.start();
			
			// Marks that the sound player now holds this item, so the next call for the same item
			// joins it.
			editor.putBoolean("is_continue", true);
			editor.commit();
		} else {
			if (mediaSound.isPlaying() && isContinue) {
				isAutomaticSeek = true;
				Handler handler = new Handler(Looper.getMainLooper());
				// The start and seek are posted to the main looper, so they run on a later pass of
				// the loop, after this method returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						vv_video.start();
						vv_video.seekTo(mediaSound.getCurrentPosition());
					}
				});
			}
			if(mediaSound.isPlaying() && !isContinue) {
				mediaSound.stop();
				mediaSound.release();
				
				mediaSound = MediaPlayer.create(getActivity().getApplicationContext(), Uri.parse(stringUri));
				((MyApplication) getActivity().getApplication()).setMediaPlayer(mediaSound);
				mediaSound.start();
				vv_video.start();
				
				editor.putBoolean("is_continue", true);
				editor.commit();
			}
			// This check and the ones below read isPlaying again, so they see whichever player the
			// blocks above left in mediaSound.
			if(!mediaSound.isPlaying() && !isPause) {
				mediaSound.release();
				mediaSound = MediaPlayer.create(getActivity().getApplicationContext(), Uri.parse(stringUri));
				((MyApplication) getActivity().getApplication()).setMediaPlayer(mediaSound);
				mediaSound.start();
				vv_video.start();
				
				editor.putBoolean("is_continue", true);
				editor.commit();
			}
			// When paused with is_continue false, this seek runs and then the next block also
			// runs, creating a fresh player that starts from 0.
			if(!mediaSound.isPlaying() && isPause) {
				isAutomaticSeek = true;
				vv_video.seekTo(mediaSound.getCurrentPosition());
			}

			if(!mediaSound.isPlaying() && isPause && !isContinue) {
				mediaSound.stop();
				mediaSound.release();

				mediaSound = MediaPlayer.create(getActivity().getApplicationContext(), Uri.parse(stringUri));
				((MyApplication) getActivity().getApplication()).setMediaPlayer(mediaSound);
				vv_video.seekTo(0);
				mediaSound.start();
				vv_video.start();

				editor.putBoolean("is_continue", true);
				editor.commit();
			}
		}

		// Runs after every branch, so the completion listener is attached to whichever instance
		// ended up in mediaSound.
		setMediaPlayerListener();
	} 
	
	private void setMediaPlayerListener() {
		mediaSound.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Advances only while another item exists: with 3 items and currentSong at 2,
				// playback simply ends.
				if(id_playlist != -1 && currentSong < playList.size()-1) {
					currentSong += 1;
					
					editor.putBoolean("is_continue", false);
					editor.putInt("position", currentSong);
					editor.commit();
					
					adapter.setCurrentPosition(currentSong);
					setVideoParams(playList.get(currentSong).getFilePath());
					
					mPlayerNotification.startNewNotification(playList.get(currentSong).getTitle(), playList.get(currentSong).getImage(), false);
				}
			}
		});
	}

	//load playlist from db
	public class LoadPlayerTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Portrait is held for the length of the load; onPostExecute restores sensor
			// orientation at its end.
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			if(id_playlist != -1) {
				displayProgressDialog("Loading data...");
			}
		}	

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread, copying each VideoFile into a VideoPlaylistItem in
			// database order, which is the order the stored "position" index refers to.
			if(id_playlist != -1) {
				playList = new ArrayList<VideoPlaylistItem>();
				ArrayList<VideoFile> files = db.getPlaylistVideos(id_playlist);
				for (VideoFile file : files) {
					VideoPlaylistItem vpItem = new VideoPlaylistItem();
					vpItem.setFilePath(file.getFilePath());
					vpItem.setId(file.getId());
					vpItem.setImage(file.getImage());
					vpItem.setTitle(file.getTitle());
					vpItem.setTrackSelected(false);
					
					playList.add(vpItem);
				}
			}
			return null;
		}			

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(id_playlist != -1) {
				adapter = new PlayerPlaylistAdapter(getActivity(), playList);
				lv_playlist.setAdapter(adapter);
				adapter.setCurrentPosition(currentSong);
			} else {
				// In single-file mode the list is cleared, so no stale playlist is shown.
				lv_playlist.setAdapter(null);
			}
			// Listeners are bound before the first setVideoParams, so play/pause and seek
			// callbacks are in place when playback starts.
			setListeners();

			if(id_playlist != -1) {
				hideDialog();
			}
			if(id_playlist != -1 && currentSong != -1) {
				setVideoParams(playList.get(currentSong).getFilePath());
				mPlayerNotification.startNewNotification(playList.get(currentSong).getTitle(), playList.get(currentSong).getImage(), false);
			} 
			if(songUri != null && id_playlist == -1) {
				setVideoParams(songUri);
				
				Bitmap thumb = ThumbnailUtils.createVideoThumbnail(songUri, MediaStore.Video.Thumbnails.MINI_KIND);
				mPlayerNotification.startNewNotification(songName, thumb, false);
			}
			
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_player;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// While the playlist is showing, rotation changes nothing, because the list toggle locks
		// portrait and hides the video.
		if(!isPlaylistClicked) {
			if(newConfig.orientation ==  Configuration.ORIENTATION_LANDSCAPE) {
				nonVideoLayout.setVisibility(View.INVISIBLE); 
				videoLayout.setVisibility(View.VISIBLE);				

				// A view can have only one parent, so it is detached first; addView would throw
				// IllegalStateException otherwise.
				if (vv_video.getParent() != null) {
					((ViewGroup)vv_video.getParent()).removeView(vv_video); 
				}
				videoLayout.addView(vv_video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

				android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
				// Landscape hides the status bar and keeps the screen on; the portrait branch
				// clears both flags again.
				attrs.flags |= android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
				attrs.flags |= android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				getActivity().getWindow().setAttributes(attrs);

				if (android.os.Build.VERSION.SDK_INT >= 14) {
					getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				}
				
				// The current item is loaded again on the moved view, and setVideoParams follows
				// the running sound when is_continue is set.
				if(id_playlist != -1 && currentSong != -1) {
					setVideoParams(playList.get(currentSong).getFilePath());
				} 
				if(songUri != null && id_playlist == -1) {
					setVideoParams(songUri);
				}

				setListeners();

			} else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				videoLayout.setVisibility(View.INVISIBLE);
				// The video is removed from the full-screen container before that layout is hidden
				// and the view is returned to mainView.
				videoLayout.removeView(vv_video);
				
				nonVideoLayout.setVisibility(View.VISIBLE);
				
				if (vv_video.getParent() != null) {
					((ViewGroup) vv_video.getParent()).removeView(vv_video);
				}
				mainView.addView(vv_video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

				android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
				attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				getActivity().getWindow().setAttributes(attrs);

				if (android.os.Build.VERSION.SDK_INT >= 14) {
					getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
				}     
				
				if(id_playlist != -1 && currentSong != -1) {
					setVideoParams(playList.get(currentSong).getFilePath());
				} 
				if(songUri != null && id_playlist == -1) {
					setVideoParams(songUri);
				}
				
				setListeners();
			}
		}
		
	}
	
	/**
	 * Handles the notification buttons sent as the "action_player" broadcast with a
	 * "myNotification" extra. "pauseButton" toggles both players together, and next and back use
	 * the same bounds as the controller buttons.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase("action_player")) {
				String result = intent.getStringExtra("myNotification");
				// Pause and resume act on both players at once, so the video and the sound stay at
				// the same point.
				if(result.equals("pauseButton")) {
					if(!isPause) {
						mediaSound.pause();
						vv_video.pause();
						isPause = true;
						
						if(id_playlist != -1 && currentSong != -1) {
							mPlayerNotification.startNewNotification(playList.get(currentSong).getTitle(), playList.get(currentSong).getImage(), isPause);
						}
						if(songUri != null && id_playlist == -1) {
							Bitmap thumb = ThumbnailUtils.createVideoThumbnail(songUri, MediaStore.Video.Thumbnails.MINI_KIND);
							mPlayerNotification.startNewNotification(songName, thumb, isPause);
						}
					} else {
						mediaSound.start();
						vv_video.start();
						isPause = false;
						
						if(id_playlist != -1 && currentSong != -1) {
							mPlayerNotification.startNewNotification(playList.get(currentSong).getTitle(), playList.get(currentSong).getImage(), isPause);
						}
						if(songUri != null && id_playlist == -1) {
							Bitmap thumb = ThumbnailUtils.createVideoThumbnail(songUri, MediaStore.Video.Thumbnails.MINI_KIND);
							mPlayerNotification.startNewNotification(songName, thumb, isPause);
						}
					}
				}
				if(result.equals("nextButton") && id_playlist != -1 && currentSong < playList.size()-1) {
					
					currentSong += 1;
					editor.putBoolean("is_continue", false);
					editor.putInt("position", currentSong);
					editor.commit();
					
					adapter.setCurrentPosition(currentSong);
					
					setVideoParams(playList.get(currentSong).getFilePath());

					mPlayerNotification.startNewNotification(playList.get(currentSong).getTitle(), playList.get(currentSong).getImage(), isPause);		
				}
				// Back stops at index 0 and does nothing in single-file mode.
				if(result.equals("backButton") && id_playlist != -1 && currentSong > 0) {
					
					currentSong -= 1;
					editor.putBoolean("is_continue", false);
					editor.putInt("position", currentSong);
					adapter.setCurrentPosition(currentSong);
					editor.commit();
					
					setVideoParams(playList.get(currentSong).getFilePath());
					mPlayerNotification.startNewNotification(playList.get(currentSong).getTitle(), playList.get(currentSong).getImage(), isPause);		

				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// The switch has only a default case, so clicks routed to the fragment do nothing; tv_next
		// gets its working listener in setListeners.
		int id = v.getId();
		switch (id) {

		default:
			break;
		}

	}
}
