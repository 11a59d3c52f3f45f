/*
 * Keeps a private snapshot of a range of chords from a Progression for pasting later. setCopyFrom
 * must come first. The next setCopyTo then checks the range and copies it, and further setCopyTo
 * calls only move copyTo until setCopyFrom runs again. pasteAt inserts fresh copies at the given
 * position.
 */
package com.dalbedor.data;

import com.dalbedor.R;
import com.dalbedor.midi.Progression;

public class CopyPasteManager {
	public int copyFrom;
	public int copyTo;
	
	private boolean newProgression = true;
	private Chord[] chords = null;
	
	public void setCopyFrom(int from) {
		copyFrom = from;
		newProgression = true;
	}
	
	public void setCopyTo(int to, Progression p) throws DalbedorException {
		copyTo = to;
		
		if (newProgression) {
			int length;
			int max = p.getLength();

			// If this throws, newProgression stays true, so a later setCopyTo retries the copy.
			if (copyFrom >= max || copyTo >= max) {
				throw new DalbedorException(R.string.error_copy_range);
			}

			// Either end may come first. From 5 to 2 becomes 2 to 5, which is length 4.
			if (copyFrom > copyTo) {
				int t = copyFrom;
				copyFrom = copyTo;
				copyTo = t;
			}

			length = copyTo - copyFrom + 1;
			
			newProgression = false;
			chords = new Chord[length];
			
			for(int i = 0; i < length; i ++) {
				chords[i] = new Chord(p.getChord(copyFrom + i));
			}
		}
	}
	
	public void pasteAt(int pasteAt, Progression p) throws DalbedorException {
		if (chords == null) {
			throw new DalbedorException(R.string.error_copy_range);
		}

		// A paste is refused when the progression would pass 128 chords.
		if ((p.getLength() + chords.length) > 128) {
			throw new DalbedorException(R.string.error_copy_length);
		}
		
		for (int l = chords.length, i = 0; i < l; i ++) {
			// Copies again on each paste, so pasted chords share no state with the buffer or with
			// each other.
			p.add(new Chord(chords[i]), pasteAt + i);
		}
	}
}
