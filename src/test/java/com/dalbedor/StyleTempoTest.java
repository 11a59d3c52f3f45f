/*
 * Checks the style and tempo dialogs against the MIDI file the app writes to external storage.
 * Each style is previewed, and its program change and sync markers are compared with its JSON
 * asset. It also checks that 3/4 and 5/4 styles give bars of that length and that chosen tempos
 * reach the file's tempo event. The file is read again after each action, so each check sees what
 * the step just before it wrote.
 */
package com.dalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TableLayout;
import android.widget.TextView;

import com.dalbedor.data.Styles;
import com.dalbedor.gui.dialogs.CustomTempoDialog;
import com.dalbedor.gui.dialogs.TempoDialog;
import com.dalbedor.midi.MidiGenerator;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StyleTempoTest extends AppTestCase {

	private String label() {
		return ((TextView) field(main, "settings")).getText().toString();
	}

	private Midi midi() throws Exception {
		// Builds a new reader on each call, because every play or preview rewrites the file.
		return new Midi(new File(external, "dalbedor/out.mid"));
	}

	@Test
	public void everyStyleOfTheDialogIsWrittenAndPlayed() throws Exception {
		start();
		tap(field(main, "settings"));
		Dialog styles = latestDialog();
		assertEquals(Styles.getNames().length, ((TableLayout) field(styles, "table")).getChildCount());
		// With preview on, tapping a style plays it and keeps the dialog open, which the loop
		// below relies on.
		togglePreview();
		for (String name : Styles.getNames()) {
			tap(choice(styles, name));
			assertTrue(styles.isShowing());
			assertTrue(main.isPlaying());
			assertEquals(name + "\n95 bpm", label());
			JSONObject style = new MidiGenerator().loadJSON(main.getAssets().open("styles/" + Styles.getStyle(name).filename));
			int instrument = style.getJSONArray("tracks").getJSONObject(0).getInt("instrument");
			Midi midi = midi();
			// Field 4 of the first program change on track 1 must equal the instrument of the
			// style's first JSON track.
			assertEquals(name, instrument, midi.find(1, 0xC0, -1).get(0)[4]);
			assertTrue(name, midi.find(1, 0x90, -1).size() > 0);
			// The sync string follows the default song's four 4/4 chords, 96 ticks apart, and ends
			// at 384 for every style.
			assertEquals(name, "81:0@0 82:0@0 82:1@96 82:2@192 82:3@288 80:0@384", midi.sync());
		}
	}

	@Test
	public void threeAndFiveQuarterStylesMakeBarsOfTheirMeterAndAdvise() throws Exception {
		start();
		String[][] meters = { { "Third", "3/4" }, { "Pentagonia", "5/4" } };
		for (String[] meter : meters) {
			// A bar is the meter's quarter count times 24 ticks: 3/4 gives 72 and 5/4 gives 120.
			int bar = Integer.parseInt(meter[1].substring(0, 1)) * 24;
			tap(field(main, "settings"));
			choose(meter[0]);
			// Choosing a style whose meter differs from the song's shows a toast advising that
			// duration.
			assertEquals(String.format(main.getString(R.string.duration_advice), meter[1]), toast());
			clickMenu(Main.DIALOG_NEW);
			assertEquals("C Maj " + meter[1], rowText(0));
			tap(field(main, "play"));
			Midi midi = midi();
			assertEquals("81:0@0 82:0@0 80:0@" + bar, midi.sync());
			// No note of the one-chord song may start after its single bar ends.
			for (int[] e : midi.find(1, 0x90, -1)) assertTrue(e[1] <= bar);
			// The second tap stops playback before the next style is chosen.
			tap(field(main, "play"));
		}
	}

	@Test
	public void tempoDialogAndCustomTempo() throws Exception {
		start();
		tap(field(main, "settings"));
		command(R.string.style_tempo_button);
		assertTrue(latestDialog() instanceof TempoDialog);
		TableLayout t = field(latestDialog(), "table");
		assertEquals(14, t.getChildCount());
		choose(40);
		assertEquals("Dramatica\n40 bpm", label());
		tap(field(main, "play"));
		// The tempo event holds microseconds per quarter: 60,000,000 / 40 = 1,500,000.
		assertEquals(1500000, midi().find(-1, 0xFF, 0x51).get(0)[5]);

		// the label now opens the tempo dialog; custom tempo takes 40 to 400
		tap(field(main, "settings"));
		command(R.string.tempo_custom_button);
		assertTrue(latestDialog() instanceof CustomTempoDialog);
		Dialog custom = latestDialog();
		// Values above 400 and text that is not a number both show the range error and leave the
		// dialog open.
		enter("401");
		assertEquals(main.getString(R.string.error_tempo_range), toast());
		enter("fast");
		assertEquals(main.getString(R.string.error_tempo_range), toast());
		assertTrue(custom.isShowing());
		enter("400");
		assertEquals("Dramatica\n400 bpm", label());
		// 60,000,000 / 400 = 150,000. The file is rewritten without another tap on play.
		assertEquals(150000, midi().find(-1, 0xFF, 0x51).get(0)[5]);
		assertTrue(!custom.isShowing());
	}
}
