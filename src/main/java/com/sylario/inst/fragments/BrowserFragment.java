/*
 * A WebView browser screen that opens a configured home page, records each finished page in the
 * history database, and enables and blinks the download button when UrlUtils judges the loaded URL
 * to be a video. Tapping that button offers to download the video or copy its link. A download
 * sends the page URL through MakePostRequest, and onResultLoaded gets the JSON reply, filters it
 * to three quality labels and starts DownloadService with the chosen link. WebView state is copied
 * into the application object on every pause, and onResume restores it from there only when
 * onDestroyView has marked the fragment destroyed. Fullscreen video playback switches the
 * orientation and window flags until the video leaves fullscreen.
 */
package com.sylario.inst.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.sylario.inst.BrowserTabsActivity;
import com.sylario.inst.DownloadService;
import com.sylario.inst.HistoryActivity;
import com.sylario.inst.MyApplication;
import com.sylario.inst.R;
import com.sylario.inst.model.TabItem;
import com.sylario.inst.model.VideoLink;
import com.sylario.inst.model.VideoResponse;
import com.sylario.inst.operations.DbHelper;
import com.sylario.inst.operations.JsonParser;
import com.sylario.inst.operations.MakePostRequest;
import com.sylario.inst.operations.VideoEnabledWebChromeClient;
import com.sylario.inst.operations.VideoEnabledWebView;
import com.sylario.inst.utils.ImageUtils;
import com.sylario.inst.utils.PlayerNotification;
import com.sylario.inst.utils.UrlUtils;

import java.util.ArrayList;

/**
 * JavaScript is enabled in setViews. Passing this to setOnClickListener means BaseFragment must
 * supply View.OnClickListener, and this class overrides its onClick.
 */
@SuppressLint("SetJavaScriptEnabled")
public class BrowserFragment extends BaseFragment implements View.OnFocusChangeListener, MakePostRequest.PostRequestInterface
{
	VideoEnabledWebChromeClient webChromeClient;
	/**
	 * Holds this fragment so the anonymous dialog listener in onClick can hand the fragment to
	 * MakePostRequest, since this inside that listener is the listener.
	 */
	MakePostRequest.PostRequestInterface mPostRequestInterface;
	VideoEnabledWebView webView;
	Button bt_down, bt_share, bt_history, bt_tabs, bt_back;
	EditText et_url, et_search;
	MediaPlayer mediaSound;
	InputMethodManager imm;

	ViewGroup videoLayout;

	SharedPreferences prefs;
	SharedPreferences.Editor editor;

	/**
	 * Set on each onPageFinished and checked again before the download dialog is built.
	 */
	private boolean isPageHasVideo = false;
	/**
	 * Request codes that tell onActivityResult which started activity is returning.
	 */
	private final int HISTORY_RESULT = 10;
	private final int TAB_RESULT = 11;
	/**
	 * Size limit passed to ImageUtils.scaleDown for the screenshot stored with a tab.
	 */
	private final int MAX_SIZE_SCREEN_IMAGE = 600;

	View nonVideoLayout, loadingView;
	ArrayAdapter<String> autoCompleteAdapter;

	DbHelper db;
	Activity mActivity;

	/**
	 * These values are stored in the application object, so they outlive this fragment instance
	 * and let a new view know whether the last one was destroyed or only paused.
	 */
	private int stateDestroyed = 1;
	private int statePaused = 2;

	// handler for blinking the download button
	Handler animateHandler;
	private int mInterval = 700; // blink interval in milliseconds

	/**
	 * Flips on every tick, so the button alternates between the transparent and the solid green.
	 */
	private boolean isAnimated = false;
	/**
	 * Reset to false on view creation, so the first onResume skips the ads task. Share, history
	 * and tabs also reset it, so returning from those screens skips it as well.
	 */
	private boolean isShownAds;

	/**
	 * Each run swaps the colour and reposts itself after mInterval. At 700 ms the colour changes
	 * every 700 ms and a full blink takes 1400 ms. It stops only when removeCallbacks is called in
	 * onPageFinished or onDestroyView.
	 */
	Runnable animateButton = new Runnable()
	{
		@Override
		public void run()
		{
			if (!isAnimated)
			{
				bt_down.setBackgroundColor(getResources().getColor(R.color.green_light_transparent));
				isAnimated = true;

			} else
			{
				bt_down.setBackgroundColor(getResources().getColor(R.color.green_light));
				isAnimated = false;
			}

			animateHandler.postDelayed(animateButton, mInterval);
		}
	};

	public BrowserFragment()
	{

	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_browser;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{

		super.onViewCreated(view, savedInstanceState);
		
		// Portrait is the default here. Only the fullscreen callback unlocks rotation.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		db = new DbHelper(getActivity());

		mActivity = getActivity();
		findViewsById(view);
		isShownAds = false;

		// handler to animate button on video is found
		animateHandler = new Handler();
		// shared pred to check if stopped
		prefs = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		editor = prefs.edit();

		// If the application holds a MediaPlayer, it is stopped, released and cleared there, and
		// its notification is cancelled, so that playback ends when this screen is built.
		mediaSound = ((MyApplication) getActivity().getApplication()).getMediaPlayer();

		if (mediaSound != null)
		{
			mediaSound.stop();
			mediaSound.release();
			mediaSound = null;

			((MyApplication) getActivity().getApplication()).setMediaPlayer(mediaSound);

			NotificationManager mNotificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.cancel(PlayerNotification.NOTIFICATION_ID);
		}
		// commit writes synchronously, so the flags are stored before the rest of setup runs.
		editor.putBoolean("is_continue", false);
		editor.putBoolean("is_first_run", true);
		editor.commit();

		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		setViews();

		mPostRequestInterface = this;

		// The chrome client needs nonVideoLayout, videoLayout and loadingView, so this must run
		// after findViewsById.
		initiateVideoClient();
		webView.setWebChromeClient(webChromeClient);

		setWebViewClient();

		// Saved instance state wins. Otherwise the home URL is loaded only when the last recorded
		// state is not destroyed. If it is destroyed, nothing loads here and onResume restores the
		// application bundle or loads the home page.
		if (savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);

		} else
		{
			int state = ((MyApplication) getActivity().getApplication()).getFragmentState();

			if (state != stateDestroyed)
			{
				webView.loadUrl(getString(R.string.youtube_home_url));
			}
		}

		setListeners();

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		webView.saveState(outState);
	}

	@Override
	public void onStart()
	{

		super.onStart();
		
	}

	@Override
	public void onPause()
	{
		super.onPause();

		// Every pause copies the WebView state into the application. That copy is the one onResume
		// uses after a destroyed view.
		Bundle budle = new Bundle();
		webView.saveState(budle);
		((MyApplication) getActivity().getApplication()).setBundle(budle);
		((MyApplication) getActivity().getApplication()).setFragmentState(statePaused);

	}

	@Override
	public void onResume()
	{
		super.onResume();

		int state = ((MyApplication) getActivity().getApplication()).getFragmentState();

		// A paused state needs no work because the WebView still holds its page. Only after
		// onDestroyView does the saved bundle, or the home page if none exists, get loaded.
		if (state == stateDestroyed)
		{
			Bundle bundle = ((MyApplication) getActivity().getApplication()).getBundle();
			if (bundle != null)
			{
				webView.restoreState(bundle);
			} else
			{
				webView.loadUrl(getString(R.string.youtube_home_url));
			}

		}

		// The ads task runs only when isShownAds survived since the last resume. Setting it true
		// afterwards makes later plain resumes show ads.
		if (isShownAds)
		{
			LoadAdsTask task = new LoadAdsTask();
			task.execute();
		}
		isShownAds = true;
	}

	@Override
	public void onDestroyView()
	{
		((MyApplication) getActivity().getApplication()).setFragmentState(stateDestroyed);
		// Stops the blink loop before the view goes away so the runnable no longer touches
		// bt_down, then blanks the page.
		animateHandler.removeCallbacks(animateButton);
		webView.loadUrl("about:blank");

		super.onDestroyView();
	}

	private void findViewsById(View view)
	{
		webView = (VideoEnabledWebView) view.findViewById(R.id.webView);

		bt_share = (Button) view.findViewById(R.id.buttonShare);
		bt_history = (Button) view.findViewById(R.id.buttonHistory);
		bt_tabs = (Button) view.findViewById(R.id.buttonTabs);
		bt_down = (Button) view.findViewById(R.id.buttonDownload);
		bt_back = (Button) view.findViewById(R.id.buttonHome);

		et_url = (EditText) view.findViewById(R.id.editTextUrl);
		et_search = (EditText) view.findViewById(R.id.editTextSearch);

		// These two come from the activity layout, not from the fragment view. The chrome client
		// swaps between them when a video enters or leaves fullscreen.
		nonVideoLayout = getActivity().findViewById(R.id.invisiblePart);
		videoLayout = (ViewGroup) getActivity().findViewById(R.id.visiblePart);

		loadingView = getActivity().getLayoutInflater().inflate(R.layout.view_loading, null);
	}

	private void setViews()
	{
		webView.getSettings().setJavaScriptEnabled(true);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		bt_share.setOnClickListener(this);
		bt_history.setOnClickListener(this);
		bt_tabs.setOnClickListener(this);
		bt_down.setOnClickListener(this);
		et_url.setOnFocusChangeListener(this);
		et_search.setOnFocusChangeListener(this);
		bt_back.setOnClickListener(this);

	}

	private void setWebViewClient()
	{
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url)
			{
				// Each finished load inserts the current title and URL into history.
				db.insertHistoryItem(webView.getTitle(), webView.getUrl());

				// Clears any blink left from the previous page before deciding again, so two
				// self-posting chains never run at once.
				animateHandler.removeCallbacks(animateButton);
				et_url.setText(webView.getUrl());

				isPageHasVideo = UrlUtils.verifiyIsVideo(webView.getUrl());

				if (!isPageHasVideo)
				{
					bt_down.setEnabled(false);

					// make the background green to be colored
					bt_down.setBackgroundColor(getResources().getColor(R.color.green_light));
				} else
				{
					// page has a video: start blinking the download button
					bt_down.setEnabled(true);
					// Runs the first tick at once; later ticks come from its own postDelayed.
					animateButton.run();
				}
			}

		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.buttonHome:
			// The home-labelled button steps back in WebView history.
			webView.goBack();
			break;
		case R.id.buttonShare:
			shareLink(webView.getUrl());
			isShownAds = false;
			break;
		case R.id.buttonHistory:
			Intent intent = new Intent(getActivity(), HistoryActivity.class);
			startActivityForResult(intent, HISTORY_RESULT);
			isShownAds = false;
			break;

		case R.id.buttonTabs:
			Intent intentTabs = new Intent(getActivity(), BrowserTabsActivity.class);
			// A screenshot of this fragment's view is scaled with the 600 limit and saved with the
			// title and URL as a tab before the tabs screen opens. That screen returns its choice
			// under TAB_RESULT.
			Bitmap image = ImageUtils.scaleDown(ImageUtils.getViewBitmap(getView()), MAX_SIZE_SCREEN_IMAGE, true);
			db.insertTabItem(new TabItem(webView.getTitle(), webView.getUrl(), image));
			startActivityForResult(intentTabs, TAB_RESULT);
			isShownAds = false;
			getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
			break;

		case R.id.buttonDownload:

			if (isPageHasVideo)
			{
				final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
				builderSingle.setTitle("Actions");

				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);

				arrayAdapter.add("Download Video");
				arrayAdapter.add("Copy link");

				builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});

				builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// which is the row index in arrayAdapter, so 0 is "Download Video" and 1
						// is "Copy link", matching the order of the add calls.
						if (which == 0)
						{
							displayProgressDialog("Getting qualites...");

							// The request runs asynchronously. Its JSON comes back in
							// onResultLoaded, which also hides the progress dialog shown just
							// before.
							MakePostRequest postRequest = new MakePostRequest(mPostRequestInterface);
							postRequest.execute(webView.getUrl());
						}
						if (which == 1)
						{
							ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clip = ClipData.newPlainText("VideoUrl", webView.getUrl());
							clipboard.setPrimaryClip(clip);
							Toast.makeText(mActivity, "Copied in clipboard", Toast.LENGTH_SHORT).show();
						}
					}
				});
				builderSingle.show();

			}
		default:
			break;
		}

	}

	private void shareLink(String url)
	{
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
		startActivity(Intent.createChooser(shareIntent, "Share link..."));
	}

	private void setListeners()
	{
		et_url.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				// Only the search action is handled. Returning false for other actions leaves them
				// to the default behaviour.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{

					if (!et_url.getText().toString().equals(""))
					{
						// Non-empty input is turned into a loadable address by UrlUtils.createUrl.
						// Empty input falls back to the home page.
						String requestUrl = UrlUtils.createUrl(et_url.getText().toString());
						webView.loadUrl(requestUrl);
						et_url.setText(requestUrl);
					} else
					{
						webView.loadUrl(getString(R.string.youtube_home_url));
						et_url.setText(webView.getUrl());
					}

					// Restores equal field weights, hides the keyboard and drops focus, undoing
					// what onFocusChange did when the field was tapped.
					setEditTextEgal();
					imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);

					et_url.clearFocus();

					handled = true;

				}
				return handled;
			}
		});

		et_search.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					if (!et_search.getText().toString().equals(""))
					{
						// The query is escaped with Uri.encode and appended to the configured
						// search prefix. For example, "cats and dogs" is sent as
						// "cats%20and%20dogs".
						webView.loadUrl(getString(R.string.google_search_url) + Uri.encode(et_search.getText().toString()));
						et_url.setText(webView.getUrl());
						et_search.setText("");
					} else
					{
						webView.loadUrl(getString(R.string.google_home_url));
						et_url.setText(webView.getUrl());
					}
					setEditTextEgal();
					imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
					et_search.clearFocus();

					handled = true;
				}
				return handled;
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus)
	{
		switch (v.getId())
		{
		case R.id.editTextUrl:
			// Only gaining focus changes the layout. Losing focus leaves it alone, and
			// setEditTextEgal resets it after a search.
			if (hasFocus)
			{
				setEditTextPrincipal(et_url);
			}
			break;

		case R.id.editTextSearch:
			if (hasFocus)
			{
				setEditTextPrincipal(et_search);
			}
			break;

		default:
			break;
		}
	}

	private void setEditTextPrincipal(EditText et)
	{
		// The focused field gets weight 0 and the other field weight 1, so the two fields swap
		// their share of the row's spare space.
		LinearLayout.LayoutParams paramsPrincip = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 0.0f);

		LinearLayout.LayoutParams paramsSecond = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

		// View equality is identity here, so exactly one branch matches for either field.
		if (et.equals(et_url))
		{
			et_url.setLayoutParams(paramsPrincip);
			et_search.setLayoutParams(paramsSecond);
		}
		if (et.equals(et_search))
		{
			et_search.setLayoutParams(paramsPrincip);
			et_url.setLayoutParams(paramsSecond);
		}
	}

	private void setEditTextEgal()
	{
		// Giving both fields weight 1 splits the spare space evenly.
		LinearLayout.LayoutParams paramsSecond = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

		et_url.setLayoutParams(paramsSecond);
		et_search.setLayoutParams(paramsSecond);
	}

	private void initiateVideoClient()
	{
		// The empty override means progress updates do nothing on this screen.
		webChromeClient = new VideoEnabledWebChromeClient(nonVideoLayout, videoLayout, loadingView, webView)
		{
			@Override
			public void onProgressChanged(WebView view, int progress)
			{
			}

		};
		webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback()
		{
			@SuppressWarnings("deprecation")
			@Override
			public void toggledFullscreen(boolean fullscreen)
			{

				// Entering fullscreen unlocks rotation, adds the fullscreen and keep-screen-on
				// flags, and dims system bars. Leaving it reverses each step and locks portrait
				// again.
				if (fullscreen)
				{
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
					// Flags are ORed in so other window flags stay set. The exit branch removes
					// only these two with AND NOT.
					attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

					mActivity.getWindow().setAttributes(attrs);
					if (android.os.Build.VERSION.SDK_INT >= 14)
					{
						// noinspection all
						mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
					}
				} else
				{
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

					WindowManager.LayoutParams attrs = mActivity.getWindow().getAttributes();
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
					attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
					mActivity.getWindow().setAttributes(attrs);
					if (android.os.Build.VERSION.SDK_INT >= 14)
					{
						// noinspection all
						mActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
					}
				}

			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Both request codes are handled the same way: on RESULT_OK the returned "url" extra is
		// loaded. Cancelled results change nothing.
		if (requestCode == HISTORY_RESULT && resultCode == Activity.RESULT_OK)
		{
			String result = data.getStringExtra("url");
			webView.loadUrl(result);
		}
		if (requestCode == TAB_RESULT && resultCode == Activity.RESULT_OK)
		{
			String result = data.getStringExtra("url");
			webView.loadUrl(result);
		}
	}

	@Override
	public void onResultLoaded(final String json)
	{
		// The JSON reply from MakePostRequest becomes a VideoResponse holding the file name and
		// the candidate links.
		final VideoResponse response = JsonParser.parseFromResult(json);
		final ArrayList<VideoLink> links = response.getLinks();
		hideDialog();

		final AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setTitle("Select quality");

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.select_dialog_item);
		// links in the same order as the entries shown in the dialog
		final ArrayList<VideoLink> shownLinks = new ArrayList<VideoLink>();

		// Only the three allowed quality labels are shown, and shownLinks is filled in step with
		// the adapter. If links holds an unlisted label followed by the 720 and 360 labels, the
		// dialog shows two rows, and row 1 maps to the 360 link rather than to links.get(1).
		for (VideoLink link : links)
		{
			if (isAdmisibleQuality(link.getText()))
			{
				arrayAdapter.add(link.getText());
				shownLinks.add(link);
			}
		}

		builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// A link without a URL shows a toast instead of starting a download.
				if (shownLinks.get(which).getUrl() != null)
				{
					Intent serviceIntent = new Intent(mActivity, DownloadService.class);
					// The file name is the response name plus the link's type. For example, "clip"
					// and "mp4" give "clip.mp4".
					serviceIntent.putExtra("filename", response.getFileName() + "." + shownLinks.get(which).getFileType());

					serviceIntent.putExtra("urlpath", shownLinks.get(which).getUrl());
					mActivity.startService(serviceIntent);
				} else
				{
					Toast.makeText(mActivity, mActivity.getString(R.string.youtube_video_not_found), Toast.LENGTH_SHORT).show();
				}
			}
		});
		builderSingle.show();

	}

	private boolean isAdmisibleQuality(String quality)
	{
		// The label must exactly match one of the three quality strings, with case and spacing
		// included.
		return quality.equals(getString(R.string.youtube_720_quality)) || quality.equals(getString(R.string.youtube_360_quality))
				|| quality.equals(getString(R.string.youtube_3gp_quality));
	}
}
