/*
 * Holds shared game state in one object: the icon textures, the tween and keyboard managers, the
 * stage and camera, touch effects, the asset manager, the song list and the database and remote
 * accessors. Integer constants name the screen stages that Stage takes and the background-work
 * subtypes that Stage_Bk_Type takes.
 */
package com.norlarex.pianox;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class AppSettings {
	TextureRegion[] stars_icons;
	Texture free_icon;
	Texture unlock_icon;
	Texture lock_icon;
	volatile int high_id;
	public TweenManager tw_manager;
	public PianoKeyboardMgr piano_mgr;
	public Piano8OctaveKeyboard piano8o;
	PStage stage;
	OrthographicCamera camera;
	TouchEffect[] effect_touch;
	/**
	 * These are instance constants, not static ones, so code reads them through an instance of
	 * this class.
	 */
	public final int STAGE_PIANO_FREE = 1;
	public final int STAGE_PIANO_PLAY = 2;
	public final int STAGE_MENU_OPTIONS = 3;
	public final int STAGE_LOADING = 4;
	public final int STAGE_PAUSED_MENU = 5;
	public final int STAGE_QUIT_MENU = 6;
	public final int STAGE_COMPLETE = 7;
	public final int STAGE_BK_WORK = 9;
	public final int STAGE_INTRO = 10;
	public final int STAGE_SETTINGS = 11;

	/**
	 * This numbering is separate from the STAGE_ values above, so STAGE_BKTYPE_DOWNLOAD and
	 * STAGE_PIANO_PLAY are both 2.
	 */
	public final int STAGE_BKTYPE_POST_GET_REMOTE_LIST = 1;
	public final int STAGE_BKTYPE_DOWNLOAD = 2;
	public final int STAGE_BKTYPE_POST_DOWNLOAD = 3;
	public final int STAGE_BKTYPE_PRE_PREVIEW = 4;
	public final int STAGE_BKTYPE_PREVIEW = 5;

	public final int DOWNLOAD_FOR_PLAY = 0;
	public final int DOWNLOAD_FOR_PREVIEW = 1;

	final float SHADER_MOUSE_OUT_SCR = 2.0f; // amount of screens

	final int MAX_SIM_TOUCH_EFFECTS = 10;

	final int STARS_NUM = 4;

	int song_download_type;

	int Stage_Bk_Type;
	/**
	 * The stage starts at the intro. The STAGE_ values skip 8.
	 */
	public int Stage = STAGE_INTRO;
    /**
     * Created together with this object. BeamActor, BkActor and EarlyEffect load their textures
     * and particle files from it by path.
     */
    AssetManager a_manager = new AssetManager();

    final int VIRTUAL_WIDTH=800;
    final int VIRTUAL_HEIGHT=480;
    /**
     * Width over height, 800/480 ≈ 1.667. The casts keep integer division from truncating it to 1.
     */
    final float ASPECT_RATIO=(float)VIRTUAL_WIDTH/(float)VIRTUAL_HEIGHT;

    SongsList songs_list=new SongsList();

    boolean bFinishedSplashScreen=false;

	DbAccessor dba;
	RemoteIF rif;
}
