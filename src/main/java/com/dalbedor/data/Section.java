/*
 * A named chord progression with a flag marking it as a repeat.
 */
package com.dalbedor.data;

import com.dalbedor.midi.Progression;

public class Section {
	
	private String name;
	private Progression progression;
	private boolean repeated;
	
	public Section(String name, Progression progression, boolean repeated) {
		this.name = name;
		this.progression = progression;
		this.repeated = repeated;
	}
	
	/**
	 * Shares the same Progression object, so edits to the chords show in both the original and the
	 * repeat.
	 */
	public Section getRepetition() {
		return new Section("Repeat " + name, progression, true);
	}
	
	/**
	 * Builds new Chord objects with the same root, bass, type and duration, so the copy can be
	 * edited on its own; the copy is never marked as repeated.
	 */
	public Section getCopy() {
		Progression p = new Progression();
		int l = progression.getLength();
		for (int i = 0; i < l; i++) {
			Chord chord = progression.getChord(i);
			p.add(new Chord(chord.getRoot(), chord.getBass(), chord.getType(), chord.getDuration()));
		}
		return new Section("Copy of " + name, p, false);
	}

	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public Progression getProgression() {
		return progression;
	}

	public void setProgression(Progression progression) {
		this.progression = progression;
	}
	
	public boolean isRepeated() {
		return repeated;
	}
	
	public void setRepeated(boolean repeated) {
		this.repeated = repeated;
	}

	@Override
	public String toString() {
		return name;
	}
	
	public String describe() {
		String s = "section name: " + name + "\n";
		return s + progression.toString();
	}
	
}
