/*
 * Stores songs in one SQLite table whose rows hold an autoincrement id, a name and the whole song
 * serialized to JSON by SongSerializer. The constructor opens the database and keeps one list
 * cursor of ids and names sorted by name; the positions used by getIdForIndex, deleteSong and
 * renameSong are positions in that cursor, which saving, deleting and importing requery. onUpgrade
 * moves older files from a layout with a separate chord table and style/tempo columns to the JSON
 * column, rebuilding each song through loadLegacySong. exportDB and importDB move songs through a
 * JSON object tagged with a "meta-type", and demo songs are written from chord text triples only
 * when the list is empty.
 */
package com.dalbedor.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dalbedor.Main;
import com.dalbedor.midi.Progression;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBManager extends SQLiteOpenHelper {
	
	/**
	 * Used by every method here; assigned in the constructor, and earlier by onUpgrade while
	 * getWritableDatabase is still opening the file.
	 */
	private SQLiteDatabase db = null;
	/**
	 * Columns are 0 = id (aliased to _id, the column name Android cursor adapters require) and 1 =
	 * name, rows in name order.
	 */
	private Cursor listCursor = null;
	/**
	 * Its current song is checked on delete and erase so an open song never keeps the id of a
	 * removed row.
	 */
	private Main context;
	
	public DBManager(Main ctx) {
		// Schema version 6: a new file gets onCreate, an older one gets onUpgrade, both during the
		// getWritableDatabase call below.
		super(ctx, "dalbedor-demo", null, 6);
		if (db == null)
			db = getWritableDatabase();
		context = ctx;
		listCursor = getCursor("select song as _id, name from song order by name");
	}
	
	/**
	 * Seeds only an empty library, and inside one transaction, so either every demo song is
	 * inserted or none is.
	 */
	public void createDemoSongs() {
		
		if (!listIsEmpty())
			return;
		
		try {
			db.beginTransaction();
			
			createDemoSongsForFullVersion();
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {	
		try {
			db.beginTransaction();
			
			db.execSQL("create table song (song integer primary key autoincrement, "
					+ "name text, "
					+ "json text);");
			
			db.execSQL("create index name on song (name)");
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Uses the list cursor's count, which reflects the table as of its last requery.
	 */
	public boolean listIsEmpty() {
		return listCursor.getCount() == 0;
	}
	
	/**
	 * Names come out in cursor order, so entry i matches getIdForIndex(i); an empty table gives an
	 * empty array.
	 */
	public String[] getSongList() {
		int count = listCursor.getCount();
		String[] songs = new String[count];
		listCursor.moveToFirst();
		for (int i = 0; i < count; i++) {
			songs[i] = listCursor.getString(1);
			listCursor.moveToNext();
		}
		return songs;
	}
	
	/**
	 * index must lie between 0 and count - 1 of the list cursor; the cursor stays at that row
	 * afterwards.
	 */
	public long getIdForIndex(int index) {
		listCursor.moveToPosition(index);
		return listCursor.getLong(0);
	}

	/**
	 * Fallback for unreadable or missing songs: four whole-bar chords in the default style at
	 * tempo 95, with id 0 so that saving it inserts a new row.
	 */
	public Song getDefaultSong() {
		Progression p = new Progression();
		p.add(new Chord(ChordTone.C, ChordType.Min7, ChordDuration.d4_4));
		p.add(new Chord(ChordTone.F, ChordType.n7, ChordDuration.d4_4));
		p.add(new Chord(ChordTone.Bb, ChordType.Maj7, ChordDuration.d4_4));
		p.add(new Chord(ChordTone.Eb, ChordType.Maj7, ChordDuration.d4_4));
		return new Song(0, "Unnamed", Styles.getDefaultStyle(), 95, p);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// Kept in the field because the migration helpers use this.db, and the constructor has not
		// stored getWritableDatabase's result yet.
		this.db = db;
		
		try {
			db.beginTransaction();
			
			// Steps run oldest first and each is skipped once passed; a database at version 4 runs
			// both (migrateV5 runs migrateV6 itself), one at 5 runs only migrateV6.
			if (oldVersion < 5)
				migrateV5();
			
			else if (oldVersion < 6)
				migrateV6(); 
				
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			// Rethrown, so the failed upgrade is not recorded as version 6 and runs again.
			throw new RuntimeException(e);
		} finally {
			db.endTransaction();
		}
		
	}
	
	/**
	 * Renames row 8 while the table still has its legacy columns, then converts, then rewrites row
	 * 7 from fixed chords; saveSong updates rather than inserts because 7 > 0.
	 */
	private void migrateV5() {
		
		db.execSQL("update song set name = 'Sleep cycle' where song = 8");
		
		// saveSong writes the json column, which migrateV6 adds.
		migrateV6();
		
		saveSong(7, "Infanthem", "Tripletouch", 120, new String[][] {
				{ "C#", "Min", "6/4" },
				{ "B/D#", "Maj", "2/4" },
				{ "E", "Maj", "6/4" },
				{ "F#", "Min", "2/4" },
				{ "E/G#", "Maj", "4/4" },
				{ "F#/A", "Min", "2/4" },
				{ "E", "Maj", "2/4" },
				{ "B", "Maj", "6/4" },
				{ "C#", "7", "2/4" },
				{ "F#", "Min", "6/4" },
				{ "E", "Maj", "2/4" },
				{ "A", "Maj", "6/4" },
				{ "B", "Min", "2/4" },
				{ "A/C#", "Maj", "4/4" },
				{ "B/D", "Min", "2/4" },
				{ "D", "Maj7", "2/4" },
				{ "E", "Maj", "6/4" },
				{ "F#", "7", "2/4" },
				{ "B", "Min", "6/4" },
				{ "F#", "Min7", "2/4" },
				{ "G", "Maj", "4/4" },
				{ "E", "Min7", "4/4" },
				{ "D/A", "Maj", "4/4" },
				{ "A", "Maj", "4/4" },
				{ "C#/G#", "Min", "4/4" },
				{ "G#", "Maj", "4/4" }
		});
		
	}
	
	/**
	 * Adds the json column and fills it for each existing row from the legacy data.
	 */
	private void migrateV6() {
		
		System.out.println("migrating db to v6");
		
		db.execSQL("alter table song add column json text");
		db.execSQL("create index name on song (name)");
		
		// loadLegacySong still works here because only a column was added; the chord table and
		// style/tempo columns are read as they stand.
		Cursor songs = getCursor("select song from song");
		if (songs.moveToFirst()) {
			do {
				int id = songs.getInt(0);
				Song song = loadLegacySong(id);
				String serialized = SongSerializer.serialize(song).toString();
				// Passed as bind arguments, so quotes inside the serialized JSON need no escaping.
				db.execSQL("update song set json = ? where song = ?",
						new String[] {serialized, Integer.toString(id)});
			} while (songs.moveToNext());
		}
		songs.close();
		
	}
	
	/**
	 * Each row goes through loadSong, so a row whose JSON fails to parse is exported as the
	 * default song; the result has the library shape that importDB accepts.
	 */
	public JSONObject exportDB() throws JSONException {
		JSONObject meta = new JSONObject();
		JSONArray songList = new JSONArray();
		
		Cursor songs = getCursor("select song from song");
		if (songs.moveToFirst()) {
			do {
				songList.put(SongSerializer.serialize(loadSong(songs.getInt(0))));
			} while (songs.moveToNext());
		}
		songs.close();
		
		meta.put("meta-type", "dalbedor-song-library");
		meta.put("songs", songList);
		
		return meta;
	}
	
	/**
	 * Accepts one song (meta-type "dalbedor-song") or a library (meta-type "dalbedor-song-library"
	 * with a "songs" array); each song becomes a new row with a fresh id, its name from
	 * "meta-name" and its JSON stored as given.
	 */
	public void importDB(String json, boolean erase) throws JSONException {

		JSONObject file = new JSONObject(json);

		// Reused for each insert; both keys are overwritten every time, so no value leaks between
		// songs.
		ContentValues cv = new ContentValues();
		// A missing type becomes null and falls through to the invalid-type branch.
		String type = file.optString("meta-type", null);
		
		System.out.println("type: " + type);
		
		// Started before the erase, so an invalid type or a missing field rolls back the delete
		// along with any partial inserts.
		db.beginTransaction();
		
		if (erase) {
			db.execSQL("delete from song where 1");
			// As in deleteSong, the open song's row is gone, so its next save inserts a new row.
			context.getSong().setId(0);
		}
		
		try {
			
			if ("dalbedor-song".equals(type)) {
				
				cv.put("name", file.getString("meta-name"));
				cv.put("json", file.toString());
				db.insert("song", null, cv);
				
			} else if ("dalbedor-song-library".equals(type)) {
				
				JSONArray songs = file.getJSONArray("songs");
				int l = songs.length();
				for (int i = 0; i < l; i++) {
					JSONObject song = songs.getJSONObject(i);
					cv.put("name", song.getString("meta-name"));
					cv.put("json", song.toString());
					db.insert("song", null, cv);
				}

			} else {
				throw new JSONException("Invalid file type");
			}
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		// Null check because importDB can only rely on the constructor having run; the requery
		// makes the new rows appear in the list.
		if (listCursor != null)
			listCursor.requery();
	}
	
	/**
	 * Closes the list cursor before the database; no other method works after this.
	 */
	public void release() {
		listCursor.close();
		db.close();
	}
	
	/**
	 * sql is run through String.format first, e.g. "where song = '%d'" with 7 gives "where song =
	 * '7'"; the cursor is left on the first row so callers can read row 0 at once, and an empty
	 * result leaves it unpositioned.
	 */
	private Cursor getCursor(String sql, Object ... args) {
		String query = String.format(sql, args);
		Cursor c = db.rawQuery(query, null);
		c.moveToFirst();
		return c;
	}
	
	/**
	 * Public save wrapped in its own transaction; the private overloads run inside the caller's
	 * transaction (seeding, migration).
	 */
	public void saveSongWithTransaction(Song song) {
		try {
			db.beginTransaction();
			
			saveSong(song);
			
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Each triple is root text, type text and duration text passed as they are to
	 * ChordParser.parseChord; style is looked up by name.
	 */
	private long saveSong(long songId, String name, String style, int tempo, String[][] chords) {			
		Progression progression = new Progression();
		int l = chords.length;
		for (int i = 0; i < l; i++) {
			progression.add(ChordParser.parseChord(chords[i][0], chords[i][1], chords[i][2]));
		}
		
		Song song = new Song(songId, name, Styles.getStyle(style), tempo, progression);

		return saveSong(song);
	}

	/**
	 * An id > 0 updates that row; otherwise the row is inserted and the new rowid is stored on the
	 * song, so its next save updates. The return value is the id read before the insert, so it is
	 * 0 for a new song.
	 */
	private long saveSong(Song song) {
		
		long songId = song.getId();

		ContentValues sv = new ContentValues();

		sv.put("name", song.getName());
		sv.put("json", SongSerializer.serialize(song).toString());
		
		if (songId > 0) {
			db.update("song", sv, "song = ?", new String[] { String.valueOf(songId) });
		} else {
			song.setId(db.insert("song", null, sv));
		}
		
		// listCursor is still null when this runs from migrateV5 inside the constructor's
		// getWritableDatabase call.
		if (listCursor != null)
			listCursor.requery();
		
		return songId;
	}
	
	/**
	 * Any failure, such as no matching row (getString on an unpositioned cursor throws) or
	 * unparsable JSON, yields the default song with id 0, so saving it adds a row instead of
	 * overwriting one.
	 */
	public Song loadSong(long songId) {
		
		Song song;
		Cursor sc = getCursor("select json from song where song = '%d'", songId);
		
		try {
			song = SongSerializer.unserialize(songId, sc.getString(0));
		} catch (Exception e) {
			e.printStackTrace();
			song = getDefaultSong();
		} finally {
			sc.close();
		}
		
		return song;
	}
	
	/**
	 * Reads the layout that predates the json column: chord rows ordered by ix, then the song
	 * row's name, style and tempo.
	 */
	public Song loadLegacySong(long songId) {
	
		Progression p = new Progression();
		
		Cursor cc = getCursor("select root, type, duration from chord where song = '%d' order by ix", songId);
		// Relies on getCursor having placed the cursor on the first row; with no chord rows the
		// loop is skipped and the progression stays empty.
		int rows = cc.getCount();
		for (int i = 0; i < rows; i++) {
			p.add(ChordParser.parseChord(cc.getString(0), cc.getString(1), cc.getString(2)));
			cc.moveToNext();
		}
		cc.close();
		
		Song song;
		Cursor sc = getCursor("select song, name, style, tempo from song where song = '%d'",
				songId);
		
		// A missing song row gives the default song, and the chords read above are dropped.
		if (sc.getCount() > 0)
			song = new Song(sc.getLong(0), sc.getString(1), Styles.getStyle(sc.getString(2)), sc.getInt(3), p);
		else
			song = getDefaultSong();
		
		sc.close();
		
		return song;
	}
	
	public Cursor getSongListCursor() {
		return listCursor;
	}
	
	/**
	 * If the open song in Main is the deleted one, its id drops to 0, so its next save inserts
	 * instead of updating a row that is gone.
	 */
	public void deleteSong(int index) {
		
		long id = getIdForIndex(index);
		
		Song s = context.getSong();
		if (s.getId() == id)
			s.setId(0);
		
		db.delete("song", "song = ?", new String[] { String.valueOf(id) });
		listCursor.requery();
	}
	
	/**
	 * Changes only the name column, not the stored JSON; the list cursor is not requeried, so the
	 * list shows the new name and order only after the next save, delete or import.
	 */
	public void renameSong(int index, String name) {
		
		long id = getIdForIndex(index);
		
		ContentValues sv = new ContentValues();
		sv.put("name", name);
		db.update("song", sv, "song = ?", new String[] { String.valueOf(id) });
		
	}
	
	/**
	 * Inserts eight songs (each id 0); it runs inside createDemoSongs' transaction.
	 */
	private void createDemoSongsForFullVersion() {
		
		saveSong(0, "Pale Fandango",
				"That 70's Organ", 95, new String[][] {
				{ "C", "Maj", "4/4" },
				{ "C/B", "Maj", "4/4" },
	        	{ "A", "Min", "4/4" },
	        	{ "A/G", "Min", "4/4" },
	        	{ "F", "Maj", "4/4" },
	        	{ "F/E", "Maj", "4/4" },
	        	{ "D", "Min", "4/4" },
	        	{ "D/C", "Min", "4/4" },
	        	{ "G", "Maj", "4/4" },
	        	{ "G/F", "Maj", "4/4" },
	        	{ "E", "Min", "4/4" },
	        	{ "E/D", "Min", "4/4" }
		});
		
		saveSong(0, "The Scientific Method",
				"Hammered", 90, new String[][] {
				{ "A", "Min7", "4/4" },
				{ "F", "Maj", "4/4" },
				{ "C", "Maj", "4/4" },
	        	{ "C", "Sus2", "4/4" }
		});
		
		saveSong(0, "Radio Crawler",
				"Pluckocaster", 90, new String[][] {
				{ "G", "Maj", "8/4" },
				{ "B", "Maj", "8/4" },
	        	{ "C", "Maj", "8/4" },
	        	{ "C", "Min", "8/4" }
		});
		
		saveSong(0, "Floydian Ascent",
				"Hammered", 85, new String[][] {
				{ "B", "Min", "4/4" },
				{ "F", "Maj", "4/4" },
				{ "Bb", "Maj", "4/4" },
	        	{ "F/A", "Maj", "4/4" },
	        	{ "G", "Min7", "4/4" },
	        	{ "C", "9", "4/4" },
	        	{ "G", "Min7", "4/4" },
	        	{ "C", "9", "4/4" },
	        	{ "F", "Maj7", "4/4" },
	        	{ "Bb", "Maj7", "4/4" },
	        	{ "Eb", "Maj7", "4/4" },
	        	{ "C", "Min7", "8/4" },
	        	{ "F", "7", "4/4" },
	        	{ "Bb", "Maj7", "4/4" },
	        	{ "Eb", "Maj7", "4/4" },
	        	{ "Bb", "Maj", "4/4" }
		});
		
		saveSong(0, "The Eagle Inn",
				"Stringstabber", 105, new String[][] {
				{ "B", "Min", "8/4" },
                { "F#", "Maj", "8/4" },
                { "A", "Maj", "8/4" },
                { "E", "Maj", "8/4" },
                { "G", "Maj", "8/4" },
                { "D", "Maj", "8/4" },
                { "E", "Min", "8/4" },
                { "F#", "Maj", "8/4" },
                { "G", "Maj", "8/4" },
                { "D", "Maj", "8/4" },
                { "E", "Min", "8/4" },
                { "B", "Min7", "8/4" },
                { "G", "Maj", "8/4" },
                { "D", "Maj", "8/4" },
                { "E", "Min", "8/4" },
                { "F#", "Maj", "8/4" }
		});
		
		saveSong(0, "Break Taker",
				"Pentagonia", 120, new String[][] {
				{ "Eb", "Min", "3/4" },
                { "Bb", "Min", "2/4" },
                { "Eb", "Min", "3/4" },
                { "Bb", "Min", "2/4" },
                { "Cb", "Maj7", "3/4" },
                { "Ab", "Min7", "2/4" },
                { "Bb", "Min7", "3/4" },
                { "Eb", "Min7", "2/4" },
                { "Ab", "Min7", "3/4" },
                { "Db", "7", "2/4" },
                { "Gb", "Maj7", "3/4" },
                { "G", "Dim7", "2/4" },
                { "Cb", "Maj7", "3/4" },
                { "Ab", "Min7", "2/4" },
                { "Bb", "Min7", "3/4" },
                { "Eb", "Min7", "2/4" },
                { "Ab", "Min7", "3/4" },
                { "Db", "7", "2/4" },
                { "F", "Min7(b5)", "3/4" },
                { "Bb", "7(b9)", "2/4" }
		});
		
		saveSong(0, "Infanthem",
				"Tripletouch", 120, new String[][] {
				{ "C#", "Min", "6/4" },
                { "B/D#", "Maj", "2/4" },
                { "E", "Maj", "6/4" },
                { "F#", "Min", "2/4" },
                { "E/G#", "Maj", "4/4" },
                { "F#/A", "Min", "2/4" },
                { "E", "Maj", "2/4" },
                { "B", "Maj", "6/4" },
                { "C#", "7", "2/4" },
                { "F#", "Min", "6/4" },
                { "E", "Maj", "2/4" },
                { "A", "Maj", "6/4" },
                { "B", "Min", "2/4" },
                { "A/C#", "Maj", "4/4" },
                { "B/D", "Min", "2/4" },
                { "D", "Maj7", "2/4" },
                { "E", "Maj", "6/4" },
                { "F#", "7", "2/4" },
                { "B", "Min", "6/4" },
                { "F#", "Min7", "2/4" },
                { "G", "Maj", "4/4" },
                { "E", "Min7", "4/4" },
                { "D/A", "Maj", "4/4" },
                { "A", "Maj", "4/4" },
                { "C#/G#", "Min", "4/4" },
                { "G#", "Maj", "4/4" }
		});
		
		saveSong(0, "Sleep Cycle",
				"Triplepicker", 90, new String[][] {
				{ "D", "Maj", "6/4" },
                { "G", "Maj", "6/4" },
                { "D", "Maj", "6/4" },
                { "G", "Maj", "3/4" },
                { "G/Gb", "Maj", "3/4" },
                { "E", "Min", "6/4" },
                { "A", "Maj", "6/4" },
                { "E", "Min", "6/4" },
                { "A", "Maj", "6/4" }
		});
		
		listCursor.requery();
		
	}
	
	/**
	 * Four of the same songs, the first with a different style.
	 */
	private void createDemoSongsForDemoVersion() {
	
		saveSong(0, "Pale Fandango",
				"Iceman", 95, new String[][] {
				{ "C", "Maj", "4/4" },
				{ "C/B", "Maj", "4/4" },
	        	{ "A", "Min", "4/4" },
	        	{ "A/G", "Min", "4/4" },
	        	{ "F", "Maj", "4/4" },
	        	{ "F/E", "Maj", "4/4" },
	        	{ "D", "Min", "4/4" },
	        	{ "D/C", "Min", "4/4" },
	        	{ "G", "Maj", "4/4" },
	        	{ "G/F", "Maj", "4/4" },
	        	{ "E", "Min", "4/4" },
	        	{ "E/D", "Min", "4/4" }
		});
		
		saveSong(0, "The Scientific Method",
				"Hammered", 90, new String[][] {
				{ "A", "Min7", "4/4" },
				{ "F", "Maj", "4/4" },
				{ "C", "Maj", "4/4" },
	        	{ "C", "Sus2", "4/4" }
		});
		
		saveSong(0, "Radio Crawler",
				"Pluckocaster", 90, new String[][] {
				{ "G", "Maj", "8/4" },
				{ "B", "Maj", "8/4" },
	        	{ "C", "Maj", "8/4" },
	        	{ "C", "Min", "8/4" }
		});
		
		saveSong(0, "Floydian Ascent",
				"Hammered", 85, new String[][] {
				{ "B", "Min", "4/4" },
				{ "F", "Maj", "4/4" },
				{ "Bb", "Maj", "4/4" },
	        	{ "F/A", "Maj", "4/4" },
	        	{ "G", "Min7", "4/4" },
	        	{ "C", "9", "4/4" },
	        	{ "G", "Min7", "4/4" },
	        	{ "C", "9", "4/4" },
	        	{ "F", "Maj7", "4/4" },
	        	{ "Bb", "Maj7", "4/4" },
	        	{ "Eb", "Maj7", "4/4" },
	        	{ "C", "Min7", "8/4" },
	        	{ "F", "7", "4/4" },
	        	{ "Bb", "Maj7", "4/4" },
	        	{ "Eb", "Maj7", "4/4" },
	        	{ "Bb", "Maj", "4/4" }
		});
		
		listCursor.requery();
		
	}
	
}
