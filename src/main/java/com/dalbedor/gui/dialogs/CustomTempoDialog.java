/*
 * Prompts for a tempo and applies it to Main when the positive button is pressed with a whole
 * number from 40 to 400. The constructor registers both buttons with null listeners. onCreate then
 * makes this dialog the positive button's view click listener, so an invalid entry shows a toast
 * and keeps the dialog open; a valid one sets the tempo and dismisses it.
 */
package com.dalbedor.gui.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dalbedor.Main;
import com.dalbedor.R;

/**
 * Alert dialog for setting a custom tempo.
 *
 */
public class CustomTempoDialog extends AlertDialog implements View.OnClickListener, DialogInterface.OnClickListener {

	private Main context;
	private EditText txtTempo;

	/**
	 * Constructor.
	 *
	 * @param ctx context instance
	 */
	public CustomTempoDialog( Main ctx ) {
		super(ctx);

		context= ctx;

		txtTempo= new EditText(ctx);
		// The phone input type brings up a digit keypad; any non-digit characters it allows still
		// fail parsing in onClick.
		txtTempo.setInputType(InputType.TYPE_CLASS_PHONE);

		setTitle(R.string.custom_tempo_title);
		setButton(BUTTON_POSITIVE, context.getText(R.string.custom_tempo_set), (DialogInterface.OnClickListener) null);
		setButton(BUTTON_NEGATIVE, context.getText(R.string.custom_tempo_cancel), (DialogInterface.OnClickListener) null);
		setView(txtTempo,8,8,8,8);
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		Button okButton= this.getButton(BUTTON_POSITIVE);

		/*
		 * If the positive button isn't available, register this dialog as its listener instead.
		 */
		if( okButton == null ) {
			this.setButton(BUTTON_POSITIVE, context.getText(R.string.custom_tempo_set), this);
		} else {
			okButton.setOnClickListener(this);
		}
	}

	@Override
	public void onClick( View v ) {
		try {
			int tempo= Integer.parseInt(  txtTempo.getText().toString() );
			// Out-of-range values reuse the parse-failure path, so both "30" and "abc" end in the
			// same range-error toast.
			if( tempo < 40 || tempo > 400 ) throw  new NumberFormatException();
			context.setTempo(tempo, false);
			dismiss();
		} catch( NumberFormatException e ) {
			context.toast(R.string.error_tempo_range);
		}
	}
	
	@Override
	public void onClick( DialogInterface dialog, int which ) {
		// Used only when onCreate had to fall back to a dialog listener, so that route goes
		// through the same validation.
		onClick(null);
	}
}
