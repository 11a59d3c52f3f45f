/*
 * Lists export targets and carries out the chosen one. The first four items record a kind in
 * exportMode and open a second menu for saving to SD card or sending by mail. The fifth exports a
 * WAV and opens it in a viewer. Each choice builds a Runnable that is passed to the matching Main
 * export method. These callbacks rename a fixed output path to a sanitized song path, then toast
 * the result or start a share or view chooser.
 */
package com.dalbedor.gui.dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dalbedor.Main;
import com.dalbedor.R;
import com.dalbedor.gui.buttons.DialogButton;

import java.io.File;

public class ExportDialog extends TableDialog {

	/**
	 * exportMode is static, so it is shared by every ExportDialog; onValueSelected writes it just
	 * before showing the medium menu, and that menu's listener reads it when clicked.
	 */
	private static int
		EXPORT_TYPE_WAVE= 0,
		EXPORT_TYPE_MIDI= 1,
		EXPORT_TYPE_SONG= 2,
		EXPORT_TYPE_BACKUP= 3,
		exportMode;

	private AlertDialog mediumSelectorMenu;

	public ExportDialog( Main ctx ) {
		super(ctx, false);

		addTitle(R.string.export_title, false);

		addContent(1, new String[] {
			(String) ctx.getText(R.string.export_wav_file),
			(String) ctx.getText(R.string.export_mid_file),
			(String) ctx.getText(R.string.export_json_file),
			(String) ctx.getText(R.string.export_backup),
			(String) ctx.getText(R.string.export_wav_external)
		});

		addButtons(new DialogButton[] { closeButton });

		// Item order matters: the listener treats index 0 as saving to SD and any other index as
		// mailing.
		String[] commands= new String[] { "Save to SD card", "Send by e-mail" };
		DialogInterface.OnClickListener onCommand= new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				final boolean exportToSD= which == 0;

				if( exportMode == EXPORT_TYPE_MIDI ) {
					final String smfName= context.getSongPathWithExtension("mid");
					Runnable callback= exportToSD ?
							makeFileExportCallback(Main.SMF_PATH, smfName) :
							makeMailExportCallback(Main.SMF_PATH, smfName, "audio/x-midi");

					context.exportMidi(callback);
				} else if( exportMode == EXPORT_TYPE_WAVE ) {
					final String wavName= context.getSongPathWithExtension("wav");
					Runnable callback= exportToSD ?
							makeFileExportCallback(Main.WAV_PATH, wavName) :
							makeMailExportCallback(Main.WAV_PATH, wavName, "audio/x-wav");

					context.exportWav(callback);
				} else if( exportMode == EXPORT_TYPE_SONG ) {
					final String jsonName= context.getSongPathWithExtension("json");
					Runnable callback= exportToSD ?
							makeFileExportCallback(Main.JSON_PATH, jsonName) :
							makeMailExportCallback(Main.JSON_PATH, jsonName, "application/json");

					context.exportJson(callback);
				} else if( exportMode == EXPORT_TYPE_BACKUP ) {
					// Backups pass DB_PATH as both source and target, so the rename only applies
					// sanitize's changes to the database file name.
					Runnable runnable = exportToSD ?
							makeFileExportCallback(Main.DB_PATH, Main.DB_PATH) :
							makeMailExportCallback(Main.DB_PATH, Main.DB_PATH, "application/json");

					context.exportDB(runnable);
				}
			}
		};

		mediumSelectorMenu= new AlertDialog.Builder(context)
				.setTitle("Export type")
				.setItems(commands, onCommand)
				.setNegativeButton("Cancel", null)
				.create();
	}

	private Runnable makeMailExportCallback( final String out, final String targetName, final String mimeType ) {
		return new Runnable() {
			@Override
			public void run() {
				// The renamed file is what gets attached.
				final String sanitizedName= sanitize(targetName);
				// No mail is sent when the rename fails, since the attachment would be missing.
				if( !new File(out).renameTo(new File(sanitizedName)) ) {
					context.toast(R.string.error_export_failed);
					return;
				}

				Intent sendIntent= new Intent(android.content.Intent.ACTION_SEND);
				sendIntent.setType(mimeType);
				sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getText(R.string.export_email_subject));
				sendIntent.putExtra(Intent.EXTRA_TEXT, context.getText(R.string.export_email_body));
				sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + sanitizedName));
				context.startActivity(Intent.createChooser(sendIntent, context.getText(R.string.export_email_intent)));
			}
		};
	}

	/**
	 * The returned Runnable moves out to the sanitized target; on success the toast shows the
	 * final path.
	 */
	private Runnable makeFileExportCallback( final String out, final String targetName ) {
		return new Runnable() {
			@Override
			public void run() {
				final String sanitizedName= sanitize(targetName);
				if( new File(out).renameTo(new File(sanitizedName)) )
					context.toast(context.getText(R.string.export_done) + "\n" + sanitizedName);
				else
					context.toast(R.string.error_export_failed);
			}
		};
	}

	/**
	 * Spaces in the file name become dashes and it is lowercased, e.g. "My Song.wav" gives
	 * "my-song.wav"; the folder stays as it is.
	 */
	private static String sanitize( String path ) {
		// With no slash, lastIndexOf gives -1, so name is 0 and the whole string is treated as the
		// file name.
		int name= path.lastIndexOf('/') + 1;
		return path.substring(0, name) + path.substring(name).replace(" ", "-").toLowerCase();
	}

	/**
	 * The returned Runnable moves out to targetName as given, without sanitizing, and then opens
	 * that path in an ACTION_VIEW chooser as audio/wav.
	 */
	private Runnable makeFileOpenCallback( final String out, final String targetName ) {
		return new Runnable() {
			@Override
			public void run() {
				new File(out).renameTo(new File(targetName));

				Intent intent= new Intent(android.content.Intent.ACTION_VIEW);
				Uri data= Uri.parse("file://" + targetName);
				intent.setDataAndType(data, "audio/wav");
				
				try {
					context.startActivity( Intent.createChooser(intent, context.getText(R.string.export_open_intent)) );
				} catch( ActivityNotFoundException e ) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onValueSelected( Object value, int index ) {
		// Cases follow the label order in the constructor: 0 to 3 defer to the medium menu, and 4
		// opens the WAV directly.
		switch( index ) {
			case 0:
				exportMode= EXPORT_TYPE_WAVE;
				mediumSelectorMenu.show();
				break;
			case 1:
				exportMode= EXPORT_TYPE_MIDI;
				mediumSelectorMenu.show();
				break;
			case 2:
				exportMode= EXPORT_TYPE_SONG;
				mediumSelectorMenu.show();
				break;
			case 3:
				exportMode= EXPORT_TYPE_BACKUP;
				mediumSelectorMenu.show();
				break;
			case 4:
				context.openWav(makeFileOpenCallback(Main.WAV_PATH, context.getSongPathWithExtension("wav")));
				break;
		}

		// This list closes for every choice, while the medium menu is a separate dialog and stays
		// on screen.
		dismiss();
	}
}
