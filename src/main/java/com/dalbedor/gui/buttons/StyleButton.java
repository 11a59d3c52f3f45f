/*
 * Shows one row of a style list for a Style found by name: name and time on the left, group on the
 * right. A centre d-pad press, or a touch released inside the row, passes the style to the
 * StyleDialog's onStyleSelected. Both text views copy the parent's state, so their text is white
 * over the blue selected background and black otherwise. The two backgrounds are static and built
 * by the first instance.
 */
package com.dalbedor.gui.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbedor.Main;
import com.dalbedor.data.Style;
import com.dalbedor.data.Styles;
import com.dalbedor.gui.BGDrawable;
import com.dalbedor.gui.dialogs.StyleDialog;

public class StyleButton extends LinearLayout {
	/**
	 * ColorStateList uses the first set that matches, and the empty set placed last is the
	 * default.
	 */
	private static int[][] states = new int[][] { new int[] { android.R.attr.state_focused }, new int[] { android.R.attr.state_pressed }, new int[] { } };
	private static int[] colors =  new int[] { Color.WHITE,  Color.WHITE,  Color.BLACK };

	public Style style;		
	
	protected static BGDrawable selected = null,
														  normal = null;
	
	private TextView txtLeft, 
									 txtRight;
	
	public StyleDialog styleDialog;
	
	protected void setupButtons() {
		selected = new BGDrawable(0xff508087, 0xff104050, 0xff70a0a7);
		normal = new BGDrawable(0xffd7d7d7, 0xffa0a0a0, 0xffffffff);
	}

	@SuppressWarnings("deprecation")
	public StyleButton(final Context context, final StyleDialog styleDialog, final String name) {
		super(context);
		
		txtLeft = new TextView(context);
		txtRight = new TextView(context);
		
		// The text views below read their name, time and group from this style.
		this.style = Styles.getStyle(name);
		this.styleDialog = styleDialog;
				
		if( selected == null )
			setupButtons();
		
		ColorStateList csl = new ColorStateList(states, colors);			
		setFocusableInTouchMode(true);
		setClickable(true);
		
		txtLeft.setTextColor(csl);	
		// This lets the texts follow the parent's focused and pressed states, which select the
		// colour from the list.
		txtLeft.setDuplicateParentStateEnabled(true);
		txtLeft.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		txtLeft.setText(style.name + " - " + style.time);
		txtLeft.setTypeface(Typeface.DEFAULT_BOLD);					
		
		txtRight.setTextColor(csl);
		txtRight.setDuplicateParentStateEnabled(true);
		txtRight.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		txtRight.setText(style.group);
		txtRight.setTypeface(Typeface.DEFAULT_BOLD);
		
		// The left text takes all spare width with weight 1, while the right text keeps its
		// wrapped width, so the group sits flush right.
		LayoutParams lpLeft = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f),
								 lpRight = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, 0.0f);
		
		StateListDrawable	gd = new StateListDrawable();		

		setPadding(0, Main.LINE_WIDTH, 0, 0);
		setFocusableInTouchMode(true);
		
		gd.addState(new int[] { android.R.attr.state_selected }, selected);
		gd.addState(new int[] { android.R.attr.state_pressed }, selected);
		gd.addState(new int[] { android.R.attr.state_focused }, selected);
		gd.addState(new int[] { android.R.attr.state_enabled }, normal);
		
		// Each text gets the same 16 scaled-pixel inset on its outer side.
		final int spacing = Main.scalePixel(16);
		lpRight.rightMargin = spacing;
		lpLeft.leftMargin = spacing;		
		
		setBackgroundDrawable(gd);
		
		addView(txtLeft, lpLeft);
		addView(txtRight, lpRight);
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean processed = false;
		
		if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER ) {
			styleDialog.onStyleSelected(style);
			processed = true;
		}
		
		return processed ? true : super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		// A release counts only while the pointer is still inside the view. The event still goes
		// to super for pressed-state handling.
		if( event.getAction() == MotionEvent.ACTION_UP )
			if( event.getX() > 0 && event.getY() > 0 && event.getX() < getWidth() && event.getY() < getHeight() )
				styleDialog.onStyleSelected(style);
		return super.onTouchEvent(event);
	}	
			
}
