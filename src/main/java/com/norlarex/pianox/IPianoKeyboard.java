/*
 * Keyboard contract that maps a finger's x pixel to notes and back, for touch, drag and playback.
 */
package com.norlarex.pianox;

public interface IPianoKeyboard {
	public void touched(int finger, int x);
	public void add_n_play(int finger, int x);
	public boolean touched_dragged(int finger, int x);
	public int get_note_from_px(int finger, int x);
	public int get_note_position(int key);

}
