/*
 * Checks the export menu's formats and media and the import of song and library JSON files opened
 * through a VIEW intent, reading results from the temporary external storage folder. An export
 * picks a format in a table dialog and then a medium in a list dialog; an import starts Main with
 * the file's intent and confirms an alert dialog.
 */
package com.dalbedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.dalbedor.data.SongSerializer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest extends AppTestCase {

	/**
	 * Positions of the media in the list dialog that follows a format choice.
	 */
	private static final int SD_CARD = 0, E_MAIL = 1;

	private File dalbedor(String name) {
		return new File(external, "dalbedor/" + name);
	}

	/**
	 * Picks the format by its text and then the medium by its list position.
	 */
	private void export(int textId, int medium) {
		clickMenu(Main.DIALOG_EXPORT);
		choose(main.getString(textId));
		clickItem(medium);
	}

	private void waitForFile(final File f) {
		waitFor(() -> f.exists());
	}

	@Test
	public void wavExportRendersTheSongsLength() throws Exception {
		start();
		chooseTempo(120);
		export(R.string.export_wav_file, SD_CARD);
		File wav = dalbedor("unnamed.wav");
		waitForFile(wav);
		// The toast gives the written path on a second line.
		assertEquals(main.getString(R.string.export_done) + "\n" + wav.getPath(), toast());
		// The render goes straight to the named file, with no out.wav left beside it.
		assertFalse(dalbedor("out.wav").exists());
		// 4 bars of 4/4 at 120 bpm: 8 s of 16-bit stereo at 44,100 Hz
		assertEquals(44 + 8 * 44100 * 4, wav.length());
		byte[] b = Files.readAllBytes(wav.toPath());
		assertEquals("RIFF", new String(b, 0, 4, StandardCharsets.US_ASCII));
		int loud = 0;
		// Reads each little-endian 16-bit sample and keeps the largest magnitude, so a silent
		// render fails the check below.
		for (int i = 44; i < b.length; i += 2)
			loud = Math.max(loud, Math.abs((short) ((b[i] & 0xFF) | (b[i + 1] << 8))));
		assertTrue(loud > 1000);
	}

	@Test
	public void midiSongAndBackupExports() throws Exception {
		start();
		export(R.string.export_mid_file, SD_CARD);
		File mid = dalbedor("unnamed.mid");
		// Four 82 markers 96 ticks apart, one for each chord of the default song, and the 80
		// marker at 4 * 96 = 384 after the last.
		assertEquals("81:0@0 82:0@0 82:1@96 82:2@192 82:3@288 80:0@384", new Midi(mid).sync());
		assertEquals(main.getString(R.string.export_done) + "\n" + mid.getPath(), toast());

		export(R.string.export_json_file, E_MAIL);
		File json = dalbedor("unnamed.json");
		// The file name is lower case while the stored song keeps its display name, Unnamed.
		assertEquals("Unnamed", SongSerializer.unserialize(0, new String(Files.readAllBytes(json.toPath()), "UTF-8")).getName());
		// The e-mail medium starts a chooser wrapping a SEND intent that attaches the file by its
		// file URI.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("application/json", send.getType());
		assertEquals(Uri.parse("file://" + json.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));

		export(R.string.export_backup, SD_CARD);
		JSONObject backup = new JSONObject(new String(Files.readAllBytes(dalbedor("dalbedor-backup.json").toPath()), "UTF-8"));
		assertEquals("dalbedor-song-library", backup.getString("meta-type"));
		// The 8 songs the library holds after a first start.
		assertEquals(8, backup.getJSONArray("songs").length());
	}

	@Test
	public void wavInAnExternalPlayer() {
		start();
		clickMenu(Main.DIALOG_EXPORT);
		choose(main.getString(R.string.export_wav_external));
		// This path writes Unnamed.wav, capitalised, unlike the SD card export's unnamed.wav.
		final File wav = dalbedor("Unnamed.wav");
		// Neither the file nor the started activity is there at once, so the test polls for both.
		waitFor(() -> wav.exists() && shadowOf(main).peekNextStartedActivity() != null);
		Intent view = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("audio/wav", view.getType());
		assertEquals("file://" + wav.getPath(), view.getDataString());
	}

	private File write(String name, String text) throws Exception {
		File f = temp.newFile(name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	private void importFile(File f) {
		// A VIEW intent on a file is the import path; the app asks for confirmation in an
		// AlertDialog first.
		start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(f)));
		assertTrue(latestDialog() instanceof AlertDialog);
		clickButton(AlertDialog.BUTTON_POSITIVE);
	}

	@Test
	public void importsASongAndABackup() throws Exception {
		// A song file is a list of commands: tempo, style, a section A with one D Min 2/4 chord,
		// and a repeat of section 0.
		String song = "{\"meta-type\":\"dalbedor-song\",\"meta-name\":\"Imported\",\"commands\":["
				+ "[\"set-tempo\",100],[\"set-style\",\"Kubiac\"],[\"create-section\",\"A\"],"
				+ "[\"add-chord\",\"D\",\"D\",\"Min\",\"2/4\"],[\"repeat-section\",0]]}";
		importFile(write("song.json", song));
		assertEquals("Import complete", toast());
		assertTrue(Arrays.asList(main.getDBManager().getSongList()).contains("Imported"));
		// Destroying the activity lets importFile start a new one with the next intent.
		controller.pause().stop().destroy();

		String library = "{\"meta-type\":\"dalbedor-song-library\",\"songs\":["
				+ song.replace("Imported", "First") + "," + song.replace("Imported", "Second") + "]}";
		importFile(write("backup.json", library));
		assertEquals("Import complete", toast());
		// The 8 songs of the first start plus Imported, First and Second give 11.
		assertEquals(11, main.getDBManager().getSongList().length);
		clickMenu(Main.DIALOG_LOAD);
		choose("Second");
		assertEquals("D Min 2/4", rowText(0));
		// The repeat-section command makes the second section.
		assertEquals(2, main.getSong().getSectionCount());
		// The settings label shows the style and tempo the commands set.
		assertEquals("Kubiac\n100 bpm", ((android.widget.TextView) field(main, "settings")).getText().toString());
	}

	@Test
	public void anInvalidFileIsRefused() throws Exception {
		// A meta-type other than the two used above is refused and leaves the 8 songs unchanged.
		importFile(write("other.json", "{\"meta-type\":\"something else\"}"));
		assertEquals("Unable to import selected file.", toast());
		assertEquals(8, main.getDBManager().getSongList().length);
	}
}
