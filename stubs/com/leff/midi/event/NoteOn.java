package com.leff.midi.event;

/**
 * Stand-in for the MIDI library's note-on event, which no registry serves. A note-on with
 * velocity 0 is read as a note-off, not as this.
 */
public class NoteOn extends MidiEvent {
	/**
	 * The library's NoteOn also keeps channel and velocity; this stub does not.
	 */
	private final int noteValue;

	public NoteOn(long tick, int noteValue) {
		super(tick);
		this.noteValue = noteValue;
	}

	public int getNoteValue() {
		return noteValue;
	}
}
