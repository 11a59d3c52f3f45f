/*
 * Provides a settings button with white bold text and no background except a translucent black
 * fill while focused. Unlike ControlButton, it builds its focus drawable per instance and pads
 * only its right side.
 */
package com.dalbedor.gui.buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

import com.dalbedor.Main;

public class SettingsButton extends Button {

	@SuppressWarnings("deprecation")
	public SettingsButton( Context context, View.OnClickListener l, String text ) {		
		super(context);
		
		GradientDrawable bgSelected = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0x70000000, 0x70000000 });
		
		setPadding(0, 0, Main.scalePixel(8), 0);		
		setTextColor(Color.WHITE);
		setOnClickListener(l);
			
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused }, bgSelected);
		// An enabled but unfocused button maps to no drawable and stays transparent.
		sld.addState(new int[] { android.R.attr.state_enabled }, null);

		setBackgroundDrawable(sld);
		setTypeface(Typeface.DEFAULT_BOLD);		
		setText(text);
	}		
}
