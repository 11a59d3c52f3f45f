package com.dalbedor.gui.dialogs;

import com.dalbedor.Main;
import com.dalbedor.R;
import com.dalbedor.gui.buttons.DialogButton;

/**
 * Dialog for transposing the whole song up by 1 to 11 semitones.
 *
 */
public class TransposeDialog extends TableDialog {

	public TransposeDialog( Main ctx ) {
		super(ctx, false);
		addTitle(R.string.transpose_title, false);

		// Only steps up: Chord.transpose undoes a single wrap of its 12-tone table.
		Integer steps[] = new Integer[11];
		for (int i = 0; i < 11; i++)
			steps[i] = i + 1;

		addContent(4, steps);
		addButtons(new DialogButton[] { closeButton });
	}

	@Override
	public void onValueSelected( Object value, int index ) {
		context.transpose((Integer)value);
		dismiss();
	}
}
