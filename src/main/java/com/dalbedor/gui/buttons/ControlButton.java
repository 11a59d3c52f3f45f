/*
 * Provides an image button whose background is a translucent black only while focused. The focused
 * gradient and the padding are static: the first instance builds them and later instances reuse
 * them.
 */
package com.dalbedor.gui.buttons;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.ImageButton;

import com.dalbedor.Main;

public class ControlButton extends ImageButton {
	
	static GradientDrawable bgSelected = null;
	static int pad;
	
	@SuppressWarnings("deprecation")
	public ControlButton( Context context, View.OnClickListener l, int image ) {		
		super(context);
				
		setOnClickListener(l);
		setImage(image);
		
		if( bgSelected == null ) {			
			bgSelected = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0x70000000, 0x70000000 });
			pad = Main.scalePixel(12);
		}
		
		StateListDrawable sld = new StateListDrawable();
		sld.addState(new int[] { android.R.attr.state_focused }, bgSelected);
		// A StateListDrawable uses the first state that matches, so the focused state is tested
		// before the enabled state, which has no background.
		sld.addState(new int[] { android.R.attr.state_enabled }, null);

		setPadding(pad, pad, pad, pad);
		setBackgroundDrawable(sld);
	}	
	
	public void setImage(int image) {
		setImageResource(image);		
	}	
}
