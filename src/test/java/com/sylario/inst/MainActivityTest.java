package com.sylario.inst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sylario.inst.fragments.BrowserFragment;
import com.sylario.inst.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithFiveTabsAndTheBrowserShowing() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		FragmentTabHost tabHost = (FragmentTabHost) activity.findViewById(android.R.id.tabhost);
		for (String title : new String[] {"Browser", "Download", "Files", "Playlists", "Player"}) {
			View indicator = shadowOf(shadowOf(tabHost).getSpecByTag(title)).getIndicatorAsView();
			assertEquals(title, ((TextView) indicator.findViewById(R.id.textViewTitle)).getText().toString());
		}
		assertEquals("Browser", tabHost.getCurrentTabTag());
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("Browser") instanceof BrowserFragment);
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals(activity.getString(R.string.youtube_home_url), shadowOf(webView).getLastLoadedUrl());
		assertTrue(new File(StringUtils.getExternalPath(), "YoutubeDownloadFiles").isDirectory());

		activity.onBackPressed();
		assertEquals("Are you sure you want to quit?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
