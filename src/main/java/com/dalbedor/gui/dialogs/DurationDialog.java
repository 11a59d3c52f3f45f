/*
 * Offers the sixteen ChordDuration values d1_4 through d16_4 in a table and applies the picked one
 * to the selected chord through Main.setChordDuration.
 */
package com.dalbedor.gui.dialogs;

import com.dalbedor.Main;
import com.dalbedor.R;
import com.dalbedor.data.ChordDuration;
import com.dalbedor.gui.buttons.DialogButton;

/**
 * Dialog for selecting the duration of the currently selected chord.
 *
 */
public class DurationDialog extends TableDialog {

	public DurationDialog( Main ctx ) {
		super(ctx, false);
		addTitle(R.string.duration_title, false);

		ChordDuration[] arr= new ChordDuration[] { ChordDuration.d1_4, ChordDuration.d2_4, ChordDuration.d3_4, ChordDuration.d4_4,
												   	ChordDuration.d5_4, ChordDuration.d6_4, ChordDuration.d7_4, ChordDuration.d8_4,
												   	ChordDuration.d9_4, ChordDuration.d10_4, ChordDuration.d11_4, ChordDuration.d12_4,
												   	ChordDuration.d13_4, ChordDuration.d14_4, ChordDuration.d15_4, ChordDuration.d16_4 };

		addContent(4, arr);
		addButtons(new DialogButton[] { closeButton });
	}

	@Override
	public void onValueSelected( Object value, int index ) {
		context.setChordDuration((ChordDuration)value, previewActive);
		// With previewActive set, the dialog stays open so further durations can be tried, and the
		// same flag is passed to Main.
		if( !previewActive ) dismiss();
	}
}
