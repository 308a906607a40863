/*
 * Robolectric tests of downloading against a local LinkService that serves a temporary folder on
 * port 8088. They cover the action and quality dialogs, DownloadService run by hand, the download
 * tab's progress rows, speed, history and reload, and JsonParser. The helpers chain: actions opens
 * the quality dialog, choose gets the service intent, and run performs the download.
 */
package com.sylario.inst;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;

import com.sylario.inst.model.VideoLink;
import com.sylario.inst.model.VideoResponse;
import com.sylario.inst.operations.JsonParser;
import com.sylario.inst.utils.StringUtils;

import linkservice.LinkService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	private static final String ABC = "https://m.youtube.com/watch?v=abc";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private LinkService service;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		File abc = tmp.newFolder("abc");
		// Three files for id abc; only the two video entries are expected in the quality dialog,
		// named without extension, and only the MP4 is big enough to check its size.
		Files.write(new File(abc, "3GP 144p.3gp").toPath(), new byte[10]);
		Files.write(new File(abc, "MP4 360p.mp4").toPath(), new byte[10000]);
		Files.write(new File(abc, "AUDIO 128k.m4a").toPath(), new byte[10]);
		service = new LinkService(tmp.getRoot(), 8088);
		service.start();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the activity's start-up posts before any tap.
		ShadowLooper.idleMainLooper();
	}

	@After
	public void tearDown() {
		service.stop();
	}

	@Test
	public void downloadsTheChosenQualityAndCopiesTheLink() throws Exception {
		AlertDialog dialog = actions(ABC, 0);
		assertArrayEquals(new CharSequence[] {"3GP 144p", "MP4 360p"}, shadowOf(dialog).getItems());
		// Item 1 is MP4 360p; the started intent names the file from the id and the chosen
		// extension.
		Intent intent = choose(dialog, 1);
		assertEquals("abc.mp4", intent.getStringExtra("filename"));
		run(intent);
		// The file must land under YoutubeDownloadFiles on the external path with all 10000 bytes
		// and be passed to the media scanner.
		String path = StringUtils.getExternalPath() + "/YoutubeDownloadFiles/abc.mp4";
		assertEquals(10000, new File(path).length());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));

		// Action 1 copies the page url to the clipboard.
		actions(ABC, 1);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(ABC, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void downloadTabShowsProgressHistoryAndClearsIt() throws Exception {
		Intent intent = choose(actions(ABC, 0), 1);
		// Opened before the download so the tab's receiver hears the progress broadcasts.
		ListView list = downloadTab();
		run(intent);
		// Runs main-looper tasks one by one, at most 100, until the first row appears, catching it
		// mid-download before the completion broadcast removes it.
		for (int i = 0; i < 100 && list.getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("abc.mp4", text(row, R.id.textViewVideoName));
		int progress = ((ProgressBar) row.findViewById(R.id.progressBarDownload)).getProgress();
		assertTrue(progress < 100);
		assertEquals("Progress: " + progress + " %", text(row, R.id.textViewProgress));
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getCount());

		// b_back shows the download history, where the finished file must be listed as completed
		// in green.
		activity.findViewById(R.id.b_back).performClick();
		assertHistoryRow(list, "abc.mp4", R.string.status_completed, R.color.green);
		activity.findViewById(R.id.b_next).performClick();
		// Confirming must empty the list, and the count after reopening shows the clear reached
		// storage.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure?", shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getCount());
		assertEquals(0, reopenHistory(list));
	}

	@Test
	public void speedIsMeasuredEveryTwoSecondsAndStopsWithTheTab() throws Exception {
		ListView list = downloadTab();
		progress(1, 0); // a download that broke off before its end
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		progress(2, 0);
		// Download 2 grows by 500000 bytes every 500 ms, 1000000 bytes a second, so any two-second
		// window gives 2000000 bytes and the expected 1000 kb/s; download 1, stuck at 0 bytes, is
		// row 0.
		for (int ms = 500; ms <= 4000; ms += 500) {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			progress(2, ms * 1000L);
		}
		assertEquals("Speed: 1000 kb/s", text(list.getAdapter().getView(1, null, list), R.id.textViewSpeed));

		((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		ShadowLooper.idleMainLooper();
		// nothing left scheduled: the speed checks stopped with the tab's view
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		Intent update = new Intent(DownloadService.NOTIFICATION);
		// No receiver for the progress action may remain while the tab is away, and showing the
		// tab again must register exactly one, not a second beside an old one.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).isEmpty());
		downloadTab();
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(update).size());
	}

	// what DownloadService broadcasts while download `succession` has `bytes`
	private void progress(int succession, long bytes) {
		// PROGRESS is 50 in every call, so only the changing DIMENSSION byte count can drive the
		// speed.
		activity.sendBroadcast(new Intent(DownloadService.NOTIFICATION).putExtra(DownloadService.FILENAME, succession + ".mp4")
				.putExtra(DownloadService.PROGRESS, 50).putExtra(DownloadService.SUCCESSION, succession)
				.putExtra(DownloadService.DIMENSSION, bytes));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void deadLinkIsRecordedFailedAndReloadRestartsIt() throws Exception {
		Intent intent = choose(actions(ABC, 0), 1);
		// Stopping the service after the quality was chosen leaves the download url unreachable.
		service.stop();
		run(intent);
		ShadowLooper.idleMainLooper();
		assertEquals("Error downloading video!", ShadowToast.getTextOfLatestToast());

		ListView list = downloadTab();
		activity.findViewById(R.id.b_back).performClick();
		View row = assertHistoryRow(list, "abc.mp4", R.string.status_failed, R.color.red);
		// Reload must start DownloadService again with the same file name and url, and remove the
		// failed entry from the list and from storage.
		row.findViewById(R.id.buttonReload).performClick();
		Intent again = shadowOf(activity).getNextStartedService();
		assertEquals(DownloadService.class.getName(), again.getComponent().getClassName());
		assertEquals("abc.mp4", again.getStringExtra("filename"));
		assertEquals(intent.getStringExtra("urlpath"), again.getStringExtra("urlpath"));
		assertEquals(0, list.getCount());
		assertEquals(0, reopenHistory(list));
	}

	@Test
	public void qualityDialogIsEmptyForAnUnknownVideoOrNoService() throws Exception {
		// An id with no files, or a stopped service, must give a quality dialog with no items
		// rather than an error.
		assertEquals(0, shadowOf(actions("https://m.youtube.com/watch?v=zzz", 0)).getItems().length);
		service.stop();
		assertEquals(0, shadowOf(actions(ABC, 0)).getItems().length);
	}

	@Test
	public void jsonParserDecodesEntitiesThenCutsAtTheFirstComma() {
		// &#44; and &amp; are decoded before the text is cut at its first comma, so the first
		// link's text ends at "MP4 360p". An answer cut off inside the url array still gives a
		// response with no links.
		VideoResponse response = JsonParser.parseFromResult("{\"filename\": \"abc\", \"url\": ["
				+ "{\"filetype\": \"mp4\", \"text\": \"MP4 360p&#44; 20 MB, x\", \"url\": \"http://h/1\"},"
				+ "{\"filetype\": \"3gp\", \"text\": \"3GP &amp; 144p\", \"url\": \"http://h/2\"}]}");
		assertEquals("abc", response.getFileName());
		VideoLink link = response.getLinks().get(0);
		assertEquals("mp4 MP4 360p http://h/1", link.getFileType() + " " + link.getText() + " " + link.getUrl());
		assertEquals("3GP & 144p", response.getLinks().get(1).getText());
		assertTrue(JsonParser.parseFromResult("{\"filename\": \"abc\", \"url\": [").getLinks().isEmpty());
	}

	// loads the page, taps download and the action; for "Download Video" waits for the quality dialog
	private AlertDialog actions(String url, int action) throws InterruptedException {
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		webView.loadUrl(url);
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.buttonDownload).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
		// The quality dialog needs a round trip to the service on a background thread. The loop
		// polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper so the
		// result is delivered; other actions skip the wait.
		for (int i = 0; i < 500 && action == 0 && !"Select quality".equals(title()); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title() {
		CharSequence title = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
		return title == null ? null : title.toString();
	}

	private Intent choose(AlertDialog qualities, int which) {
		shadowOf(qualities).clickOnItem(which);
		// Returns the DownloadService intent the choice started, without running it.
		return shadowOf(activity).getNextStartedService();
	}

	private static void run(Intent intent) {
		// Robolectric does not run started services, so onHandleIntent is called directly and the
		// whole download finishes on this thread before run returns.
		Robolectric.buildService(DownloadService.class, intent).create().get().onHandleIntent(intent);
	}

	private ListView downloadTab() {
		((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		ShadowLooper.idleMainLooper();
		return (ListView) activity.findViewById(R.id.listViewDownloads);
	}

	private int reopenHistory(ListView list) {
		// Two presses of b_back leave history and enter it again, so the count comes from a fresh
		// load rather than the list already on screen.
		activity.findViewById(R.id.b_back).performClick();
		activity.findViewById(R.id.b_back).performClick();
		return list.getCount();
	}

	/**
	 * Expects exactly one history row and checks its title, status text and status color,
	 * returning the row for further taps.
	 */
	private static View assertHistoryRow(ListView list, String title, int status, int color) {
		assertEquals(1, list.getCount());
		View row = list.getAdapter().getView(0, null, list);
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(title, text(row, R.id.textViewVideoName));
		assertEquals(context.getString(status), text(row, R.id.textViewStatus));
		assertEquals(context.getResources().getColor(color), ((TextView) row.findViewById(R.id.textViewStatus)).getCurrentTextColor());
		return row;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
