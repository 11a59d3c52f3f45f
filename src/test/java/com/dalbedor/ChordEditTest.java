/*
 * Edits chords of the default song, whose rows start as C Min7, F 7, Bb Maj7 and Eb Maj7, each
 * 4/4, through the root, type and duration dialogs, the add and remove buttons and the rows'
 * context menu. Each test checks the table's text and the song's progression, so a change that
 * updates only one of them fails.
 */
package com.dalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TableLayout;
import android.widget.TableRow;

import com.dalbedor.data.Chord;
import com.dalbedor.data.ChordDuration;
import com.dalbedor.data.ChordTone;
import com.dalbedor.data.ChordType;
import com.dalbedor.gui.dialogs.RootDialog;
import com.dalbedor.gui.dialogs.TypeDialog;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChordEditTest extends AppTestCase {

	/**
	 * Reads the model rather than the view, so edits must reach the progression as well as the row
	 * text.
	 */
	private Chord chord(int i) {
		return main.getSong().getProgression().getChord(i);
	}

	@Test
	public void rootDialogSetsRootSlashChordAndPreviewsAlone() throws Exception {
		start();
		tap(row(1).getChildAt(1));
		assertTrue(latestDialog() instanceof RootDialog);
		choose(ChordTone.G);
		// A plain choice closes the dialog.
		assertFalse(latestDialog().isShowing());
		assertEquals("G 7 4/4", rowText(1));
		assertEquals(ChordTone.G, chord(1).getRoot());

		tap(row(1).getChildAt(1));
		// After the slash command the first choice sets the root and keeps the dialog open; the
		// second sets the bass.
		command(R.string.root_slash_chord);
		choose(ChordTone.C);
		assertTrue(latestDialog().isShowing());
		choose(ChordTone.E);
		assertEquals("C/E 7 4/4", rowText(1));
		assertEquals(ChordTone.E, chord(1).getBass());

		tap(row(2).getChildAt(1));
		// With preview on, a choice keeps the dialog open and plays the chord at once.
		togglePreview();
		choose(ChordTone.D);
		assertTrue(latestDialog().isShowing());
		assertEquals("D Maj7 4/4", rowText(2));
		assertTrue(main.isPlaying());
		// the preview file holds the one chord: D Maj7 is D F# A C#, four quarters long
		Midi midi = new Midi(new File(external, "dalbedor/out.mid"));
		// The preview's sync track holds only the controller 80 marker, none of the 81 and 82
		// markers a song export writes.
		assertEquals("80:1@96", midi.sync());
		int tones = 0;
		// Sets one bit per pitch class of each note-on with a velocity above zero; a MIDI note-on
		// of velocity 0 acts as a note-off, so it is skipped.
		for (int[] e : midi.find(1, 0x90, -1))
			if (e[5] > 0) tones |= 1 << (e[4] % 12);
		assertEquals((1 << 2) | (1 << 6) | (1 << 9) | (1 << 1), tones);
		// the synth reports the preview's end
		waitFor(() -> !main.isPlaying());
		command(R.string.button_close);
		assertFalse(latestDialog().isShowing());
	}

	@Test
	public void typeDialogOffersSixtyTypesAndSilence() {
		start();
		tap(row(0).getChildAt(2));
		assertTrue(latestDialog() instanceof TypeDialog);
		TableLayout t = field(latestDialog(), "table");
		int cells = 0;
		for (int r = 0; r < t.getChildCount(); r++) cells += ((TableRow) t.getChildAt(r)).getChildCount();
		// Every ChordType constant except Silence, which has its own command.
		assertEquals(60, cells);
		choose(ChordType.Min7_b5);
		assertEquals("C Min7(b5) 4/4", rowText(0));
		assertEquals(ChordType.Min7_b5, chord(0).getType());

		tap(row(0).getChildAt(2));
		command(R.string.type_silence);
		assertEquals("C Silence 4/4", rowText(0));
		assertTrue(chord(0).isSilent());
	}

	@Test
	public void durationDialogSetsTheLength() {
		start();
		tap(row(2).getChildAt(3));
		choose(ChordDuration.d6_4);
		assertEquals("Bb Maj7 6/4", rowText(2));
		// Row 2 goes from 4/4 to 6/4, so the total rises from 4+4+4+4 = 16 to 4+4+6+4 = 18.
		assertEquals(18, main.getSong().getProgression().getDuration());
	}

	@Test
	public void addCopiesTheEditRowAndRemoveKeepsTheLast() {
		start();
		tap(row(1).getChildAt(1));
		// Dismissing the dialog leaves row 1 as the edit row, the one add copies.
		latestDialog().dismiss();
		tap(field(main, "add"));
		// The copy goes right after the edit row and the numbers shift, so the fifth row shows 5.
		assertEquals(5, table().getChildCount());
		assertEquals("F 7 4/4", rowText(1));
		assertEquals("F 7 4/4", rowText(2));
		assertEquals("5", cell(4, 0));
		assertEquals(5, main.getSong().getProgression().getLength());

		// each add moves the edit row down one; at 128 chords it is refused
		for (int i = 0; i < 130; i++) tap(field(main, "add"));
		// From 5 rows, 123 adds reach 128 and the other 7 are refused; the edit row is 2 after the
		// first add and 2 + 123 = 125 after the last accepted one.
		assertEquals(125, table().getEditRowIndex());
		assertEquals(128, table().getChildCount());
		assertEquals(main.getString(R.string.error_chord_count), toast());

		// 135 removes are more than the 127 added rows; removal stops at one row, the first, C
		// Min7.
		for (int i = 0; i < 135; i++) tap(field(main, "remove"));
		assertEquals(1, table().getChildCount());
		assertEquals(1, main.getSong().getProgression().getLength());
		assertEquals("C Min7 4/4", rowText(0));
	}

	@Test
	public void copyAndPasteThroughTheContextMenu() {
		start();
		longPress(0, 1);
		// Context menu item 0 marks the copy start, 1 the copy end and 2 pastes; pasting before a
		// range is marked shows the range error.
		clickItem(2);
		assertEquals(main.getString(R.string.error_copy_range), toast());

		longPress(1, 1);
		clickItem(0);
		longPress(2, 2);
		clickItem(1);
		longPress(3, 3);
		clickItem(2);
		// Rows 1 and 2 are pasted after row 3, so Eb Maj7 stays at 3 and the copies follow, taking
		// the song from 4 to 6 chords.
		assertEquals(6, table().getChildCount());
		assertEquals("Eb Maj7 4/4", rowText(3));
		assertEquals("F 7 4/4", rowText(4));
		assertEquals("Bb Maj7 4/4", rowText(5));
		assertEquals(6, main.getSong().getProgression().getLength());

		// a copy start left past the end of a shorter range is refused
		longPress(5, 1);
		clickItem(0);
		// After one remove the song has 5 rows, so the start marked at row 5 lies past the end.
		tap(field(main, "remove"));
		longPress(0, 1);
		clickItem(1);
		assertEquals(main.getString(R.string.error_copy_range), toast());
	}
}
