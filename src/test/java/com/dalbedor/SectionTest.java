/*
 * Drives the section dialog's command menu, the section label and the back and forward buttons
 * beside it, and checks the song's section list, which section is current and the rows shown for
 * it. A command picks a section in the dialog's table and then an item of the menu that opens, so
 * the dialog must be open and stored before sectionCommand runs.
 */
package com.dalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbedor.data.Section;
import com.dalbedor.data.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionTest extends AppTestCase {

	/**
	 * Menu positions of the commands after a section is picked.
	 */
	private static final int INSERT = 0, REPEAT = 1, DELETE = 2, RENAME = 3, COPY = 4, PASTE = 5, GOTO = 6;

	private Song song() {
		return main.getSong();
	}

	/**
	 * Section names in song order, joined by commas.
	 */
	private String names() {
		StringBuilder sb = new StringBuilder();
		for (Section s : song().getSections()) sb.append(sb.length() > 0 ? ", " : "").append(s.getName());
		return sb.toString();
	}

	private String sectionLabel() {
		return ((TextView) field(main, "btnSection")).getText().toString();
	}

	/**
	 * Stays open across commands, so picks made after other dialogs have shown still go to it.
	 */
	private Dialog sections;

	private void openSections() {
		tap(field(main, "btnSection"));
		sections = latestDialog();
	}

	/** Picks row i of the section dialog, then a command from its menu. */
	private void sectionCommand(int i, int command) {
		// The cell is looked up by the Section now at position i.
		tap(choice(sections, song().getSection(i)));
		clickItem(command);
	}

	@Test
	public void backAndForwardWrapAround() {
		start();
		openSections();
		sectionCommand(0, INSERT);
		enter("B");
		sectionCommand(1, INSERT);
		enter("C");
		sections.dismiss();
		assertEquals("Section 1, B, C", names());

		// The back and forward buttons are the label's siblings at positions 1 and 2.
		LinearLayout top = (LinearLayout) ((View) field(main, "btnSection")).getParent();
		// Back from the first section wraps to the last.
		tap(top.getChildAt(1));
		assertEquals("3. C", sectionLabel());
		// An inserted section starts with one C Maj 4/4 chord.
		assertEquals("C Maj 4/4", rowText(0));
		tap(top.getChildAt(2));
		assertEquals("1. Section 1", sectionLabel());
		assertEquals("C Min7 4/4", rowText(0));
		tap(top.getChildAt(2));
		assertEquals("2. B", sectionLabel());
	}

	@Test
	public void sectionDialogCommands() {
		start();
		openSections();
		sectionCommand(0, INSERT);
		enter("B");
		sectionCommand(1, REPEAT);
		// After picking row 1, item 0 puts a repeat of section 0 after B; item 1 below would
		// repeat B before it and is refused.
		clickItem(0);
		assertEquals("Section 1, B, Repeat Section 1", names());
		// A repeat shares its original's progression object.
		assertSame(song().getSection(0).getProgression(), song().getSection(2).getProgression());

		sectionCommand(0, REPEAT);
		clickItem(1);
		assertEquals("Repeated sections can't occur before the original section.", toast());
		sectionCommand(2, RENAME);
		assertEquals("Repeated sections can't be renamed.", toast());
		sectionCommand(0, PASTE);
		// Pasting before any copy shows this toast.
		assertEquals("No section selected", toast());

		sectionCommand(0, RENAME);
		enter("Intro");
		// Renaming an original renames its repeat too.
		assertEquals("Intro, B, Repeat Intro", names());
		assertEquals("1. Intro", sectionLabel());

		sectionCommand(1, COPY);
		assertEquals("Section copied", toast());
		sectionCommand(2, PASTE);
		assertEquals("Intro, B, Repeat Intro, Copy of B", names());
		// A pasted copy gets its own progression, unlike a repeat.
		assertNotSame(song().getSection(1).getProgression(), song().getSection(3).getProgression());

		sectionCommand(3, GOTO);
		assertFalse(sections.isShowing());
		assertEquals("4. Copy of B", sectionLabel());
		assertEquals("C Maj 4/4", rowText(0));

		// a section inserted before the current one moves it down
		openSections();
		sectionCommand(0, INSERT);
		enter("Verse");
		assertEquals("Intro, Verse, B, Repeat Intro, Copy of B", names());
		assertEquals("5. Copy of B", sectionLabel());
		// what was copied is pasted, not the section now at its place
		sectionCommand(4, PASTE);
		assertEquals("Intro, Verse, B, Repeat Intro, Copy of B, Copy of B", names());

		// deleting an original deletes its repeats too
		sectionCommand(0, DELETE);
		clickButton(AlertDialog.BUTTON_POSITIVE);
		// Intro and Repeat Intro both go, and the current section moves from 5 to 3.
		assertEquals("Verse, B, Copy of B, Copy of B", names());
		assertEquals("3. Copy of B", sectionLabel());
		// Verse and B lie before the current section, one 4/4 bar each: 8 beats at 95 bpm are 8 *
		// 60 / 95 s, about 5052 ms.
		assertEquals(song().getTimeOffsetOfChordAt(0), (int) (8 * 60 / 95f * 1000));

		// Deletes Verse, B and the first Copy of B in turn.
		for (int i = 0; i < 3; i++) {
			sectionCommand(0, DELETE);
			clickButton(AlertDialog.BUTTON_POSITIVE);
		}
		assertEquals("Copy of B", names());
		sectionCommand(0, DELETE);
		// The last original can't go, and the dialog stays open.
		assertEquals("A song needs to have at least one original section.", toast());
		assertTrue(sections.isShowing());
	}

	@Test
	public void deletingTheOriginalOfTheCurrentRepeatMovesToASectionOfTheSong() {
		start();
		openSections();
		sectionCommand(0, REPEAT);
		clickItem(0);
		sectionCommand(1, INSERT);
		enter("Refrain");
		// Goto on row 1 makes the repeat current.
		sectionCommand(1, GOTO);
		assertEquals("2. Repeat Section 1", sectionLabel());

		openSections();
		// Deleting the original removes the current repeat too, so Refrain, the only section left,
		// becomes current.
		sectionCommand(0, DELETE);
		clickButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Refrain", names());
		assertEquals("1. Refrain", sectionLabel());
		assertEquals(1, table().getChildCount());
		assertEquals("C Maj 4/4", rowText(0));
		tap(field(main, "add"));
		// Add changes Refrain's own progression, which started with one chord.
		assertEquals(2, song().getSection(0).getProgression().getLength());
	}
}
