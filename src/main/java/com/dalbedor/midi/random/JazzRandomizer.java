/*
 * Builds a jazz progression of four to six chords. It picks one of twelve fixed degree sequences
 * and gives each degree a random seventh-family type from that degree's row.
 */
package com.dalbedor.midi.random;

import com.dalbedor.data.ChordDuration;
import com.dalbedor.data.ChordType;
import com.dalbedor.midi.Progression;

public class JazzRandomizer extends SongRandomizer {

	public JazzRandomizer() {
		super();
	}

	public Progression makeProgression(ChordDuration d) {
		duration = d;
		chords = new ChordType[][] {
			{ ChordType.Maj7 },
			{ ChordType.Min7, ChordType.Min9 },
			{ ChordType.Min7 },
			{ ChordType.Maj7 },
			{ ChordType.n7, ChordType.n9 },
			{ ChordType.Min7, ChordType.Min9 },
			{ ChordType.Dim, ChordType.Min7_b5 }
		};

		// Entries are scale degrees 1 to 7. {2, 5, 1, 4} starts on D Min7 and ends on F Maj7
		// before combine's random transposition.
		int[][] progressions = {
				{ 1, 3, 4, 5 },
				{ 3, 6, 2, 5 },
				{ 2, 5, 1, 4 },
				{ 6, 2, 5, 1 },
				{ 1, 6, 4, 5 },
				{ 1, 6, 2, 5 },
				{ 1, 5, 6, 4 },
				{ 4, 1, 4, 5 }, 
				{ 6, 4, 1, 5 }, 
				{ 3, 6, 2, 5, 1 }, 
				{ 1, 4, 1, 5, 4, 1}, 
				{ 7, 3, 6, 2, 5, 1 }
		};
		progression = selectProgression(progressions);
		return combine();
	}

}
