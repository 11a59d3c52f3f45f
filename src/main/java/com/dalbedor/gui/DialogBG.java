/*
 * Draws a dialog background in layers: a solid fill in the high gradient colour, a gradient band
 * 64 scaled pixels tall across the top, then a black line with a line-coloured line directly
 * beneath it. onBoundsChange stores the width that draw uses for both lines and sizes the band.
 */
package com.dalbedor.gui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;

import com.dalbedor.Main;

public class DialogBG extends ColorDrawable {
	
	private Paint white, black;
	private GradientDrawable gd;
    private int w;
	
	public DialogBG( int gradientLow, int gradientHigh, int lineColor ) {
		super(gradientHigh);
        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { gradientLow, gradientHigh });
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);

        white = new Paint();
		white.setColor(lineColor);
		white.setStrokeWidth(Main.LINE_WIDTH);
				
		black = new Paint();
		black.setColor(Color.BLACK);
		black.setStrokeWidth(Main.LINE_WIDTH);
	}
	
	@Override
	protected void onBoundsChange( Rect bounds ) {
		super.onBoundsChange(bounds);
        w = bounds.width();
        gd.setBounds(0, 0, bounds.right, Main.scalePixel(64));
	}
	
	@Override
	public void draw( Canvas c ) {
		super.draw(c);
        gd.draw(c);
		// The second line is offset by one line width, so the two strokes stack instead of
		// overlapping.
		c.drawLine(0, 0.5f, w, 0.5f, black);
        c.drawLine(0, 0.5f + Main.LINE_WIDTH, w, 0.5f + Main.LINE_WIDTH, white);
	}		
}
