/*
 * Enumerates the chord qualities the app offers, each fixed at class load with its display text, a
 * scale array and a list of semitone offsets that start at 0 and rise, which are added to a root
 * tone to give the chord's notes.
 */
package com.dalbedor.data;

/**
 * name is the text used for parsing and display; values are the chord's tones in semitones above
 * the root, and scale is the mode that scale patterns walk. Silence has no tones and plays nothing.
 */
public enum ChordType {
	/**
	 * Offsets above 11 reach the next octave: 14, 17 and 21 are 2, 5 and 9 one octave up, so
	 * extended chords place those tones above the seventh.
	 */
	Maj("Maj", Scale.IONIAN, 0, 4, 7),
	Min("Min", Scale.AEOLIAN, 0, 3, 7),
	n5("5", Scale.IONIAN, 0, 7),
	/**
	 * For a D root (tone 2) the offsets give 2, 6, 9 and 13, which reduce modulo 12 to D, F#, A
	 * and C#, the pitch set ChordEditTest finds in its preview file.
	 */
	Maj7("Maj7", Scale.IONIAN, 0, 4, 7, 11),
	Min7("Min7", Scale.DORIAN, 0, 3, 7, 10),
	n7("7", Scale.MIXOLYDIAN, 0, 4, 7, 10),
	Maj9("Maj9", Scale.IONIAN, 0, 4, 7, 11, 14),
	Min9("Min9", Scale.DORIAN, 0, 3, 7, 10, 14),
	n9("9", Scale.MIXOLYDIAN, 0, 4, 7, 10, 14),
	Maj11("Maj11", Scale.IONIAN, 0, 4, 7, 11, 14, 17),
	Min11("Min11", Scale.DORIAN, 0, 3, 7, 10, 14, 17),
	n11("11", Scale.MIXOLYDIAN, 0, 4, 7, 10, 14, 17),
	/**
	 * The thirteenths list 14 and 21 but not 17, so they leave out the eleventh.
	 */
	Maj13("Maj13", Scale.IONIAN, 0, 4, 7, 11, 14, 21),
	Min13("Min13", Scale.DORIAN, 0, 3, 7, 10, 14, 21),
	n13("13", Scale.MIXOLYDIAN, 0, 4, 7, 10, 14, 21),
	Dim("Dim", Scale.LOCRIAN, 0, 3, 6),
	Aug("Aug", Scale.LYDIAN, 0, 4, 8),
	Sus2("Sus2", Scale.IONIAN, 0, 2, 7),
	Dim7("Dim7", Scale.LOCRIAN, 0, 3, 6, 9),
	Aug7("Aug7", Scale.MIXOLYDIAN, 0, 4, 8, 10),
	Sus4("Sus4", Scale.IONIAN, 0, 5, 7),
	Add4("Add4", Scale.IONIAN, 0, 4, 5, 7),
	MinAdd4("MinAdd4", Scale.AEOLIAN, 0, 3, 5, 7),
	n7Add4("7Add4", Scale.MIXOLYDIAN, 0, 4, 5, 7, 10),
	Add9("Add9", Scale.IONIAN, 0, 4, 7, 14),
	MinAdd9("MinAdd9", Scale.AEOLIAN, 0, 3, 7, 14),
	n7Sus2("7Sus2", Scale.MIXOLYDIAN, 0, 2, 7, 10),
	Maj7Sus4("Maj7Sus4", Scale.IONIAN, 0, 5, 7, 11),
	n7Sus4("7Sus4", Scale.MIXOLYDIAN, 0, 5, 7, 10),
	n9Sus4("9Sus4", Scale.MIXOLYDIAN, 0, 5, 7, 10, 14),
	n6("6", Scale.IONIAN, 0, 4, 7, 9),
	Min6("Min6", Scale.DORIAN, 0, 3, 7, 9),
	n7_6("7/6", Scale.MIXOLYDIAN, 0, 4, 7, 9, 10),
	n6_9("6/9", Scale.IONIAN, 0, 4, 7, 9, 14),
	Min6_9("Min6/9", Scale.DORIAN, 0, 3, 7, 9, 14),
	n9_6("9/6", Scale.MIXOLYDIAN, 0, 4, 7, 9, 10, 14),
	MinMaj7("MinMaj7", Scale.DORIAN, 0, 3, 7, 11),
	MinMaj9("MinMaj9", Scale.DORIAN, 0, 3, 7, 11, 14),
	MinMaj11("MinMaj11", Scale.DORIAN, 0, 3, 7, 11, 14, 17),
	Sus2Sus4("Sus2Sus4", Scale.IONIAN, 0, 2, 5, 7),
	AugAdd4("AugAdd4", Scale.LYDIAN, 0, 4, 5, 8),
	DimAdd4("DimAdd4", Scale.LOCRIAN, 0, 3, 5, 6),
	Maj_b5("Maj(b5)", Scale.LYDIAN, 0, 4, 6),
	Min_b5("Min(b5)", Scale.LOCRIAN, 0, 3, 6),
	Min_s5("Min(#5)", Scale.AEOLIAN, 0, 3, 8),
	Maj7_b5("Maj7(b5)", Scale.LYDIAN, 0, 4, 6, 11),
	Min7_b5("Min7(b5)", Scale.LOCRIAN, 0, 3, 6, 10),
	n7_b5("7(b5)", Scale.MIXOLYDIAN, 0, 4, 6, 10),
	Maj7_s5("Maj7(#5)", Scale.LYDIAN, 0, 4, 8, 11),
	Min7_s5("Min7(#5)", Scale.AEOLIAN, 0, 3, 8, 10),
	n7_s5("7(#5)", Scale.MIXOLYDIAN, 0, 4, 8, 10),
	/**
	 * An offset of 13 is 1 an octave up; 15 and 18 below are 3 and 6 an octave up.
	 */
	Maj7_b9("Maj7(b9)", Scale.IONIAN, 0, 4, 7, 11, 13),
	Min7_b9("Min7(b9)", Scale.PHRYGIAN, 0, 3, 7, 10, 13),
	n7_b9("7(b9)", Scale.MIXOLYDIAN, 0, 4, 7, 10, 13),
	Maj7_s9("Maj7(#9)", Scale.IONIAN, 0, 4, 7, 11, 15),
	Min7_s9("Min7(#9)", Scale.DORIAN, 0, 3, 7, 10, 15),
	n7_s9("7(#9)", Scale.MIXOLYDIAN, 0, 4, 7, 10, 15),
	Maj7_s11("Maj7(#11)", Scale.LYDIAN, 0, 4, 7, 11, 18),
	Min7_s11("Min7(#11)", Scale.DORIAN, 0, 3, 7, 10, 18),
	n7_s11("7(#11)", Scale.MIXOLYDIAN, 0, 4, 7, 10, 18),
	/**
	 * Silence passes no offsets, so its values is an empty array of length 0, not null; the 60
	 * constants above it match the 60 cells ChordEditTest counts in the type dialog, which offers
	 * Silence through a separate command.
	 */
	Silence("Silence", Scale.IONIAN);
	
	/**
	 * The display text, which differs from the identifier for constants such as n7_6, shown as
	 * 7/6.
	 */
	public String name;
	/**
	 * The varargs array is stored as passed, so every use of the constant reads the same array.
	 */
	public int[] values;
	/**
	 * Held by reference, like values.
	 */
	public int[] scale;
	
	/**
	 * Varargs must be the last parameter, which is why each constant lists its scale before the
	 * offsets.
	 */
	ChordType(String name, int[] scale, int... values) {
		this.name = name;
		this.scale = scale;
		this.values = values;
	}
	
	/**
	 * Returning name makes string concatenation and any toString caller show 7(b5) rather than
	 * n7_b5.
	 */
	public String toString() {
		return name;
	}
}
