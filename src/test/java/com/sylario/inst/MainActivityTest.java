/*
 * A single Robolectric test puts one video in the fake media store, with a recorded path inside
 * the download folder. It then starts MainActivity, waits for its background work, and checks that
 * the videos table holds that one entry under the media store's id with no cursor left open. It
 * goes on to check the five tab titles, that the Browser tab and fragment are shown with the home
 * page string loaded, that the download folder exists, and that pressing back asks for
 * confirmation.
 */
package com.sylario.inst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylario.inst.fragments.BrowserFragment;
import com.sylario.inst.model.VideoFile;
import com.sylario.inst.operations.DbHelper;
import com.sylario.inst.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithFiveTabsAndTheBrowserShowing() throws Exception {
		// a video the media scanner put in the media store, with the path it records
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DISPLAY_NAME, "clip.mp4");
		Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		// The data path is written by an update after the insert, so the insert itself carries
		// only the display name; VideoLibraryTest's start helper takes the same two steps.
		values.put(MediaStore.Video.Media.DATA, StringUtils.getExternalPath() + "/YoutubeDownloadFiles/clip.mp4");
		resolver.update(uri, values, null, null);

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An empty task on AsyncTask's serial executor finishes only after every task queued
		// before it, so get() blocks until the activity's startup tasks have run. The main looper
		// is then idled so their results are delivered.
		FutureTask<Void> flush = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(flush);
		flush.get();
		shadowOf(Looper.getMainLooper()).idle();
		ArrayList<VideoFile> videos = new DbHelper(activity).getAllVideos();
		assertEquals(1, videos.size());
		// The stored entry must carry the row id the media store assigned at insert time, not a
		// number of its own.
		assertEquals((int) ContentUris.parseId(uri), videos.get(0).getId());
		// the media store's and the videos table's cursors are all closed
		for (Throwable open : ShadowCloseGuard.getErrors()) {
			// Robolectric's close guard records resources that were never closed; any record whose
			// message mentions Cursor fails the test with that message.
			assertFalse(open.getMessage(), open.getMessage().contains("Cursor"));
		}

		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		for (String title : new String[] {"Browser", "Download", "Files", "Playlists", "Player"}) {
			// Each tab spec is looked up by its tag, which is also the title expected in the
			// indicator's textViewTitle.
			View indicator = shadowOf(shadowOf(tabHost).getSpecByTag(title)).getIndicatorAsView();
			assertEquals(title, ((TextView) indicator.findViewById(R.id.textViewTitle)).getText().toString());
		}
		assertEquals("Browser", tabHost.getCurrentTabTag());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Browser") instanceof BrowserFragment);
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals(activity.getString(R.string.youtube_home_url), shadowOf(webView).getLastLoadedUrl());
		// Startup must have created the download folder under the external path.
		assertTrue(new File(StringUtils.getExternalPath(), "YoutubeDownloadFiles").isDirectory());

		// Back is expected to open a confirmation dialog rather than finish the activity at once.
		activity.onBackPressed();
		assertEquals("Are you sure you want to quit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
