package com.leff.midi.event;

/**
 * Stand-in for the MIDI library's event, which no registry serves: one event of a track at its
 * absolute tick.
 */
public class MidiEvent {
	/**
	 * The library's MidiEvent also keeps a delta time; this stub does not.
	 */
	private final long tick;

	public MidiEvent(long tick) {
		this.tick = tick;
	}

	public long getTick() {
		return tick;
	}
}
