package com.sylario.inst;

import android.app.Activity;
import android.app.ProgressDialog;

public abstract class BaseActivity extends Activity {
	
	ProgressDialog dialog;
	
	/**
	 * Function to display simple Progress Dialog
	 * @param message - dialog message
	 * */
	public void displayProgressDialog(String message) {
		dialog = new ProgressDialog(this);
		dialog.setMessage(message);
		dialog.setTitle("Please wait...");
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/**
	 * Must follow displayProgressDialog, because dialog is null until one has been shown.
	 */
	public void hideDialog() {
		dialog.dismiss();
	}


}
