/*
 * Builds a database in an older layout at a chosen version and checks that the first start
 * upgrades it to version 6. After the upgrade, every song row holds JSON, and old songs open with
 * their chords, style and tempo. Version 4 also changes the stored songs: Old seven gives way to
 * Infanthem and Sleep becomes Sleep cycle. Version 5 keeps its songs as stored.
 */
package com.dalbedor;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest extends AppTestCase {

	/** A database of the old layout: songs with their style and tempo, chords in their own table. */
	private void legacyDatabase(int version) {
		// Written to the app's database path before start(), so the activity finds this file and
		// upgrades it rather than creating a new one.
		File path = RuntimeEnvironment.getApplication().getDatabasePath("dalbedor-demo");
		path.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
		db.execSQL("create table song (song integer primary key, name text, style text, tempo integer)");
		db.execSQL("create table chord (song integer, ix integer, root text, type text, duration text)");
		Object[][] songs = { { 1, "Alpha", "Hammered", 100 }, { 7, "Old seven", "Simple", 90 }, { 8, "Sleep", "Triplepicker", 90 } };
		for (Object[] s : songs) db.execSQL("insert into song values (?, ?, ?, ?)", s);
		// Song 1's chords are inserted out of index order, so the upgrade must order them by ix.
		// The root A/E checks that a slash bass survives.
		Object[][] chords = { { 1, 1, "D", "7", "2/4" }, { 1, 0, "A/E", "Min", "4/4" }, { 7, 0, "E", "Maj", "4/4" },
				{ 8, 0, "D", "Maj", "6/4" } };
		for (Object[] c : chords) db.execSQL("insert into chord values (?, ?, ?, ?, ?)", c);
		// The stored version decides which upgrade steps run when the app opens the database.
		db.setVersion(version);
		db.close();
	}

	private void open(String name) {
		clickMenu(Main.DIALOG_LOAD);
		choose(name);
	}

	private void assertSongsOpenAsBefore() {
		open("Alpha");
		assertEquals("A/E Min 4/4", rowText(0));
		assertEquals("D 7 2/4", rowText(1));
		assertEquals("Hammered\n100 bpm", ((TextView) field(main, "settings")).getText().toString());
		// Counts song rows without JSON; zero means the upgrade converted every song.
		Cursor c = main.getDBManager().getReadableDatabase().rawQuery("select count(*) from song where json is null", null);
		c.moveToFirst();
		assertEquals(0, c.getInt(0));
		c.close();
		assertEquals(6, main.getDBManager().getReadableDatabase().getVersion());
	}

	@Test
	public void version4RenamesSongsAndWritesInfanthem() {
		legacyDatabase(4);
		start();
		// At version 4, Old seven is replaced by Infanthem and Sleep is renamed, while Alpha is
		// kept.
		assertEquals(Arrays.asList("Alpha", "Infanthem", "Sleep cycle"), Arrays.asList(main.getDBManager().getSongList()));
		assertSongsOpenAsBefore();
		open("Infanthem");
		assertEquals(26, table().getChildCount());
		assertEquals("C# Min 6/4", rowText(0));
		assertEquals("G# Maj 4/4", rowText(25));
		assertEquals("Tripletouch\n120 bpm", ((TextView) field(main, "settings")).getText().toString());
		open("Sleep cycle");
		assertEquals("Sleep cycle", main.getSong().getName());
		assertEquals("D Maj 6/4", rowText(0));
	}

	@Test
	public void version5KeepsItsSongs() {
		legacyDatabase(5);
		start();
		// At version 5 the names stay as stored and no song is added.
		assertEquals(Arrays.asList("Alpha", "Old seven", "Sleep"), Arrays.asList(main.getDBManager().getSongList()));
		assertSongsOpenAsBefore();
		open("Old seven");
		assertEquals("E Maj 4/4", rowText(0));
		assertEquals("Simple\n90 bpm", ((TextView) field(main, "settings")).getText().toString());
	}
}
