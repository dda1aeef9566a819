package com.leff.midi;

import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.NoteOn;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MIDI library's file reader, which no registry serves. It reads a standard MIDI
 * file: the header, then each track's events with delta times added up to absolute ticks and
 * running status followed. Meta and sysex events are skipped; note-ons become NoteOn events, and
 * other channel events (a note-on with velocity 0 among them) plain MidiEvents.
 */
public class MidiFile {
	private final List<MidiTrack> tracks = new ArrayList<MidiTrack>();

	public MidiFile(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(stream);
		try {
			expectChunk(in, "MThd");
			int headerLength = in.readInt();
			in.readUnsignedShort(); // format
			int trackCount = in.readUnsignedShort();
			in.readUnsignedShort(); // ticks per quarter note
			in.skipBytes(headerLength - 6);
			for (int t = 0; t < trackCount; t++) {
				expectChunk(in, "MTrk");
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				tracks.add(readTrack(data));
			}
		} finally {
			in.close();
		}
	}

	public List<MidiTrack> getTracks() {
		return tracks;
	}

	private static void expectChunk(DataInputStream in, String id) throws IOException {
		byte[] b = new byte[4];
		in.readFully(b);
		if (!new String(b, "US-ASCII").equals(id))
			throw new IOException("Expected " + id + " chunk");
	}

	private static MidiTrack readTrack(byte[] data) throws IOException {
		MidiTrack track = new MidiTrack();
		int[] pos = { 0 };
		long tick = 0;
		int status = 0;
		while (pos[0] < data.length) {
			tick += readVarLength(data, pos);
			int b = byteAt(data, pos[0]);
			if (b >= 0x80) {
				pos[0]++;
				if (b < 0xF0)
					status = b; // only channel events set the running status
			} else if (status == 0) {
				throw new IOException("Data byte without a status");
			} else {
				b = status;
			}
			// The library keeps meta events as MetaEvent objects; this stub drops them.
			if (b == 0xFF || b == 0xF0 || b == 0xF7) { // meta: type, length, data; sysex: length, data
				if (b == 0xFF)
					pos[0]++;
				long length = readVarLength(data, pos);
				pos[0] += length;
			} else {
				int type = b & 0xF0;
				int first = byteAt(data, pos[0]++);
				if (type == 0xC0 || type == 0xD0) {
					track.getEvents().add(new MidiEvent(tick));
				} else {
					int second = byteAt(data, pos[0]++);
					// Velocity 0 gives a plain MidiEvent here; the library keeps it a NoteOn.
					if (type == 0x90 && second > 0)
						track.getEvents().add(new NoteOn(tick, first));
					else
						track.getEvents().add(new MidiEvent(tick));
				}
			}
		}
		return track;
	}

	private static long readVarLength(byte[] data, int[] pos) throws IOException {
		long value = 0;
		int b;
		do {
			b = byteAt(data, pos[0]++);
			value = (value << 7) | (b & 0x7F);
		} while ((b & 0x80) != 0);
		return value;
	}

	private static int byteAt(byte[] data, int i) throws IOException {
		if (i >= data.length)
			throw new IOException("Track cut short");
		return data[i] & 0xFF;
	}
}
