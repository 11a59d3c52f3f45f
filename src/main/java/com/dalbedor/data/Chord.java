/*
 * Models one chord as a root, a bass, a type and a duration, and precomputes a ladder of voicings
 * as note numbers built from the type's intervals. Patterns then read single notes from the
 * current voicing by index, by scale step or chromatically. setInversions must run after any
 * change of root or type. invert picks the voicing nearest the previous chord's, and
 * useOptimalInversion makes that voicing current.
 */
package com.dalbedor.data;

import com.dalbedor.midi.Pattern;

public class Chord {
	/**
	 * The table starts at E (64), so a tone's value minus 64 is its index here, which transpose
	 * relies on.
	 */
	private static ChordTone[] tones = {
		ChordTone.E, ChordTone.F, ChordTone.Fs, ChordTone.G, ChordTone.Gs, ChordTone.A,
		ChordTone.As, ChordTone.B, ChordTone.C, ChordTone.Cs, ChordTone.D, ChordTone.Ds
	};
	
	private ChordTone root;
	private ChordTone bass;
	private ChordType type;
	private ChordDuration duration;
	private int[] currentInversion;
	private int defaultInversionIndex;
	/**
	 * Both indices start at toneCount, the voicing whose notes are root.value plus the type's
	 * intervals. invert later changes this one.
	 */
	private int optimalInversionIndex;
	private int[][] inversions;
	private int toneCount;
	/**
	 * True when the type has no intervals; getTone(Pattern) then returns -1.
	 */
	private boolean isSilent = false;
	
	/**
	 * Copy constructor
	 * @param chord The chord to copy
	 */
	public Chord(Chord chord) {
		// Rebuilds the inversions, so the copy starts at the default voicing and does not keep the
		// source's chosen inversion.
		this(chord.root, chord.bass, chord.type, chord.duration);
	}

	public Chord(ChordTone root, ChordType type, ChordDuration duration) {
		this(root, root, type, duration);
	}

	public Chord(ChordTone root, ChordTone bass, ChordType type, ChordDuration duration) {
		
		this.root = root;
		this.bass = bass;
		this.type = type;
		this.duration = duration;
		
		setInversions();

	}

	public void useOptimalInversion(boolean b) {
		if (!isSilent) {
			currentInversion = inversions[b ? optimalInversionIndex : defaultInversionIndex];
		}
	}

	public void setInversions() {
		toneCount = type.values.length;
		defaultInversionIndex = toneCount;
		optimalInversionIndex = toneCount;
		isSilent = false;
		
		if (toneCount == 0) {
			isSilent = true;
			// Returns before any array is built, so a new silent chord keeps null inversions and a
			// null currentInversion.
			return;
		}
		
		// There are 2n+1 voicings. With values {0,4,7} and root C (72), index 0 is {60,64,67}, 1
		// is {64,67,72}, 2 is {67,72,76}, 3 is {72,76,79} and so on up to 6, which is {84,88,91}.
		int inversionCount = (toneCount * 2) + 1;
		inversions = new int[inversionCount][toneCount];		
		
		for (int i = 0; i < toneCount; i ++) {
			inversions[0][i] = root.value + type.values[i] - 12;
		}
		
		int id = 0;
		
		// Each inversion rotates the previous one and raises its top tone by an octave
		for (int i = 1; i < inversionCount; i ++) {		
			for (int j = 0; j < toneCount; j ++) {
				// id keeps counting across rows, so each row begins one place further along the
				// previous row, which gives a left rotation.
				inversions[i][j] = inversions[i - 1][++ id % toneCount];
			}
			inversions[i][toneCount - 1] += 12;
		}
		
		currentInversion = inversions[defaultInversionIndex];
	}
	
	public boolean isSlashChord() {
		return !root.equals(bass);
	}
	
	public void setType(ChordType ct) {
		type = ct;
		setInversions();
	}
	
	public void setRoot(ChordTone r, ChordTone b) {
		root = r;
		bass = b;
		setInversions();
	}
	
	public void setDuration(ChordDuration d) {
		duration = d;
	}
	
	private int getTone(int interval) {
		int sub = 0;
		
		if (interval < 0) {
			interval *= -1;
			
			if (interval < toneCount) {
				sub = 12;
			} else {
				sub = (interval / toneCount) * 12 + 12;
			}
		}
		
		// Example with toneCount 3 and current {72,76,79}: 4 reads index 1 and adds an octave to
		// give 88, -1 gives 76-12=64, and -4 gives sub 24 and so 52.
		int tone = currentInversion[interval % toneCount];
		// Only positive intervals climb here; sub already holds the octaves of a negative one.
		tone += (interval < toneCount || sub > 0) ? 0 : (interval / toneCount) * 12;
		tone -= sub;
		
		return tone;
	}
	
	public int getTone(Pattern p) {
		int interval = p.getSource();
		int rtnValue = -1;
		
		if (!isSilent) {
			if (p.isChromatic) {
				rtnValue = getChromaticTone(interval);
			} else {
				// For three-tone chords in guitar mode, indices above 2 drop by one, so 3 reads
				// the same tone as 2.
				interval = (p.inGuitarMode && toneCount == 3 && interval > 2) ? interval - 1 : interval;
				rtnValue = getTone(interval);
			}
		}
		
		return rtnValue;
	}
	
	public ChordTone getRoot() {
		return root;
	}
	
	public String getRootName() {
		return isSlashChord() ? root.name + "/" + bass.name : root.name;
	}
	
	public ChordTone getBass() {
		return bass;
	}
	
	public ChordType getType() {
		return type;
	}
	
	public ChordDuration getDuration() {
		return duration;
	}
	
	public boolean isSilent() {
		return isSilent;
	}
	
	public void transpose(int t) {
		// Subtracts 12 at most once. For example, C (72) up 5 gives index 13, then 1, which is F.
		int rootIndex = root.value - 64 + t;
		int bassIndex = bass.value - 64 + t;
		
		// Results always come from tones, so a flat spelling such as Bb comes back as its sharp.
		root = tones[rootIndex > 11 ? rootIndex - 12 : rootIndex];
		bass = tones[bassIndex > 11 ? bassIndex - 12 : bassIndex];

		setInversions();
	}
	
	public int getScaleTone(Pattern p) {
		int src = p.getSource();
		int rtnValue = -1;
		
		if (p.isChromatic) {
			rtnValue = getChromaticTone(src);
		} else {
			// Counts seven scale steps per octave, so src 9 gives scale[2] plus 12. Unlike
			// getTone, it does not check isSilent.
			rtnValue = root.value + type.scale[src % 7] + ((src / 7) * 12);
		}
		
		return rtnValue;
	}

	public int getChromaticTone(int interval) {
		// Interval 0 gives the bass, so a slash chord sounds its bass here. Other intervals count
		// semitones up from the root.
		return (interval == 0) ? bass.value : root.value + interval;
	}

	/**
	 * Valid indices run from 0 to 2*toneCount.
	 */
	public void setInversion(int i) {
		currentInversion = inversions[i];
	}
	
	/**
	 * Sets the chord to the default inversion
	 */
	
	public void setDefaultInversion() {
		setInversion(toneCount);
	}
	
	public int[][] getInversions() {
		return inversions;
	}
	
	public void invert(Chord previousChord) {
		
		/*
		 * Loop through the inversions of this chord and find the one closest to the previous chord's optimal inversion
		 */
		
		if (isSilent || previousChord.isSilent) {
			// A silent side leaves nothing to compare. For a silent chord this gives -1, which
			// useOptimalInversion never reads because it skips silent chords.
			optimalInversionIndex = toneCount - 1;
			return;
		}
		
		// Index 0 is never tried. A tie keeps the lower index because the test is strict, and only
		// the first min(toneCount) tones of the two chords are compared.
		int bestInversionIndex = 1;
		int inversionCount = inversions.length;
		int comparedToneCount = (previousChord.toneCount > toneCount) ? toneCount : previousChord.toneCount;
		
		int[] results = new int[inversionCount];
		// Reads the previous chord's chosen index, so chords should be inverted in order from the
		// first.
		int[] previousChordInversion = previousChord.inversions[previousChord.optimalInversionIndex];

		for (int i = 1; i < inversionCount; i ++) { 
			for (int j = 0; j < comparedToneCount; j ++) {
				results[i] += Math.abs(previousChordInversion[j] - inversions[i][j]);
			}

			if (results[i] < results[bestInversionIndex]) {
				bestInversionIndex = i;
			}
		}

		// Only records the choice; useOptimalInversion(true) makes it current.
		optimalInversionIndex = bestInversionIndex;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();

		sb.append(root.name);
		
		if (!root.equals(bass)) {
			sb.append("/" + bass.name);
		}
		
		// Ends with a newline, unlike getName.
		sb.append(" " + type.name + " " + duration.name + "\n");
				
		return sb.toString();
	}
	
	public String describeInterval() {
		StringBuffer sb = new StringBuffer();
		sb.append("Intervals: ");
		
		for (int i = 0; i < toneCount; i ++) {
			sb.append(currentInversion[i] + " ");
		}
		
		return sb.toString();
	}
	
	public String getName() {
		return (isSlashChord() ? root.name + "/" + bass.name : root.name) + " " + type.name + " " + duration.name;
	}
}
