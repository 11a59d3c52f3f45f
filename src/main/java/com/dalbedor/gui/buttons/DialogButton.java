/*
 * Provides a dialog button with white bold text on a dark gradient that turns lighter when pressed
 * or focused. The two-argument constructor builds the whole look. The three-argument one also
 * attaches a click listener.
 */
package com.dalbedor.gui.buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

import com.dalbedor.Main;
import com.dalbedor.gui.BGDrawable;

public class DialogButton extends Button {
	@SuppressWarnings("deprecation")
	public DialogButton(Context context, int textResId, View.OnClickListener l) {
		this(context, textResId);
		
		setOnClickListener(l);
	}
	
	@SuppressWarnings("deprecation")
	public DialogButton(Context context, int textResId) {
		super(context);
		
		setText(textResId);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);		
		
		StateListDrawable	gd = new StateListDrawable();
		BGDrawable selected = new BGDrawable(0xff404040, 0xff202020, 0xff606060),
								 normal = new BGDrawable(0xff303030, 0xff101010, 0xff404040);
		
		// The top padding of one line width matches the line that BGDrawable draws along the top
		// edge.
		setPadding(0, Main.LINE_WIDTH, 0, 0);
		
		// The first matching state wins, so pressed and focused take precedence over the plain
		// enabled look.
		gd.addState(new int[] { android.R.attr.state_pressed }, selected);
		gd.addState(new int[] { android.R.attr.state_focused }, selected);
		gd.addState(new int[] { android.R.attr.state_enabled }, normal);
		
		setBackgroundDrawable(gd);		
	}
}
