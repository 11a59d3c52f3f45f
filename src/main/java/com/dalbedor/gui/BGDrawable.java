/*
 * Draws a vertical linear gradient background with a thin line along its top edge. The constructor
 * sets up the gradient and the line paint. onBoundsChange forces the right edge to the screen
 * width and the height to 44 scaled pixels, whatever bounds were asked for. draw paints the
 * gradient and then the line.
 */
package com.dalbedor.gui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

import com.dalbedor.Main;

public class BGDrawable extends GradientDrawable {
	private Paint white;
	
	public BGDrawable( int gradientLow, int gradientHigh, int lineColor ) {
		super(Orientation.TOP_BOTTOM, new int[] { gradientLow, gradientHigh });
		setGradientType(GradientDrawable.LINEAR_GRADIENT);
		setDither(true);		
		
		white = new Paint();
		white.setColor(lineColor);
		white.setStrokeWidth(Main.LINE_WIDTH);
	}		
	
	@Override
	protected void onBoundsChange(Rect bounds) {
		// Lets the gradient redo its geometry for the new bounds.
		super.onBoundsChange(bounds);
		setBounds(bounds.left, bounds.top, Main.SCREEN_WIDTH, Main.scalePixel(44));
	}
	
	@Override
	public void draw( Canvas c ) {
		super.draw(c);
		// A y of 0.5 centres a one-pixel stroke on the first pixel row.
		c.drawLine(0, 0.5f, getBounds().width(), 0.5f, white);
	}		
}
