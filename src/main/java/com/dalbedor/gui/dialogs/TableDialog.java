/*
 * Base for full-width, bottom-anchored selector dialogs that show a grid of choice buttons above
 * one row of command buttons. The constructor builds the vertical layout and the close button.
 * Subclasses then call addTitle, addContent and addButtons in that order, because each appends to
 * the layout and addButtons reads the table's width. Choices arrive through onValueSelected, and
 * previewActive, toggled from the title's preview button, tells subclasses whether to apply a
 * value and stay open or to dismiss.
 */
package com.dalbedor.gui.dialogs;

import android.app.Dialog;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.dalbedor.Main;
import com.dalbedor.R;
import com.dalbedor.gui.DialogBG;
import com.dalbedor.gui.buttons.DialogButton;
import com.dalbedor.gui.buttons.MenuButton;
import com.dalbedor.gui.buttons.PreviewButton;

public abstract class TableDialog extends Dialog {

	/**
	 * One background drawable is made on first construction and then shared by every dialog of
	 * this kind.
	 */
	private static DialogBG bg = null;

	protected boolean previewActive;

	protected LinearLayout layout;
	protected TextView titleView;
	protected ScrollView scrollView;
	protected TableLayout table;
	protected LinearLayout buttons;
	protected PreviewButton previewButton;
	protected DialogButton closeButton;

	protected boolean shouldScroll = false;

	protected LinearLayout.LayoutParams fill;

	protected String value;
	protected Object[] values;
	protected int columns;

	protected Main context;

	public TableDialog(Main ctx, boolean scroll) {

		super(ctx, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

		context = ctx;
		// shouldScroll must be set before setHeight, which reads it.
		shouldScroll = scroll;

		setHeight();

		if (bg == null) {
			bg = new DialogBG(0xFF202020, 0xFF070707, 0xFF303030);
		}

		fill = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
				1.0f);

		layout = new LinearLayout(ctx);
		layout.setBackgroundDrawable(bg);
		layout.setOrientation(LinearLayout.VERTICAL);
		final int padding = Main.scalePixel(16);
		layout.setPadding(padding, 0, padding, Main.scalePixel(12));

		setupCommandButtons();

		setContentView(layout);
	}

	/**
	 * Focuses the button of the first value equal to obj by mapping the flat index to row and
	 * column, e.g. index 9 with 4 columns is row 2, column 1; needs addContent to have run and a
	 * non-null obj.
	 */
	public void setFocus(Object obj) {
		int l = values.length;
		for (int i = 0; i < l; i++) {
			if (obj.equals(values[i])) {
				int r = i / columns;
				int c = i % columns;
				View b = ((TableRow) table.getChildAt(r)).getChildAt(c);
				b.requestFocusFromTouch();
				break;
			}
		}
	}
	
	public void setHeight() {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Only non-scrolling dialogs shrink to their content; scrolling ones keep the window's
		// existing height so the scroll view has room.
		if (!shouldScroll) lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
	}

	protected void addTitle(int titleId, boolean usePreview) {

		titleView = new TextView(context);
		titleView.setText(titleId);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		titleView.setTextColor(0xffffffff);
		titleView.setPadding(0, Main.scalePixel(12), 0, Main.scalePixel(8));

		if (usePreview) {
			previewButton = new PreviewButton(context);
			previewButton.setPadding(Main.scalePixel(8), Main.scalePixel(12), 0, Main.scalePixel(8));

            previewButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setPreviewActive(!previewActive);
                    // Returning false leaves the event to the button's own touch handling.
                    return false;
                }
            });

			LinearLayout titleContainer = new LinearLayout(context);
			titleContainer.setOrientation(LinearLayout.HORIZONTAL);
			titleContainer.addView(titleView, fill);
			titleContainer.addView(previewButton,
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT, 0));

			layout.addView(titleContainer);

		} else {
			layout.addView(titleView);
		}
	}

	protected void setPreviewActive(boolean active) {
		previewActive = active;
		// previewButton exists only when addTitle ran with usePreview true, so callers must not
		// reach here otherwise.
		previewButton.setActive(active);
	}

	public abstract void onValueSelected(Object value, int index);

	/**
	 * Default cell is a MenuButton carrying its value and index; a single-column list gets
	 * indented, left-aligned text.
	 */
	protected View makeButtonForIndex(int index) {
		MenuButton db = new MenuButton(context, this, values[index], index);
		if (columns == 1) {
			db.setPadding(Main.scalePixel(16), 0, 0, 0);
			db.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		}
		return db;
	}

	protected void addContent(int cols, Object[] data) {

		int lineSize = Main.scalePixel(1);
		table = new TableLayout(context);
		table.setStretchAllColumns(true);
		table.setBackgroundColor(0xFF000000);
		// The black background shows through the cell margins as grid lines, and this padding
		// draws the left and bottom edges that the cells' top and right margins leave out.
		table.setPadding(lineSize, 0, 0, lineSize);

		buildTable(cols, data);

		LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,
				1.0f);
		tableParams.setMargins(0, 0, 0, Main.scalePixel(10));

		// With scrolling the table sits in a ScrollView with a grey, black-stroked background and
		// a fading edge; weight 1 lets either take the space left between title and buttons.
		if (shouldScroll) {

			GradientDrawable gd = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
							0xFF606060, 0xFF606060 });			
			gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			gd.setStroke(lineSize, 0xFF000000);

			scrollView = new ScrollView(context);
			scrollView.setBackgroundDrawable(gd);
			scrollView.setVerticalFadingEdgeEnabled(true);
			scrollView.addView(table);

			layout.addView(scrollView, tableParams);

		} else {
			layout.addView(table, tableParams);
		}
	}

	protected void buildTable(int cols, Object[] data) {

		values = data;
		columns = cols;
		TableRow.LayoutParams tp = new TableRow.LayoutParams(0,
                Main.scalePixel(44), 1.0f);

		tp.setMargins(0, Main.LINE_WIDTH, Main.LINE_WIDTH, 0);

		// round up so a partly filled last row is still shown
		int rl = (data.length + columns - 1) / columns;
		for (int r = 0; r < rl; r++) {
			TableRow row = new TableRow(context);

			// The second condition stops the last row at the final value instead of indexing past
			// the array.
			for (int c = 0; c < columns && columns * r + c < data.length; c++) {
				row.addView(makeButtonForIndex(columns * r + c), tp);
			}
			table.addView(row);
		}
	}

	protected void addButtons(DialogButton[] buttons) {

		TableLayout buttonTable = new TableLayout(context);
		buttonTable.setStretchAllColumns(true);
		buttonTable.setBackgroundColor(0xFF000000);
		buttonTable.setPadding(Main.LINE_WIDTH, 0, 0, Main.LINE_WIDTH);

		// Reads the table's current width, so addContent must run first; weight 1 spreads the
		// buttons evenly across the row.
		TableRow.LayoutParams tp = new TableRow.LayoutParams(table.getWidth(),
				Main.scalePixel(44), 1.0f);

		tp.setMargins(0, Main.LINE_WIDTH, Main.LINE_WIDTH, 0);

		TableRow row = new TableRow(context);

		int l = buttons.length;
		for (int i = 0; i < l; i++) {
			row.addView(buttons[i], tp);
		}

		buttonTable.addView(row);
		layout.addView(buttonTable);
	}

	private void setupCommandButtons() {
		closeButton = new DialogButton(context, R.string.button_close,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// onClose clears preview and tells the activity the selection was
						// cancelled before the dialog closes.
						onClose();
						dismiss();
					}
				});
	}

	protected void onClose() {
		if (previewButton != null) setPreviewActive(false);

		context.onSelectorCanceled();
	}
}
