/*
 * Writes a track of marker events that follow song playback. It sets a section marker at the start
 * of each section and a row marker at each chord. A closing opcode follows once the span of every
 * chord has been added to delta.
 */
package com.dalbedor.midi;

import com.dalbedor.data.Song;

public class SyncTrack extends ChordTrack {
	public SyncTrack() {
		super(15, 0);
	}

	public void applyPatterns(Song song, boolean selectedSectionOnly) {
		if (selectedSectionOnly) {
			// Only the first chord of section 0 is spanned, so a one-bar preview ends with the
			// preview-done opcode.
			delta += song.getSection(0).getProgression().getChord(0).getDuration().value*MidiFile.TICKS_PER_QUARTER_NOTE;
			setDalbedorEvent(EASManager.MIDI_CONTROLLER_DALBEDOR_OPCODE, EASManager.OPCODE_PREVIEW_DONE);
		}
		else {
			int sl = song.getSectionCount();
			for(int si=0;si<sl;si++) {
				setDalbedorEvent(EASManager.MIDI_CONTROLLER_DALBEDOR_SECTION, si);
				Progression p = song.getSection(si).getProgression();
				int cl = p.getLength();
				for (int ci = 0; ci < cl; ci++) {
					setDalbedorEvent(EASManager.MIDI_CONTROLLER_DALBEDOR_ROW, ci);
					// A chord of value 4 adds 4 * TICKS_PER_QUARTER_NOTE to delta before the next
					// marker is set.
					delta += p.getChord(ci).getDuration().value*MidiFile.TICKS_PER_QUARTER_NOTE;
				}
			}
			setDalbedorEvent(EASManager.MIDI_CONTROLLER_DALBEDOR_OPCODE, EASManager.OPCODE_REWIND);
		}
	}
}
