/*
 * Shows the style names in one scrolling column with a preview toggle, a button that switches to
 * the other selector, and the shared close button. Each row is a StyleButton built from the name's
 * string. A picked style is applied through onStyleSelected, and with preview on the dialog stays
 * open so more styles can be tried.
 */
package com.dalbedor.gui.dialogs;

import android.view.View;

import com.dalbedor.Main;
import com.dalbedor.R;
import com.dalbedor.data.Style;
import com.dalbedor.data.Styles;
import com.dalbedor.gui.buttons.DialogButton;
import com.dalbedor.gui.buttons.StyleButton;

public class StyleDialog extends TableDialog {

    public StyleDialog(Main ctx) {

        super(ctx, true);

        addTitle(R.string.style_title, true);
        addContent(1, Styles.getNames());

        DialogButton tempo = new DialogButton(context,
                R.string.style_tempo_button, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Preview is cleared before leaving so the flag and the title's toggle
                        // start reset next time.
                        setPreviewActive(false);
                        dismiss();
                        context.switchStyleSelector();
                    }
                });

        addButtons(new DialogButton[] { tempo, closeButton });
    }

    @Override
    protected View makeButtonForIndex(int index) {
        return new StyleButton(context, this, values[index].toString());
    }

    @Override
    public void onValueSelected(Object value, int index) {
        // not used, onStyleSelected() is called instead!
    }

    public void onStyleSelected(Style s) {
        // The preview flag goes along so the activity can tell a trial choice from a final one.
        context.setStyle(s, previewActive);
        if (!previewActive) dismiss();
    }
}
