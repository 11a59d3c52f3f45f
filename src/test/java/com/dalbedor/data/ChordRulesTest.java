/*
 * Unit checks of chord parsing and voicing, with no activity. Type names parse back to their types
 * and unknown names fall back to defaults. Tones come from a pattern's source index, chromatic
 * offset or scale step, and from inversion and transposition. Expected pitches are MIDI note
 * numbers, with C at 72, D at 74, G at 67 and A at 69 in these cases.
 */
package com.dalbedor.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalbedor.midi.Pattern;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChordRulesTest {

	private static int tone(Chord c, int source) {
		// The pattern string only completes the constructor; the source index decides the tone.
		return c.getTone(new Pattern(source, "9"));
	}

	@Test
	public void everyTypeNameParsesBackToItsType() {
		Set<String> names = new HashSet<String>();
		for (ChordType t : ChordType.values()) {
			assertSame(t, ChordParser.parseType(t.name));
			assertTrue(names.add(t.name));
			// Every type but Silence starts its intervals at 0, the root, and every type's scale
			// has seven degrees.
			if (t != ChordType.Silence) assertEquals(0, t.values[0]);
			assertEquals(7, t.scale.length);
		}
		// The set also proves that no two types share a name, since add returns false on a repeat.
		assertEquals(61, names.size());
		assertEquals("7", ChordType.n7.name);
		assertEquals("Min7(b5)", ChordType.Min7_b5.name);
		assertEquals("6/9", ChordType.n6_9.name);
		assertEquals("7(#11)", ChordType.n7_s11.name);
	}

	@Test
	public void unknownNamesFallBack() {
		// An unknown type, tone or duration falls back to Maj, C or 4/4.
		assertSame(ChordType.Maj, ChordParser.parseType("Maj17"));
		assertSame(ChordTone.C, ChordParser.parseTone("H"));
		assertSame(ChordDuration.d4_4, ChordParser.parseDuration("17/4"));
		Chord slash = ChordParser.parseChord("B/D#", "7(b9)", "2/4");
		assertEquals("B/D# 7(b9) 2/4", slash.getName());
		// An empty root before the slash also falls back to C.
		assertEquals(ChordTone.C, ChordParser.parseChord("/G", "Maj", "4/4").getRoot());
	}

	@Test
	public void tonesComeFromTheVoicing() {
		Chord cMin7 = new Chord(ChordTone.C, ChordType.Min7, ChordDuration.d4_4);
		// From 72, C Min7 gives 72, 75, 79 and 82, and source 4 wraps to the next octave's root,
		// 84.
		assertArrayEquals(new int[] { 72, 75, 79, 82, 84 },
				new int[] { tone(cMin7, 0), tone(cMin7, 1), tone(cMin7, 2), tone(cMin7, 3), tone(cMin7, 4) });
		// a negative source reads an octave down
		assertEquals(63, tone(cMin7, -1));

		Chord cMaj = new Chord(ChordTone.C, ChordType.Maj, ChordDuration.d4_4);
		// A triad has three tones, so source 3 wraps to the octave, 84.
		assertEquals(84, tone(cMaj, 3));
		// each full cycle below the chord steps one more octave down
		assertEquals(48, tone(cMaj, -3));
		Pattern guitar = new Pattern(3, "9");
		guitar.setGuitarMode(true);
		// In guitar mode the same source 3 gives 79 instead of the plain pattern's 84.
		assertEquals(79, cMaj.getTone(guitar));

		Chord slash = ChordParser.parseChord("C/E", "Maj", "4/4");
		Pattern bass = new Pattern(0, "9");
		bass.setChromatic(true);
		// Chromatic source 0 is the slash bass E at 64, not the root. Chromatic 7 counts from the
		// root: 72 + 7 = 79.
		assertEquals(64, slash.getTone(bass));
		Pattern fifth = new Pattern(7, "9");
		fifth.setChromatic(true);
		assertEquals(79, slash.getTone(fifth));

		Chord silent = new Chord(ChordTone.C, ChordType.Silence, ChordDuration.d4_4);
		assertTrue(silent.isSilent());
		// A silent chord answers -1 for plain and chromatic patterns alike.
		assertEquals(-1, tone(silent, 0));
		assertEquals(-1, silent.getTone(bass));
	}

	@Test
	public void scaleTonesWalkTheTypesMode() {
		Chord dMin7 = new Chord(ChordTone.D, ChordType.Min7, ChordDuration.d4_4);
		// Scale steps walk the Min7 mode up from D at 74: step 2 is +3, step 5 is +9, and step 9
		// is +15, past the octave.
		assertEquals(74 + 3, dMin7.getScaleTone(new Pattern(2, "9")));
		assertEquals(74 + 9, dMin7.getScaleTone(new Pattern(5, "9")));
		assertEquals(74 + 15, dMin7.getScaleTone(new Pattern(9, "9")));
		Chord g7 = new Chord(ChordTone.G, ChordType.n7, ChordDuration.d4_4);
		// On G 7, step 6 is +10 above 67.
		assertEquals(67 + 10, g7.getScaleTone(new Pattern(6, "9")));
	}

	@Test
	public void inversionsFollowThePreviousChord() {
		Chord c = new Chord(ChordTone.C, ChordType.Maj, ChordDuration.d4_4);
		Chord a = new Chord(ChordTone.A, ChordType.Min, ChordDuration.d4_4);
		a.invert(c);
		a.useOptimalInversion(true);
		// C E A lies closest to C E G
		assertArrayEquals(new int[] { 72, 76, 81 }, new int[] { tone(a, 0), tone(a, 1), tone(a, 2) });
		a.useOptimalInversion(false);
		// Without optimal inversion, the first tone is the root A at 69.
		assertEquals(69, tone(a, 0));
	}

	@Test
	public void transposeWrapsTheOctaveAndMovesTheBass() {
		Chord b = new Chord(ChordTone.B, ChordType.Maj, ChordDuration.d4_4);
		// Transposing B up one wraps round to C.
		b.transpose(1);
		assertSame(ChordTone.C, b.getRoot());
		Chord slash = ChordParser.parseChord("C/E", "Min7", "4/4");
		slash.transpose(11);
		// Eleven semitones move the root C to B and the bass E to D#, and source 0 then gives the
		// root B at 71.
		assertEquals("B/D# Min7 4/4", slash.getName());
		assertEquals(71, tone(slash, 0));
	}
}
