package com.sylario.inst;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Bundle;

/**
 * Process-wide state shared across screens: the fragment state, a bundle and the MediaPlayer. The
 * values start as 0 and null, and they are lost when the process ends.
 */
public class MyApplication extends Application {
	
	private int fragmentState;
	private Bundle bundle;
	private MediaPlayer mediaPlayer;
	
	/**
	 * @return the fragmentState
	 */
	public int getFragmentState() {
		return fragmentState;
	}
	/**
	 * @param fragmentState the fragmentState to set
	 */
	public void setFragmentState(int fragmentState) {
		this.fragmentState = fragmentState;
	}
	/**
	 * @return the bundle
	 */
	public Bundle getBundle() {
		return bundle;
	}
	/**
	 * @param bundle the bundle to set
	 */
	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}
	/**
	 * @return the mediaPlayer
	 */
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}
	/**
	 * @param mediaPlayer the mediaPlayer to set
	 */
	public void setMediaPlayer(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}
	
	
	

}
