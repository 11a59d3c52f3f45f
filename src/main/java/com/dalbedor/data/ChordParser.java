/*
 * Turns text names into chord enums through static lookup maps, each built on its first use. A
 * name that isn't found falls back to Maj, C or 4/4 instead of failing. The three-argument
 * parseChord splits a root/bass spelling before the four-argument form builds the Chord.
 */
package com.dalbedor.data;

import java.util.HashMap;

public class ChordParser {
	private static HashMap<String, ChordType> chords;
	private static HashMap<String, ChordTone> tones;
	private static HashMap<String, ChordDuration> durations;

	public static Chord parseChord(String root, String type, String duration) {
		int loc;
		String rt = root;
		String bs = root;
		
		// Only a slash after the first character splits, so "C/E" gives root C and bass E. Without
		// one, the root also serves as the bass.
		if((loc = root.indexOf("/")) > 0) {
			rt = root.substring(0, loc);
			bs = root.substring(loc + 1);
		}
		
		return parseChord(rt, bs, type, duration);
	}
	
	public static Chord parseChord(String root, String bass, String type, String duration) {
		ChordTone rt;
		ChordTone bs;
		ChordType ct;
		ChordDuration cd;

		rt = parseTone(root);
		bs = parseTone(bass);
		ct = parseType(type);
		cd = parseDuration(duration);

		return new Chord(rt, bs, ct, cd);
	}
	
	public static ChordType parseType(String type) {
		if (chords == null) {
			chords = new HashMap<String, ChordType>();
			
			for (ChordType c : ChordType.values()) {
				chords.put(c.name, c);
			}
		}
		
		ChordType ct = chords.get(type);
		
		// An unknown or null name gives Maj, since HashMap.get returns null for a missing key.
		return (ct == null ? ChordType.Maj : ct);
	}
	
	public static ChordTone parseTone(String tone) {
		if (tones == null) {
			tones = new HashMap<String, ChordTone>();
			
			for(ChordTone c : ChordTone.values()) {
				tones.put(c.name, c);
			}
		}

		ChordTone ct = tones.get(tone);

		return (ct == null ? ChordTone.C : ct);
	}

	public static ChordDuration parseDuration(String duration) {
		if (durations == null) {
			durations = new HashMap<String, ChordDuration>();

			for(ChordDuration c : ChordDuration.values()) {
				durations.put(c.name, c);
			}
		}

		ChordDuration cd = durations.get(duration);

		return (cd == null ? ChordDuration.d4_4 : cd);
	}
}
