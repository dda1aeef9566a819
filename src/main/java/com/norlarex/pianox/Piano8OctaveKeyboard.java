/*
 * Turns screen touches into indices of an 88-key piano, plays the matching sound from
 * PianoKeyboardMgr.note and flashes a fading overlay actor over that key. The constructor puts two
 * overlay actors per key on the stage, a main one and an alternate one, and add_n_play picks which
 * of them to flash. touched and touched_dragged both find the note through get_note_from_px and
 * then call add_n_play, which records it in qe and last_note. Those two fields make a drag play
 * only after a touch has queued a note, and only when the finger reaches a different key.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class Piano8OctaveKeyboard implements IPianoKeyboard {

	public static final int NOTES_NUM = 88;
	public static final int NOTES_WHITES = 52;
	public static final int MAX_NOTES_INPLAY = 5;

	final static int OCT7_WIDTH = 780;
	final static int OCT7_HEIGHT = 94;

	final static int WHITE_SIZE = 15;
	final static int BLACK_SIZE = 10;

	final static int RIGHT = 0;
	final static int LEFT = 1;
	final static int BOTH = 2;
	final static int NONE = 3;

	final static int WHITE = 1;
	final static int BLACK = 0;

	final static float touch_dt_white = WHITE_SIZE;

	// distance in pixels from the piano start (left black part out from screen) to the left edge of note #0.
	static final int PIANO_OFFSET_PX = 10;

	/**
	 * Note index, 0 to 87, of each white key from left to right; the position in this array is the
	 * 15 pixel column a touch falls in.
	 */
	final static int[] white_notes = {0, 2, 3, 5, 7, 8, 10, 12, 14, 15, 17, 19, 20, 22, 24, 26, 27, 29, 31, 32, 34, 36, 38, 39, 41, 43, 44, 46, 48, 50, 51,
			53, 55, 56, 58, 60, 62, 63, 65, 67, 68, 70, 72, 74, 75, 77, 79, 80, 82, 84, 86, 87};

	/**
	 * One entry per white column telling get_note_from_px on which side a black key cuts into it;
	 * the last column, NONE, has none.
	 */
	static final int[] black_pos = { RIGHT, LEFT, RIGHT, BOTH, LEFT, RIGHT, BOTH, BOTH, LEFT, RIGHT, BOTH, LEFT, RIGHT, BOTH, BOTH, LEFT, RIGHT, BOTH, LEFT, RIGHT, BOTH, BOTH,
								LEFT, RIGHT, BOTH, LEFT, RIGHT, BOTH, BOTH, LEFT, RIGHT, BOTH, LEFT, RIGHT, BOTH, BOTH, LEFT, RIGHT, BOTH, LEFT, RIGHT, BOTH, BOTH,
								LEFT, RIGHT, BOTH, LEFT, RIGHT, BOTH, BOTH, LEFT, NONE};

	/**
	 * Values are the PianoKeyboardMgr KEYACT kinds: 3 for each black key, 2 for whites with a
	 * black on both sides, 0 and 1 for whites with a black on one side, and 4 only for the last
	 * key; the alternate actors add KEYACT_MAIN_ALT_OFFSET to this.
	 */
	final static int[] actors_keyboard = { 1, 3,
										   0, 1, 3, 2, 3, 0, 1, 3, 2, 3, 2, 3,
										   0, 1, 3, 2, 3, 0, 1, 3, 2, 3, 2, 3,
										   0, 1, 3, 2, 3, 0, 1, 3, 2, 3, 2, 3,
										   0, 1, 3, 2, 3, 0, 1, 3, 2, 3, 2, 3,
										   0, 1, 3, 2, 3, 0, 1, 3, 2, 3, 2, 3,
										   0, 1, 3, 2, 3, 0, 1, 3, 2, 3, 2, 3,
										   0, 1, 3, 2, 3, 0, 1, 3, 2, 3, 2, 3,
										   0,
										   4   // last C8
	};

	// 1 for a white key, 0 for a black key
	final static int[] black_or_white = {1, 0, 1,
			1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1,
			1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1,
			1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1,
			1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1,
			1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1,
			1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1,
			1, 0, 1, 0, 1, 1, 0, 1, 0, 1, 0, 1,
			1};

	// distance in pixels from the piano start to the left edge of each white note
	final static int piano_notes_pos_white[] = {0, 15, 30, 45, 60, 75, 90, 105, 120, 135, 150, 165, 180, 195, 210, 225,
			240, 255, 270, 285, 300, 315, 330, 345, 360, 375, 390, 405, 420, 435, 450, 465, 480, 495, 510, 525, 540, 555, 570, 585, 600,
			615, 630, 645, 660, 675, 690, 705, 720, 735, 750, 765};
	// distance in pixels from the piano start to the left edge of all notes
	final static int piano_notes_pos_all[] = {0, 12, 15, 30, 38, 45, 57, 60, 75, 83, 90, 100, 105, 118, 120, 135, 143, 150, 162, 165, 180, 188,
			195, 205, 210, 222, 225, 240, 248, 255, 267, 270, 285, 293, 300, 310, 315, 327, 330, 345, 353, 360, 372, 375, 390, 398, 405, 415, 420, 432, 435,
			450, 458, 465, 477, 480, 495, 503, 510, 520, 525, 537, 540, 555, 563, 570, 582, 585, 600, 608, 615, 625, 630, 642, 645, 660, 668, 675, 687,
			690, 705, 713, 720, 730, 735, 747, 750, 765};

	public int last_note = PianoKeyboardMgr.NO_NOTE;

	// which set of key actors to flash, main/alt
	public final static int NOTES_SET_MAIN = 0;
	public final static int NOTES_SET_ALTERNATE = 1;

	Random rand = new Random();
	Queue<Integer> qe = new LinkedList<Integer>();

	Keyboard8OctaveActor[] keys_actors = new Keyboard8OctaveActor[NOTES_NUM];
	Keyboard8OctaveActor[] keys_actors_alt = new Keyboard8OctaveActor[NOTES_NUM];

	int snd_priority=0;
	/**
	 * Each actor sits at piano_notes_pos_all plus PIANO_OFFSET_PX, so key 0 starts at x 10;
	 * PianoX.as.stage must already exist.
	 */
	public Piano8OctaveKeyboard() {
		for (int n = 0; n < NOTES_NUM; n++) {
			keys_actors[n] = new Keyboard8OctaveActor(actors_keyboard[n], piano_notes_pos_all[n] + PIANO_OFFSET_PX);
			PianoX.as.stage.addActor(keys_actors[n]);
			keys_actors_alt[n] = new Keyboard8OctaveActor(actors_keyboard[n] + PianoKeyboardMgr.KEYACT_MAIN_ALT_OFFSET, piano_notes_pos_all[n] + PIANO_OFFSET_PX);
			PianoX.as.stage.addActor(keys_actors_alt[n]);
		}
	}

	/**
	 * Returns true only when a new note was played; a drag before any note is queued (qe empty),
	 * or one that stays on last_note, plays nothing.
	 */
	@Override
	public boolean touched_dragged(int screenX, int screenY) {
		boolean retv = false;
		int the_note = get_note_from_px(screenX, screenY);
		if ((the_note == PianoKeyboardMgr.NO_NOTE) || (qe.size() == 0))
			return retv;
		if (the_note != last_note) {
			add_n_play(the_note, NOTES_SET_MAIN);
			retv = true;
		}
		return retv;
	}

	/**
	 * Returns the key's left edge without PIANO_OFFSET_PX, unlike the actor placement in the
	 * constructor; sn must be 0 to 87.
	 */
	@Override
	public int get_note_position(int sn) {
		return (piano_notes_pos_all[sn]);
	}

	// flashes keys_actors visually.
	@Override
	public void touched(int screenX,int screenY) {
		int the_note = get_note_from_px(screenX,screenY);
		if (the_note != PianoKeyboardMgr.NO_NOTE) {
			add_n_play(the_note, NOTES_SET_MAIN);
		}
	}

	// get array position of note, using screenX,screenY coordinates.
	@Override
	public int get_note_from_px(int screenX, int screenY) {
		int retv = PianoKeyboardMgr.NO_NOTE;
		// The accepted range is 10 to 789 inclusive.
		if ( (screenX >= PIANO_OFFSET_PX) && (screenX < OCT7_WIDTH+PIANO_OFFSET_PX) ) {
			// With screenY above 448 only the white key counts, e.g. x 100 gives column
			// (100-10)/15 = 6, so note white_notes[6] = 10.
			if (screenY > 448) {
					int white_chosen_x_dx = (int) ((screenX - PIANO_OFFSET_PX) / touch_dt_white);
					retv = white_notes[white_chosen_x_dx];
			} else { // if in black area try at first if its a black key
					// Since x is below 790 the column is 0 to 51, e.g. (789-10)/15 = 51, matching
					// the 52 entries of white_notes and black_pos.
					int white_chosen_x_dx = (int) ((screenX - PIANO_OFFSET_PX) / touch_dt_white);

					if (black_pos[white_chosen_x_dx] == NONE) {
						retv = white_notes[white_chosen_x_dx];
					} else {
						// A black key covers 5 pixels of the column; in a RIGHT column x 52 is
						// column 2 starting at 40, and 52 >= 40+15-5 gives note 3+1 = 4.
						if (black_pos[white_chosen_x_dx] == RIGHT) { // is it a right or left touched white ?
							int white_st_x_dx = PIANO_OFFSET_PX + white_chosen_x_dx * WHITE_SIZE;
							if (screenX < white_st_x_dx + WHITE_SIZE - 5) { // not on a black
								retv = white_notes[white_chosen_x_dx];
							} else { // right
								retv = white_notes[white_chosen_x_dx] + 1;
							}
						} else {
							// Any other value, LEFT or BOTH, tests only the first 5 pixels: x 57
							// is column 3 starting at 55, 57 <= 60 so note 5-1 = 4.
							int white_st_x_dx = PIANO_OFFSET_PX + white_chosen_x_dx * WHITE_SIZE;
							if (screenX > white_st_x_dx + 5) { // not on a black
								retv = white_notes[white_chosen_x_dx] + 0;
							} else { // left
								retv = white_notes[white_chosen_x_dx] - 1;
							}
						}
					}
			}
		}
		return retv;
	}

	/**
	 * qe holds at most six notes: once it has more than five, the oldest is removed and its Sound
	 * stopped before the new note is queued and played. libGDX Sound.stop() stops every instance
	 * of that sound, so a note queued twice is silenced too.
	 */
	@Override
	public synchronized void add_n_play(int the_note, int notes_set) {
		if (qe.size() > MAX_NOTES_INPLAY) {
			int v = qe.poll();
			PianoKeyboardMgr.note[v].stop();
		}

		qe.add(the_note);
		PianoKeyboardMgr.note[the_note].play();

		Keyboard8OctaveActor a2;
		// Any notes_set other than NOTES_SET_MAIN selects the alternate actor.
		if (notes_set == NOTES_SET_MAIN) a2 = keys_actors[the_note];
		else a2 = keys_actors_alt[the_note];

		a2.setVisible(true); a2.getColor().a = 1.0f;
		// Clearing pending actions restarts the fade when the same key is hit again, so the
		// earlier sequence cannot hide the new flash.
		a2.clearActions();
		// Fades alpha from 1 to 0 over 0.6 seconds, then the anonymous action hides the actor and
		// returns true so it runs only once.
		a2.addAction(
			Actions.sequence(Actions.alpha(0.0f,0.6f),
				new Action()
					{
							@Override
						public boolean act(float delta) {
								getActor().setVisible(false);
								return true;
							}
					}
		));
		last_note = the_note;
	}

}
