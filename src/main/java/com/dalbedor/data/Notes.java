/*
 * Maps note names, sharps and flats included, to numbers from 64 (E) up to 75 (D#/Eb), one per
 * semitone, so enharmonic spellings share a value (F# and Gb are both 66) and C comes after B (B
 * is 71, C is 72).
 */
package com.dalbedor.data;

import java.util.HashMap;

public final class Notes {

	static final HashMap<String, Integer> values;
	
	static {
		values = new HashMap<String, Integer>();
		values.put("E", 64);
		values.put("E#", 65);
		values.put("Fb", 64);
		values.put("F", 65);
		values.put("F#", 66);
		values.put("Gb", 66);
		values.put("G", 67);
		values.put("G#", 68);
		values.put("Ab", 68);
		values.put("A", 69);
		values.put("A#", 70);
		values.put("Bb", 70);
		values.put("B", 71);
		values.put("B#", 72);
		values.put("Cb", 71);
		values.put("C", 72);
		values.put("C#", 73);
		values.put("Db", 73);
		values.put("D", 74);
		values.put("D#", 75);
		values.put("Eb", 75);
	}
	
	/**
	 * An unknown name gives null from the map, and unboxing it throws NullPointerException.
	 */
	public static int get(String noteName) {
		return values.get(noteName);
	}
}
