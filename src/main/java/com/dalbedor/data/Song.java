/*
 * Models a song as an ordered list of sections, each holding a chord progression, plus a tempo and
 * a style. A section is either an original or a repeat flagged by isRepeated(); repeats are tied
 * to their original only by an equal progression, so the remove, rename and index lookups search
 * the list for that match. A cursor (currentSection with its position sectionIndex) marks the
 * section being edited or played, and the add and remove methods re-sync sectionIndex after the
 * list changes. setTempo derives the seconds per beat that getTimeOffsetOfChordAt uses to turn
 * beat counts into milliseconds.
 */
package com.dalbedor.data;

import com.dalbedor.midi.Progression;

import java.util.ArrayList;

public class Song {
	private int tempo; // beats per minute
	private ArrayList<Section> sections;
	private long id;
	private String name;
	private Style style;
	/**
	 * Seconds per beat, kept in step with tempo by setTempo.
	 */
	private double beatDuration;
	private Section currentSection;
	/**
	 * Position of currentSection in sections; a stale value makes the time offsets and the
	 * formatted name wrong.
	 */
	private int sectionIndex;
	
	public Song(long id, String name, Style style, int tempo, Progression progression) {
		this.id = id;
		this.name = name;
		this.style = style;
		this.setTempo(tempo);
		sectionIndex = 0;
		sections = new ArrayList<Section>();
		currentSection = new Section("Section 1", progression, false);
		sections.add(currentSection);
	}	
	
	/**
	 * Leaves currentSection null, so gotoSection must be called after sections are added, as
	 * SongSerializer.unserialize does.
	 */
	public Song() {
		sectionIndex = 0;
		sections = new ArrayList<Section>();
	}
	
	/**
	 * Returns the start time in milliseconds of chord rowIndex in the current section: the beats
	 * of every earlier section plus the beats of the earlier chords in this one, times seconds per
	 * beat, times 1000. At 120 bpm (0.5 s per beat), 8 earlier beats plus 4 more give 12 beats, so
	 * 6000 ms.
	 */
	public int getTimeOffsetOfChordAt(int rowIndex) {
		int duration = 0;
		
		for (int i=0; i<sectionIndex; i++) {
			duration += sections.get(i).getProgression().getDuration();
		}
		
		for (int i=0; i<rowIndex; i++) {
			duration += currentSection.getProgression().getChord(i).getDuration().value;
		}
		
		return (int)(duration * beatDuration * 1000.0);
	}
	
	public void addSection(Section section, int i) {
		sections.add(i, section);
		// The current section keeps its index in step with its place in the list.
		sectionIndex = sections.indexOf(currentSection);
	}
	
	/**
	 * Appending leaves every earlier slot unchanged, so sectionIndex needs no update.
	 */
	public void addSection(Section section) {
		sections.add(section);
	}
	
	public Section getCurrentSection() {
		return currentSection;
	}

	public boolean hasNextSection() {
		return (sectionIndex + 1) < getSectionCount();
	}
	
	public boolean hasPreviousSection() {
		return sectionIndex > 0;
	}
	
	/**
	 * An index out of range falls back to 0 instead of failing; with an empty list sections.get(0)
	 * still throws IndexOutOfBoundsException.
	 */
	public boolean gotoSection(int i) {
		
		sectionIndex = (i < 0 || i >= getSectionCount()) ? 0 : i;
		
		currentSection = sections.get(sectionIndex);		
		return true;
	}
	
	public int getSectionCount() {
		return sections.size();
	}

	public int getUnrepeatedSectionCount() {		
		return getUnrepeatedSections().length;
	}

	/**
	 * Finds the first original whose progression equals the given section's; SongSerializer writes
	 * this position as the target of a repeat-section command. Returns 0 when nothing matches.
	 */
	public int getIndexOfRepeatedSection(Section needle) {
		int count = sections.size();
		
		for (int i=0; i<count; i++) {
			Section section = sections.get(i);
			if (section.isRepeated() == false 
			&& section.getProgression().equals(needle.getProgression())) {
				return i;
			}
		}
		
		return 0;
	}
	
	public Section getSection(int i) {
		return sections.get(i);
	}
	
	public int getSectionIndex() {
		return sectionIndex;
	}

	public Section getUnrepeatedSection(int i) {
		return getUnrepeatedSections()[i];
	}
	
	/**
	 * Copies the list into a new array, so reordering the array does not change the song.
	 */
	public Section[] getSections() {
		ArrayList<Section> sectionCollection = new ArrayList<Section>();
		int count = sections.size();
		for (int i=0; i<count; i++) {
			sectionCollection.add(sections.get(i));
		}
		return sectionCollection.toArray(new Section[sectionCollection.size()]);
	}

	/**
	 * Total length in beats, repeats included.
	 */
	public int getDuration() {
		int total = 0;
		int count = sections.size();
		for (int i=0; i<count; i++) {
			total += sections.get(i).getProgression().getDuration();
		}
		return total;
	}
	
	/**
	 * Removing an original also removes every repeat with an equal progression; removing a repeat
	 * removes only that one section. Either way the cursor is re-found by indexOf afterwards, and
	 * if the list ends up empty sections.get(0) throws.
	 */
	public boolean removeSection(int i) {
		Section original = sections.get(i);
		
		if (!original.isRepeated()) {
			
			// Repeats are gathered first and removed afterwards so the loop's indices stay valid
			// while it walks the list.
			ArrayList<Section> eraseIds = new ArrayList<Section>();
			
			for (int j=0, m=sections.size(); j<m; j++) {
				
				Section section = sections.get(j);
				
				if (section.isRepeated()) {
					if (section.getProgression().equals(original.getProgression())) {
						eraseIds.add(section);
					}
				}				
			}
			
			for (int j=0, m=eraseIds.size(); j<m; j++) {
				sections.remove(eraseIds.get(j));
			}
			
			if (original.equals(currentSection)) {
				sectionIndex = (i > 0) ? sectionIndex-1 : 0;
				currentSection = sections.get(sectionIndex);
			}
			
			sections.remove(original);
			// A current section that left the list (the original at slot 0, or one of its
			// repeats) is replaced by the one now at slot 0.
			sectionIndex = Math.max(0, sections.indexOf(currentSection));
			currentSection = sections.get(sectionIndex);
			
			return true;
			
		} else {
			// Removing a repeat earlier in the list shifts the cursor's slot, hence the indexOf
			// lookup.
			sections.remove(original);
			sectionIndex = Math.max(0, sections.indexOf(currentSection));
			currentSection = sections.get(sectionIndex);
			return true;
		}
	}

	/**
	 * this doesn't include repeated sections, only originals
	 */
	public Section[] getUnrepeatedSections() {
		
		ArrayList<Section> unrepeated = new ArrayList<Section>();		
		
		for (int i=0, m=sections.size(); i<m; i++) {
			
			Section section = sections.get(i);
			
			if (!section.isRepeated()) {
				unrepeated.add(section);
			}
		}
		
		return unrepeated.toArray(new Section[unrepeated.size()]);
	}

	/**
	 * Renaming an original also renames each repeat sharing its progression, e.g. "Chorus" turns
	 * its repeats into "Repeat Chorus".
	 */
	public void renameSection(int i, String newName) {
		Section section		= sections.get(i);
		// Repeats are matched by progression, not by name.
		Progression progression = section.getProgression();
		
		section.setName(newName);
		
		int count = sections.size();
		// The parameter i is reused as the loop counter; the section was already fetched above.
		for (i=0; i<count; i++) {
			Section temp = sections.get(i);
			if (temp.isRepeated()) {
				if (temp.getProgression().equals(progression)) {
					temp.setName("Repeat "+newName);
				}
			}			
		}	
	}

	public void transpose(int t) {
		int count = sections.size();
		
		for (int i=0; i<count; i++) {
			Section section = sections.get(i);
			// Repeats are skipped; they are tied to originals only by progression equality.
			if (!section.isRepeated()) {
				section.getProgression().transpose(t);
			}
		}
	}

	/**
	 * Walks every chord of every section in list order, repeats included, and inverts each one
	 * relative to the chord just before it, so voicings chain across section boundaries. The very
	 * first chord is left as is.
	 */
	public void calculateOptimalInversions() {
		
		Chord lastChord = null;
		int count = sections.size();
		
		for (int i=0; i < count; i++) {
			Progression progression = sections.get(i).getProgression();
			Chord newChord;
			
			int chordCount = progression.getLength();
			
			for (int j=0; j < chordCount; j++) {
				newChord = progression.getChord(j);
				if (lastChord != null) newChord.invert(lastChord);
				lastChord = newChord;
			}
			
		}
	}

	public Progression getProgression() {
		return currentSection.getProgression();
	}
	
	public void setProgression(Progression progression) {
		currentSection.setProgression(progression);
	}	
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * Numbers the current section from 1, e.g. index 0 named "Intro" gives "1. Intro".
	 */
	public String getFormatedSectionName() {
		return ( (sectionIndex+1) + ". " + currentSection.getName() );
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public Style getStyle() {
		return style;
	}
	
	public void setStyle(Style style) {
		this.style = style;
	}
	
	public int getTempo() {
		return tempo;
	}
	
	public void setTempo(int tempo) {
		this.tempo = tempo;
		// Float division: 60 / 120 gives 0.5 s per beat; a tempo of 0 gives Infinity instead of an
		// exception.
		this.beatDuration = 60 / (float)(tempo);
	}
	
	@Override
	public String toString() {
		
		StringBuilder sb = new StringBuilder();
		
		sb.append("name: "+name+"\n");
		// Needs style set; a Song from the no-argument constructor has none until setStyle.
		sb.append("style: "+style.name+"\n");
		sb.append("tempo: "+tempo+"\n");
		
		for (Section section : sections) {
			sb.append(section.describe());
		}
		
		return sb.toString();
	}
}
