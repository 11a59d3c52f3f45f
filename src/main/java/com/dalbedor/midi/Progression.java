/*
 * Keeps an ordered list of chords and a running total of their duration values, so getDuration
 * never walks the list. Adding, removing or resizing a chord updates the total at the same time.
 * Root, type, inversion and transposition edits leave the total unchanged.
 */
package com.dalbedor.midi;

import com.dalbedor.data.Chord;
import com.dalbedor.data.ChordDuration;
import com.dalbedor.data.ChordTone;
import com.dalbedor.data.ChordType;

import java.util.ArrayList;

public class Progression {
	private ArrayList<Chord>	list	= new ArrayList<Chord>();
	private int					duration= 0;

	public Progression() {}

	public void add(Chord c) {
		add(c, list.size());
	}

	public void add(Chord c, int i) {
		list.add(i, c);
		duration += c.getDuration().value;
	}

	public void remove(int i) {
		Chord c = list.get(i);
		// The chord is read before it is removed so that its value can be subtracted, which keeps
		// the total equal to the sum over the list.
		duration -= c.getDuration().value;
		list.remove(i);
	}

	public int getLength() {
		return list.size();
	}

	public Chord getChord(int i) {
		return list.get(i);
	}

	public void setRoot(int i, ChordTone root, ChordTone bass) {
		getChord(i).setRoot(root, bass);
	}

	public void setType(int i, ChordType t) {
		getChord(i).setType(t);
	}

	public void setDuration(int i, ChordDuration d) {
		Chord c = getChord(i);
		// The old value is swapped for the new one: durations 4, 4 and 2 total 10, and changing
		// the last to 4 gives 10 - 2 + 4 = 12.
		duration = duration - c.getDuration().value + d.value;
		c.setDuration(d);
	}
	
	public void setFirstInversion(int octave) {
		list.get(0).setInversion(octave);
	}
	
	public void clear() {
		list.clear();
		duration = 0;
	}

	public void transpose(int t) {
		int l = list.size();
		for (int i = 0; i < l; i++) {
			list.get(i).transpose(t);
		}
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		int l = list.size();
		for (int i = 0; i < l; i++) {
			sb.append(list.get(i).toString());
		}
		return sb.toString();
	}
	
	public int getDuration() {
		return duration;
	}
}
