/*
 * Plays the default song in real time and follows the play row and the current section through the
 * UI, then checks pausing, restarting a section with a long press and jumping by touching a row
 * number. Every wait is bounded in time, so each test picks a tempo that makes chords short enough
 * to finish, or long enough to tell a jump from playing on.
 */
package com.dalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends AppTestCase {

	/**
	 * The row the player is on, read from the table.
	 */
	private int playRow() {
		return table().getPlayRow().getIndex();
	}

	private void waitForPlayRow(final int i, long ms) {
		waitFor(() -> playRow() == i, ms);
	}

	@Test
	public void playFollowsTheRowsAndSectionsLoopsAndPauses() {
		start();
		// At 300 bpm a 4/4 chord lasts 4 * 0.2 = 0.8 s, so both sections play within the waits
		// below.
		chooseTempo(300);
		assertEquals("Dramatica\n300 bpm", ((TextView) field(main, "settings")).getText().toString());
		// a second section, one C Maj bar, after the first
		tap(field(main, "btnSection"));
		Dialog sections = latestDialog();
		choose(main.getSong().getSection(0));
		// Item 0 of a section's menu inserts a section after it, named through a text dialog.
		clickItem(0);
		enter("Bridge");
		command(sections, R.string.button_close);

		tap(field(main, "play"));
		assertTrue(main.isPlaying());
		assertTrue(new File(external, "dalbedor/out.mid").length() > 0);
		waitForPlayRow(1, 5000);
		waitForPlayRow(3, 5000);
		// After row 3 the second section starts and its one chord fills the table's first row.
		waitFor(() -> main.getSong().getSectionIndex() == 1, 5000);
		assertEquals("2. Bridge", ((TextView) field(main, "btnSection")).getText().toString());
		assertEquals("C Maj 4/4", rowText(0));
		// the song loops to the first section
		waitFor(() -> main.getSong().getSectionIndex() == 0, 5000);
		waitForPlayRow(2, 5000);

		tap(field(main, "play"));
		assertFalse(main.isPlaying());
		// Pausing makes the row where play stopped the edit row.
		assertEquals(playRow(), table().getEditRowIndex());
		// the player stays where it was paused (an event already on its way may still land)
		long settled = System.currentTimeMillis() + 200, until = settled + 1500;
		waitFor(() -> System.currentTimeMillis() > settled);
		int stopped = playRow();
		waitFor(() -> System.currentTimeMillis() > until);
		assertEquals(stopped, playRow());
	}

	@Test
	public void longPressRestartsTheSectionAndARowNumberJumpsThere() {
		start();
		// at 95 bpm a chord lasts 2.5 s, so a jump is told from playing on
		View play = field(main, "play");
		play.performLongClick();
		idle();
		assertTrue(main.isPlaying());
		assertEquals(0, playRow());

		View number = row(3).getChildAt(0);
		long t = android.os.SystemClock.uptimeMillis();
		// Only the finger's down is sent, which is enough for the number cell to move the player.
		number.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		waitForPlayRow(3, 1500);

		play.performLongClick();
		// A second long press returns to the section's first row while play goes on.
		waitForPlayRow(0, 1500);
		assertTrue(main.isPlaying());
	}
}
