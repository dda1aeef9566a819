package com.leff.midi;

import com.leff.midi.event.MidiEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the MIDI library's track, which no registry serves: its events in file order.
 */
public class MidiTrack {
	private final List<MidiEvent> events = new ArrayList<MidiEvent>();

	/**
	 * The library returns a tick-sorted TreeSet here, not a List.
	 */
	public List<MidiEvent> getEvents() {
		return events;
	}
}
