/*
 * Robolectric tests that drive MainActivity through its views: the url and search boxes, the
 * full-screen web video hand-off, the history and tabs screens, closing during the download
 * button's blinking, and the url and image helpers. Robolectric does not launch child activities.
 * The helpers therefore build each child from the intent MainActivity queued for a result, and
 * returnResult hands the child's result back.
 */
package com.sylario.inst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.inst.operations.DbHelper;
import com.sylario.inst.utils.ImageUtils;
import com.sylario.inst.utils.UrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

	private MainActivity main;
	private WebView webView;
	private Activity child;

	@Test
	public void urlAndSearchBoxesLoadPagesKeepHistoryAndMarkVideos() throws Exception {
		start();
		View download = main.findViewById(R.id.buttonDownload);
		type(R.id.editTextUrl, "m.youtube.com/watch?v=abc");
		assertEquals("http://m.youtube.com/watch?v=abc", webView.getUrl());
		assertEquals("http://m.youtube.com/watch?v=abc", new DbHelper(main).getHistory().get(0).getUrl());
		assertTrue(download.isEnabled());
		type(R.id.editTextUrl, "example.com");
		assertFalse(download.isEnabled());
		// An empty url box loads the youtube_home_url string, and an empty search box further down
		// loads google_home_url.
		type(R.id.editTextUrl, "");
		assertEquals(main.getString(R.string.youtube_home_url), webView.getUrl());
		// Search text is appended to google_search_url percent-encoded, so the space becomes %20.
		type(R.id.editTextSearch, "funny cats");
		assertEquals(main.getString(R.string.google_search_url) + "funny%20cats", webView.getUrl());
		// Reading q back must give the exact text, so &, # and + cannot be sent raw, where they
		// would split the query, start a fragment or read as a space.
		type(R.id.editTextSearch, "salt & pepper #1 c++");
		assertEquals("salt & pepper #1 c++", Uri.parse(webView.getUrl()).getQueryParameter("q"));
		type(R.id.editTextSearch, "");
		assertEquals(main.getString(R.string.google_home_url), webView.getUrl());
		// With back history faked, home must call goBack once.
		shadowOf(webView).setCanGoBack(true);
		main.findViewById(R.id.buttonHome).performClick();
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		main.findViewById(R.id.buttonShare).performClick();
		// The started intent wraps an ACTION_SEND in EXTRA_INTENT, as a chooser intent does, and
		// that send carries the current url.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(webView.getUrl(), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void fullScreenWebVideoMovesIntoVisiblePartAndBack() throws Exception {
		start();
		WebChromeClient client = shadowOf(webView).getWebChromeClient();
		View video = new View(main);
		// A one-element array lets the lambda record the call, since locals a lambda captures must
		// be effectively final.
		boolean[] hidden = {false};
		// Showing must move the view into visiblePart, hide invisiblePart and set the window's
		// full-screen flag; hiding must undo each step and run the callback.
		client.onShowCustomView(video, () -> hidden[0] = true);
		assertSame(main.findViewById(R.id.visiblePart), video.getParent());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.invisiblePart).getVisibility());
		assertTrue(fullscreen());
		client.onHideCustomView();
		assertNull(video.getParent());
		assertEquals(View.VISIBLE, main.findViewById(R.id.invisiblePart).getVisibility());
		assertTrue(hidden[0]);
		assertFalse(fullscreen());
	}

	@Test
	public void historyListsPagesNewestFirstOpensOneAndDeletes() throws Exception {
		start();
		type(R.id.editTextUrl, "example.com");
		String first = webView.getUrl();
		type(R.id.editTextUrl, "example.org");
		// history() opens the screen anew each time; row 0 is the newest visit.
		ListView list = history().findViewById(R.id.listViewHistory);
		assertEquals(webView.getUrl(), url(list, 0));
		assertEquals(first, url(list, 1));
		// Tapping row 1 must finish the history screen with a result that loads the first page
		// again.
		list.performItemClick(null, 1, 0);
		returnResult();
		assertEquals(first, webView.getUrl());

		list = history().findViewById(R.id.listViewHistory);
		// In the long-press dialog, item 0 deletes that one entry, leaving two rows with the first
		// page second in storage; item 1 clears everything and leaves the list without any
		// adapter.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(2, list.getCount());
		assertEquals(first, new DbHelper(main).getHistory().get(1).getUrl());
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertNull(list.getAdapter());
		assertTrue(new DbHelper(main).getHistory().isEmpty());
	}

	@Test
	public void tabsSaveThePageAddUpToSixCloseAndOpenOne() throws Exception {
		start();
		type(R.id.editTextUrl, "example.com");
		main.findViewById(R.id.buttonTabs).performClick();
		child = Robolectric.buildActivity(BrowserTabsActivity.class,
				shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
		ViewPager pager = child.findViewById(R.id.viewPager);
		View page = page(pager, 0);
		assertEquals(webView.getUrl(), ((TextView) page.findViewById(R.id.textViewUrl)).getText().toString());
		// The snapshot of the shown browser fragment must be 600 pixels high with the width in
		// proportion; e.g. a 480 x 800 view gives ratio min(600/480, 600/800) = 0.75, so 360 x
		// 600.
		Bitmap shot = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.imageViewContainer)).getDrawable()).getBitmap();
		View shown = main.getSupportFragmentManager().findFragmentByTag("Browser").getView();
		assertEquals(600, shot.getHeight());
		assertEquals(Math.round(600f * shown.getWidth() / shown.getHeight()), shot.getWidth());
		// One page exists before the loop, so six adds would make seven; stopping at six means a
		// press was refused, which the toast confirms.
		for (int i = 0; i < 6; i++) {
			page(pager, 0).findViewById(R.id.buttonAdd).performClick();
		}
		assertEquals(6, pager.getAdapter().getCount());
		assertEquals("The number of tabs is maximum", ShadowToast.getTextOfLatestToast());
		page(pager, 5).findViewById(R.id.buttonClose).performClick();
		assertEquals(5, new DbHelper(main).getAllTabs().size());
		// Page 1 is a tab added above, expected to open on the youtube_home_url page.
		page(pager, 1).findViewById(R.id.imageViewContainer).performClick();
		returnResult();
		assertEquals(main.getString(R.string.youtube_home_url), webView.getUrl());
	}

	@Test
	public void downloadButtonStopsBlinkingWhenTheBrowserCloses() {
		// No assertions: the test passes if the two seconds of work still scheduled after destroy
		// run without throwing.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		WebView page = controller.get().findViewById(R.id.webView);
		page.loadUrl("https://m.youtube.com/watch?v=abc");
		shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void videoPagesAreRecognisedUrlsMadeAndSnapshotsScaled() {
		assertTrue(UrlUtils.verifiyIsVideo("https://m.youtube.com/watch?v=abc&t=1"));
		assertTrue(UrlUtils.verifiyIsVideo("https://youtu.be/abc"));
		// Rejected because youtu.be/ has the path "/" of length 1, notyoutube.com does not end
		// with .youtube.com, about:blank has no host, and the others lack /watch, a v value or a
		// youtube host.
		for (String url : new String[] {"https://m.youtube.com/", "https://www.youtube.com/watch", "https://youtu.be/",
				"https://example.com/watch?v=abc", "https://notyoutube.com/watch?v=abc", "about:blank"}) {
			assertFalse(url, UrlUtils.verifiyIsVideo(url));
		}
		assertEquals("https://example.com/a?b=c", UrlUtils.createUrl("https://example.com/a?b=c"));
		assertEquals("http://example.com/", UrlUtils.createUrl("example.com"));
		// 1200 x 300 at 600 gives ratio min(0.5, 2) = 0.5, so 600 x 150; 100 x 400 at 200 gives
		// min(2, 0.5) = 0.5, so 50 x 200.
		Bitmap wide = ImageUtils.scaleDown(Bitmap.createBitmap(1200, 300, Bitmap.Config.ARGB_8888), 600, true);
		assertEquals(600, wide.getWidth());
		assertEquals(150, wide.getHeight());
		Bitmap tall = ImageUtils.scaleDown(Bitmap.createBitmap(100, 400, Bitmap.Config.ARGB_8888), 200, true);
		assertEquals(50, tall.getWidth());
		assertEquals(200, tall.getHeight());
	}

	private void start() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// SERIAL_EXECUTOR runs tasks one at a time in order, so once this empty task completes,
		// every AsyncTask queued before it has done its background work; idling the main looper
		// then runs their onPostExecute.
		FutureTask<Void> flush = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(flush);
		flush.get();
		shadowOf(Looper.getMainLooper()).idle();
		webView = main.findViewById(R.id.webView);
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
	}

	private void type(int id, String text) {
		EditText box = main.findViewById(id);
		box.setText(text);
		// Fires the box's editor action as the keyboard's search key would, then runs what that
		// posted.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean fullscreen() {
		return (main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	private HistoryActivity history() {
		main.findViewById(R.id.buttonHistory).performClick();
		HistoryActivity h = Robolectric.buildActivity(HistoryActivity.class,
				shadowOf(main).peekNextStartedActivityForResult().intent).setup().get();
		child = h;
		return h;
	}

	private void returnResult() {
		// The child must have called finish; its result code and data reach MainActivity as the
		// answer to the request it started, and the main looper then runs the handling.
		assertTrue(child.isFinishing());
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String url(ListView list, int i) {
		// History rows are maps holding the page under the "url" key.
		return (String) ((Map<?, ?>) list.getItemAtPosition(i)).get("url");
	}

	/**
	 * ViewPager keeps nearby pages as children in no set order; the shown one is the child whose
	 * left edge equals the scroll offset after the jump.
	 */
	private View page(ViewPager pager, int i) {
		pager.setCurrentItem(i, false);
		shadowOf(Looper.getMainLooper()).idle();
		for (int c = 0; c < pager.getChildCount(); c++) {
			if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(c);
			}
		}
		throw new AssertionError("no page " + i);
	}
}
