package com.dalbedor.midi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * A helper class for building MIDI tracks. This class is intended for
 * managing the lower level details of the MIDI file format, such as
 * managing bytes, adding integers, and variable length values.
 */

class MidiBuffer {
    /**
     * The buffer where the track's bytes are kept.
     */
    private ByteArrayOutputStream os;
    /**
     * The last command that has been added. If the command to be added matches
     * this command, only its data bytes are added (running status). Otherwise,
     * the command is added to the buffer as well.
     */
    private int lastCommand;
    /**
     * During variable length value calculations, this array stores each part of
     * the integer value's bits.
     */
    private int[] vlv;

    public MidiBuffer() {
        os = new ByteArrayOutputStream();
        vlv = new int[4];
    }

    public void noteOn(int time, int channel, int tone, int velocity) {
        midiCommand(time, 0x90 + channel, tone, velocity);
    }

    public void noteOff(int time, int channel, int tone) {
        // A note on with velocity 0 stands for a note off. Sharing the 0x90 status keeps running
        // status, so interleaved ons and offs need only two data bytes each.
        midiCommand(time, 0x90 + channel, tone, 0);
    }

    public void controlChange(int time, int channel, int controller, int value) {
        midiCommand(time, 0xB0 + channel, controller, value);
    }

    private void midiCommand(int time, int command, int p1, int p2) {
        addVariableLengthByte(time);
        // Running status: a repeated status byte is omitted. lastCommand starts at 0, which is
        // never a valid status, so the first event always writes it.
        if (lastCommand == command) {
            addBytes(p1, p2);
        } else {
            addBytes(command, p1, p2);
            lastCommand = command;
        }
    }

    public void programChange(int time, int channel, int instrument) {
        int command = 0xC0 + channel;
        addVariableLengthByte(time);
        // A program change has only one data byte, so it always writes its status byte and
        // then records it for running status.
        addBytes(command, instrument);
        lastCommand = command;
    }

    public void addBytes(int arg1, int arg2) {
        os.write(arg1);
        os.write(arg2);
    }

    public void addBytes(int arg1, int arg2, int arg3) {
        os.write(arg1);
        os.write(arg2);
        os.write(arg3);
    }

    public void addBytes(int arg1, int arg2, int arg3, int arg4) {
        os.write(arg1);
        os.write(arg2);
        os.write(arg3);
        os.write(arg4);
    }

    public void addBytes(int... args) {
        int l = args.length;
        for (int i = 0; i < l; i++) {
            os.write(args[i]);
        }
    }

    public int getSize() {
        return os.size();
    }

    private ByteArrayOutputStream getStream() {
        return os;
    }

    public void writeTo(ByteArrayOutputStream baos) throws IOException {
        os.writeTo(baos);
    }

    public void addMultiByte(int value, int byteCount) {
        // Big endian: addMultiByte(500000, 3) writes 0x07 0xA1 0x20.
        for (int i = byteCount - 1; i > -1; i--) {
            os.write(((value >> (i * 8)) & 0xFF));
        }
    }

    /**
     * Only the low 28 bits are encoded, in up to four 7-bit groups; every group except the last
     * has the high bit set. For example 200 gives 0x81 0x48, and 0 gives a single 0x00.
     */
    public void addVariableLengthByte(int v) {
        vlv[0] = (v >> 21) & 0x7F;
        vlv[1] = (v >> 14) & 0x7F;
        vlv[2] = (v >> 7) & 0x7F;
        vlv[3] = (v >> 0) & 0x7F;

        // leading zero groups are skipped, later zero groups must still be written
        boolean started = false;
        for (int i = 0; i < 3; i++) {
            if (started || vlv[i] > 0) {
                os.write((vlv[i]) | 0x80);
                started = true;
            }
        }
        // The last group is always written without the continuation bit, even when it is zero.
        os.write(vlv[3]);
    }

    public void addBuffer(MidiBuffer mb) throws IOException {
        mb.getStream().writeTo(os);
    }
}
