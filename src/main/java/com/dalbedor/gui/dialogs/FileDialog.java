/*
 * Lists saved songs from DBManager. A tap loads that song and closes the dialog, unless the erase
 * button has switched on delete mode. In delete mode a tap asks for confirmation and deletes that
 * song. Delete mode lasts for one tap and is also cleared on close, and the title shows which mode
 * is active.
 */
package com.dalbedor.gui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.dalbedor.Main;
import com.dalbedor.R;
import com.dalbedor.data.DBManager;
import com.dalbedor.gui.buttons.DialogButton;

/**
 * Song list dialog from where a song can be loaded or deleted.
 *
 */
public class FileDialog extends TableDialog {

	private boolean deleteMode;

	public FileDialog( Main ctx ) {
		super(ctx, true);
		addTitle(R.string.songs_title, false);
		addContent(1, new String[0]);

		DialogButton eraseButton= new DialogButton(context, R.string.songs_erase, new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				setDeleteMode(true);
			}
		});

		addButtons(new DialogButton[] { eraseButton, closeButton });
	}

	public void refreshList() {
		table.removeAllViews();
		// The song list cursor is requeried before the table is rebuilt from getSongList.
		context.getDBManager().getSongListCursor().requery();
		buildTable(1, context.getDBManager().getSongList());
	}

	private void setDeleteMode( boolean b ) {
		if( b ) {
			deleteMode= true;
			titleView.setText(R.string.songs_erase_message);
		} else {
			deleteMode= false;
			titleView.setText(R.string.songs_title);
		}
	}

	@Override
	protected void onClose() {
		setDeleteMode(false);
		super.onClose();
	}

	@Override
	public void onValueSelected( Object value, final int index ) {
		if( deleteMode ) {
			// The mode is cleared before asking, so cancelling the confirmation returns to load
			// mode.
			setDeleteMode(false);

			new AlertDialog.Builder(context)
					.setTitle(R.string.songs_erase_confirm_title)
					.setMessage(R.string.songs_erase_confirm)
					.setPositiveButton(R.string.songs_erase_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick( DialogInterface dialog, int which ) {
							DBManager dbm= context.getDBManager();
							// index is the tapped row position and is passed straight to
							// deleteSong; the table is then rebuilt from the database.
							dbm.deleteSong(index);
							table.removeAllViews();
							buildTable(1, dbm.getSongList());
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.songs_erase_no, null)
					.create()
					.show();

		} else {
			context.loadSong(index);
			dismiss();
		}
	}
}
