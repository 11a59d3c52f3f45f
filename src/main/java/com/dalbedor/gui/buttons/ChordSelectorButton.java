/*
 * Shows a row number and treats any touch-down as a click: it takes focus and calls the activity's
 * onLongClick. Its own state drawable replaces the chord button background.
 */
package com.dalbedor.gui.buttons;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;

import com.dalbedor.Main;
import com.dalbedor.R;

/**
 * Row-number button in column 0; type DIALOG_NULL marks it as not opening a chord dialog.
 */
public class ChordSelectorButton extends ChordButton implements OnClickListener {

	public ChordSelectorButton(Main context, int index ) {		
		super(context, String.valueOf(index + 1), Main.DIALOG_NULL, 0);
	}
	
	@SuppressWarnings("deprecation")
	protected void setupBackground() {		
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.chordselector_state));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if( e.getAction() == MotionEvent.ACTION_DOWN )
			onClick(this);
		
		// Returning true for every event keeps all touch handling inside this method.
		return true;
	}
	
	public void onClick(View v) {
		requestFocus();
		context.onLongClick();
	}
}
