/*
 * Drives the main activity's option menu in a Robolectric-run UI and checks the song behind it:
 * transposing, generating a random progression, saving, opening, erasing, starting a new song and
 * opening help. Each test calls start() from the shared base class, then taps views, picks dialog
 * entries and reads back row texts, the settings label and the database manager's song list. No
 * test depends on another. The song counts assume the eight seed songs that a first start
 * installs.
 */
package com.dalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.dalbedor.data.ChordTone;
import com.dalbedor.data.Song;
import com.dalbedor.gui.dialogs.TransposeDialog;
import com.dalbedor.midi.Progression;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SongMenuTest extends AppTestCase {

	@Test
	public void transposeMovesEverySectionUp() {
		start();
		// Choosing a slash chord with root C and bass G turns row 0 from C Min7 into C/G Min7, so
		// the transpose below must move the bass as well.
		tap(row(0).getChildAt(1));
		command(R.string.root_slash_chord);
		choose(ChordTone.C);
		choose(ChordTone.G);
		clickMenu(Main.DIALOG_TRANSPOSE);
		assertTrue(latestDialog() instanceof TransposeDialog);
		// Picking 3 moves every chord three semitones up: C/G Min7 becomes D#/A# Min7, F 7 becomes
		// G# 7, Bb Maj7 becomes C# Maj7 and Eb Maj7 becomes F# Maj7, with sharps even where the
		// seed used flats.
		choose(3);
		assertFalse(latestDialog().isShowing());
		assertEquals("D#/A# Min7 4/4", rowText(0));
		assertEquals("G# 7 4/4", rowText(1));
		assertEquals("C# Maj7 4/4", rowText(2));
		assertEquals("F# Maj7 4/4", rowText(3));
		// Checks the model as well as the table, since row text alone would not show whether the
		// stored chord moved.
		assertEquals(ChordTone.Ds, main.getSong().getProgression().getChord(0).getRoot());
	}

	@Test
	public void songOMaticMakesAProgressionInTheStylesMeter() {
		start();
		tap(field(main, "settings"));
		// Choosing a 3/4 style first makes every generated chord take that style's meter.
		choose("Triplepicker");
		String[] kinds = { "Pop", "Jazz", "Schoenberg" };
		for (String kind : kinds) {
			clickMenu(Main.DIALOG_RANDOMIZE);
			choose(kind);
			Progression p = main.getSong().getProgression();
			assertTrue(p.getLength() >= 4);
			assertEquals(p.getLength(), table().getChildCount());
			// Durations count quarters, so n chords of 3/4 give 3n; four chords give 12.
			assertEquals(3 * p.getLength(), p.getDuration());
			for (int i = 0; i < p.getLength(); i++) assertEquals("3/4", cell(i, 3));
			// For this kind the first four roots must all differ, which the set proves by its
			// size.
			if (kind.equals("Schoenberg")) {
				Set<Integer> roots = new HashSet<Integer>();
				for (int i = 0; i < 4; i++) roots.add(p.getChord(i).getRoot().value);
				assertEquals(4, roots.size());
			}
		}
	}

	@Test
	public void saveOpenEraseAndNew() {
		start();
		clickMenu(Main.DIALOG_SAVE);
		assertEquals("Unnamed", ((TextView) field(latestDialog(), "text")).getText().toString());
		enter("My Tune");
		// Saving a new song adds a ninth entry to the eight seeds and gives the song a positive
		// id.
		assertEquals(9, main.getDBManager().getSongList().length);
		long id = main.getSong().getId();
		assertTrue(id > 0);

		// Adding a chord makes five rows. Saving again under the same name must overwrite the
		// stored song: the list stays at nine, and the same id now loads five chords.
		tap(field(main, "add"));
		clickMenu(Main.DIALOG_SAVE);
		enter("My Tune");
		assertEquals(9, main.getDBManager().getSongList().length);
		assertEquals(5, main.getDBManager().loadSong(id).getProgression().getLength());

		clickMenu(Main.DIALOG_LOAD);
		Dialog songs = latestDialog();
		// The list is sorted by name, with the saved song among the seeds.
		assertEquals(Arrays.asList("Break Taker", "Floydian Ascent", "Infanthem", "My Tune", "Pale Fandango",
				"Radio Crawler", "Sleep Cycle", "The Eagle Inn", "The Scientific Method"),
				Arrays.asList(main.getDBManager().getSongList()));
		choose("Radio Crawler");
		assertFalse(songs.isShowing());
		assertEquals("Radio Crawler", main.getSong().getName());
		assertEquals("G Maj 8/4", rowText(0));
		assertEquals("C Min 8/4", rowText(3));
		// Opening a song also replaces the style and tempo shown on the settings label, not only
		// the chords.
		assertEquals("Pluckocaster\n90 bpm", ((TextView) field(main, "settings")).getText().toString());

		clickMenu(Main.DIALOG_LOAD);
		// The erase command makes the next pick in the open list ask for confirmation and then
		// delete that song.
		command(R.string.songs_erase);
		tap(choice(songs, "My Tune"));
		clickButton(AlertDialog.BUTTON_POSITIVE);
		assertEquals(8, main.getDBManager().getSongList().length);
		assertFalse(Arrays.asList(main.getDBManager().getSongList()).contains("My Tune"));
		// erase lasts for one pick: the next pick opens the song
		tap(choice(songs, "Infanthem"));
		assertEquals("Infanthem", main.getSong().getName());
		assertEquals("C# Min 6/4", rowText(0));

		// A new song gets id 0 rather than a database id, one C Maj 4/4 row, and the Tripletouch
		// style at 120 bpm instead of the previous song's style.
		clickMenu(Main.DIALOG_NEW);
		Song song = main.getSong();
		assertEquals("New song", song.getName());
		assertEquals(0, song.getId());
		assertEquals(1, table().getChildCount());
		assertEquals("C Maj 4/4", rowText(0));
		assertEquals("Tripletouch\n120 bpm", ((TextView) field(main, "settings")).getText().toString());
	}

	@Test
	public void openListsTheSongsAsTheyAreNow() {
		start();
		// Opening and closing the list before saving checks that a later open shows the newly
		// saved song. Finding that name in the reopened dialog is the check.
		clickMenu(Main.DIALOG_LOAD);
		command(R.string.button_close);
		clickMenu(Main.DIALOG_SAVE);
		enter("Night Drive");
		clickMenu(Main.DIALOG_LOAD);
		choice(latestDialog(), "Night Drive");
		choose("Radio Crawler");
		assertEquals("Radio Crawler", main.getSong().getName());
	}

	@Test
	public void saveOffersTheNameOfTheOpenSong() {
		start();
		clickMenu(Main.DIALOG_SAVE);
		// Cancelling the first save dialog stores nothing, so the later dialog's text must come
		// from the song that was opened.
		clickButton(AlertDialog.BUTTON_NEGATIVE);
		clickMenu(Main.DIALOG_LOAD);
		choose("Radio Crawler");
		clickMenu(Main.DIALOG_SAVE);
		assertEquals("Radio Crawler", ((TextView) field(latestDialog(), "text")).getText().toString());
	}

	@Test
	public void helpOpensTheManualWithLocaleAndVersion() {
		start();
		clickMenu(Main.DIALOG_HELP);
		// Help starts a view intent rather than a dialog; the shadow activity keeps it so its
		// action and data can be read.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The address carries the locale and the version code as query parameters.
		assertEquals("http://songapp.example/android/manual/v1/?locale=eng&version=3907", intent.getDataString());
	}
}
