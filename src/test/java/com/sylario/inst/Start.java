/*
 * A JUnit class with its own entry point: main runs the class under JUnitCore, prints each
 * failure's trace to standard error, and exits with 0 or 1. The show test picks the screen named
 * by the screen system property and finds the matching launcher activity through the package
 * manager. It builds that activity with a launcher intent, idles the main looper, and prints the
 * window's visible contents as an indented outline through the recursive print method.
 */
package com.sylario.inst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start (not a test): launches a launcher activity of the manifest in Robolectric, the app's
 * host here, as Android would, and prints what its screen shows.
 * mvn -q test-compile exec:exec [-Dscreen=MainActivity|MusicalActivity|InstrumentsActivity]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// Running through JUnitCore lets the Robolectric runner set up its environment before show
		// executes.
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		// The exit status lets a calling build step tell a failed run from a passing one.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void show() throws Exception {
		// Defaults to MainActivity when no screen property is given.
		String screen = System.getProperty("screen", "MainActivity");
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		for (ResolveInfo info : app.getPackageManager().queryIntentActivities(launcher, 0)) {
			// Matches the simple class name after a dot. screen=MusicalActivity selects
			// com.sylario.inst.MusicalActivity but not a name such as XMusicalActivity.
			if (info.activityInfo.name.endsWith("." + screen)) {
				// Copies the launcher action, category and package, then names the class
				// explicitly, as a launch from the home screen would.
				Intent intent = new Intent(launcher).setClassName(app, info.activityInfo.name);
				Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent)
						.setup().get();
				// Idling runs the work posted during startup, so the printed tree shows what
				// startup loaded.
				shadowOf(Looper.getMainLooper()).idle();
				System.out.println(screen + ":");
				print(activity.getWindow().getDecorView(), "  ");
				return;
			}
		}
		// Reached only when no launcher activity matches, which fails the run with a nonzero exit.
		throw new IllegalArgumentException("No launcher activity " + screen);
	}

	private static void print(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The branches are tried in order and a view is printed by the first one that fits. A
		// WebView is also a ViewGroup but shows only its URL, and an AdapterView is expanded
		// through its adapter, not its current children.
		if (view instanceof WebView) {
			System.out.println(indent + "web page: " + ((WebView) view).getUrl());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ImageView && view.getId() != View.NO_ID && view.hasOnClickListeners()) {
			System.out.println(indent + "picture " + view.getResources().getResourceEntryName(view.getId()));
		} else if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				System.out.println(indent + "row " + (i + 1) + ":");
				// Each row is built anew from the adapter, so rows not yet laid out on screen are
				// still printed, one indent deeper.
				print(list.getAdapter().getView(i, null, list), indent + "  ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
