/*
 * Builds one table row for a chord: a row-number selector in column 0, then buttons for the
 * chord's root, type and duration in columns 1 to 3. Clicking a value button asks the activity to
 * show the dialog whose id that button carries. When any button gains focus, it becomes the active
 * button and this row becomes the table's edit row. The setters refresh the button text after the
 * chord changes. toggleHighlight marks all four buttons selected while this row is the playing
 * row.
 */
package com.dalbedor.gui;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.TableRow;

import com.dalbedor.Main;
import com.dalbedor.data.Chord;
import com.dalbedor.data.ChordDuration;
import com.dalbedor.data.ChordTone;
import com.dalbedor.data.ChordType;
import com.dalbedor.gui.buttons.ChordButton;
import com.dalbedor.gui.buttons.ChordSelectorButton;

public class ChordRow extends TableRow implements OnClickListener, OnFocusChangeListener {

	/**
	 * These layouts are shared by every row and built by the first constructor call. The selector
	 * column has a fixed width and weight 0, and the chord columns split the leftover width with
	 * weight 1 each.
	 */
	private static LayoutParams selectorLayout = null, 
															chordLayout = null;
	
	private ChordTable table;
	private Main context;
	private ChordSelectorButton rowButton;			
	private ChordButton rootButton,
											typeButton,
											durationButton,
											activeButton = null;
	private boolean highlighted;	
	private int index;
	
	public ChordRow( final Main context, final ChordTable table, Chord chord, int index ) {
		super(context);
		if( selectorLayout == null ) {
			final int margin = Main.scalePixel(2),
								width = Main.scalePixel(42);
														
			selectorLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
			selectorLayout.setMargins(margin, margin, margin, margin);
			selectorLayout.weight = 0;
			selectorLayout.width = width;
			
			chordLayout = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			chordLayout.setMargins(margin, margin, margin, margin);
			chordLayout.weight = 1;
			chordLayout.width = 80;
		}
		
		this.table = table;
		this.context = context;
		this.index = index;
	
		highlighted = false;
			
		rowButton = new ChordSelectorButton(this.context, index);
		rootButton = new ChordButton(this.context, chord.getRootName(), Main.DIALOG_ROOT, 1);
		typeButton = new ChordButton(this.context, chord.getType().name, Main.DIALOG_TYPE, 2);
		durationButton = new ChordButton(this.context, chord.getDuration().name, Main.DIALOG_DURATION, 3);

		rowButton.setOnFocusChangeListener(this);
		rootButton.setOnClickListener(this);
		rootButton.setOnFocusChangeListener(this);
		typeButton.setOnClickListener(this);
		typeButton.setOnFocusChangeListener(this);
		durationButton.setOnClickListener(this);
		durationButton.setOnFocusChangeListener(this);

		addView(rowButton, selectorLayout);
		addView(rootButton, chordLayout);
		addView(typeButton, chordLayout);
		addView(durationButton, chordLayout);
		
		// The row starts on the selector, so getColumnIndex returns 0 before any button has gained
		// focus.
		activeButton = rowButton;
		
		context.registerForContextMenu(this);
	}
	
	public void highlightColumn(int column) {
		// The column number equals the child position, because the children were added in column
		// order 0 to 3.
		getChildAt(column).requestFocus();
	}
	
	public void setActive( boolean isActive ) {
		rowButton.requestFocus();
	}
	
	public void toggleHighlight(boolean h) {
		highlighted = h;
		rowButton.setActive(h);
		rootButton.setActive(h);
		typeButton.setActive(h);
		durationButton.setActive(h);
	}
	
	public void onClick( View v ) {
		// Only the three value buttons register this click listener, so the cast holds, and their
		// type is a dialog id.
		activeButton = (ChordButton)v;
		context.showDialog(activeButton.getType());
	}			
	
	public void setRoot( ChordTone root, ChordTone bass ) {
		// When root and bass are equal, only the root name is shown; otherwise the root name, a
		// slash and the bass name are shown.
		if( root.equals(bass) )
			rootButton.setValue(root.name );
		else
			rootButton.setValue(root.name + "/" + bass.name);
	}
	
	public void setType( ChordType type ) {
		typeButton.setValue(type.name);
	}
	
	public void setDuration( ChordDuration duration ) {
		durationButton.setValue(duration.name);
	}
	
	public void setIndex( int index ) {
		this.index = index;
		// The shown number is one-based, so index 0 displays as 1.
		rowButton.setValue(String.valueOf(index + 1));
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getColumnIndex() {
		return activeButton.getColumnIndex();
	}
	
	public void onFocusChange( View v, boolean hasFocus ) { 
		// When a button loses focus, its selected look is kept if the row is highlighted as
		// playing, so a playing row keeps all its buttons lit.
		if( hasFocus ) {
			activeButton = (ChordButton)v;
			activeButton.setActive(true);
			table.setEditRow(this);
		} else if(!highlighted)
			activeButton.setActive(false);
	}	
}
