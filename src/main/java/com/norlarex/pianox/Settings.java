package com.norlarex.pianox;

/**
 * Global settings held in static fields: effects flag, play level using the LEVEL constants, song
 * credit, first-start flag and premium state using the PREMIUM constants.
 */
public class Settings {
	// Data
	public static boolean disable_effects = false;
	public static int play_level,song_credit;
	public static final int LEVEL_EASY = 0;
	public static final int LEVEL_NORMAL = 1;
	public static final int LEVEL_HARD = 2;

	public static boolean first_start = true;
	public static final int NO_CREDIT = 0;
	public static final int ALLOWED_DL = 0;

	public static int premium = 0;
	public static final int PREMIUM_NOT_INITIATED=0;
	public static final int PREMIUM_BOUGHT=1;
	public static final int PREMIUM_NONE=2;


	/**
	 * The only instance field; every other setting is static.
	 */
	public int wait4credit;

}
