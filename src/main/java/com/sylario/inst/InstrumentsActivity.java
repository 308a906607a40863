/*
 * Plays a short sound when one of six instrument images is tapped. The activity itself is the
 * click listener for every image. onClick picks the raw sound by the tapped view's id and creates
 * a new MediaPlayer for it. The same activity, registered as completion listener, releases each
 * player when its sound ends. Because every tap gets its own player, quick repeated taps play over
 * one another.
 */
package com.sylario.inst;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class InstrumentsActivity extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener {
	
	/**
	 * The six tappable images; all share this activity as their click listener.
	 */
	ImageView iv_accordion, iv_drum, iv_flaut, iv_guitar, iv_piano, iv_violoncello;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruments);
		findViews();
		setViews();
	}
	
	private void findViews() {
		iv_accordion = (ImageView) findViewById(R.id.imageViewAccordion);
		iv_drum = (ImageView) findViewById(R.id.imageViewDrum);
		iv_flaut = (ImageView) findViewById(R.id.imageViewFlaut);
		iv_guitar = (ImageView) findViewById(R.id.imageViewGuitar);
		iv_piano = (ImageView) findViewById(R.id.imageViewPiano);
		iv_violoncello = (ImageView) findViewById(R.id.imageViewVioloncelo);
	}
	
	private void setViews() {
		// Registering the activity for every image sends all taps to the one onClick, which tells
		// them apart by view id.
		iv_accordion.setOnClickListener(this);
		iv_drum.setOnClickListener(this);
		iv_flaut.setOnClickListener(this);
		iv_guitar.setOnClickListener(this);
		iv_piano.setOnClickListener(this);
		iv_violoncello.setOnClickListener(this);
	}
	
	/**
	 * Create and start mediaPlayer according to the id of clicked image
	 */
	@Override
	public void onClick(View v) {
		// Each case sets the completion listener before start, so the player is released once
		// playback ends and is not left open.
		switch (v.getId()) {
		case R.id.imageViewAccordion:
			MediaPlayer mpAccordion = MediaPlayer.create(this, R.raw.accordion);
			mpAccordion.setOnCompletionListener(this);
			mpAccordion.start();
			break;
		case R.id.imageViewDrum:
			MediaPlayer mpDrum = MediaPlayer.create(this, R.raw.drum);
			mpDrum.setOnCompletionListener(this);
			mpDrum.start();
			break;
		case R.id.imageViewFlaut:
			MediaPlayer mpFlaut = MediaPlayer.create(this, R.raw.flaut);
			mpFlaut.setOnCompletionListener(this);
			mpFlaut.start();
			break;
		case R.id.imageViewGuitar:
			MediaPlayer mpGuitar = MediaPlayer.create(this, R.raw.guitar);
			mpGuitar.setOnCompletionListener(this);
			mpGuitar.start();
			break;
		case R.id.imageViewPiano:
			MediaPlayer mpPiano = MediaPlayer.create(this, R.raw.piano);
			mpPiano.setOnCompletionListener(this);
			mpPiano.start();
			break;
		case R.id.imageViewVioloncelo:
			MediaPlayer mpVioloncelo = MediaPlayer.create(this, R.raw.violoncello);
			mpVioloncelo.setOnCompletionListener(this);
			mpVioloncelo.start();
			break;

		// Any other view id is ignored.
		default:
			break;
		}
	}

	/**
	 * Release each player once its sound has played
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
	}
}
