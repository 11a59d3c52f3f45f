/*
 * Spells twenty-one tones from E (64) to Eb (75). Enharmonic spellings share a value, so Fs and Gb
 * are both 66.
 */
package com.dalbedor.data;

public enum ChordTone {
	E("E", 64),
	Es("E#", 65),
	Fb("Fb", 64),
	F("F", 65),
	Fs("F#", 66),
	Gb("Gb", 66),
	G("G", 67),
	Gs("G#", 68),
	Ab("Ab", 68),
	A("A", 69),
	As("A#", 70),
	Bb("Bb", 70),
	B("B", 71),
	Bs("B#", 72),
	Cb("Cb", 71),
	C("C", 72),
	Cs("C#", 73),
	Db("Db", 73),
	D("D", 74),
	Ds("D#", 75),
	Eb("Eb", 75);
	
	public String name;
	public int value;
	
	ChordTone(String name, int value) {
		this.name = name;
		this.value = value;
	}
	
	public String toString() {
		return name;
	}
}
