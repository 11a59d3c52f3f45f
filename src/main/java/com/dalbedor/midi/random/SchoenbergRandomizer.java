/*
 * Builds a four-chord progression from randomly drawn scale degrees instead of a fixed table, with
 * no degree repeated. It then voices and transposes the degrees through combine, using wider type
 * rows than the other generators.
 */
package com.dalbedor.midi.random;

import com.dalbedor.data.ChordDuration;
import com.dalbedor.data.ChordType;
import com.dalbedor.midi.Progression;

import java.util.ArrayList;

/**
 * No proper implementation of a twelve-tone row, more of atonal jazz
 */
public class SchoenbergRandomizer extends SongRandomizer {

	public SchoenbergRandomizer() {
		super();
	}
	
	@Override
	public Progression makeProgression(ChordDuration d) {
		duration = d;
		ArrayList<Integer> usedTones = new ArrayList<Integer>();
		int length = 4;
		progression = new int[length];
		
		chords = new ChordType[][] {
			{ ChordType.Maj, ChordType.Maj7, ChordType.n7, ChordType.n6, ChordType.Add9, ChordType.n6_9, ChordType.Sus4 },
			{ ChordType.Min, ChordType.Min7, ChordType.MinAdd9, ChordType.Min9, ChordType.Min6 },
			{ ChordType.Min, ChordType.Min7 },
			{ ChordType.Maj, ChordType.Maj7, ChordType.n7, ChordType.n6, ChordType.Add9, ChordType.n6_9, ChordType.Sus4 },
			{ ChordType.Maj, ChordType.Maj7, ChordType.n7, ChordType.n9, ChordType.n13, ChordType.n7Sus4, ChordType.Sus4, ChordType.n6 },
			{ ChordType.Min, ChordType.Min7, ChordType.MinAdd9, ChordType.Min9 },
			{ ChordType.Dim, ChordType.Min7_b5 }
		};
		
		// Each slot redraws until its degree is unused, so draws of 3, 3, 6, 1, 3, 5 yield {3, 6,
		// 1, 5}. With seven degrees and four slots, a free degree always exists.
		for(int i=0;i<length;i++) {
			if(i == 7) usedTones.clear();
			int tone;
			do {
				tone = r.nextInt(7)+1;
			}
			while(usedTones.contains(tone));
			usedTones.add(tone);
			progression[i] = tone;
		}
		
		return combine();
	}

}
