package com.dalbedor.midi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class MidiFile {

    /**
     * Ticks per duration unit, a quarter note, as the header gives; tracks divide it by their
     * deltaInc, so each pattern step lasts deltaInc ticks.
     */
    public static final int TICKS_PER_QUARTER_NOTE = 24;
    private int bpm;
    private int channels;
    private ArrayList<MidiTrack> tracks;
    private ByteArrayOutputStream buffer;

    public MidiFile(int bpm) {
        this.bpm = bpm;
        this.channels = 0;
        this.buffer = new ByteArrayOutputStream();
        this.tracks = new ArrayList<MidiTrack>();
    }

    public ChordTrack getChordTrack(int instrument) {
        // Each chord track takes the next channel number; the counter does not skip channel 9, so
        // a tenth chord track would share the drum channel.
        ChordTrack pt = new ChordTrack(channels++, instrument);
        tracks.add(pt);
        return pt;
    }

    public DrumTrack getDrumTrack(int instrument) {
        DrumTrack dt = new DrumTrack(instrument);
        tracks.add(dt);

        return dt;
    }

    public SyncTrack getSyncTrack() {
        SyncTrack st = new SyncTrack();
        tracks.add(st);

        return st;
    }

    public void generate()
            throws IOException {
        generateMIDIHeader();

        for (MidiTrack mt : tracks) {
            mt.writeTo(buffer);
        }
    }

    public ByteArrayOutputStream getByteStream()
            throws IOException {
        return buffer;
    }

    public void writeTo(OutputStream os) throws IOException {
        buffer.writeTo(os);
    }

    private void generateMIDIHeader()
            throws IOException {
        MidiBuffer mb = new MidiBuffer();
        // MIDI file opening tag
        mb.addBytes(
                0x4D, 0x54, 0x68, 0x64, // "MThd"
                0x00, 0x00, 0x00, 0x06, // Header Length
                0x00, 0x01, // MIDI Type 1
                0x00, tracks.size() + 1, // Number of Tracks + 1 (tempo track)
                0x00, 0x18 // 24 pulses-per-quarter-note
        );

        // Define MIDI tempo track
        mb.addBytes(
                0x4D, 0x54, 0x72, 0x6B, // "MTrk"
                0x00, 0x00, 0x00, 0x13, // Length
                0x00, 0xFF, 0x58, 0x04, 0x04,
                0x02, 0x18, 0x08, 0x00, 0xFF,
                0x51, 0x03
        ); // Time signature 4/4, then tempo event header

        // Microseconds-per-quarter-note
        mb.addMultiByte((60000000 / bpm), 3);

        // End tempo track
        mb.addBytes(
                0x00, 0xFF, 0x2F, 0x00 // Event header
        );

        // Write the header and tempo track directly into the file buffer
        mb.writeTo(buffer);
    }
}
