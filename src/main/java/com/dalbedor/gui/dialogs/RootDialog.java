/*
 * Lets the user pick a root for the selected chord from 21 tones, or, through the slash button, a
 * root and then a separate bass. slashMode steps from OFF to SELECT_ROOT (button) to SELECT_BASS
 * (first tap) and back to OFF (second tap), with the title prompting each step. root and bass are
 * kept across taps.
 */
package com.dalbedor.gui.dialogs;

import android.view.View;

import com.dalbedor.Main;
import com.dalbedor.R;
import com.dalbedor.data.ChordTone;
import com.dalbedor.gui.buttons.DialogButton;

/**
 * Dialog used for choosing a root key for the selected chord.
 *
 */
public class RootDialog extends TableDialog {

	private static int
		SLASH_MODE_OFF= 0,
		SLASH_MODE_SELECT_ROOT= 1,
		SLASH_MODE_SELECT_BASS= 2;

	private ChordTone root, bass;
	private int slashMode= SLASH_MODE_OFF;

	public RootDialog( Main ctx ) {
		super(ctx, false);
		addTitle(R.string.root_title, true);
		addContent(3, new ChordTone[] {
			ChordTone.Cb, ChordTone.C, ChordTone.Cs, ChordTone.Db, ChordTone.D, ChordTone.Ds, ChordTone.Eb,
			ChordTone.E, ChordTone.Es, ChordTone.Fb, ChordTone.F, ChordTone.Fs, ChordTone.Gb, ChordTone.G,
			ChordTone.Gs, ChordTone.Ab, ChordTone.A, ChordTone.As, ChordTone.Bb, ChordTone.B, ChordTone.Bs
		});

		DialogButton slashButton= new DialogButton(ctx, R.string.root_slash_chord, new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				slashMode= SLASH_MODE_SELECT_ROOT;
				titleView.setText(R.string.root_click_root);
			}
		});

		addButtons(new DialogButton[] { slashButton, closeButton });
	}

	@Override
	public void onValueSelected( Object value, int index ) {

		if( slashMode == SLASH_MODE_SELECT_ROOT ) {
			slashMode= SLASH_MODE_SELECT_BASS;
			titleView.setText(R.string.root_click_bass);
			root= (ChordTone)value;
			// Nothing is applied yet; the chosen root waits for the bass tap.
			return;
		} else if( slashMode == SLASH_MODE_SELECT_BASS ) {
			slashMode= SLASH_MODE_OFF;
			titleView.setText(R.string.root_title);
			bass= (ChordTone)value;
		} else {
			root= (ChordTone)value;
			// A plain pick makes bass equal to root, e.g. tapping G sends G/G.
			bass= root;
		}

		context.setChordRoot(root, bass, previewActive);

		// In preview the dialog stays open so more roots can be tried.
		if( !previewActive ) {
			dismiss();
		}
	}
}
