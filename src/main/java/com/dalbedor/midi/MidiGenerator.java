/*
 * Builds a MidiFile from a Song by following a JSON style. setStyle must run first to load the
 * JSON. Then applyStyle creates a new MidiFile at the song's tempo, computes inversions, reads the
 * style-wide reverb and chorus levels, and walks the "tracks" array, adding a chord or drum track
 * whose patterns are rendered immediately. It then appends a sync track and generates the bytes.
 * writeFile saves those bytes, and the getters expose the last file and effect levels.
 */
package com.dalbedor.midi;

import com.dalbedor.data.Chord;
import com.dalbedor.data.ChordDuration;
import com.dalbedor.data.ChordTone;
import com.dalbedor.data.ChordType;
import com.dalbedor.data.Song;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to build a song into a set of {@link MidiFile} events, using the {@link Song} and {@link Progression} data. This
 * workflow is accomplished by creating {@link ChordTrack} and {@link DrumTrack} events and assigning {@link Pattern}
 * to each track.
 */
public class MidiGenerator {

    /**
     * Replaced by each applyStyle call, together with song.
     */
    private MidiFile midi;
    private JSONObject json;
    private Song song;
    private int reverbLevel;
    private int chorusLevel;

    public MidiFile getMidiFile() {
        return midi;
    }

    public int getReverbLevel() {
        return reverbLevel;
    }

    public int getChorusLevel() {
        return chorusLevel;
    }

    public void writeFile(String filename) throws IOException {
        // Until applyStyle has run, midi is null and writeFile throws a NullPointerException.
        FileOutputStream out = new FileOutputStream(filename);
        try {
            midi.getByteStream().writeTo(out);
        } finally {
            out.close();
        }
    }

    public void setStyle(InputStream style) throws Exception {
        json = loadJSON(style);
    }

    public MidiFile applyStyle(Song song, boolean preview) throws Exception {
        this.song = song;
        this.midi = new MidiFile(song.getTempo());
        // Inversions are computed before any track is rendered from the song's chords.
        this.song.calculateOptimalInversions();

        // global effect levels of the style
        reverbLevel = json.optInt("reverb", 64);
        // Missing keys fall back to 64 for reverb and 32 for chorus.
        chorusLevel = json.optInt("chorus", 32);

        JSONArray tracks = json.getJSONArray("tracks");
        JSONObject track;
        int tl = tracks.length();

        for (int ti = 0; ti < tl; ti++) {
            track = tracks.getJSONObject(ti);
            String trackType = track.getString("type");

            // The type is matched case-insensitively. Any other type adds no track and only logs a
            // line.
            if (trackType.equalsIgnoreCase("chord")) {
                addChordTrack(track);
            } else if (trackType.equalsIgnoreCase("drum")) {
                addDrumTrack(track);
            } else {
                System.out.println("Ignoring unknown track type");
            }
        }

        // The sync track is created after every style track, so it comes last in the file.
        midi.getSyncTrack().applyPatterns(song, preview);
        midi.generate();

        return midi;
    }

    public void addChordTrack(JSONObject track) throws JSONException {
        int instrument = track.getInt("instrument");
        int reverb = track.optInt("reverb", 64);
        int chorus = track.optInt("chorus", 0);
        int transpose = track.optInt("transpose", 0);
        int volumeModifier = track.optInt("volume", 0);
        // A delta of 0 or below is ignored, leaving the track's own step length of 6 ticks.
        int delta = track.optInt("delta", 0);
        boolean sustain = track.optBoolean("sustain", false);
        // Both continous and invertize default to false here, even though ChordTrack's own fields
        // start as true.
        boolean continous = track.optBoolean("continous", false);
        boolean invertize = track.optBoolean("invertize", false);
        boolean guitar = track.optBoolean("guitar", false);
        String leading = track.optString("leading", null);
        String slide = track.optString("slide", null);
        // The leading, slide and delay strings belong to the track and are given to each of its
        // patterns. They are null when absent.
        String delay = track.optString("delay", null);

        JSONArray jsonPatterns = track.getJSONArray("patterns");
        JSONArray jsonPattern;

        // create the chord track
        // set the complex effects (i.e. not volume)
        ChordTrack ct = midi.getChordTrack(instrument);
        ct.setEffects(sustain, reverb, chorus);
        ct.setContinous(continous);
        ct.setInvertize(invertize);
        ct.setTranspose(transpose);
        ct.setVolumeModifier(volumeModifier);

        if (delta > 0) {
            ct.setDeltaInc(delta);
        }

        // setup the pick patterns
        int pl = jsonPatterns.length();

        for (int pi = 0; pi < pl; pi++) {
            // Pattern format
            // [0] - chord note reference & type
            // [1] - beat pattern
            // [2] - chromatic (true/false)

            jsonPattern = jsonPatterns.getJSONArray(pi);
            int source = jsonPattern.getInt(0);
            String velocityPattern = jsonPattern.getString(1);
            // Index 2 is optional and defaults to false.
            boolean chromatic = jsonPattern.optBoolean(2, false);

            Pattern pattern = new Pattern(source, velocityPattern);
            pattern.setSlides(slide);
            pattern.setLeading(leading);
            pattern.setChromatic(chromatic);
            pattern.setGuitarMode(guitar);
            pattern.setDelay(delay);
            ct.addPattern(pattern);
        }

        // Rendering happens as soon as the track is configured, so later changes to the track
        // would not reach its events.
        ct.applyPatterns(song);
    }

    public void addDrumTrack(JSONObject track)
            throws JSONException {
        int instrument = track.getInt("instrument");
        int reverb = track.optInt("reverb", 64);
        int chorus = track.optInt("chorus", 0);
        int volumeModifier = track.optInt("volume", 0);
        int delta = track.optInt("delta", 0);
        // The drum track gets no transpose, leading, slide or delay settings.
        boolean sustain = track.optBoolean("sustain", false);

        DrumTrack dt = midi.getDrumTrack(instrument);
        dt.setEffects(sustain, reverb, chorus);
        dt.setVolumeModifier(volumeModifier);

        if (delta > 0) {
            dt.setDeltaInc(delta);
        }

        JSONArray patterns = track.getJSONArray("patterns");
        JSONArray p;
        int sample, pl = patterns.length();

        for (int pi = 0; pi < pl; pi++) {
            p = patterns.getJSONArray(pi);
            // [0] - source (drum note)
            // [1] - velocity data (zero for no velocity, negative for continuation,
            // positive for starting pos and coloring of the note)
            sample = p.getInt(0);
            String pattern = p.getString(1);

            // The source is used as an absolute drum note number.
            dt.addPattern(new Pattern(sample, pattern));
        }

        dt.applyPatterns(song);
    }

    public JSONObject loadJSON(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1024);
        StringBuilder sb = new StringBuilder();
        String line = null;

        // Lines are joined without separators, which keeps JSON valid because raw line breaks
        // cannot occur inside JSON strings.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }

        is.close();
        return new JSONObject(sb.toString());
    }

    /**
     * Eight chords in 4/4, one each on C through B and a final C, each with a different chord
     * type.
     */
    public static Progression getTestProgression() {
        Progression p = new Progression();
        ChordDuration d = ChordDuration.d4_4;

        p.add(new Chord(ChordTone.C, ChordTone.C, ChordType.Maj, d));
        p.add(new Chord(ChordTone.D, ChordTone.D, ChordType.Min, d));
        p.add(new Chord(ChordTone.E, ChordTone.E, ChordType.n7, d));
        p.add(new Chord(ChordTone.F, ChordTone.F, ChordType.Maj7, d));
        p.add(new Chord(ChordTone.G, ChordTone.G, ChordType.Min7, d));
        p.add(new Chord(ChordTone.A, ChordTone.A, ChordType.Dim, d));
        p.add(new Chord(ChordTone.B, ChordTone.B, ChordType.Aug, d));
        p.add(new Chord(ChordTone.C, ChordTone.C, ChordType.Sus4, d));

        return p;
    }
}
