/*
 * Provides a chord-table cell button that stores its shown text, the dialog id to open (type) and
 * its column. It replaces the default touch handling: on release it takes focus, and for presses
 * shorter than 500 ms it cancels the long press and performs a click. Long presses go to the
 * activity's onLongClick.
 */
package com.dalbedor.gui.buttons;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.widget.Button;

import com.dalbedor.Main;
import com.dalbedor.R;

public class ChordButton extends Button implements OnLongClickListener {
	protected final Main context;
	protected String value;
	protected int type, column;

	public ChordButton( final Main context, String chord, int type, int column ) {		
		super(context);
		this.context = context;
		value = chord;
		this.type = type;
		this.column = column;
		
		setText(chord);
		setFocusableInTouchMode(true);		
		setOnLongClickListener(this);
		setupBackground();		
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
	}
	
	@SuppressWarnings("deprecation")
	protected void setupBackground() {
		setBackgroundDrawable(context.getResources().getDrawable(R.drawable.chordbutton_state));
	}
	
	public void setActive( boolean isActive ) {
		setSelected(isActive);
	}
	
	public String getValue() {
		return value;
	}
	
	public int getColumnIndex() {
		return column;
	}
	
	public void setValue( String value ) {
		this.value = value;
		setText(value);
	}
	
	public int getType() {
		return type;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean processed = false;
		if( e.getAction() == MotionEvent.ACTION_UP ) {
			long time = e.getEventTime() - e.getDownTime();
			processed = true;

			requestFocus();
			
			// a short press counts as a click, a longer one is left to the long-click handler
			if( time < 500L ) {
				cancelLongPress();
				performClick();				
			}
		} 
		
		// Every release is consumed here and never reaches Button. All other actions go to super,
		// which drives the pressed state and long-press timing.
		return processed ? true : super.onTouchEvent(e);
	}
	
	public boolean onLongClick( View v ) {
		requestFocus();
		return context.onLongClick();
	}
}
