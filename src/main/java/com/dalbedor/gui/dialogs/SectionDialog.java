/*
 * Lists the song's sections. Tapping one stores its position in selectedIndex and opens a command
 * menu to insert, repeat, erase, rename, copy, paste or go to a section. Commands act relative to
 * selectedIndex and insert at selectedIndex + 1. The command menu, erase confirmation and name
 * inputs are built once and reused, so their listeners read selectedIndex at click time. After a
 * structural change, refreshSong marks the song dirty, updates the section name and calls
 * playAudio(false) while playing.
 */
package com.dalbedor.gui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.TableRow;

import com.dalbedor.Main;
import com.dalbedor.R;
import com.dalbedor.data.Chord;
import com.dalbedor.data.ChordDuration;
import com.dalbedor.data.ChordParser;
import com.dalbedor.data.ChordTone;
import com.dalbedor.data.ChordType;
import com.dalbedor.data.Section;
import com.dalbedor.data.Song;
import com.dalbedor.gui.buttons.DialogButton;
import com.dalbedor.midi.Progression;

/**
 * Song section editor dialog.
 * 
 *
 */
public class SectionDialog extends TableDialog {

	private TextInputDialog addDialog, renameDialog;
	private AlertDialog contextDialog, confirmEraseDialog;
	/**
	 * Snapshot taken when the repeat picker opens; onRepeat maps the picked item position back
	 * through it.
	 */
	private Section[] unrepeatedSections;

	/**
	 * copied is null until something is copied; pasteSection checks for it.
	 */
	private int selectedIndex;
	private Section copied;
	private DialogInterface.OnClickListener onNew, onRename, onErase, onRepeat, onCommand;
	
	/**
	 * Refresh content list.
	 */
	private void refreshList() {
		table.removeAllViews();
		buildTable(1, context.getSong().getSections());
	}

	/**
	 * Called after each change to the section list, so Main's name display, dirty flag and
	 * playback follow the new structure.
	 */
	private void refreshSong() {
		context.setDirty();
		context.updateSectionName();
		if( context.isPlaying() ) {
			context.playAudio(false);
		}
	}

	public SectionDialog( Main ctx ) {
		super(ctx, true);

		addTitle(R.string.sections_title, false);
		addContent(1, context.getSong().getSections());

		onNew= new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				Progression progression= new Progression();
				// The new section starts with one C major chord whose duration is parsed from the
				// song style's time value.
				ChordDuration duration= ChordParser.parseDuration(context.getSong().getStyle().time);
				progression.add(new Chord(ChordTone.C, ChordTone.C, ChordType.Maj, duration));

				context.getSong().addSection(
						new Section(addDialog.getValue(), progression, false),
						selectedIndex + 1);

				// Focus moves to the inserted row, just after the selected one.
				refreshAndFocus(selectedIndex + 1);
				refreshSong();
			}
		};

		onRename= new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {

				// The table is emptied before the rename and rebuilt after it so the new name
				// shows; focus then returns to the renamed row.
				table.removeAllViews();
				context.getSong().renameSection(selectedIndex, renameDialog.getValue());
				// The displayed section name needs updating only when the renamed section is the
				// current one.
				if( selectedIndex == context.getSong().getSectionIndex() ) {
					context.updateSectionName();
				}

				buildTable(1, context.getSong().getSections());
				((TableRow)table.getChildAt(selectedIndex)).getChildAt(0).requestFocusFromTouch();
			}
		};

		onErase= new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// Captured before removal: the current section goes with the erased one, or with
				// the erased original that it repeats.
				Section current= context.getSong().getCurrentSection();

				// The list is refreshed only when removeSection reports a removal; focus goes to
				// the row that took the erased one's place, clamped by refreshAndFocus.
				if( context.getSong().removeSection(selectedIndex) ) {
					refreshAndFocus(selectedIndex);
					refreshSong();
				}

				// Jumps to section 0 when the current section left the song, as removeSection
				// then points the song at another one.
				if( context.getSong().getCurrentSection() != current ) {
					context.gotoSection(0, true);
				}
			}
		};

		onRepeat= new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// Check if you are trying to repeat a section before the selected position (not allowed)
				Section original= unrepeatedSections[which];
				Section[] sections= context.getSong().getSections();

				// The search covers rows 0 through selectedIndex, since the repetition goes right
				// after the selection; e.g. with selectedIndex 2, the original must be at 0, 1 or
				// 2.
				int limit= selectedIndex + 1;

				for( int i= 0; i < limit; i++ ) {
					if( sections[i] == original ) {
						context.getSong().addSection(original.getRepetition(), selectedIndex + 1);
						refreshAndFocus(selectedIndex + 1);
						refreshSong();

						return;
					}
				}

				context.toast("Repeated sections can't occur before the original section.");
			}
		};

		// Each input dialog is given its title, its button label and the listener that reads its
		// value.
		addDialog= new TextInputDialog(ctx, "Section name", "Insert", onNew);
		renameDialog= new TextInputDialog(ctx, "Rename to", "Rename", onRename);

		confirmEraseDialog= new AlertDialog.Builder(context)
				.setTitle("Confirm erase")
				.setPositiveButton("OK", onErase)
				.setNegativeButton("Cancel", null)
				.create();

		// The full-screen flag keeps the status bar hidden while this popup is shown.
		fixWindow(confirmEraseDialog);

		String[] commands= new String[] {
			"Insert new section",
			"Repeat existing section",
			"Delete section",
			"Rename section",
			"Copy section",
			"Paste section",
			"Goto section"
		};

		onCommand= new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				// Case numbers follow the order of the commands array, so reordering one means
				// reordering the other.
				switch( which ) {
					case 0:
						addSection();
						break;
					case 1:
						repeatDialog();
						break;
					case 2:
						eraseSection();
						break;
					case 3:
						renameSection();
						break;
					case 4:
						copySection();
						break;
					case 5:
						pasteSection();
						break;
					case 6:
						gotoSection();
						break;
					default:
				}
			}
		};

		contextDialog= new AlertDialog.Builder(context)
				.setTitle("Section commands")
				.setItems(commands, onCommand)
				.setNegativeButton("Cancel", null)
				.create();

		fixWindow(contextDialog);

		addButtons(new DialogButton[] { closeButton });
	}

	private void fixWindow( AlertDialog ad ) {
		ad.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
		);
	}

	private void eraseSection() {
		Song song= context.getSong();
		// Refuses only when the selection is an original and is the last one; this check lets any
		// repetition be erased.
		if( song.getUnrepeatedSectionCount() == 1 && !song.getSection(selectedIndex).isRepeated() ) {
			context.toast("A song needs to have at least one original section.");
		} else {
			confirmEraseDialog.show();	
		}	
	}

	private void copySection() {
		// Only a reference is stored; pasteSection calls getCopy each time it inserts.
		copied= context.getSong().getSection(selectedIndex);
		context.toast("Section copied");
	}

	private void pasteSection() {
		if( copied == null ) {
			context.toast("No section selected");
		} else {
			Song song= context.getSong();
			// The section itself is kept, so inserts or erases since the copy don't change what
			// is pasted.
			song.addSection(copied.getCopy(), selectedIndex + 1);

			refreshAndFocus(selectedIndex + 1);
			refreshSong();
		}
	}

	private void gotoSection() {
		context.gotoSection(selectedIndex, true);
		dismiss();
	}

	private void addSection() {
		// The suggested name counts originals only, e.g. three originals plus one repetition
		// suggest "Section 4".
		addDialog.setText("Section " + (context.getSong().getUnrepeatedSectionCount() + 1));
		addDialog.show();
	}

	private void renameSection() {
		Section s= context.getSong().getSection(selectedIndex);
		if( s.isRepeated() ) {
			context.toast("Repeated sections can't be renamed.");
		} else {
			renameDialog.setText(s.getName());
			renameDialog.show();
		}
	}

	private void repeatDialog() {
		// Only original sections are offered for repeating, and the array is kept for onRepeat.
		unrepeatedSections= context.getSong().getUnrepeatedSections();
		String[] names= new String[unrepeatedSections.length];

		int count= unrepeatedSections.length;
		for( int i= 0; i < count; i++ ) {
			names[i]= unrepeatedSections[i].getName();
		}

		new AlertDialog.Builder(context)
				.setTitle("Select section to repeat")
				.setItems(names, onRepeat)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	public void refreshAndFocus( int row ) {
		refreshList();
		// A row past the end is clamped to the last one; e.g. erasing the last of four sections
		// asks for row 3 and gets row 2.
		int max= values.length - 1;

		int i= row > max ? max : row;
		((TableRow)table.getChildAt(i)).getChildAt(0).requestFocusFromTouch();
	}
	
	@Override
	public void onValueSelected( Object value, int index ) {
		// Saved for the command menu's handlers, which run after the menu is dismissed.
		selectedIndex= index;
		contextDialog.show();
	}
}
