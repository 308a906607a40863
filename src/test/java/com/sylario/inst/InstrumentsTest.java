/*
 * Robolectric tests that open the two instrument screens, click each instrument's play control,
 * and check that the newest media player was built for the expected raw sound and started. The
 * @Before hook gives every data source a one-second duration and records each ShadowMediaPlayer in
 * the shared players list in creation order. assertPlaying reads the last entry of that list.
 * assertAllReleased advances the main looper by that one second and then checks every entry.
 */
package com.sylario.inst;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class InstrumentsTest {

	/**
	 * Filled only by the create listener, in creation order. JUnit builds a new test instance for
	 * each test, so the list holds just the current test's players.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void giveMediaInfoForSounds() {
		// Every data source gets a 1000 ms duration and no preparation delay, so a started sound
		// completes once the main looper is advanced by one second.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	private void assertPlaying(int sound) {
		// Only the most recently created player is checked, so this must run right after the click
		// that creates it; with no player yet, get(-1) throws IndexOutOfBoundsException.
		ShadowMediaPlayer player = players.get(players.size() - 1);
		assertEquals(sound, player.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
	}

	// each sound's player is released once the sound has played
	private void assertAllReleased() {
		// Moves the clock forward by the 1000 ms duration given in the setup, so every started
		// sound reaches completion before the states are read.
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		for (ShadowMediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
	}

	@Test
	public void musicalScreenListsThirteenInstrumentsAndPlaysTheirSounds() {
		Activity activity = Robolectric.buildActivity(MusicalActivity.class).setup().get();
		assertEquals(activity.getString(R.string.app_name), ((TextView) activity.findViewById(R.id.b_title)).getText().toString());
		// Titles, descriptions and sounds pair by position and must follow the adapter's row
		// order. Row 0 expects "Chime Bells", R.string.chimes_bels and R.raw.chimes_bels_new.
		String[] titles = {"Chime Bells", "Electric piano", "Guitar", "Harp", "Indian drums", "Drums", "Organ", "Piano",
				"Rhodes", "Thrombone", "Violin", "Flaute", "Xylophone"};
		int[] descriptions = {R.string.chimes_bels, R.string.electric_piano, R.string.guitar, R.string.harp, R.string.indian_drums,
				R.string.metal_loop, R.string.organ, R.string.piano, R.string.rhodes, R.string.thrombone, R.string.violyn_new,
				R.string.woodwins, R.string.xilophone};
		int[] sounds = {R.raw.chimes_bels_new, R.raw.electric_piano_new, R.raw.guitar_new, R.raw.harp_new, R.raw.indian_drum_new,
				R.raw.metal_loop_new, R.raw.organ_new, R.raw.piano_new, R.raw.rhodes_new, R.raw.tombone_new, R.raw.violin_new,
				R.raw.woodwins_new, R.raw.xilophone_new};
		ListView list = (ListView) activity.findViewById(R.id.listViewInstruments);
		// The adapter must hold exactly thirteen rows, the length of these arrays.
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			// Each row is built fresh with no recycled view, so the click goes through that row's
			// own play button.
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.textViewInstrmentTitle)).getText().toString());
			assertEquals(activity.getString(descriptions[i]),
					((TextView) row.findViewById(R.id.textViewInstrumentDescription)).getText().toString());
			row.findViewById(R.id.buttonPlayInstrument).performClick();
			assertPlaying(sounds[i]);
		}
		assertAllReleased();
	}

	@Test
	public void instrumentPicturesPlayTheirOwnSounds() {
		Activity activity = Robolectric.buildActivity(InstrumentsActivity.class).setup().get();
		// Pictures and sounds pair by index: the first click, on imageViewAccordion, must start
		// R.raw.accordion.
		int[] pictures = {R.id.imageViewAccordion, R.id.imageViewDrum, R.id.imageViewFlaut, R.id.imageViewGuitar,
				R.id.imageViewPiano, R.id.imageViewVioloncelo};
		int[] sounds = {R.raw.accordion, R.raw.drum, R.raw.flaut, R.raw.guitar, R.raw.piano, R.raw.violoncello};
		for (int i = 0; i < pictures.length; i++) {
			activity.findViewById(pictures[i]).performClick();
			assertPlaying(sounds[i]);
		}
		assertAllReleased();
	}
}
