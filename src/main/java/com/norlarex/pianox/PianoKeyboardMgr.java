/*
 * Holds the shared sounds for 88 piano notes and two error sounds, plus layout and overlay-kind
 * constants used by the keyboard classes. Loading runs in two steps: LoadAssets queues every file
 * with PianoX.as.a_manager, and only after the manager has finished may FinishedLoading fetch them
 * into the static note and bad_snd arrays. Until then those entries are null, so calling play on
 * them throws NullPointerException. The keyboards play and stop sounds through note[] by note
 * index and use NO_NOTE when a touch hits no key.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.audio.Sound;

import java.util.Random;

class PianoKeyboardMgr {

	/**
	 * Indexed by note number 0 to 87, in the same order as notes_txt.
	 */
	static Sound[] note = new Sound[88];
	static Sound[] bad_snd = new Sound[2];

	public final static int NOTES_NUM = 88;
	public final static int NOTES_WHITES=52;
	public final static int MAX_NOTES_INPLAY=5;

	final static int OCT7_WIDTH=780;
	final static int OCT7_HEIGHT=94;

	public final static int KEYACT_WHITE_RIGHT = 0;
	public final static int KEYACT_WHITE_LEFT = 1;
	public final static int KEYACT_WHITE_MIDDLE = 2;
	public final static int KEYACT_BLACK = 3;
	public final static int KEYACT_WHITE_FULL = 4;

	/**
	 * Alternate overlay kinds are the main ones plus 5, giving 5 to 9, so one list of main kinds
	 * serves both actor sets.
	 */
	public final static int KEYACT_MAIN_ALT_OFFSET=5;
	public final static int KEYACT_WHITE_RIGHT_ALT = KEYACT_WHITE_RIGHT+KEYACT_MAIN_ALT_OFFSET;
	public final static int KEYACT_WHITE_LEFT_ALT = KEYACT_WHITE_LEFT+KEYACT_MAIN_ALT_OFFSET;
	public final static int KEYACT_WHITE_MIDDLE_ALT = KEYACT_WHITE_MIDDLE+KEYACT_MAIN_ALT_OFFSET;
	public final static int KEYACT_WHITE_FULL_ALT = KEYACT_WHITE_FULL+KEYACT_MAIN_ALT_OFFSET;
	public final static int KEYACT_BLACK_ALT = KEYACT_BLACK+KEYACT_MAIN_ALT_OFFSET;

	// distance in pixels from the piano start (left black part out from screen) to the left edge of note #0.
	static final int PIANO_OFFSET_PX = 10;


	/**
	 * Integer division: 780 / 52 = 15, the same key width as the 8-octave keyboard.
	 */
	final static int WHITE_SIZE=OCT7_WIDTH/NOTES_WHITES;
	final static int BLACK_SIZE=10;

	final static float touch_dt_white=WHITE_SIZE;

	/**
	 * Returned by get_note_from_px when no key is under the touch, and the starting value of
	 * last_note.
	 */
	final static int NO_NOTE=-1;

	final static int RIGHT=0;
	final static int LEFT=1;
	final static int BOTH=2;
	final static int NONE=3;

	final static int WHITE=1;
	final static int BLACK=0;

	static boolean bInitialized=false;

	/**
	 * One file per note index from A0 to C8, loaded from the "piano/" folder; for example index 39
	 * is C4.
	 */
	static String[] notes_txt = { "Piano_ff_A0.mp3", "Piano_ff_Bb0.mp3", "Piano_ff_B0.mp3", "Piano_ff_C1.mp3",
								"Piano_ff_Db1.mp3","Piano_ff_D1.mp3","Piano_ff_Eb1.mp3","Piano_ff_E1.mp3",
								"Piano_ff_F1.mp3","Piano_ff_Gb1.mp3","Piano_ff_G1.mp3","Piano_ff_Ab1.mp3",
								"Piano_ff_A1.mp3","Piano_ff_Bb1.mp3","Piano_ff_B1.mp3",
								"Piano_ff_C2.mp3","Piano_ff_Db2.mp3","Piano_ff_D2.mp3","Piano_ff_Eb2.mp3",
								"Piano_ff_E2.mp3", "Piano_ff_F2.mp3","Piano_ff_Gb2.mp3","Piano_ff_G2.mp3",
								"Piano_ff_Ab2.mp3", "Piano_ff_A2.mp3","Piano_ff_Bb2.mp3","Piano_ff_B2.mp3",
								"Piano_ff_C3.mp3","Piano_ff_Db3.mp3","Piano_ff_D3.mp3","Piano_ff_Eb3.mp3",
								"Piano_ff_E3.mp3", "Piano_ff_F3.mp3", "Piano_ff_Gb3.mp3","Piano_ff_G3.mp3",
								"Piano_ff_Ab3.mp3", "Piano_ff_A3.mp3", "Piano_ff_Bb3.mp3","Piano_ff_B3.mp3",
								"Piano_ff_C4.mp3", "Piano_ff_Db4.mp3", "Piano_ff_D4.mp3","Piano_ff_Eb4.mp3",
								"Piano_ff_E4.mp3", "Piano_ff_F4.mp3", "Piano_ff_Gb4.mp3","Piano_ff_G4.mp3",
								"Piano_ff_Ab4.mp3", "Piano_ff_A4.mp3", "Piano_ff_Bb4.mp3","Piano_ff_B4.mp3",
								"Piano_ff_C5.mp3", "Piano_ff_Db5.mp3", "Piano_ff_D5.mp3","Piano_ff_Eb5.mp3",
								"Piano_ff_E5.mp3", "Piano_ff_F5.mp3", "Piano_ff_Gb5.mp3","Piano_ff_G5.mp3",
								"Piano_ff_Ab5.mp3", "Piano_ff_A5.mp3", "Piano_ff_Bb5.mp3","Piano_ff_B5.mp3",
								"Piano_ff_C6.mp3", "Piano_ff_Db6.mp3", "Piano_ff_D6.mp3","Piano_ff_Eb6.mp3",
								"Piano_ff_E6.mp3", "Piano_ff_F6.mp3", "Piano_ff_Gb6.mp3", "Piano_ff_G6.mp3",
								"Piano_ff_Ab6.mp3", "Piano_ff_A6.mp3","Piano_ff_Bb6.mp3","Piano_ff_B6.mp3",
								"Piano_ff_C7.mp3", "Piano_ff_Db7.mp3", "Piano_ff_D7.mp3","Piano_ff_Eb7.mp3",
								"Piano_ff_E7.mp3", "Piano_ff_F7.mp3", "Piano_ff_Gb7.mp3", "Piano_ff_G7.mp3",
								"Piano_ff_Ab7.mp3", "Piano_ff_A7.mp3", "Piano_ff_Bb7.mp3","Piano_ff_B7.mp3",
								"Piano_ff_C8.mp3" };

	public int last_note = NO_NOTE;


	Random rand = new Random();

	public PianoKeyboardMgr() {
		if (bInitialized == false) {
			bInitialized = true;
		}
	}

	/**
	 * Only queues the loads; nothing can be fetched until the asset manager finishes, after which
	 * FinishedLoading must run.
	 */
	void LoadAssets() {
		for (int i = 0; i < NOTES_NUM; i++) {
			PianoX.as.a_manager.load("piano/"+ notes_txt[i], Sound.class);
		}
		PianoX.as.a_manager.load("sound/bad00.mp3", Sound.class);
		PianoX.as.a_manager.load("sound/bad01.mp3", Sound.class);
	}

	/**
	 * Static, so it fills the arrays shared by all users; AssetManager.get throws if a path was
	 * not loaded, so these paths must match LoadAssets.
	 */
	public static void FinishedLoading() {
		for (int i = 0; i < NOTES_NUM; i++) {
			note[i] = PianoX.as.a_manager.get("piano/"+ notes_txt[i], Sound.class);
		}
		bad_snd[0] = PianoX.as.a_manager.get("sound/bad00.mp3", Sound.class);
		bad_snd[1] = PianoX.as.a_manager.get("sound/bad01.mp3", Sound.class);
	}

	/**
	 * nextInt(2) yields 0 or 1, picking one of the two error sounds at random.
	 */
	public void play_bad_sound() {
			bad_snd[rand.nextInt(2)].play();
	}

}
