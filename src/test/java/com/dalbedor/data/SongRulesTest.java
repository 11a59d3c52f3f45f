/*
 * Unit checks of the song model: section timing, repeat sections that share their original's
 * progression, section removal, JSON round trips, progression durations, and the copy-paste
 * manager's range and length limits. Each test builds a fresh song or progression from parsed
 * chord strings. Refused operations are caught through the Step interface and refusal(), which
 * return the string id of the message.
 */
package com.dalbedor.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.dalbedor.R;
import com.dalbedor.midi.Progression;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongRulesTest {

	private static Progression progression(String... chords) {
		Progression p = new Progression();
		for (String c : chords) {
			// Each string is a root, a type and a duration split at spaces, so none of them may
			// contain a space.
			String[] part = c.split(" ");
			p.add(ChordParser.parseChord(part[0], part[1], part[2]));
		}
		return p;
	}

	/** A (C Maj 4/4, G 7 2/4), B (F Maj 3/4, C Maj 4/4), Repeat A. */
	private static Song song() {
		Song s = new Song(0, "rules", Styles.getStyle("Kubiac"), 120, progression("C Maj 4/4", "G 7 2/4"));
		s.getSection(0).setName("A");
		s.addSection(new Section("B", progression("F Maj 3/4", "C Maj 4/4"), false));
		// The repeat section shares A's progression, which the serialization test below checks
		// survives the round trip.
		s.addSection(s.getSection(0).getRepetition());
		return s;
	}

	@Test
	public void timeOffsetsCountEarlierSections() {
		Song s = song();
		// At 120 bpm a quarter lasts 500 ms. Chord 1 of A starts after the 4/4 chord: 4 * 500 =
		// 2000.
		assertEquals(4 * 500, s.getTimeOffsetOfChordAt(1));
		s.gotoSection(1);
		// In section B the offset counts A's six quarters and B's first chord of three: (6 + 3) *
		// 500 = 4500.
		assertEquals((6 + 3) * 500, s.getTimeOffsetOfChordAt(1));
		// The whole song is A 6 + B 7 + repeat A 6 = 19 quarters.
		assertEquals(19, s.getDuration());
		assertEquals("2. B", s.getFormatedSectionName());
	}

	@Test
	public void repeatsFollowTheirOriginal() {
		Song s = song();
		s.renameSection(0, "Verse");
		// Renaming an original also renames its repeat.
		assertEquals("Repeat Verse", s.getSection(2).getName());
		s.transpose(2);
		// Transposing the song by 2 reaches the repeat too, turning its first C into D.
		assertEquals("D Maj 4/4\n", s.getSection(2).getProgression().getChord(0).toString());
		// Repeats are left out of this count, so three sections give 2.
		assertEquals(2, s.getUnrepeatedSectionCount());

		s.gotoSection(1);
		// Removing A also removes its repeat, so B is left alone at index 0 and its timing starts
		// at 0.
		s.removeSection(0);
		assertEquals(1, s.getSectionCount());
		assertEquals("B", s.getCurrentSection().getName());
		assertEquals(0, s.getSectionIndex());
		assertEquals(0, s.getTimeOffsetOfChordAt(0));

		// the current original at slot 0 goes with its repeat, and the section after it is current
		Song t = song();
		t.addSection(t.getSection(0).getRepetition(), 1);
		// getUnrepeatedSection skips repeats, so index 1 is still B despite the repeat inserted at
		// slot 1.
		assertEquals("B", t.getUnrepeatedSection(1).getName());
		t.removeSection(0);
		assertSame(t.getSection(0), t.getCurrentSection());
	}

	@Test
	public void serializedSongsComeBackWhole() throws Exception {
		Song s = song();
		s.getSection(1).getProgression().getChord(0).setType(ChordType.Silence);
		// Giving chord 1 the root G with bass B checks that the slash bass is serialized.
		s.getSection(0).getProgression().setRoot(1, ChordTone.G, ChordTone.B);
		// The id comes from unserialize's first argument, 5, not from the JSON.
		Song back = SongSerializer.unserialize(5, SongSerializer.serialize(s).toString());
		assertEquals(5, back.getId());
		assertEquals("rules", back.getName());
		assertEquals("Kubiac", back.getStyle().name);
		assertEquals(120, back.getTempo());
		assertEquals(3, back.getSectionCount());
		assertSame(back.getSection(0).getProgression(), back.getSection(2).getProgression());
		assertEquals("G/B 7 2/4", back.getSection(0).getProgression().getChord(1).getName());
		assertEquals(ChordType.Silence, back.getSection(1).getProgression().getChord(0).getType());
		// A style name that is not registered falls back to Dramatica.
		assertEquals("Dramatica", SongSerializer.unserialize(0,
				SongSerializer.serialize(s).toString().replace("Kubiac", "Polka")).getStyle().name);
	}

	@Test
	public void progressionsKeepTheirLength() {
		Progression p = progression("C Maj 4/4", "G 7 2/4", "A Min 3/4");
		// 4 + 2 + 3 = 9 quarters.
		assertEquals(9, p.getDuration());
		p.setDuration(1, ChordDuration.d8_4);
		p.remove(0);
		// After G becomes 8/4 and C is removed, 8 + 3 = 11.
		assertEquals(11, p.getDuration());
		p.clear();
		assertEquals(0, p.getDuration());
	}

	private interface Step {
		void run() throws DalbedorException;
	}

	/**
	 * Returns the message id of the exception the step throws; if the step throws nothing, fail
	 * ends the test.
	 */
	private static int refusal(Step step) {
		try {
			step.run();
		} catch (DalbedorException e) {
			return e.getMessageId();
		}
		fail("not refused");
		return 0;
	}

	@Test
	public void copyAndPasteRanges() throws Exception {
		final Progression p = progression("C Maj 4/4", "D Min 4/4", "E Min 4/4", "F Maj 4/4");
		final CopyPasteManager cpm = new CopyPasteManager();
		// Pasting before any range is set is refused with the copy-range message.
		assertEquals(R.string.error_copy_range, refusal(() -> cpm.pasteAt(0, p)));
		// either order, both ends included, taken when the end is set
		cpm.setCopyFrom(2);
		cpm.setCopyTo(1, p);
		// The Sus4 change made after setCopyTo does not reach the pasted D Min, and the pasted
		// chord is a separate object.
		p.setType(1, ChordType.Sus4);
		cpm.pasteAt(4, p);
		assertEquals(6, p.getLength());
		assertEquals("D Min 4/4\n", p.getChord(4).toString());
		assertEquals("E Min 4/4\n", p.getChord(5).toString());
		assertNotSame(p.getChord(4), p.getChord(1));

		cpm.setCopyFrom(6);
		// A start of 6 lies past the six chords, so setting the end is refused.
		assertEquals(R.string.error_copy_range, refusal(() -> cpm.setCopyTo(0, p)));

		cpm.setCopyFrom(0);
		cpm.setCopyTo(5, p);
		// Twenty pastes of six chords onto six give 6 + 120 = 126, and one more paste is refused
		// for length.
		for (int i = 0; i < 20; i++) cpm.pasteAt(0, p);
		assertEquals(126, p.getLength());
		assertEquals(R.string.error_copy_length, refusal(() -> cpm.pasteAt(0, p)));
	}
}
