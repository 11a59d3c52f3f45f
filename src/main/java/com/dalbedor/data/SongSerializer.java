/*
 * Converts a Song to and from JSON as a flat list of command arrays, each holding an action name
 * followed by its arguments, inside a wrapper object holding the song name. serialize writes the
 * tempo, the style, then each section in list order, either as a repeat-section pointing to its
 * original or as a create-section followed by one add-chord per chord. unserialize replays the
 * commands in order on an empty Song, so later commands depend on state built by earlier ones, and
 * it finally moves the cursor to the first section.
 */
package com.dalbedor.data;

import com.dalbedor.midi.Progression;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongSerializer {

	public static JSONObject serialize(Song song) {
		
		JSONObject meta 		= new JSONObject();
		JSONArray commands		= new JSONArray();
		
		commands.put( cmd("set-tempo",  song.getTempo()		));
		// The style is stored by name and looked up again through Styles.getStyle when read.
		commands.put( cmd("set-style",	song.getStyle().name	));

		for (int i=0, l=song.getSectionCount(); i<l; i++) {
			
			Section section = song.getSection(i);		
			
			if (section.isRepeated()) {
				// The argument is the original's position in the full section list, which
				// unserialize rebuilds in the same order.
				commands.put( cmd("repeat-section", 
					song.getIndexOfRepeatedSection(section)) 
				);				
			} else {
				
				commands.put( cmd("create-section", section.getName()) );
				
				Progression progression = section.getProgression();
				for (int j = 0, r = progression.getLength(); j<r; j++) {
					
					Chord chord = progression.getChord(j);
					
					commands.put( cmd("add-chord", 
						chord.getRoot().name,
						chord.getBass().name,
						chord.getType().name, 
						chord.getDuration().name
					) );
				}
			}
		}
		
		try {			
			meta.put("meta-type", "dalbedor-song");
			meta.put("meta-name", song.getName());
			meta.put("commands", commands);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return meta;
	}
	
	public static Song unserialize(long id, String serialized) throws JSONException {
		
		Song song = new Song();
		// Holds the most recently created section's progression; add-chord appends to it, so an
		// add-chord before any create-section hits a null progression.
		Progression progression = null;
		JSONObject meta			= new JSONObject(serialized);
		JSONArray commands		= meta.getJSONArray("commands");
		
		song.setId(id);
		// meta-type is written by serialize but not checked here.
		song.setName(meta.getString("meta-name"));

		for (int i=0, l=commands.length(); i<l; i++) {
			JSONArray command	= commands.getJSONArray(i);
			String action		= command.getString(0);
			
			if (action.equals("set-tempo")) {
				int tempo = command.getInt(1);
				song.setTempo(tempo);
				
			} else if (action.equals("set-style")) {
				String style = command.getString(1);
				// An unknown style name yields the default style.
				song.setStyle( Styles.getStyle(style) );
				
			} else if (action.equals("create-section")) {				
				String name = command.getString(1);
				progression = new Progression();
				Section newSection = new Section(name, progression, false);
				song.addSection(newSection);
			} else if (action.equals("repeat-section")) {
				int index = command.getInt(1);
				// The index must point to a section already rebuilt by an earlier command.
				Section section = song.getSection(index).getRepetition();
				song.addSection(section);
			} else if (action.equals("add-chord")) {
				
				String rootName			= command.getString(1);
				String bassName			= command.getString(2);
				String typeName			= command.getString(3);
				String durationName 	= command.getString(4);

				progression.add( ChordParser.parseChord(rootName, bassName, typeName, durationName) );
				
			}
		}
		
		// Sets currentSection, which the no-argument constructor left null; with no sections this
		// throws.
		song.gotoSection(0);
		
		return song;
	}
	
	/**
	 * Returns a JSONArray of each argument passed.
	 * @param args arbitrary argument list of Object type
	 * @return array holding the arguments in order
	 */
	private static JSONArray cmd(Object... args) {
		
		JSONArray ret = new JSONArray();
		
		for (int i=0, l=args.length; i<l; i++) {
			ret.put( args[i] );
		}
		
		return ret;
	}
}
