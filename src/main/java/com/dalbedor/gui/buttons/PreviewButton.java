/*
 * Shows a small gradient box next to a bold preview label. setActive swaps the box between a grey
 * gradient and a blue one. Both gradients have a black border one line width thick.
 */
package com.dalbedor.gui.buttons;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalbedor.Main;
import com.dalbedor.R;

public class PreviewButton extends LinearLayout {
	
	private GradientDrawable gradientOff,
													 gradientOn;

	private View box;
	
	public PreviewButton( Context context ) {
		super(context);
		gradientOff = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xffa0a0a0, 0xff404040 });
		gradientOn = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xff508087, 0xff104050 });
		gradientOff.setStroke(Main.LINE_WIDTH, Color.BLACK);	
		gradientOn.setStroke(Main.LINE_WIDTH, Color.BLACK);			
		
		box = new View(context);	
		box.setBackgroundDrawable(gradientOff);			
		setFocusableInTouchMode(true);
		
		TextView toggle = new TextView(context);
		toggle.setText(R.string.button_preview);
		toggle.setTypeface(Typeface.DEFAULT_BOLD);	
		toggle.setTextColor(Color.WHITE);
		toggle.setPadding(Main.scalePixel(4), 0, 0, 0);

		// The box is 9 by 16 scaled pixels with weight 1, so its slot takes any spare width, while
		// the label keeps its wrapped size.
		LayoutParams lpBox = new LayoutParams(Main.scalePixel(9), Main.scalePixel(16), 1.0f),
								 lpText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lpBox.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		lpBox.setMargins(0, Main.LINE_WIDTH, 0, Main.LINE_WIDTH);
				
		lpText.gravity = Gravity.CENTER_VERTICAL;
		
		addView(box, lpBox);
		addView(toggle, lpText);		
	}

	public void setActive( boolean active ) {
		box.setBackgroundDrawable(active ? gradientOn : gradientOff);
		// Requests a new layout pass after the background swap.
		box.requestLayout();
	}		
}
