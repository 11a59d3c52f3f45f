/*
 * Lists 60 chord types in a three-column grid of 20 full rows, with a silence button and the close
 * button. Every choice, silence included, goes to the activity with the preview flag, and the
 * dialog closes only when preview is off.
 */
package com.dalbedor.gui.dialogs;

import static com.dalbedor.data.ChordType.*;

import android.view.View;

import com.dalbedor.Main;
import com.dalbedor.R;
import com.dalbedor.data.ChordType;
import com.dalbedor.gui.buttons.DialogButton;

public class TypeDialog extends TableDialog {

	public TypeDialog(Main ctx) {
		super(ctx, true);
		addTitle(R.string.type_title, true);

		final ChordType basicTypes[] = new ChordType[] {
				Maj, Min, n5, Maj7, Min7, n7, Maj9, Min9, n9, Maj11, Min11,
				n11, Maj13, Min13, n13, Dim, Aug, Sus2, Dim7, Aug7, Sus4,
				Add4, MinAdd4, n7Add4, Add9, MinAdd9, n7Sus2, Maj7Sus4, n7Sus4,
				n9Sus4, n6, Min6, n7_6, n6_9, Min6_9, n9_6, MinMaj7, MinMaj9,
				MinMaj11, Sus2Sus4, AugAdd4, DimAdd4, Maj_b5, Min_b5, Min_s5,
				Maj7_b5, Min7_b5, n7_b5, Maj7_s5, Min7_s5, n7_s5, Maj7_b9,
				Min7_b9, n7_b9, Maj7_s9, Min7_s9, n7_s9, Maj7_s11, Min7_s11,
				n7_s11 };

		addContent(3, basicTypes);

		DialogButton silenceButton = new DialogButton(ctx, R.string.type_silence, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onValueSelected ignores the index, so 0 is passed.
				onValueSelected(ChordType.Silence, 0);
			}
		});

		addButtons(new DialogButton[] { silenceButton, closeButton });
	}

	@Override
	public void onValueSelected(Object value, int index) {
		// values holds only ChordType entries, so the cast holds for grid buttons as well as for
		// silence.
		context.setChordType((ChordType) value, previewActive);
		if (!previewActive)
			this.dismiss();
	}
}
