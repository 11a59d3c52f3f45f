/*
 * Loads every registered style from its JSON asset and checks that each pattern fills exactly one
 * bar of the style's meter. It then renders a two-chord song with the style and reads the written
 * MIDI back for track count, instruments, notes and sync markers. The last assertion fixes the
 * number of registered styles at 65.
 */
package com.dalbedor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalbedor.Midi;
import com.dalbedor.midi.MidiGenerator;
import com.dalbedor.midi.Progression;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StylesTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@Test
	public void everyRegisteredStyleLoadsFillsItsBarAndBuildsASong() throws Exception {
		for (String name : Styles.getNames()) {
			Style style = Styles.getStyle(name);
			String asset = "styles/" + style.filename;
			MidiGenerator g = new MidiGenerator();
			JSONObject json = g.loadJSON(RuntimeEnvironment.getApplication().getAssets().open(asset));
			// The asset is opened twice, once for the raw JSON and once for the generator.
			g.setStyle(RuntimeEnvironment.getApplication().getAssets().open(asset));

			// a step is a quarter's 24 ticks over the track's delta
			int bar = ChordParser.parseDuration(style.time).value * 24;
			JSONArray tracks = json.getJSONArray("tracks");
			for (int t = 0; t < tracks.length(); t++) {
				JSONObject track = tracks.getJSONObject(t);
				JSONArray patterns = track.getJSONArray("patterns");
				for (int p = 0; p < patterns.length(); p++)
					assertEquals(name, bar / track.optInt("delta", 6), patterns.getJSONArray(p).getString(1).length());
			}

			Progression p = new Progression();
			// Two chords in the style's own meter, the second a slash chord, put markers at 0 and
			// one bar, with the end at two bars.
			p.add(ChordParser.parseChord("C", "Maj", style.time));
			p.add(ChordParser.parseChord("A/E", "Min7", style.time));
			g.applyStyle(new Song(0, name, style, 120, p), false);
			File f = temp.newFile();
			g.writeFile(f.getPath());
			Midi midi = new Midi(f);
			// The file has two more tracks than the style, and style track t - 1 is written to
			// MIDI track t.
			assertEquals(name, tracks.length() + 2, midi.tracks);
			for (int t = 1; t <= tracks.length(); t++) {
				assertEquals(name, tracks.getJSONObject(t - 1).getInt("instrument"), midi.find(t, 0xC0, -1).get(0)[4]);
				assertTrue(name, midi.find(t, 0x90, -1).size() > 0);
			}
			assertEquals(name, "81:0@0 82:0@0 82:1@" + bar + " 80:0@" + 2 * bar, midi.sync());
		}
		assertEquals(65, Styles.getNames().length);
	}
}
