package com.dalbedor.midi;

import com.dalbedor.data.Song;

public class SyncTrack extends ChordTrack {
	public SyncTrack() {
		super(15, 0);
	}

	/**
	 * Moves delta forward by 24 ticks per duration unit and emits marker events.
	 */
	public void applyPatterns(Song song, boolean selectedSectionOnly) {
		if (selectedSectionOnly) {
			// Only the first chord of section 0 is spanned, so a one-bar preview ends with event
			// 80 value 1.
			delta += song.getSection(0).getProgression().getChord(0).getDuration().value*24;
			setDalbedorEvent(80, 1);
		}
		else {
			int sl = song.getSectionCount();
			for(int si=0;si<sl;si++) {
				setDalbedorEvent(81, si);
				Progression p = song.getSection(si).getProgression();
				int cl = p.getLength();
				for (int ci = 0; ci < cl; ci++) {
					// Each chord marker is emitted before delta advances, so it lands at that
					// chord's start.
					setDalbedorEvent(82, ci);
					delta += p.getChord(ci).getDuration().value*24;
				}
			}
			setDalbedorEvent(80, 0);
		}
	}
}
