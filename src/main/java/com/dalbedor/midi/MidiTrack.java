package com.dalbedor.midi;

import com.dalbedor.data.Song;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * An abstracted object that is used to build a track for MIDI. Each track will
 * be composed of an integer time delay and a note on or off event.
 * <p/>
 * MidiTrack classes are used to define an object-oriented approach to a
 * sequencer. This is intended to be an abstract class.
 */
public abstract class MidiTrack {

    protected int delta;
    protected int instrument;
    protected int channel;
    protected MidiBuffer buffer;

    public MidiTrack(int channel, int instrument) {
        this.buffer = new MidiBuffer();
        this.instrument = instrument;
        this.channel = channel;
        this.delta = 0;
    }

    public abstract void applyPatterns(Song song);

    public final void noteOn(int tone, int velocity) {
        // Pattern velocities are scaled with v*13+8, so 1 gives 21 and 9 gives 125; any value that
        // is 0 or below becomes a note off.
        buffer.noteOn(delta, channel, tone, velocity > 0 ? velocity * 13 + 8 : 0);
        delta = 0;
    }

    public final void noteOnDelay(int tone, int velocity, int delay) {
        // This scale differs from noteOn by using +10, so 9 gives 127. The delay is added to the
        // pending wait.
        buffer.noteOn(delta + delay, channel, tone, velocity > 0 ? velocity * 13 + 10 : 0);
        delta = 0;
    }

    public final void noteOff(int tone) {
        buffer.noteOff(delta, channel, tone);
        delta = 0;
    }

    public final void setSustain(boolean b) {
        // Every event consumes the pending delta as its delta time and then resets it, so the gaps
        // between events are kept.
        buffer.controlChange(delta, channel, 0x40, (b ? 127 : 0));
        delta = 0;
    }

    public final void setReverb(int level) {
        buffer.controlChange(delta, channel, 0x5B, (level <= 127 ? level : 127));
        delta = 0;
    }

    public final void setChorus(int level) {
        buffer.controlChange(delta, channel, 0x5D, (level <= 127 ? level : 127));
        delta = 0;
    }

    public final void setDalbedorEvent(int type, int eventCode) {
        buffer.controlChange(delta, channel, type, eventCode);
        delta = 0;
    }

    public final void setJetClipStart(int code) {
        // With code 5 the value is 69; code must stay below 64 so that the value fits in 7 bits
        // and the marker bit is not changed.
        int bits = 64 + code; // bit 0100 0000 marks a clip start
        buffer.controlChange(delta, channel, 0x67, bits);
        delta = 0;
    }

    public final void setJetClipEnd(int code) {
        buffer.controlChange(delta, channel, 0x67, code);
        delta = 0;
    }

    // delta is for the INITIAL delay before this track starts
    // every delta after that represents a wait DURING the track
    public final void writeTo(ByteArrayOutputStream baos)
            throws IOException {
        MidiBuffer mb = new MidiBuffer();

        // Header Tag
        mb.addBytes(
                0x4D, 0x54, 0x72, 0x6B
        ); // "MTrk"
        // The 14 extra bytes are the bank select (4 bytes), the bank LSB (3, by running status),
        // the program change (3 bytes) and the end event (4 bytes). They must change if the
        // preamble changes.
        mb.addMultiByte((buffer.getSize() + 14), 4);// Length

        // This new buffer has its own running status, so the preamble always writes full status
        // bytes and the event buffer begins with its own status.
        mb.controlChange(0, channel, 0x00, 0x1);// Bank Select
        mb.controlChange(0, channel, 0x20, 0x0);// Bank LSB

        mb.programChange(0, channel, instrument);// Set instrument
        mb.addBuffer(buffer);

        // Close Track
        mb.addBytes(
                0x00, 0xFF, 0x2F, 0x00 // Close Event
        );

        mb.writeTo(baos);
    }
}
