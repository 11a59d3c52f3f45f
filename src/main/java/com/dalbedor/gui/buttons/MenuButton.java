/*
 * Provides a choice button inside a TableDialog that holds any value and its index, labelled with
 * value.toString(). A centre d-pad press, or a touch released inside the button's bounds, reports
 * the pair through onValueSelected. When selected, pressed or focused, it shows a blue gradient
 * with white text; otherwise it shows a light gradient with black text. Both backgrounds are
 * static and shared by every instance.
 */
package com.dalbedor.gui.buttons;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import com.dalbedor.Main;
import com.dalbedor.gui.BGDrawable;
import com.dalbedor.gui.dialogs.TableDialog;

public class MenuButton extends Button {
	/**
	 * The empty state set comes last and acts as the default, so the text is black unless the
	 * button is selected, focused or pressed.
	 */
	protected static int[][] states = new int[][] { new int[] { android.R.attr.state_selected }, new int[] { android.R.attr.state_focused }, new int[] { android.R.attr.state_pressed }, new int[] { } };
	protected static int[] colors =  new int[] { Color.WHITE,  Color.WHITE,   Color.WHITE, Color.BLACK };

	public Object value;
	public int index;	
	
	protected static BGDrawable selected = null,
														  normal = null;
	
	private TableDialog tableDialog;
	
	protected void setupButtons() {
		selected = new BGDrawable(0xff508087, 0xff104050, 0xff70a0a7);
		normal = new BGDrawable(0xffd7d7d7, 0xffa0a0a0, 0xffffffff);
	}
	
	@SuppressWarnings("deprecation")
	public MenuButton(Context context, TableDialog parentDialog, Object value, int index) {
		super(context);
		
		this.value = value;
		this.index = index;													
		this.tableDialog = parentDialog;
				
		// Only the first button builds the backgrounds; every later button reuses the same two
		// BGDrawable objects.
		if( selected == null ) {
			setupButtons();
		}
		
		setText(value.toString());		
		
		ColorStateList csl = new ColorStateList(states, colors);		
		StateListDrawable	gd = new StateListDrawable();		
		
		setPadding(0, Main.LINE_WIDTH, 0, 0);
		setFocusableInTouchMode(true);
		
		gd.addState(new int[] { android.R.attr.state_selected }, selected);
		gd.addState(new int[] { android.R.attr.state_pressed }, selected);
		gd.addState(new int[] { android.R.attr.state_focused }, selected);
		gd.addState(new int[] { android.R.attr.state_enabled }, normal);
		
		setFocusableInTouchMode(true);		
		setTextColor(csl);
		setTypeface(Typeface.DEFAULT_BOLD);		
		setBackgroundDrawable(gd);
	}
	
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event ) {
		boolean processed = false;
		
		if( keyCode == KeyEvent.KEYCODE_DPAD_CENTER ) {
			tableDialog.onValueSelected(value, index);
			processed = true;
		}
		
		return processed ? true : super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event ) {
		// The coordinates are relative to the button, so a release dragged outside it selects
		// nothing. The event still goes to super, so the pressed state clears.
		if( event.getAction() == MotionEvent.ACTION_UP )
			if( event.getX() > 0 && event.getY() > 0 && event.getX() < getWidth() && event.getY() < getHeight() )
				tableDialog.onValueSelected(value, index);
		return super.onTouchEvent(event);
	}				
}
