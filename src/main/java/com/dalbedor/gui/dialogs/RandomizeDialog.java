/*
 * Offers three song styles and passes the matching randomizer to Main.randomizeSong, then closes.
 */
package com.dalbedor.gui.dialogs;

import com.dalbedor.Main;
import com.dalbedor.R;
import com.dalbedor.gui.buttons.DialogButton;
import com.dalbedor.midi.random.JazzRandomizer;
import com.dalbedor.midi.random.PopRandomizer;
import com.dalbedor.midi.random.SchoenbergRandomizer;

/**
 * Options dialog for the song-o-matic button.
 *
 */
public class RandomizeDialog extends TableDialog {

	public RandomizeDialog( Main ctx ) {
		super(ctx, false);
		addTitle(R.string.songomatic_title, false);

		addContent(1, new String[] {
			(String) ctx.getText(R.string.songomatic_pop),
			(String) ctx.getText(R.string.songomatic_jazz),
			(String) ctx.getText(R.string.songomatic_schoenberg)
		});

		addButtons(new DialogButton[] { closeButton });
	}

	@Override
	public void onValueSelected( Object value, int index ) {
		switch( index ) {
			case 0:
				context.randomizeSong(new PopRandomizer());
				break;
			case 1:
				context.randomizeSong(new JazzRandomizer());
				break;
			// Any index other than 0 or 1 lands here, which matches the third label.
			default:
				context.randomizeSong(new SchoenbergRandomizer());
		}

		dismiss();
	}
}
