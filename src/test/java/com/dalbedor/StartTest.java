/*
 * Checks what the app does on a first start and on a restart: it installs seed files and songs,
 * shows the default song, and restores the song saved when the activity paused. It also runs the
 * command-line version printer. The activity tests go through start() of the base class. The last
 * test calls GetVersionCode directly and needs no activity.
 */
package com.dalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.method.TransformationMethod;
import android.widget.TextView;

import com.dalbedor.data.ChordType;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

	@Test
	public void firstStartInstallsSeedsAndShowsTheDefaultSong() {
		start();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The instrument file must be copied out to external storage and must not be empty.
		assertTrue(new File(external, "dalbedor/instruments.eas").length() > 0);
		assertEquals(8, main.getDBManager().getSongList().length);
		assertEquals(4, table().getChildCount());
		assertEquals("C Min7 4/4", rowText(0));
		assertEquals("F 7 4/4", rowText(1));
		assertEquals("Bb Maj7 4/4", rowText(2));
		assertEquals("Eb Maj7 4/4", rowText(3));
		// The section button shows the current section's number before its name.
		assertEquals("1. Section 1", ((TextView) field(main, "btnSection")).getText().toString());
		assertEquals("Dramatica\n95 bpm", ((TextView) field(main, "settings")).getText().toString());
	}

	@Test
	public void noteNamesShowInTheirOwnCase() {
		start();
		TextView root = (TextView) row(2).getChildAt(1);
		TransformationMethod shown = root.getTransformationMethod();
		// Reads the text as it is displayed, applying the view's transformation if it has one, so
		// an upper-casing transform would show BB and fail.
		assertEquals("Bb", shown == null ? root.getText().toString() : shown.getTransformation(root.getText(), root).toString());
	}

	@Test
	public void aSecondStartBringsBackTheSongThatOnPauseSaved() {
		start();
		tap(row(1).getChildAt(2));
		choose(ChordType.Min9);
		tap(field(main, "add"));
		tap(field(main, "btnSection"));
		choose(main.getSong().getSection(0));
		clickItem(0);
		enter("Chorus");
		// Pausing must persist the edits. The second start brings back two sections, the second
		// named Chorus, with rows 1 and 2 both F Min9. The saved list still holds only the eight
		// seeds.
		controller.pause().stop();

		start();
		assertEquals(2, main.getSong().getSectionCount());
		assertEquals("Chorus", main.getSong().getSection(1).getName());
		assertEquals(5, table().getChildCount());
		assertEquals("F Min9 4/4", rowText(1));
		assertEquals("F Min9 4/4", rowText(2));
		assertEquals(8, main.getDBManager().getSongList().length);
	}

	@Test
	public void getVersionCodePrintsTheVersion() {
		// System.out is swapped for a buffer and restored in finally, so a failing main cannot
		// leave later tests writing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			GetVersionCode.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("3.907.0", buffer.toString().trim());
	}
}
