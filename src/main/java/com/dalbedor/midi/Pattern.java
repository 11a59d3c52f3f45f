/*
 * Holds one source's repeating step pattern: a velocity row plus optional leading, delay and slide
 * rows, all parsed from strings of digits and dots. An optional row that is never set reads as
 * EMPTY at every step.
 */
package com.dalbedor.midi;

public final class Pattern {
	private int				source,
							velocities[];
	private int				leading[]				= null,
							slides[]				= null,
							delay[]					= null;
	public static final int	EMPTY					= -99;
	public boolean			isChromatic				= false,
							inGuitarMode			= false;

	public Pattern(int s, String pattern) {
		source = s;
		velocities = parsePattern(pattern);
	}

	/**
	 * A null pattern leaves the row as it was.
	 */
	public void setLeading(String pattern) {
		if (pattern != null) {
			leading = parsePattern(pattern);
		}
	}

	public void setDelay(String pattern) {
		if (pattern != null) {
			delay = parsePattern(pattern);
		}
	}

	public void setSlides(String pattern) {
		if (pattern != null) {
			slides = parsePattern(pattern);
		}
	}

	/**
	 * Each '.' becomes EMPTY and each digit becomes its value from 0 to 9, so "9.5" gives {9,
	 * EMPTY, 5}; any other character throws NumberFormatException.
	 */
	private int[] parsePattern(String s) {
		int l = s.length();
		int p[] = new int[l];
		for (int i = 0; i < l; i++) {
			p[i] = s.charAt(i) == '.' ? EMPTY : Integer.parseInt(String.valueOf(s.charAt(i)));
		}
		return p;
	}

	public void setChromatic(boolean c) {
		isChromatic = c;
	}

	public void setGuitarMode(boolean n) {
		inGuitarMode = n;
	}

	public int getSource() {
		return source;
	}

	/**
	 * The index wraps modulo the row length: with {9, EMPTY, 5}, n = 4 reads index 1 and returns
	 * EMPTY. An empty row or a negative n throws.
	 */
	public int getVelocityAt(int n) {
		return velocities[n % velocities.length];
	}

	public int getLeadingAt(int n) {
		return leading == null ? EMPTY : leading[n % leading.length];
	}

	public int getDelayAt(int n) {
		return delay == null ? EMPTY : delay[n % delay.length];
	}

	public int getSlideAt(int n) {
		return slides == null ? EMPTY : slides[n % slides.length];
	}
	
	public int[] getVelocities() {
		return velocities;
	}
}
