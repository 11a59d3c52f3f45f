/*
 * Offers tempos from 40 to 300 in steps of 5 as a four-column grid, plus buttons to switch to the
 * style selector, enter a custom tempo, or close. A picked tempo goes to the activity with the
 * preview flag, and the dialog closes only when preview is off.
 */
package com.dalbedor.gui.dialogs;

import android.view.View;

import com.dalbedor.Main;
import com.dalbedor.R;
import com.dalbedor.gui.buttons.DialogButton;

public class TempoDialog extends TableDialog {

	public TempoDialog(Main ctx) {
		super(ctx, true);
		addTitle(R.string.tempo_title, true);

		Integer bpm[] = new Integer[53];
		// i from 0 to 52 gives 40, 45, and so on up to 5 * 52 + 40 = 300.
		for (int i = 0; i < 53; i++)
			bpm[i] = 5 * i + 40;

		addContent(4, bpm);

		DialogButton style = new DialogButton(context,
				R.string.tempo_style_button, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Preview is cleared before switching so the style selector does not
						// inherit it.
						setPreviewActive(false);
						dismiss();
						context.switchStyleSelector();
					}
				});

		DialogButton custom = new DialogButton(context,
				R.string.tempo_custom_button, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
						// Hands the custom tempo entry over to the activity's managed dialog.
						context.showDialog(Main.DIALOG_CUSTOM_TEMPO);
					}
				});

		addButtons(new DialogButton[] { style, custom, closeButton });
	}

	@Override
	public void onValueSelected(Object value, int index) {
		int tempo = 90;
		try {
			// Grid values are the Integers built in the constructor.
			tempo = (Integer) value;
		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
		}

		context.setTempo(tempo, previewActive);

		if (!previewActive)
			this.dismiss();
	}
}
