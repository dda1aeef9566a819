package com.norlarex.pianox;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

/**
 * Five-octave on-screen keyboard with 61 notes, 36 of them white; maps touches to note indices,
 * plays the sound and fades a highlight actor over the key.
 */
public class Piano5OctaveKeyboard implements IPianoKeyboard {
	
	public static final int NOTES_NUM = 61;
	public static final int NOTES_WHITES = 36;
	public static final int MAX_NOTES_INPLAY = 5;

	final static int OCT5_WIDTH = 792;
	final static int OCT5_HEIGHT = 138;

	final static int WHITE_SIZE = 22;
	final static int BLACK_SIZE = 15;

	final static int RIGHT = 0;
	final static int LEFT = 1;
	final static int BOTH = 2;
	final static int NONE = 3;

	final static int WHITE = 1;
	final static int BLACK = 0;

	final static float touch_dt_white=WHITE_SIZE;
	// distance in pixels from the piano start (left black part out from screen) to the left edge of note #0.
	static final int PIANO_OFFSET_PX = 4;
	
	/**
	 * Note index of each white key, in left-to-right white order; a white key's index is the array
	 * position of its column, so the array must hold exactly NOTES_WHITES entries.
	 */
	final static int[] white_notes = {0,2, 4,5,7,9,11,12,14,16,17,19,21,23,24,26,28,29,31,33,35,36,38,40,41,43,45,47,48,50,52,53,55,57,59,60};
	/*
		white :  for a white key, if a black exist, on what side - left, right, both or none
		black :  for a black key (I mean actual black ones), if a middle part exist - both/right/left/none
	 */
	final static int[] black_pos = {RIGHT,BOTH,LEFT,RIGHT, BOTH, BOTH, LEFT, RIGHT, BOTH, LEFT, RIGHT, BOTH, BOTH, LEFT, RIGHT, BOTH, LEFT, RIGHT, BOTH, BOTH, LEFT, RIGHT,
									BOTH, LEFT, RIGHT, BOTH, BOTH, LEFT, RIGHT, BOTH, LEFT, RIGHT, BOTH, BOTH, LEFT, NONE};

	/**
	 * Actor shape per note, indexed by note number; the values follow PianoKeyboardMgr's KEYACT
	 * constants, so 3 is a black key and 4 is a full white key at the top.
	 */
	final static int[] actors_keyboard = { 1, 3, 2, 3,
						 0, 1, 3, 2, 3,
						 2, 3,
                         0, 1, 3, 2, 3,
						 0, 1, 3, 2, 3,
						 2, 3,
                         0, 1, 3, 2, 3,
						 0, 1, 3, 2, 3,
						 2, 3,
                         0, 1, 3, 2, 3,
						 0, 1, 3, 2, 3,
						 2, 3,
                         0, 1, 3, 2, 3,
                         0, 1, 3, 2, 3, 2, 3, 0, 4,
						 };

	final static int[] piano_notes_pos_white = {0, 22, 44, 66, 88, 110, 132, 154, 176, 198, 220, 242, 264, 286, 308, 330, 352, 374, 396, 418, 440, 462, 484, 506, 528, 550, 572, 594, 616, 638, 660, 682, 704, 726, 748, 770 };
	// distance in pixels from the piano start to the left edge of all notes
	final static int piano_notes_pos_all[] = {0, 12, 22, 38, 44, 66, 78, 88, 104, 110, 128, 132, 154, 166, 176, 192, 198, 220, 232, 242, 258, 264, 282,
							286, 308, 320, 330, 346, 352, 374, 386, 396, 412, 418, 436, 440, 462, 474, 484, 500, 506, 528, 540, 550,
							566, 572, 590, 594, 616, 628, 638, 654, 660, 682, 694, 704, 720, 726, 742, 748, 770};


	public int last_note = PianoKeyboardMgr.NO_NOTE;
	Random rand = new Random();
	Queue<Integer> qe = new LinkedList<Integer>();
	Keyboard5OctaveActor[] keys_actors = new Keyboard5OctaveActor[NOTES_NUM];
	Keyboard5OctaveActor[] keys_actors_alt = new Keyboard5OctaveActor[NOTES_NUM];


	public Piano5OctaveKeyboard() {
		for (int n=0;n<NOTES_NUM;n++) {
			keys_actors[n] = new Keyboard5OctaveActor(actors_keyboard[n],piano_notes_pos_all[n] + PIANO_OFFSET_PX);
			PianoX.as.stage.addActor(keys_actors[n]);
			keys_actors_alt[n] = new Keyboard5OctaveActor(actors_keyboard[n],piano_notes_pos_all[n] + PIANO_OFFSET_PX);
			PianoX.as.stage.addActor(keys_actors_alt[n]);
		}
	}


	@Override
	public boolean touched_dragged(int screenX, int screenY) {
		boolean retv = false;
		int the_note = get_note_from_px(screenX,screenY);
		// A drag only plays once a touch has started a note, because an empty queue means nothing
		// was pressed yet.
		if ( (the_note == PianoKeyboardMgr.NO_NOTE) || (qe.size() == 0) ) return retv;
		// Sliding within the same key does not retrigger it; only crossing into a new key plays.
		if (the_note != last_note) {
			add_n_play(the_note,Piano8OctaveKeyboard.NOTES_SET_MAIN);
			retv = true;
		}
		return retv;
	}

	@Override
	public int get_note_position(int sn) {
		return(piano_notes_pos_all[sn]);
	}

	// flashes keys_actors visually.
	@Override
	public void touched(int screenX,int screenY) {
        int the_note = get_note_from_px(screenX,screenY);
		if (the_note != PianoKeyboardMgr.NO_NOTE) {
			add_n_play(the_note,Piano8OctaveKeyboard.NOTES_SET_MAIN);
		}
	}

	// get array position of note, using screenX,screenY coordinates.
	@Override
	public int get_note_from_px(int screenX, int screenY) {
		int retv = PianoKeyboardMgr.NO_NOTE;
		// Touches left of the first key or at x 790 and beyond give -1, which callers treat as no
		// note.
		if ( (screenX >= PIANO_OFFSET_PX) && (screenX < 790) ) {
			if (screenY > 460) { // if in the menu area with small whites
				// Below y 460 only white keys exist, so the column alone decides the note; e.g. x
				// 54 gives (54-4)/22 = 2, which is note 4.
				int white_chosen_x_dx = (int) ((screenX - PIANO_OFFSET_PX)/touch_dt_white);
				retv = white_notes[white_chosen_x_dx];
			} else { // if in black area try at first if its a black key
				int white_chosen_x_dx = (int) ((screenX-PIANO_OFFSET_PX)/touch_dt_white);

				// For each white column, black_pos says on which side a black key overlaps it,
				// deciding whether a neighbouring black key can be hit.
				if (black_pos[white_chosen_x_dx] == NONE) {
					retv = white_notes[white_chosen_x_dx];
				} else {
					if (black_pos[white_chosen_x_dx] == RIGHT) { // is it a right or left touched white ?
						int white_st_x_dx = PIANO_OFFSET_PX+white_chosen_x_dx*WHITE_SIZE;
						// The rightmost 7 pixels of the column belong to the black key above it,
						// which is the next note up.
						if (screenX < white_st_x_dx+WHITE_SIZE-7) { // not on a black
							retv = white_notes[white_chosen_x_dx];
						} else { // right
							retv = white_notes[white_chosen_x_dx] + 1;
						}
					} else {
						int white_st_x_dx = PIANO_OFFSET_PX+white_chosen_x_dx*WHITE_SIZE;
						// The leftmost 7 pixels of the column belong to the black key below it,
						// which is the previous note.
						if (screenX > white_st_x_dx+7) { // not on a black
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

	@Override
	public void add_n_play(int the_note, int the_set) {
		// Stops the oldest sound only once more than MAX_NOTES_INPLAY are queued, so up to six can
		// sound before the oldest is cut off.
		if (qe.size() > MAX_NOTES_INPLAY) {
			int v = qe.poll();
			PianoKeyboardMgr.note[v].stop();
		}

		qe.add(the_note);
		PianoKeyboardMgr.note[the_note].play();

		// A key still fading from an earlier press has its tweens killed and flushed first, so the
		// new flash starts from full alpha.
		if (keys_actors[the_note].isVisible()) {
			PianoX.as.tw_manager.killTarget(keys_actors[the_note]);
			PianoX.as.tw_manager.update(0);
		}

		keys_actors[the_note].setVisible(true); keys_actors[the_note].getColor().a = 1.0f;
		keys_actors[the_note].clearActions();
		// Fades the highlight over 0.6 s, then hides the actor so invisible keys are skipped when
		// the stage draws.
		keys_actors[the_note].addAction(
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
