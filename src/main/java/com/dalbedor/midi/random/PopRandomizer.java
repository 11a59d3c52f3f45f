/*
 * Builds a four-chord pop progression from one of nineteen fixed degree sequences. Each chord's
 * type is drawn at random from that degree's row of triad, suspended, seventh or add9 types.
 */
package com.dalbedor.midi.random;

import com.dalbedor.data.ChordDuration;
import com.dalbedor.data.ChordType;
import com.dalbedor.midi.Progression;

public class PopRandomizer extends SongRandomizer {

	public PopRandomizer() {
		super();
	}

	@Override
	public Progression makeProgression(ChordDuration d) {
		duration = d;
		chords = new ChordType[][] {
			{ ChordType.Maj, ChordType.Add9, ChordType.Sus4, ChordType.Sus2 },
			{ ChordType.Min, ChordType.Min7, ChordType.MinAdd9 },
			{ ChordType.Min, ChordType.Min7 },
			{ ChordType.Maj, ChordType.Add9, ChordType.Sus4 },
			{ ChordType.Maj, ChordType.Sus4 },
			{ ChordType.Min, ChordType.Min7, ChordType.MinAdd9 },
			{ ChordType.Dim, ChordType.Min7_b5 }
		};

		// The sequences {6, 4, 5, 1}, {6, 5, 3, 4} and {1, 6, 2, 5} each appear twice, so each one
		// is drawn with probability 2/19 rather than 1/19.
		int[][] progressions = {
				{ 1, 5, 6, 4 },
				{ 1, 5, 2, 4 },
				{ 1, 5, 4, 2 },
				{ 2, 5, 1, 5 },
				{ 4, 5, 6, 1 },
				{ 4, 6, 5, 1 },
				{ 4, 3, 5, 1 },
				{ 5, 6, 4, 1 },
				{ 6, 4, 5, 1 },
				{ 6, 4, 5, 1 },
				{ 6, 5, 3, 4 },
				{ 6, 1, 5, 2 },
				{ 6, 5, 3, 4 },
				{ 1, 6, 4, 3 },
				{ 1, 6, 2, 5 },
				{ 1, 3, 4, 5 },
				{ 1, 3, 4, 2 },
				{ 1, 6, 2, 5 },
				{ 6, 4, 5, 6 }
		};
		
		progression = selectProgression(progressions);
		return combine();
	}
}
