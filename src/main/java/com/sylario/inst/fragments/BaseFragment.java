/*
 * Base for fragments whose subclasses name a layout that onCreateView inflates; as an abstract
 * class it leaves onClick to them. It adds a non-cancelable progress dialog with its hide call,
 * and an AsyncTask that asks the ad SDK for an ad and shows it on arrival, doing nothing if none
 * comes.
 */
package com.sylario.inst.fragments;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	ProgressDialog dialog;

	public abstract int getLayoutId();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(getLayoutId(), container, false);
	}

	/**
	 * Function to display simple Progress Dialog
	 * @param message - dialog message
	 * */
	public void displayProgressDialog(String message) {
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage(message);
		dialog.setTitle("Please wait...");
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Call only after displayProgressDialog, since dialog stays null until then.
	 */
	public void hideDialog() {
		dialog.dismiss();
	}

	/**
	 * Loads an ad and shows it once it is received
	 */
	public class LoadAdsTask extends AsyncTask<Void, Void, Void> {

		/**
		 * Built when the task is constructed, so the task must be created while the fragment is
		 * attached and getActivity() is non-null.
		 */
		final StartAppAd startAppAd = new StartAppAd(getActivity());

		@Override
		protected Void doInBackground(Void... params) {
			startAppAd.loadAd(new AdEventListener() {
				@Override
				public void onReceiveAd(Ad ad) {
					startAppAd.showAd();
				}

				@Override
				public void onFailedToReceiveAd(Ad ad) { }
			});
			return null;
		}
	}

}
