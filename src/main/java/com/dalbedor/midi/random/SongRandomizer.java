/*
 * Shared base for the generators. A subclass sets duration, fills chords with seven rows of types
 * and progression with degrees 1 to 7, then calls combine. combine gives each degree a C-major
 * root and a random type from its row, then applies a random transposition of 0 to 11.
 */
package com.dalbedor.midi.random;

import com.dalbedor.data.Chord;
import com.dalbedor.data.ChordDuration;
import com.dalbedor.data.ChordTone;
import com.dalbedor.data.ChordType;
import com.dalbedor.midi.Progression;

import java.util.HashMap;
import java.util.Random;

public abstract class SongRandomizer {
	protected Random			r			= new Random();
	/**
	 * Degree n maps to scale[n - 1], so degree 5 is G before transposition.
	 */
	protected ChordTone			scale[]		= new ChordTone[]{ ChordTone.C, ChordTone.D, ChordTone.E, ChordTone.F, ChordTone.G, ChordTone.A, ChordTone.B};
	protected ChordType			chords[][];
	protected int				progression[];
	protected ChordDuration		duration;
	
	public abstract Progression makeProgression(ChordDuration d);
	
	protected int[] selectProgression(int[][] progressions) {
		return progressions[r.nextInt(progressions.length)];
	}
	
	protected Progression combine() {
		Progression p = new Progression();
		ChordType type[] = null;
		int length = progression.length;
		
		for(int i=0;i<length;i++) {
			type = chords[progression[i]-1];
			ChordTone root = scale[progression[i]-1];
			ChordType t = type[r.nextInt(type.length)];
			p.add(new Chord(root, t, duration));
		}
		
		// The first chord is forced to the first type in its row. The last chord is forced to the
		// first type of the last degree's row, which type still holds after the loop. An empty
		// progression throws here.
		p.getChord(0).setType(chords[progression[0]-1][0]);
		p.getChord(length - 1).setType(type[0]);
		p.transpose(r.nextInt(12));
		return p;
	}
	
	private int[] substitute(int[] progression) {
		HashMap<Integer, Integer[]> substitutions = new HashMap<Integer, Integer[]>();
		substitutions.put(1,new Integer[]{ 1, 3, 6 });
		substitutions.put(2,new Integer[]{ 2, 4 });
		substitutions.put(3,new Integer[]{ 1, 3, 6 });
		substitutions.put(4,new Integer[]{ 2, 4 });
		substitutions.put(5,new Integer[]{ 5, 7 });
		substitutions.put(6,new Integer[]{ 1, 3, 6 });
		substitutions.put(7,new Integer[]{ 5, 7 });
		
		for(int i=0, l = progression.length; i < l; i++){
			Integer[] subs = substitutions.get(progression[i]);
			int subIndex = r.nextInt(subs.length);
			progression[i] = subs[subIndex];
		}
		return progression;
	}
}
