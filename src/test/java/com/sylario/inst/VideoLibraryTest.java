/*
 * Robolectric tests of the video features of MainActivity and the PlaylistActivity and
 * AddVideoActivity screens. Each test first calls start, which launches MainActivity, writes two
 * small files in the download folder, registers them in the fake media store and the DbHelper
 * videos table, and gives each a one-second media duration. The tests then drive tabs, lists,
 * dialogs and notification actions through helpers, most of which end in settle so that background
 * tasks and posted work have run. assertPlaying checks the Player tab, the application's
 * MediaPlayer, the VideoView, the notification and the playlist marker together. The last test
 * checks DbUtils' image round trip on its own.
 */
package com.sylario.inst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.VideoView;

import com.sylario.inst.model.PlaylistItem;
import com.sylario.inst.model.VideoFile;
import com.sylario.inst.operations.DbHelper;
import com.sylario.inst.utils.DbUtils;
import com.sylario.inst.utils.PlayerNotification;
import com.sylario.inst.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoLibraryTest {

	/**
	 * Indexes into this array are the video numbers the helpers and assertions take: alpha.mp4 is
	 * video 0 and beta.mp4 is video 1.
	 */
	private static final String[] NAMES = {"alpha.mp4", "beta.mp4"};
	/**
	 * The trailing slash lets file names be appended directly, e.g. dir + NAMES[1] for beta's
	 * path.
	 */
	private final String dir = StringUtils.getExternalPath() + "/YoutubeDownloadFiles/";
	private MainActivity main;
	private DbHelper db;
	/**
	 * Set by playlist and read by back, so PlaylistActivity's result reaches MainActivity under
	 * the request that opened it.
	 */
	private ShadowActivity.IntentForResult opened;
	/**
	 * Media store row ids in NAMES order, filled by start; ids.get(1) is beta's id.
	 */
	private final ArrayList<Integer> ids = new ArrayList<Integer>();

	@Test
	public void filesTabListsFiltersPlaysAndDeletes() throws Exception {
		start();
		tab(2);
		ListView files = (ListView) view("Files", R.id.listViewFiles);
		assertEquals(2, files.getAdapter().getCount());
		((EditText) view("Files", R.id.editTextSearch)).setText("ALP");
		assertEquals(1, files.getAdapter().getCount());
		// Clicking row 0 of the filtered list plays alpha with no playlist row marked.
		files.performItemClick(null, 0, 0);
		settle();
		assertPlaying(0, -1);

		// Playing switched to the Player tab, so the Files tab is selected again before its
		// buttons are used.
		tab(2);
		view("Files", R.id.b_back).performClick();
		// b_back must open the store page for id_app, and b_next must start a chooser.
		assertEquals("market://details?id=" + main.getString(R.string.id_app), shadowOf(main).getNextStartedActivity().getDataString());
		view("Files", R.id.b_next).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());
		files = (ListView) view("Files", R.id.listViewFiles);
		EditText search = (EditText) view("Files", R.id.editTextSearch);
		search.setText("");
		// With the filter cleared, long-pressing row 1 and taking the first dialog item deletes
		// beta's file while alpha keeps playing.
		longPress(files, 1);
		settle();
		assertFalse(new File(dir + NAMES[1]).exists());
		assertTrue(player().isPlaying());
		// Searching "b" now finds nothing, so the deleted video is gone from the list as well as
		// from disk.
		search.setText("b");
		assertEquals(0, files.getAdapter().getCount());
		search.setText("");
		// Deleting the playing file last empties the list and the table, leaves the application
		// with no player, and removes the notification.
		longPress(files, 0);
		settle();
		assertFalse(new File(dir + NAMES[0]).exists());
		assertEquals(0, files.getAdapter().getCount());
		assertTrue(db.getAllVideos().isEmpty());
		assertNull(player());
		assertNull(notification());
	}

	@Test
	public void playerGoesFullScreenInLandscapeAndBack() throws Exception {
		start();
		tab(2);
		((ListView) view("Files", R.id.listViewFiles)).performItemClick(null, 0, 0);
		settle();
		View video = main.findViewById(R.id.videoViewPlayer);
		ViewGroup visiblePart = (ViewGroup) main.findViewById(R.id.visiblePart);
		// A copy of the current configuration with only the orientation changed, passed straight
		// to onConfigurationChanged so the activity is not recreated.
		Configuration config = new Configuration(main.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		main.onConfigurationChanged(config);
		// In landscape the VideoView must sit in visiblePart, invisiblePart must be hidden, and
		// FLAG_FULLSCREEN must be set on the window.
		assertEquals(visiblePart, video.getParent());
		assertEquals(View.VISIBLE, visiblePart.getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.invisiblePart).getVisibility());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		config.orientation = Configuration.ORIENTATION_PORTRAIT;
		main.onConfigurationChanged(config);
		// In portrait the VideoView returns to the Player fragment's root view and the fullscreen
		// flag is cleared, with playback going on through both changes.
		assertEquals(main.getSupportFragmentManager().findFragmentByTag("Player").getView(), video.getParent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.invisiblePart).getVisibility());
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
		assertPlaying(0, -1);

		// played to its end, the file's player is released when the next file plays
		MediaPlayer played = player();
		// One second is the duration start gave each file, so alpha plays to its end here.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		tab(2);
		((ListView) view("Files", R.id.listViewFiles)).performItemClick(null, 1, 1);
		settle();
		assertPlaying(1, -1);
		// The player kept in played has reached END, while the application's player now holds
		// beta's data source.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(played).getState());
	}

	@Test
	public void playlistsTabCreatesRejectsDeletesAndOpens() throws Exception {
		start();
		tab(3);
		// An empty name must be refused with the "Invalid playlist name" toast.
		create("");
		assertEquals("Invalid playlist name", ShadowToast.getTextOfLatestToast());
		create("Mix");
		create("Mix");
		create("Pop");
		// After the rejected empty name, three creations leave only two playlists, so the repeated
		// Mix is not added; two toasts were shown in all.
		assertEquals(2, ShadowToast.shownToastCount());
		ListView lists = (ListView) view("Playlists", R.id.listViewPlaylists);
		assertEquals(2, lists.getAdapter().getCount());
		View row = lists.getAdapter().getView(0, null, lists);
		assertEquals("Mix", ((TextView) row.findViewById(R.id.textViewPlaylistName)).getText().toString());
		// A new playlist shows "0 videos" and still has a stored image.
		assertEquals("0 videos", ((TextView) row.findViewById(R.id.textViewPlaylistItems)).getText().toString());
		assertNotNull(db.getAllPlaylists().get(0).getImage());

		// Long press plus the first dialog item deletes Mix, leaving Pop as row 0 and the only
		// playlist.
		longPress(lists, 0);
		assertEquals(1, lists.getAdapter().getCount());
		PlaylistItem pop = db.getAllPlaylists().get(0);
		assertEquals("Pop", pop.getTitle());
		assertEquals(1, db.getAllPlaylists().size());
		lists.performItemClick(null, 0, 0);
		// Opening a playlist starts PlaylistActivity for a result, with the playlist's id under
		// id_playlist.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(PlaylistActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(pop.getId(), intent.getIntExtra("id_playlist", -1));
	}

	@Test
	public void playlistScreenAddsRemovesAndPlaysItsVideos() throws Exception {
		start();
		PlaylistActivity screen = playlist();
		ListView videos = (ListView) screen.findViewById(R.id.listViewVideosPlaylist);
		assertEquals(2, videos.getAdapter().getCount());
		assertEquals(2, db.getAllPlaylists().get(0).getItemsCount());
		// After the two videos are added, the playlist's stored image reads null.
		assertNull(db.getAllPlaylists().get(0).getImage());

		// Removing row 0 takes the video out of this playlist only, so the count drops from 2 to
		// 1.
		longPress(videos, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(1, videos.getAdapter().getCount());
		assertEquals(1, db.getAllPlaylists().get(0).getItemsCount());
		// added again in a second round, the first video is listed where the Player has it
		add(screen, 0);
		assertEquals(NAMES[0], ((VideoFile) videos.getAdapter().getItem(0)).getTitle());
		// Clicking row 0 makes PlaylistActivity finish with a result; back passes it to
		// MainActivity, which must play alpha with row 0 marked.
		videos.performItemClick(null, 0, 0);
		back(screen);
		assertPlaying(0, 0);
	}

	@Test
	public void playerFollowsThePlaylistAndItsNotification() throws Exception {
		start();
		PlaylistActivity screen = playlist();
		((ListView) screen.findViewById(R.id.listViewVideosPlaylist)).performItemClick(null, 0, 0);
		back(screen);
		assertPlaying(0, 0);
		// The notification actions are used by index: 0 goes back, 1 pauses or plays, 2 goes
		// forward, as the following assertions show.
		press(2);
		assertPlaying(1, 1);
		press(0);
		assertPlaying(0, 0);
		// Once alpha's one-second duration passes, the player moves on to beta by itself.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertPlaying(1, 1);

		// back from another tab, the pause button still pauses once
		tab(2);
		// Tab 4 is the Player tab, the one assertPlaying requires.
		tab(4);
		press(1);
		assertFalse(player().isPlaying());
		VideoView picture = (VideoView) main.findViewById(R.id.videoViewPlayer);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(picture).getCurrentVideoState());
		// The second action's icon tracks the state: ic_play while paused and ic_pause while
		// playing.
		assertEquals(R.drawable.ic_play, notification().actions[1].getIcon().getResId());
		press(1);
		assertPlaying(1, 1);
		assertEquals(R.drawable.ic_pause, notification().actions[1].getIcon().getResId());
		// the MediaController's pause and play act on the VideoView, and the sound follows
		picture.pause();
		assertFalse(player().isPlaying());
		// A pause started on the VideoView must also stop the player and switch the notification
		// icon.
		assertEquals(R.drawable.ic_play, notification().actions[1].getIcon().getResId());
		picture.start();
		assertPlaying(1, 1);
	}

	@Test
	public void dbUtilsKeepsImagesAsPngAndMissingOnesAsNull() {
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bitmap.setPixel(1, 1, Color.RED);
		byte[] png = DbUtils.getBytes(bitmap);
		// Bytes 1 to 3 of any PNG are the ASCII letters "PNG", right after the leading signature
		// byte.
		assertEquals("PNG", new String(png, 1, 3));
		// Decoding keeps the 3x2 size and the red pixel at (1,1), as PNG is lossless.
		Bitmap back = DbUtils.getImage(png);
		assertEquals(3, back.getWidth());
		assertEquals(2, back.getHeight());
		assertEquals(Color.RED, back.getPixel(1, 1));
		// Null maps to null in both directions, so a missing image is stored and read back as
		// null.
		assertNull(DbUtils.getBytes(null));
		assertNull(DbUtils.getImage(null));
	}

	// the start, then two downloads: files the media scanner put in the media store, recorded as DownloadService does
	private void start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Startup work settles before any file exists, so both videos enter the table only through
		// db below.
		settle();
		db = new DbHelper(RuntimeEnvironment.getApplication());
		ContentResolver resolver = main.getContentResolver();
		for (int i = 0; i < 2; i++) {
			String path = dir + NAMES[i];
			// Each file gets 64 zero bytes so it exists on disk for the deletion checks.
			Files.write(Paths.get(path), new byte[64]);
			ContentValues values = new ContentValues();
			values.put(MediaStore.Video.Media.DISPLAY_NAME, NAMES[i]);
			Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
			// the fake media store admits videos only under DCIM/Movies/Pictures; the scanner records the real path
			values.put(MediaStore.Video.Media.DATA, path);
			resolver.update(uri, values, null, null);
			// The id the media store assigned is kept, so the videos table and later id checks use
			// the same number.
			ids.add((int) ContentUris.parseId(uri));
			// Registers a 1000 ms duration for this exact path, so the shadow player can prepare
			// the file and later complete it.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
			VideoFile video = new VideoFile();
			video.setId(ids.get(i));
			video.setTitle(NAMES[i]);
			video.setFilePath(path);
			video.setImage(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND));
			db.addVideo(video);
		}
	}

	/**
	 * Runs three rounds. Each round waits up to 20 seconds for an empty task on AsyncTask's serial
	 * executor, which finishes only after the tasks queued before it, then idles the main looper.
	 * The repeats let a task started from one round's callbacks finish in the next round; a task
	 * still running after the wait throws TimeoutException.
	 */
	private static void settle() throws Exception {
		for (int i = 0; i < 3; i++) {
			FutureTask<Object> done = new FutureTask<Object>(() -> null);
			AsyncTask.SERIAL_EXECUTOR.execute(done);
			done.get(20, TimeUnit.SECONDS);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Indexes used here are 2 Files, 3 Playlists and 4 Player, matching the tag order checked in
	 * MainActivityTest.
	 */
	private void tab(int index) throws Exception {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(index);
		settle();
	}

	private View view(String tab, int id) {
		// findFragmentByTag returns null for a tab whose fragment has not been created, so the tab
		// must have been shown first or this throws NullPointerException.
		return main.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(id);
	}

	private void create(String name) {
		view("Playlists", R.id.b_next).performClick();
		// The latest dialog Robolectric recorded is taken as the one b_next just opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.editTextTitleDiaog)).setText(name);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static void longPress(ListView list, int position) {
		// The long-click listener is called directly with a null view, then the first item of the
		// dialog it opens is chosen; these tests use that item to delete or remove.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}

	// a playlist "Mix" made in the Playlists tab, both videos added in AddVideoActivity
	private PlaylistActivity playlist() throws Exception {
		tab(3);
		create("Mix");
		((ListView) view("Playlists", R.id.listViewPlaylists)).performItemClick(null, 0, 0);
		// Kept in opened so back can return PlaylistActivity's result under this same request.
		opened = shadowOf(main).getNextStartedActivityForResult();
		PlaylistActivity screen = Robolectric.buildActivity(PlaylistActivity.class, opened.intent).setup().get();
		settle();
		add(screen, 0, 1);
		return screen;
	}

	// "Add video": ticks the videos NAMES[videos[0]], found through the search box, and NAMES[videos[1..]], then Done
	private void add(PlaylistActivity screen, int... videos) throws Exception {
		screen.findViewById(R.id.b_next).performClick();
		ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
		AddVideoActivity adder = Robolectric.buildActivity(AddVideoActivity.class, add.intent).setup().get();
		settle();
		ListView list = (ListView) adder.findViewById(R.id.listViewVideosAdd);
		EditText search = (EditText) adder.findViewById(R.id.editTextSearchVideosAdd);
		// The first three letters of the name, e.g. "alp" for alpha.mp4, must narrow the list to
		// one row, whose box is ticked while the list is filtered.
		search.setText(NAMES[videos[0]].substring(0, 3));
		assertEquals(1, list.getAdapter().getCount());
		check(list, 0).performClick();
		search.setText("");
		// Clearing the search must keep the tick, now shown at the video's own row.
		assertTrue(check(list, videos[0]).isChecked());
		for (int i = 1; i < videos.length; i++)
			check(list, videos[i]).performClick();
		adder.findViewById(R.id.b_next).performClick();
		ArrayList<Integer> ticked = new ArrayList<Integer>();
		for (int video : videos)
			ticked.add(ids.get(video));
		// The result must list the ids in tick order, e.g. add(screen, 0, 1) expects [ids.get(0),
		// ids.get(1)].
		assertEquals(ticked, shadowOf(adder).getResultIntent().getIntegerArrayListExtra("id_videos"));
		// The result is handed to PlaylistActivity directly, because the activities built here are
		// not on a real back stack.
		shadowOf(screen).receiveResult(add.intent, shadowOf(adder).getResultCode(), shadowOf(adder).getResultIntent());
		settle();
	}

	private static CheckBox check(ListView list, int row) {
		// A fresh row view is built each time, so the box shows the adapter's current checked
		// state.
		return (CheckBox) list.getAdapter().getView(row, null, list).findViewById(R.id.checkBoxVideoAdd);
	}

	private void back(PlaylistActivity screen) throws Exception {
		// PlaylistActivity must already be finishing before its result is passed back to
		// MainActivity.
		assertTrue(screen.isFinishing());
		shadowOf(main).receiveResult(opened.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		settle();
	}

	private void press(int action) throws Exception {
		// Sends the PendingIntent of the notification action at this index, then idles the main
		// looper so its effect on the player has run.
		notification().actions[action].actionIntent.send();
		ShadowLooper.idleMainLooper();
	}

	private MediaPlayer player() {
		return ((MyApplication) main.getApplication()).getMediaPlayer();
	}

	private Notification notification() {
		// Null when no notification with this id is posted, which the end of the Files test
		// expects.
		return shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(PlayerNotification.NOTIFICATION_ID);
	}

	// the Player tab shows and sounds NAMES[video], marked as row `row` of its playlist (-1: no playlist)
	private void assertPlaying(int video, int row) {
		String path = dir + NAMES[video];
		// Tab 4 must be current, so every play must also switch to the Player tab.
		assertEquals(4, ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
		assertEquals(DataSource.toDataSource(path), shadowOf(player()).getDataSource());
		assertTrue(player().isPlaying());
		ShadowVideoView view = shadowOf((VideoView) main.findViewById(R.id.videoViewPlayer));
		assertEquals(path, view.getVideoURIString());
		assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
		assertEquals(NAMES[video], notification().extras.getString(Notification.EXTRA_TITLE));
		ListView list = (ListView) main.findViewById(R.id.listViewPlayListPlayer);
		// The loop runs only when row is 0 or more, and only the marked row's freshly built view
		// may have a background.
		for (int i = 0; row >= 0 && i < list.getAdapter().getCount(); i++) {
			assertEquals(i == row, list.getAdapter().getView(i, null, list).getBackground() != null);
		}
	}
}
