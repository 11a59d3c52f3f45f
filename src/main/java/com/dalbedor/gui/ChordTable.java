/*
 * Lays out one ChordRow per chord of a Progression and tracks two rows: the edit row being changed
 * and the play row highlighted during playback. While playback is stopped, setEditRow(ChordRow)
 * keeps the play row equal to the edit row. add and remove insert or drop a row, move the edit
 * row, and renumber the later rows so each row's index matches its child position.
 */
package com.dalbedor.gui;

import android.graphics.Rect;
import android.widget.TableLayout;

import com.dalbedor.Main;
import com.dalbedor.data.Chord;
import com.dalbedor.midi.Progression;

public class ChordTable extends TableLayout {
	
	private Main context;	
	private ChordRow editRow, playRow;
	private int lastColumn;
	private Runnable scrollTo;
	private Rect focusRect;
	
	public ChordTable( final Main context ) {
		super(context);
		this.context = context;
		focusRect = new Rect();
		
		// This runs from post after an insert, so scrolling and refocusing wait until layout has
		// measured the new row. lastColumn carries the focused column across the insert.
		scrollTo = new Runnable() {
			public void run() {
				scrollTo(editRow);
				editRow.highlightColumn(lastColumn);
			}
		};
		
		setPadding(Main.scalePixel(16), Main.scalePixel(12), Main.scalePixel(16), Main.scalePixel(12));	
	}
		
	public void setProgression( Progression p ) {		
		removeAllViews();
		
		int len = p.getLength();
		
		for( int i = 0; i < len; i++ )
			addView(new ChordRow(context, this, p.getChord(i), i));
		
		// This needs at least one chord, since getRow(0) must be a real row for editRow to be
		// usable below.
		setEditRow(getRow(0));
		
		if( context.isPlaying() )
			setPlayRow(0);
		else
			editRow.highlightColumn(0);
	}
	
	public ChordRow getPlayRow() {
		return playRow;
	}
	
	public int getPlayRowIndex() {
		return playRow.getIndex();
	}
	
	public int getEditRowIndex() {
		return editRow.getIndex();
	}
	
	public int getEditRowColumnIndex() {
		return editRow == null ? 0 : editRow.getColumnIndex();
	}
	
	public ChordRow getEditRow() {
		return editRow;
	}
	
	public void toggleRowHighlight(boolean h) {
		if( playRow != null ) {
			playRow.toggleHighlight(h);
			if( h )
				scrollTo(playRow);
		}
	}
	
	private void scrollTo( ChordRow row ) {
		row.getHitRect(focusRect);
		// The rectangle is extended by one row height below the row, so the following row also
		// comes into view.
		focusRect.bottom += row.getHeight();
		requestRectangleOnScreen(focusRect);
	}
	
	public void setEditRow(ChordRow row) {
		editRow = row;
		
		if( !context.isPlaying() )
			playRow = editRow;
	}
	
	/**
	 * Unlike the ChordRow overload, this one leaves playRow unchanged.
	 */
	public void setEditRow(int row) {
		editRow = (ChordRow)getChildAt(row);
	}
	
	public void setPlayRow(int newPlayRow) {
		if( playRow != null ) {
			if( playRow.getId() != newPlayRow ) {
				toggleRowHighlight(false);
				playRow = (ChordRow)getChildAt(newPlayRow);
				toggleRowHighlight(true);
			}
		}		
	}
	
	private void updateChordOrderFrom( int from ) {
		int len = getChildCount();
		
		for( int i = from; i < len; i++ )
			((ChordRow)getChildAt(i)).setIndex(i);
	}
	
	/**
	 * The new row takes position row and pushes the old occupant down to row + 1. That pushed row
	 * becomes the edit row, and renumbering starts from it.
	 */
	public void add( Chord c, int row ) {
		lastColumn = getEditRowColumnIndex();		
		ChordRow cr = new ChordRow(context, this, c, row);				
				
		addView(cr, row);
		setEditRow(row + 1);
		updateChordOrderFrom(row + 1);
		
		post(scrollTo);
	}
	
	public void resetHighlight() {
		getRow(0).highlightColumn(0);
	}
	
	public void remove(int row) {
		int last = getChildCount() - 1,
			column = getEditRowColumnIndex();
		
		// Removing the last row moves the edit row up by one; otherwise the row that slides into
		// the freed slot is chosen. With 4 rows, removing row 3 picks row 2, and removing row 1
		// picks the new row 1.
		int next = row == last ? row - 1 : row;
			
		removeViewAt(row);
		setEditRow(next);		
		editRow.highlightColumn(column);
		updateChordOrderFrom(next);
	}
	
	private ChordRow getRow(int index) {
		return ((ChordRow)getChildAt(index));
	}
}
