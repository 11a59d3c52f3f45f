package com.dalbedor.midi;

import static org.junit.Assert.assertEquals;

import com.dalbedor.Midi;
import com.dalbedor.data.ChordParser;
import com.dalbedor.data.Section;
import com.dalbedor.data.Song;
import com.dalbedor.data.Styles;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MidiRulesTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	private static final String STYLE = "{\"reverb\": 20, \"chorus\": 10, \"tracks\": ["
			+ "{\"type\": \"chord\", \"instrument\": 33, \"transpose\": -24, \"patterns\": [[0, \"9..0\", true]]},"
			+ "{\"type\": \"chord\", \"instrument\": 0, \"sustain\": true, \"patterns\": [[0, \"9...............\"]]},"
			+ "{\"type\": \"chord\", \"instrument\": 1, \"slide\": \"....7...........\", \"delay\": \"....3...........\","
			+ " \"leading\": \"........2.......\", \"patterns\": [[0, \"9...9...9.......\"]]},"
			+ "{\"type\": \"chord\", \"instrument\": 2, \"continous\": true, \"patterns\": [[0, \"9...........\"]]},"
			+ "{\"type\": \"drum\", \"instrument\": 0, \"patterns\": [[36, \"9.0.\"], [42, \"..5.\"]]}]}";

	/** C/E Maj, F Maj; then a 16/4 C Maj; then the first section again. */
	private Song song() {
		Progression a = new Progression(), b = new Progression();
		a.add(ChordParser.parseChord("C/E", "Maj", "4/4"));
		a.add(ChordParser.parseChord("F", "Maj", "4/4"));
		b.add(ChordParser.parseChord("C", "Maj", "16/4"));
		Song song = new Song(0, "rules", Styles.getStyle("Simple"), 120, a);
		song.addSection(new Section("B", b, false));
		song.addSection(song.getSection(0).getRepetition());
		return song;
	}

	private MidiGenerator generator() throws Exception {
		MidiGenerator g = new MidiGenerator();
		g.setStyle(new ByteArrayInputStream(STYLE.getBytes("UTF-8")));
		return g;
	}

	private Midi write(MidiGenerator g, Song song, boolean preview) throws Exception {
		g.applyStyle(song, preview);
		File f = temp.newFile();
		g.writeFile(f.getPath());
		return new Midi(f);
	}

	/** "key@tick" of the note-ons of a track before a tick. */
	private static String ons(Midi m, int track, int before) {
		List<String> r = new ArrayList<String>();
		for (int[] e : m.find(track, 0x90, -1))
			if (e[5] > 0 && e[1] < before) r.add(e[4] + "@" + e[1]);
		return r.toString();
	}

	@Test
	public void patternsBecomeNotesOnTheGrid() throws Exception {
		MidiGenerator g = generator();
		Midi m = write(g, song(), false);
		assertEquals(20, g.getReverbLevel());
		assertEquals(7, m.tracks);
		assertEquals(24, m.division);
		assertEquals(500000, m.find(0, 0xFF, 0x51).get(0)[5]);
		assertEquals(33, m.find(1, 0xC0, -1).get(0)[4]);

		// chromatic 0 is the bass of the slash chord, moved two octaves down; '0' ends the tone
		assertEquals("[40@0, 40@24, 40@48, 40@72, 41@96, 41@120, 41@144, 41@168]", ons(m, 1, 192));
		assertEquals(125, m.find(1, 0x90, 40).get(0)[5]);
		assertEquals(18, m.find(1, 0x90, 40).get(1)[1]);

		// the pedal goes down at the second step and up at each chord's end
		List<String> pedal = new ArrayList<String>();
		for (int[] e : m.find(2, 0xB0, 0x40)) if (e[1] <= 192) pedal.add(e[5] + "@" + e[1]);
		assertEquals("[127@6, 0@96, 127@102, 0@192]", pedal.toString());

		// a slide of 7 is three down, delayed 3 ticks; a leading 2 is the next chord's tone + 2
		assertEquals("[72@0, 69@27, 67@48, 65@96, 62@123, 74@144]", ons(m, 3, 192));

		// a continous pattern runs on over the chord change
		assertEquals("[72@0, 72@72, 65@144]", ons(m, 4, 192));

		// drums: '0' stops the sound, the next start stops the previous one
		assertEquals("[36@0, 42@12, 36@24, 42@36]", ons(m, 5, 48));
		assertEquals(12, m.find(5, 0x90, 36).get(1)[1]);
		assertEquals(0, m.find(5, 0x90, 36).get(1)[5]);

		assertEquals("81:0@0 82:0@0 82:1@96 81:1@192 82:0@192 81:2@576 82:0@576 82:1@672 80:0@768", m.sync());
	}

	@Test
	public void aPreviewIsTheFirstChordAlone() throws Exception {
		Progression p = new Progression();
		p.add(ChordParser.parseChord("D", "Min", "3/4"));
		Song s = new Song();
		s.addSection(new Section("preview", p, false));
		s.setStyle(Styles.getDefaultStyle());
		s.setTempo(100);
		Midi m = write(generator(), s, true);
		assertEquals("80:1@72", m.sync());
		assertEquals(600000, m.find(0, 0xFF, 0x51).get(0)[5]);
	}
}
