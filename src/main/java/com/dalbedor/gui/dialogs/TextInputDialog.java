/*
 * Asks for text in a full-screen alert dialog with the soft keyboard kept open. The first
 * constructor adds only a cancel button; the second also adds a confirm button whose listener can
 * read the entry through getValue.
 */
package com.dalbedor.gui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.EditText;

import com.dalbedor.R;

public class TextInputDialog extends AlertDialog {

	private EditText text;

	public TextInputDialog(Context context, CharSequence title) {
		super(context);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Shows the keyboard whenever the dialog's window gets input focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		setTitle(title);
		text = new EditText(context);
		// With a null listener the cancel button only dismisses the dialog.
		setButton(BUTTON_NEGATIVE,
				context.getText(R.string.save_cancel), (DialogInterface.OnClickListener) null);

		// Leaves 8 pixels of spacing on each side of the text field.
		setView(text, 8, 8, 8, 8);
	}

	public TextInputDialog(Context context,
			CharSequence title, CharSequence okTitle,
			DialogInterface.OnClickListener okAction) {
		this(context, title);
		setButton(BUTTON_POSITIVE, okTitle, okAction);
	}

	public void clearText() {
		text.setText("");
	}

	public void setText(String txt) {
		text.setText(txt);
	}

	public String getValue() {
		return text.getText().toString();
	}

	@Override
    public void show() {
		super.show();
		// Focus is requested after super.show() so the field takes it once the window is shown.
		text.requestFocus();
    }
}
