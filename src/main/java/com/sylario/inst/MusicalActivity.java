/*
 * Shows a fixed list of musical instruments. The header's back and next labels are hidden and the
 * title is set to the app name. An InstrumentsAdapter is bound to an empty list, which is then
 * filled with thirteen entries, each pairing a drawable, a description string, a raw sound and a
 * display title.
 */
package com.sylario.inst;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sylario.inst.adapter.InstrumentsAdapter;
import com.sylario.inst.model.Instrument;

import java.util.ArrayList;

public class MusicalActivity extends Activity {

	ListView lv_instruments;
	InstrumentsAdapter adapter;
	ArrayList<Instrument> instruments;
	TextView tv_back,tv_title,tv_next;






	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_instruments_info);

		// createViews must run before createInstruments because it creates the list that
		// addInstrument appends to; in the other order the first add would hit a null list.
		createViews();

		createInstruments();

	}

	private void  createViews(){

		lv_instruments=(ListView) findViewById(R.id.listViewInstruments);
		

		tv_back=(TextView) findViewById(R.id.b_back);
		tv_back.setVisibility(View.INVISIBLE);
		
		tv_title=(TextView) findViewById(R.id.b_title);
		
		tv_next=(TextView) findViewById(R.id.b_next);
		tv_next.setVisibility(View.INVISIBLE);
		
		tv_title.setText(getString(R.string.app_name));

		instruments=new ArrayList<Instrument>();
		adapter=new InstrumentsAdapter(MusicalActivity.this, instruments);
		lv_instruments.setAdapter(adapter);


	}

	private void createInstruments(){

		// Entries appear in the order they are added; each call passes the image, the localized
		// description, the sound resource and a plain-text title.
		addInstrument(R.drawable.chimes_bels_new, getString(R.string.chimes_bels), R.raw.chimes_bels_new, "Chime Bells");
		addInstrument(R.drawable.electric_piano_new, getString(R.string.electric_piano), R.raw.electric_piano_new, "Electric piano");
		addInstrument(R.drawable.guitar_new, getString(R.string.guitar), R.raw.guitar_new, "Guitar");
		addInstrument(R.drawable.harp_new, getString(R.string.harp), R.raw.harp_new, "Harp");
		addInstrument(R.drawable.indian_drum_new, getString(R.string.indian_drums), R.raw.indian_drum_new, "Indian drums");
		addInstrument(R.drawable.metal_loop_new, getString(R.string.metal_loop), R.raw.metal_loop_new, "Drums");
		addInstrument(R.drawable.organ_new, getString(R.string.organ), R.raw.organ_new, "Organ");
		addInstrument(R.drawable.piano_new, getString(R.string.piano), R.raw.piano_new, "Piano");
		addInstrument(R.drawable.rhodes_new, getString(R.string.rhodes), R.raw.rhodes_new, "Rhodes");
		addInstrument(R.drawable.tombone_new, getString(R.string.thrombone), R.raw.tombone_new, "Thrombone");
		addInstrument(R.drawable.violin_new, getString(R.string.violyn_new), R.raw.violin_new, "Violin");
		addInstrument(R.drawable.woodwins_new, getString(R.string.woodwins), R.raw.woodwins_new, "Flaute");
		addInstrument(R.drawable.xilophone_new, getString(R.string.xilophone), R.raw.xilophone_new, "Xylophone");

	}

	/**
	 * Arguments go to the Instrument constructor in this same order; id_res and soundRes are both
	 * ints, so swapping them would still compile but pair the wrong resources.
	 */
	private void addInstrument(int id_res,String description,int soundRes,String title){

		Instrument instrument=new Instrument(id_res,description,soundRes,title);
		instruments.add(instrument);

	}

}
