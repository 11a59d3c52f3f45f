/*
 * Asks for a name and saves the current song through DBManager.saveSongWithTransaction, then
 * closes.
 */
package com.dalbedor.gui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dalbedor.Main;
import com.dalbedor.R;
import com.dalbedor.data.Song;

/**
 * Dialog for saving the current song to the database.
 * The user can select a name.
 *
 */
public class SaveDialog extends TextInputDialog {
	
	private Main context;

	public SaveDialog( Main ctx ) {
		super(ctx, ctx.getText(R.string.save_title));

		context= ctx;

		DialogInterface.OnClickListener saveListener= new DialogInterface.OnClickListener() {
			@Override
			public void onClick( DialogInterface dialog, int which ) {
				Song s= context.getSong();
				String newName= getValue();
				// A name that differs beyond letter case resets the id to 0 before renaming, e.g.
				// "Blues" to "Blues 2". A case-only change such as "blues" keeps the id and the
				// old name.
				if( !newName.equalsIgnoreCase(s.getName()) ) {
					s.setId(0L);
					s.setName(newName);
				}

				context.getDBManager().saveSongWithTransaction(s);
				dismiss();
			}
		};

		setButton(AlertDialog.BUTTON_POSITIVE, ctx.getText(R.string.save_confirm), saveListener);
	}

	@Override
	public void show() {
		super.show();
	}
}
