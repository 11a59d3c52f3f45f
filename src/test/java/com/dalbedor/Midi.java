package com.dalbedor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a standard MIDI file into events {track, tick, type, channel, data1, data2}: type is the
 * status nibble (0x90, 0xB0, 0xC0 ...) or 0xFF for a meta event, whose data1 is its kind and
 * data2 its value (the tempo in microseconds a quarter).
 */
public class Midi {
	public final int tracks, division;
	public final List<int[]> events = new ArrayList<int[]>();

	public Midi(File f) throws IOException {
		byte[] b = Files.readAllBytes(f.toPath());
		if (!new String(b, 0, 4, "US-ASCII").equals("MThd")) throw new IOException("no MThd");
		tracks = u16(b, 10);
		division = u16(b, 12);
		int p = 14;
		for (int t = 0; t < tracks; t++) {
			if (!new String(b, p, 4, "US-ASCII").equals("MTrk")) throw new IOException("no MTrk at " + p);
			int end = p + 8 + ((u16(b, p + 4) << 16) | u16(b, p + 6));
			int[] q = { p + 8 };
			int tick = 0, status = 0;
			while (q[0] < end) {
				tick += vlq(b, q);
				if ((b[q[0]] & 0x80) != 0) status = b[q[0]++] & 0xFF;
				if (status == 0xFF) {
					int kind = b[q[0]++] & 0xFF, n = vlq(b, q), v = 0;
					for (int i = 0; i < n; i++) v = (v << 8) | (b[q[0] + i] & 0xFF);
					q[0] += n;
					events.add(new int[] { t, tick, 0xFF, 0, kind, v });
					status = 0;
				} else {
					int type = status & 0xF0, d1 = b[q[0]++] & 0xFF;
					int d2 = (type == 0xC0 || type == 0xD0) ? 0 : b[q[0]++] & 0xFF;
					events.add(new int[] { t, tick, type, status & 0x0F, d1, d2 });
				}
			}
			if (q[0] != end) throw new IOException("track " + t + " length is off");
			p = end;
		}
	}

	/** Events of a track with this type and data1 (-1: any), in order. */
	public List<int[]> find(int track, int type, int data1) {
		List<int[]> r = new ArrayList<int[]>();
		for (int[] e : events)
			if ((track < 0 || e[0] == track) && e[2] == type && (data1 < 0 || e[4] == data1)) r.add(e);
		return r;
	}

	/** The sync track's marker events (controllers 80 to 82) as "controller:value@tick". */
	public String sync() {
		StringBuilder sb = new StringBuilder();
		for (int[] e : find(tracks - 1, 0xB0, -1))
			if (e[4] >= 80 && e[4] <= 82) sb.append(sb.length() > 0 ? " " : "").append(e[4] + ":" + e[5] + "@" + e[1]);
		return sb.toString();
	}

	private static int u16(byte[] b, int p) {
		return ((b[p] & 0xFF) << 8) | (b[p + 1] & 0xFF);
	}

	private static int vlq(byte[] b, int[] q) {
		int v = 0, c;
		do {
			c = b[q[0]++] & 0xFF;
			v = (v << 7) | (c & 0x7F);
		} while ((c & 0x80) != 0);
		return v;
	}
}
