/*
 * A piano game's main application object, built on libGDX. create builds the scene (organ actors,
 * background, buttons and sliding windows) and queues the textures. render shows a splash until
 * the asset manager has loaded them all, then calls FinishedLoading, which enters free play. After
 * that, each frame acts on the stage value kept in the shared AppSettings instance `as.Stage`.
 * Button listeners and KeyPressOccured move between free play, song list, settings, pause, quit,
 * loading, preview, download and completion. SongLoader and SongDownload threads report through
 * one-element int arrays that render or CheckDownloadComplete read once the thread has ended.
 * Windows are shown and hidden by sliding them between on-screen positions and y=500, above the
 * 480-high layout the code positions against.
 */
package com.norlarex.pianox;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Cubic;
import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.equations.Quart;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.loaders.ParticleEffectLoader;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;

import java.util.Iterator;

import mdesl.swipe.SwipeHandler;
import mdesl.swipe.mesh.SwipeTriStrip;

/**
 * The current stage is not held in this class but in as.Stage; most methods end by setting it, and
 * render reads it each frame to choose what to update and draw.
 */
public class PianoX extends ApplicationAdapter implements ApplicationListener, InputProcessor {

    /**
     * Shared scene and settings state. create replaces this instance with a fresh one, so anything
     * stored in the one built here before create runs is not carried over.
     */
    public static AppSettings as = new AppSettings();
	/**
	 * Platform hooks, stored by the constructor. They are used for settings load and save, pause,
	 * resume, destroy and the back key.
	 */
	static ActionResolver _ar;
	

    /**
     * Actor count on the stage when FinishedLoading ends. Actors at this index or above were added
     * later, such as note actors. A window given z-index one less than this sits at the top of the
     * startup actors but under every later one.
     */
    public static int stage_actors_initial_size;
	Pixmap whole_scr;

	Skin skin,skin2;
	
	TextButton bt_quit,bt_resume,bt_main,bt_comp_return,bt_preview_back,play_button,settings_button,qm_bt_quit,qm_bt_return;
	Dialog bk_work_dialog,song_preview_dialog;
	/**
	 * Result slot written by the SongLoader thread. render reads it only once the thread is no
	 * longer alive, and 0 means the song loaded.
	 */
	int[] last_song_read_retval = new int[1];

		
	SongLoader song_loader = null;
	SongDownload song_download = null;
	
	Window pause_window,complete_window,quit_window,preview_window;
	int paused_stage; // the stage the pause menu was opened from: playing or loading a song
	Table progress_table;	
	Label scr_headers[] = new Label[2];
	Texture txt_loading;
	
	BgActor bgActor;
	SonglistWin songlist_win;
    SwipeTriStrip tris;
    SwipeHandler swipe;
    Thread read_remote_list_t;

	/**
	 * Result slot for the SongDownload thread, read by CheckDownloadComplete after the thread
	 * ends; 0 means success.
	 */
	int[] download_result = new int[1];
	private Rectangle viewport;
	int shader_width,shader_height,shader_draw_y;
	Texture tex;
	ShapeRenderer shapes;
	Sprite bw_txt;//current loading texture

    // temp objects for projection calculations
    private Vector3 project_vec = new Vector3();
    private Vector3 progress_vec = new Vector3();

  private float shader_mouse_x= 2.0f;
		private float shader_mouse_y= 2.0f;

		/**
		 * Maps a screen point to fractions of the shader area with y flipped. For width 800,
		 * height 480 and draw_y 0, the point (400, 120) gives x 0.5 and y (480 - 120) / 480 =
		 * 0.75.
		 */
		public void set_mousepos4bk_shader(float x,float y)
		{
			shader_mouse_x = x/shader_width;
			shader_mouse_y = (shader_height-y+shader_draw_y)/shader_height;
		}
	
	
	/**
	 * Holds the stage as its processor. The settings slide-out callback and StartStageLoading
	 * reinstall it with Gdx.input.setInputProcessor.
	 */
	InputMultiplexer inputM = new InputMultiplexer();
	Organ8OctaveActor act_organ8o;
	Organ5OctaveActor act_organ5o;
	
	/**
	 * The resolver goes into a static field, so the last PianoX constructed decides which resolver
	 * every instance calls.
	 */
	public PianoX(ActionResolver ar)
	{
		super();		
		_ar = ar;
	}
	
	/**
	 * Only queues files; they are loaded step by step by as.a_manager.update() in render, and the
	 * splash stays up until that reports done. The organ actors and piano_mgr must already exist,
	 * which create ensures before calling this.
	 */
	private void LoadAssets()
	{	

		act_organ8o.LoadAssets();
		act_organ5o.LoadAssets();
		
		as.piano_mgr.LoadAssets(); 

		as.a_manager.load("bmps/star.png", Texture.class); 
		as.a_manager.load("bmps/loading.png", Texture.class);
		as.a_manager.load("bmps/beam.png", Texture.class);
		as.a_manager.load("bmps/3stars.png", Texture.class);
		as.a_manager.load("bmps/2stars.png", Texture.class);
		as.a_manager.load("bmps/1stars.png", Texture.class);
		as.a_manager.load("bmps/3stars_empty.png", Texture.class);
		as.a_manager.load("bmps/free16.png", Texture.class);
		as.a_manager.load("bmps/lock16.png", Texture.class);
		as.a_manager.load("bmps/unlock16.png", Texture.class);
		as.a_manager.load("bmps/complete.png", Texture.class);

		int a;
		
		// Queues note00.png to note05.png, and the next loop the matching note_fast files.
		for(a=0;a<6;a++) 
			as.a_manager.load("bmps/note0"+a+".png", Texture.class);
		for(a=0;a<6;a++) 
			as.a_manager.load("bmps/note_fast0"+a+".png", Texture.class);
		
		// The two branches keep two-digit names: circ00 to circ09, then circ10 and circ11.
		for(a=0;a<12;a++) 
			if(a<10)
				as.a_manager.load("bmps/circ0"+a+".png", Texture.class);
			else
				as.a_manager.load("bmps/circ"+a+".png", Texture.class);

		as.a_manager.load("bmps/bg.png", Texture.class);
		

	
	}
	
	
	/**
	 * Builds the whole scene in one pass, and the order matters because later steps use earlier
	 * objects. The camera comes before the stage, and the stage before any actor is added. The
	 * organ actors and piano_mgr are created before LoadAssets, and the skins before any window or
	 * button.
	 */
	@Override
	public void create()
	{	
		as = new AppSettings();



		// Catching the back key keeps the system from acting on it, leaving it to the app's own
		// key handling.
		Gdx.input.setCatchBackKey(true);
		float w = as.VIRTUAL_WIDTH; 
		float h = as.VIRTUAL_HEIGHT; 


		as.camera = new OrthographicCamera(as.VIRTUAL_WIDTH, as.VIRTUAL_HEIGHT);		
		as.camera.setToOrtho(false, as.VIRTUAL_WIDTH, as.VIRTUAL_HEIGHT);
		
		as.a_manager.setLoader(ParticleEffect.class, new ParticleEffectLoader(new InternalFileHandleResolver()));
		as.tw_manager = new TweenManager();
		// The accessors let Tween drive Actor and Sprite values through the ActorTwAccessor and
		// SpriteTwAccessor constants used throughout the file.
		Tween.registerAccessor(Actor.class, new ActorTwAccessor());
		Tween.registerAccessor(Sprite.class, new SpriteTwAccessor());

		
		// The splash image alone is loaded blocking, ahead of every other asset, so render can
		// draw it while the rest load a step per frame.
		as.a_manager.load("bmps/norlarex_fs.png", Texture.class);
		as.a_manager.finishLoading();						
		Texture norlarex_t = as.a_manager.get("bmps/norlarex_fs.png",Texture.class);
		// An 800x480 region of the splash texture, drawn at the origin on each splash frame.
		bw_txt = new Sprite(norlarex_t,0,0,800,480);
		        

		as.stage = new PStage(this,as.VIRTUAL_WIDTH, as.VIRTUAL_HEIGHT);
		
		// Added first, the two organ actors take stage indexes 0 and 1; the note scan in render's
		// loading branch starts at index 2 for this reason.
		act_organ8o = new Organ8OctaveActor();	
		as.stage.addActor(act_organ8o);
		act_organ5o = new Organ5OctaveActor();	
		as.stage.addActor(act_organ5o);
		act_organ5o.setVisible(false);	
		
		as.piano_mgr = new PianoKeyboardMgr();
		as.piano8o = new Piano8OctaveKeyboard();		

		// One touch effect per allowed simultaneous touch, each given its own index; render's
		// default branch draws all of them.
		as.effect_touch = new TouchEffect[as.MAX_SIM_TOUCH_EFFECTS];
		for(int a=0;a<as.MAX_SIM_TOUCH_EFFECTS;a++)
			as.effect_touch[a] = new TouchEffect(a);

		// Height is passed before width here.
		bgActor = new BgActor(h,w, act_organ8o);		
        as.stage.addActor(bgActor);

		LoadAssets();
		as.rif = new RemoteIF("127.0.0.1");
		FileHandle rsh = Gdx.files.internal("ui2/Holo-light-mdpi.json");
		skin = new Skin(rsh);
		FileHandle ssh = Gdx.files.internal("ui2/Holo-dark-mdpi.json");
		skin2 = new Skin(ssh);
		as.dba = new DbAccessor();
		// The song list is filled from the local database before the saved settings are loaded.
		as.dba.GetSongList(as.songs_list);
		_ar.load_settings();
		
		scr_headers[0] = new Label("", skin2, "default-thin");
		scr_headers[1] = new Label("", skin2, "default-thin");
		scr_headers[0].setFontScale(2);
		scr_headers[1].setFontScale(2);
		scr_headers[0].setVisible(false);
		scr_headers[1].setVisible(false);
		as.stage.addActor(scr_headers[0]);  
		as.stage.addActor(scr_headers[1]);
		
		// Placed one button height above y=480 so it starts out of view; StartFreePlay slides it
		// down and StopFreePlay back up.
		play_button = new TextButton("Play", skin2, "toggle");
		play_button.padTop(0).padBottom(0);
		play_button.setX(400 - play_button.getWidth()/2);
		play_button.setY(480 + play_button.getHeight() );

		
		as.stage.addActor(play_button); 
	
		
		
		settings_button = new TextButton("Settings", skin2, "toggle");
		settings_button.padTop(0).padBottom(0);
		settings_button.setX(800 - settings_button.getWidth() - 70 );
		settings_button.setY(480 + settings_button.getHeight() );		
		
		
		as.stage.addActor(settings_button); 
		
		songlist_win = new SonglistWin(skin,this);	
		
		settings_win = new SettingsWin(skin, this);
		

		bt_resume = new TextButton("Resume", skin, "toggle");
		bt_quit = new TextButton("Quit", skin, "toggle");
		bt_main = new TextButton("Return to Main", skin, "toggle");
	    final Label pause_l1 = new Label("Resume or Quit ? ", skin);	
	    final Table p_table = new Table(skin);
	    p_table.add(pause_l1).padTop(4).padBottom(4);
	    p_table.row();
	    p_table.add(bt_main).padTop(8).padBottom(8);
	    p_table.row();
	    p_table.add(bt_resume).padTop(8).padBottom(8).width(bt_main.getWidth());
	    p_table.row();
	    p_table.add(bt_quit).padTop(8).padBottom(8).width(bt_main.getWidth());
	    p_table.row();
		// Parked at y=500, outside the layout, and left untouchable until pause or the back key
		// slides it in to y=150. setKeepWithinStage(false) lets it stay off the stage area.
		pause_window = new Window("Paused", skin);
		pause_window.setPosition(290,500);
		pause_window.setSize(220, 280);
		pause_window.add(p_table);	
		pause_window.setTouchable(Touchable.disabled);  
		pause_window.setKeepWithinStage(false);
		as.stage.addActor(pause_window);
			
		
	    qm_bt_quit = new TextButton("Quit", skin, "toggle");
		qm_bt_return = new TextButton("Return", skin, "toggle");	    
	    final Table q_table = new Table(skin);

	    q_table.add(qm_bt_quit).padTop(8).padBottom(8).width(180);
	    q_table.row();
	    q_table.add(qm_bt_return).padTop(8).padBottom(8).width(180);
	    q_table.row();
		// Parked off screen like the pause window; the back key in free play slides it to y=200.
		quit_window = new Window("Quit ?", skin);
		quit_window.setPosition(290,500);
		quit_window.setSize(220, 200);
		quit_window.add(q_table);	
		quit_window.setKeepWithinStage(false);

  
		as.stage.addActor(quit_window);
		
		// Display-only slider; StartProgress sets its range to the song's note count.
		play_progress = new Slider(0, 100, 1, false, skin2);
		play_progress.setTouchable(Touchable.disabled);
		final Label l_progress = new Label("Progress", skin2);
		final Label l_score = new Label("Score", skin2);
		scoreText = new Label("", skin2);

		progress_table = new Table(skin2);
		progress_table.add(l_progress).minWidth(60);
		progress_table.add(play_progress).prefWidth(999);
		progress_table.add(l_score).minWidth(60);
		progress_table.add(scoreText).minWidth(100).right();
		progress_table.setWidth(780);
	    as.stage.addActor(progress_table);	    
	    // Starts above the top edge. StartProgress slides it down to progress_vec.y, and
	    // completion or Return to Main slide it back.
	    progress_table.setPosition(10, 480 + play_progress.getHeight());	
	    
	    
		bt_comp_return = new TextButton("Return", skin, "toggle");

		final Label comp_l1 = new Label("Score", skin);
		comp_scoreText = new Label("", skin);
		final Label comp_l2 = new Label("Bonus", skin);
		comp_bonusText = new Label("", skin);
		final Label comp_l3 = new Label("-", skin);
		final Label comp_l4 = new Label("Total", skin);
		comp_totalText = new Label("", skin);
		final Label comp_l0 = new Label("", skin);

	    final Table comp_table = new Table(skin);

	    // Rows of label and value in two columns; the header, the dash separator and the Return
	    // button each span both.
	    comp_table.add(comp_l0).padTop(20).padBottom(20).colspan(2);	    
	    comp_table.row();
	    comp_table.add(comp_l1).padTop(2).padBottom(2).width(200).padRight(120);
	    comp_table.add(comp_scoreText).padTop(2).padBottom(2);
	    comp_table.row();
	    comp_table.add(comp_l2).padTop(2).padBottom(2).width(200).padRight(120);	    
	    comp_table.add(comp_bonusText).padTop(2).padBottom(2);
	    comp_table.row();	    
	    comp_table.add(comp_l3).padTop(2).padBottom(2).colspan(2);
	    comp_table.row();
	    comp_table.add(comp_l4).padTop(2).padBottom(2).width(200).padRight(120);	    
	    comp_table.add(comp_totalText).padTop(2).padBottom(2);
	    comp_table.row();	    
	    comp_table.add(bt_comp_return).padTop(0).padBottom(0).colspan(2);
	    comp_table.row();	    
	    comp_table.bottom();

		// Parked at y=500; SongComplete slides it to (150,120) and CloseCompleteScreen slides it
		// back.
		complete_window = new Window("Complete", skin);
		complete_window.setPosition(150,500);
		complete_window.setSize(500, 320);
		complete_window.add(comp_table);
		complete_window.setKeepWithinStage(false);
  
		as.stage.addActor(complete_window);	    
		
	    final Table preview_table = new Table(skin);
		// Its range is set to the note count once a preview song has loaded.
		preview_progress = new Slider(0, 100, 1, false, skin);
		preview_progress.setTouchable(Touchable.disabled);	    
		bt_preview_back = new TextButton("Back", skin, "toggle");
		final Label preview_l1 = new Label("Playing song, press Back to return", skin);
	    preview_table.add(preview_l1).padTop(4).padBottom(4);
	    preview_table.row();
	    preview_table.add(preview_progress).prefWidth(999);	
	    preview_table.row();  
	    preview_table.add(bt_preview_back).padTop(0).padBottom(0).colspan(2);
	    preview_table.row();	    
	    preview_table.bottom();
	    
		// Slid to y=200 when the preview song has loaded, and back to y=500 by StopPreview.
		preview_window = new Window("Preview", skin);
		preview_window.setPosition(250,500);
		preview_window.setSize(300, 220);
		preview_window.add(preview_table);
		preview_window.setKeepWithinStage(false);
  
		as.stage.addActor(preview_window);
		

		// Each listener here acts in touchDown, on press, and returns true so the press is
		// consumed by that button.
		bt_preview_back.addListener(new ClickListener() {				
	        @Override
	        public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {					
	        	StopPreview();
	            return true;
	        }
		});    
		
		bt_comp_return.addListener(new ClickListener() {				
	        @Override
	        public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {					
	        	CloseCompleteScreen();
	            return true;
	        }
		});    

		bt_quit.addListener(new ClickListener() {				
	        @Override
	        public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {					
		        Gdx.app.exit();
	            return true;
	        }
		});    

		bt_resume.addListener(new ClickListener() {				
	        @Override
	        public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {					
	        	// The window slides out first; play resumes only when the move has finished,
	        	// through the trailing action, which puts the window (brought to the front by the
	        	// touch) back below the notes.
	        	pause_window.addAction(Actions.sequence(Actions.moveTo(290,500, 0.5f, Interpolation.sine),									
												new Action() {
													public boolean act( float delta ) {																					 	
													 	pause_window.setZIndex(stage_actors_initial_size - 1);
													 	as.stage.resume_by_menu();									
													 	return true;
													 }
													}
	        	));	  				
	        	as.Stage = paused_stage; // playing, or back to loading the song
	            return true;
	        }
		});
		

		// Return to Main. Only after the window has slid out is the song stopped and its notes
		// removed. StartFreePlay then sets the free-play stage, and the progress table goes back
		// above the screen.
		bt_main.addListener(new ClickListener() {				
	        @Override
	        public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {					

	        	pause_window.addAction(Actions.sequence(Actions.moveTo(290,500, 0.5f, Interpolation.sine),									
												new Action() {
													public boolean act( float delta ) {																					 														
														as.stage.StopSong();
														RemoveAllNotes();
													 	as.stage.resume_play();
													 	StartFreePlay();
													 	Tween.to(progress_table, ActorTwAccessor.POS_XY, 0.6f)
													 						.target(10f, 480 + play_progress.getHeight()).start(as.tw_manager);													 	
													 	return true;
													 }
													}
	        	));	  				
	        	
	            return true;
	        }
		});
		
		
		// The quit window slides out while free play starts at once, and StartFreePlay moves the
		// stage off the quit menu.
		qm_bt_return.addListener(new ClickListener() {				
	        @Override
	        public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {					
	        	quit_window.addAction(Actions.sequence(Actions.moveTo(290,500, 0.5f, Interpolation.sine)));															
	        	StartFreePlay();
	            return true;
	        }
		});
		qm_bt_quit.addListener(new ClickListener() {				
	        @Override
	        public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {					
		        Gdx.app.exit();	        	
	            return true;
	        }
		});
		

		// Opens the song list: the stage becomes the menu, the main buttons slide away and the
		// list begins refreshing.
		play_button.addListener(new ClickListener() {				
	        @Override
	        public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {					
	        	as.Stage = as.STAGE_MENU_OPTIONS; // song list
	        	StopFreePlay();	 
	    		songlist_win.showWindow();
	    		songlist_win.start_songlist_update();
	            return true;
	        }
		});

		settings_button.addListener(new ClickListener() {				
	        @Override
	        public boolean touchDown(InputEvent event, float x, float y,int pointer, int button) {					
	            ShowSettingsWin();
	            return true;
	        }
		});

		
		// precompute the on-screen Y positions of the button bar and the progress table
		final float sh = Gdx.graphics.getHeight();
		// y_e converts units of the 480-unit-high layout to screen pixels.
		final float y_e = sh / 480f;
		
        // Screen y counts down from the top, so unprojecting a point one button height below the
        // top edge gives the world y where the buttons rest. For example, a 960-pixel screen and a
        // 40-unit button give y_e 2 and screen y 80, about world y 440 on a 480-unit-high camera.
        project_vec.z = 0;
        project_vec.x = 0;
        project_vec.y = play_button.getHeight() * y_e;
        as.camera.unproject( project_vec );

        // Half a slider height below the top edge; StartProgress slides the progress table to this
        // y.
        progress_vec.z = 0;
        progress_vec.x = 0;
        progress_vec.y = play_progress.getHeight() * y_e / 2;
        as.camera.unproject(progress_vec);
				

		// FinishedLoading fills indexes 0 to 3 of this array.
		as.stars_icons = new TextureRegion[as.STARS_NUM];
		ApplySettings();		
		as.stage.getBatch().setShader(null);				
				 		
		// The gradient texture gets linear filtering; it and the shape renderer are released in
		// dispose.
		tex = new Texture("bmps/gradient.png");
	    tex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
	    shapes = new ShapeRenderer();	

		_ar.goCreate();		    
	    // The stage joins the multiplexer only here, after the whole scene exists.
	    inputM.addProcessor(as.stage);
		Gdx.input.setInputProcessor(inputM);	
	    
	}

	/**
	 * Starts a background SongLoader for the entry selected in the song list. It passes the
	 * stage's last-song arrays to be filled and last_song_read_retval for the result. Nothing here
	 * waits: the caller must also enter the loading stage, as StartStageLoading does, so render
	 * polls the thread and starts the song when it ends.
	 */
	void LoadSong()
	{
		song_loader = new SongLoader(as.songs_list.GetList().get(songlist_win.GetListSelectedItemData()).filename, 
					 			   as.stage.last_song_main_track,
								   as.stage.last_song_notes_num,
								   as.stage.last_song_ppqn,
								   last_song_read_retval);
		song_loader.start();		
	}

	/**
	 * A positive flag means the file is already local and is loaded right away. Otherwise it is
	 * downloaded first with DOWNLOAD_FOR_PREVIEW, and CheckDownloadComplete calls PreviewSong when
	 * that download succeeds.
	 */
	public void StartSongPreview(int local) {
		if(local>0)
			PreviewSong();
		else
			DownloadSong(as.DOWNLOAD_FOR_PREVIEW);	
	}
	
	/**
	 * Shows a waiting dialog, kept so render can hide it, and loads the selected song on a
	 * SongLoader thread. The PRE_PREVIEW type makes render wait for the thread, then either show
	 * an error or start the preview.
	 */
	void PreviewSong()
	{
	   song_preview_dialog = new Dialog("", skin, "dialog") {
	        protected void result (Object object) {	        	
	        }
	    }.text("Preparing, Just A Sec...").show(as.stage);	       	    
		song_loader = new SongLoader(as.songs_list.GetList().get(songlist_win.GetListSelectedItemData()).filename, 
				  				   as.stage.last_song_main_track,
								   as.stage.last_song_notes_num,
								   as.stage.last_song_ppqn,
								   last_song_read_retval);
		song_loader.start();		
		as.Stage = as.STAGE_BK_WORK;
		as.Stage_Bk_Type = as.STAGE_BKTYPE_PRE_PREVIEW; // loading song for preview
	}


	/**
	 * Premium users always pass; others need at least one song credit, so credit 0 without premium
	 * gives false.
	 */
	public boolean CheckCredit()
	{
		if(Settings.premium==1)
			return true;
		if(Settings.song_credit>0)
			return true;
		return false;
	}
	
	/**
	 * Premium users are never charged, and credit at zero stays zero, so this never takes credit
	 * below zero. A decremented value is saved at once.
	 */
	public void DecreaseCredit()
	{
		if(Settings.premium==1)
			return;
		if(Settings.song_credit>0)
		{
			Settings.song_credit--;
			_ar.save_settings();
		}
	}
	
	private boolean _showSongsOnNextResume = false;
	private int _last_credit;
	
	/**
	 * Remembers the credit now so resume can report what was earned in between: 2 now and 5 at
	 * resume shows "3 New Credit Available".
	 */
	public void showSongsWhenResumed()
	{
		_showSongsOnNextResume = true;
		_last_credit = Settings.song_credit;
	}

	/**
	 * Hides the list and the main buttons, saves settings and has the song list window start its
	 * selected song; no credit changes here.
	 */
	public void rewardUserForAd()
	{
		songlist_win.hideWindow();
		StopFreePlay();
		_ar.save_settings();
		songlist_win.startSong();
	}

	
	/**
	 * The type is kept in as.song_download_type for CheckDownloadComplete. The file fetched is the
	 * selected entry's filename plus ".zip", with its remote_id. render watches the thread under
	 * the DOWNLOAD background type.
	 */
	void DownloadSong(int type)
	{
		
		as.song_download_type = type;
	    bk_work_dialog= new Dialog("", skin, "dialog") {
	        protected void result (Object object) {	        	
	        }
	    }.text("Downloading File").show(as.stage);
		song_download = new SongDownload(as.songs_list.GetList().get(songlist_win.GetListSelectedItemData()).filename+".zip",
								   as.songs_list.GetList().get(songlist_win.GetListSelectedItemData()).remote_id,
								   download_result);
		song_download.start();		
		as.Stage = as.STAGE_BK_WORK;
		as.Stage_Bk_Type = as.STAGE_BKTYPE_DOWNLOAD;
	}


	
 	/**
 	 * Three star sprites for the completion screen, created in FinishedLoading.
 	 */
 	Sprite s_stars[];
 	/**
 	 * Accumulates frame time during the splash and completion stages.
 	 */
 	float overall_time;
 	
	Sprite spr_complete;
	SettingsWin settings_win;
	
	Label scoreText;
	Label comp_scoreText;
	Label comp_bonusText;
	Label comp_totalText;
	
	Slider play_progress;
	Slider preview_progress;
	/**
	 * Milliseconds of preview elapsed, compared with each note's time in PreviewSongProg.
	 */
	int preview_cur_time;
	
	/**
	 * Set by SongComplete and compared with the stored best values in CloseCompleteScreen.
	 */
	int completed_score;
	int completed_stars_num;
	
	private void ApplySettings() {		
		
	}

	/**
	 * Makes the settings window visible and touchable, moves it in to (100,100) over one second,
	 * and slides the main buttons away.
	 */
	private void ShowSettingsWin() {		
    	as.Stage = as.STAGE_SETTINGS;
		settings_win.GetWindow().setVisible(true);
		settings_win.GetWindow().setTouchable(Touchable.enabled);  
		// The window moves into view at (100,100); closing it moves it back to y=500.
		Tween.to(settings_win.GetWindow(), ActorTwAccessor.POS_XY, 1f).target(100, 100).start(as.tw_manager);
		StopFreePlay();		
	}

	/**
	 * The window is made untouchable before it slides out, so it takes no touches on the way. When
	 * the tween ends, win_remove_callback reinstalls the multiplexer.
	 */
	void OnSettingsOk()
	{		
		ApplySettings();
		settings_win.GetWindow().setTouchable(Touchable.disabled);  				
		Tween.to(settings_win.GetWindow(), ActorTwAccessor.POS_XY, 1f)
				   .target(100,500).setCallback(win_remove_callback).start(as.tw_manager); 		
		StartFreePlay();		
	}
	
	/**
	 * Runs when a window's slide-out tween completes and puts inputM back as the input processor.
	 */
	private final TweenCallback win_remove_callback = new TweenCallback() {
		public void onEvent(int type, BaseTween<?> source) { 
			Gdx.input.setInputProcessor(inputM);							
		}
	};
	
	private final TweenCallback remote_win_remove_callback = new TweenCallback() {
		public void onEvent(int type, BaseTween<?> source) { 
			Gdx.input.setInputProcessor(inputM);			
		}
	};
	
	/**
	 * Second step after the remote list is read. A read size of -1 marks a connection error and
	 * only shows a dialog, leaving the stage as it was. Otherwise it counts entries whose local
	 * flag is 0: none gives a notice and free play, any gives the song list.
	 */
	void GetRemoteList2ndPhase()
	{
		int remote_n=0;
		
		bk_work_dialog.hide();
		if(as.rif.GetRemoteListReadSize()==-1)
		{
			new Dialog("Connection Error", skin, "dialog") {
		        protected void result (Object object) { 		        	
		        }
		    }.text("Check connection status and try again").button("Ok",true).key(Keys.ENTER, true).key(Keys.ESCAPE, true).show(as.stage);
		}
		else
		{			
			for(int a=0;a<as.songs_list.GetList().size();a++)
				if(as.songs_list.GetList().get(a).local==0)
					remote_n++;
			
			if(remote_n==0)
			{
				Gdx.input.setInputProcessor(inputM);
				new Dialog("No New Songs", skin, "dialog") {
			        protected void result (Object object) { 				        	
			        }
				}.text("Check again later, as new songs are added regularly").button("Ok",true).key(Keys.ENTER, true).key(Keys.ESCAPE, true).show(as.stage);	
				as.Stage = as.STAGE_PIANO_FREE;
			}
			else
				as.Stage = as.STAGE_MENU_OPTIONS; // song list
		}
		
	}



	/**
	 * Builds one star's entrance. The star is set at once to (-0.5,-0.5), ten times its size,
	 * unrotated and transparent. After the delay it spends 2 s fading in, shrinking to scale 1 and
	 * spinning 720 degrees. Meanwhile it moves to y 360 and x = id*80+280, which for ids 0, 1 and
	 * 2 is 280, 360 and 440.
	 */
	private Timeline buildSequence(Sprite target, int id, float delay) {
	return Timeline.createSequence()
			.pushPause(-0.5f)
			.push(Tween.set(target, SpriteTwAccessor.POS_XY).target(-0.5f, -0.5f))
			.push(Tween.set(target, SpriteTwAccessor.SCALE_XY).target(10, 10))
			.push(Tween.set(target, SpriteTwAccessor.ROTATION).target(0))
			.push(Tween.set(target, SpriteTwAccessor.OPACITY).target(0))
			.pushPause(delay)
			.beginParallel()
				.push(Tween.to(target, SpriteTwAccessor.OPACITY, 2).target(1).ease(Quart.INOUT))
				.push(Tween.to(target, SpriteTwAccessor.SCALE_XY, 2).target(1,1).ease(Quart.INOUT))
				.push(Tween.to(target, SpriteTwAccessor.ROTATION, 2).target(360*2).ease(Cubic.INOUT)) 
				.push(Tween.to(target, SpriteTwAccessor.POS_XY, 2).target(id*80+280,360).ease(Back.INOUT))
			.end();
}

	
	
	/**
	 * The resolver is told and settings saved before teardown. Key textures are disposed while the
	 * stage still lists the key actors, before stage.dispose. Clearing the asset manager then
	 * unloads everything it loaded.
	 */
	@Override
	public void dispose() {
		_ar.goDestroy();
		_ar.save_settings();
		as.stage.StopSong();
		// each key actor loaded its own texture
		for(Actor a : as.stage.getActors())
			if(a instanceof Keyboard8OctaveActor)
				((Keyboard8OctaveActor)a).key_txt.getTexture().dispose();
			else if(a instanceof Keyboard5OctaveActor)
				((Keyboard5OctaveActor)a).key_txt.getTexture().dispose();
		as.stage.dispose();
		as.a_manager.clear();
		bgActor.dispose();		
		tex.dispose();
		shapes.dispose();
		skin.dispose();
		skin2.dispose();
	}

	
    /**
     * Until the splash ends, each frame advances the asset manager. Afterwards, as.Stage picks the
     * branch. The loading stage waits for the song thread, and background work drives download,
     * preview loading and preview playback. The complete stage draws stars over the stage; every
     * other stage draws the stage and touch effects.
     */
    @Override
    public void render() {        
    	final Batch batch = as.stage.getBatch();
		
        as.camera.update();
        // The camera is updated and applied to the stage batch every frame, as resize also resets
        // it.
        batch.setProjectionMatrix(as.camera.combined);
        
        if(!as.bFinishedSplashScreen)
        {
        	// update() returns true once every queued asset is loaded; the splash tweens are then
        	// killed, and FinishedLoading builds what needs those assets.
        	if(as.a_manager.update())
        	{        		
        		as.tw_manager.killAll();
        		as.tw_manager.update(0);
        		as.bFinishedSplashScreen = true;
        		FinishedLoading();        		
        	}
        	else
        	{
    	        final float delta = Gdx.graphics.getDeltaTime();
    	        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);       		
    			overall_time += delta;        		
        		batch.begin();
        		bgActor.draw(batch, 1F);        		
        		batch.draw(bw_txt,0,0);
        		batch.end();

        		as.tw_manager.update(delta);        		
        	}        		
        }
        else
        {        
	        final float delta = Gdx.graphics.getDeltaTime();
	        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			        
			if(as.Stage == as.STAGE_LOADING)
			{
		        // Loading stage: the loading image is drawn over the stage at (272,300) until the
		        // song thread ends.
		        as.stage.act(delta);
		        as.stage.draw();
		        
		        
		        batch.begin();		     
		        batch.draw(txt_loading,272,300);		        
		        batch.end();        
	
		        as.tw_manager.update(delta);
		        
		        // After a successful load the frame also waits for the asset manager; until
		        // update() reports done, this check repeats every frame.
		        if(!song_loader.isAlive())
		        {
		        	if(last_song_read_retval[0] == 0)
		        	{
		        		// Song loaded successfully, start song
		        		if(as.a_manager.update())
		        		{
		        			// Starts at 2 to skip the two organ actors added first in create, so
		        			// every note actor is told loading has finished before the song
		        			// starts.
		        			for(int a=2;a<as.stage.getActors().size;a++)
		        				if(as.stage.getActors().get(a) instanceof NoteActor)
		        					((NoteActor)as.stage.getActors().get(a)).FinishedLoading();
		        			as.tw_manager.killAll();
		        			as.tw_manager.update(0);
		        			StartSong();	        
		        		}
		        	}
		        	else
		        	{
		        		System.out.println("Song load error, rval ="+last_song_read_retval[0]);
					    new Dialog("Oppsss", skin, "dialog") {
					        protected void result (Object object) { 				        	
					        }
						}.text("Song Load Error").button("Ok",true).key(Keys.ENTER, true).key(Keys.ESCAPE, true).show(as.stage);		        		
		        		StartFreePlay();
		        	}
			    }
			}
			else
			if(as.Stage == as.STAGE_BK_WORK)
			{
		        // Background-work stage: the stage keeps animating while Stage_Bk_Type picks which
		        // of three jobs is driven.
		        as.stage.act(delta);
		        as.stage.draw();		        
		        as.tw_manager.update(delta);		        
		        if(as.Stage_Bk_Type == as.STAGE_BKTYPE_PREVIEW)
		        {
		        	// A touch on the preview window brings it to the front; it is put back below
		        	// the notes, so PreviewSongProg walks every note.
		        	preview_window.setZIndex(stage_actors_initial_size - 1);
		        	PreviewSongProg(delta);
		        }
		        else		        
		        	if(as.Stage_Bk_Type == as.STAGE_BKTYPE_DOWNLOAD)
			        {		        	
		        		// Once the download thread ends, the type moves on to POST_DOWNLOAD before
		        		// CheckDownloadComplete runs, so later frames no longer enter this branch.
		        		if(!song_download.isAlive())
				        {
		        			as.Stage_Bk_Type = as.STAGE_BKTYPE_POST_DOWNLOAD;
		        			CheckDownloadComplete();
				        }
			    }
		        else
		        	if( as.Stage_Bk_Type == as.STAGE_BKTYPE_PRE_PREVIEW) // loading song for preview
				    {
		        		if(!song_loader.isAlive() && last_song_read_retval[0] != 0)
				        {
		        			// A song that fails to load is not previewed: its notes go, and the error
		        			// shows over the song list.
		        			song_preview_dialog.hide();
		        			RemoveAllNotes();
		        			as.Stage = as.STAGE_MENU_OPTIONS; // song list
						    new Dialog("Oppsss", skin, "dialog") {
						        protected void result (Object object) { 				        	
						        }
							}.text("Song Load Error").button("Ok",true).key(Keys.ENTER, true).key(Keys.ESCAPE, true).show(as.stage);
				        }
		        		else
		        		if(!song_loader.isAlive())
				        {
		        			// Loaded: the slider spans the song's note count, the list gives way
		        			// to the preview window at y=200, and the clock restarts at zero for
		        			// PreviewSongProg.
		        			preview_progress.setRange(0, as.stage.last_song_notes_num[0]);
		        			preview_progress.setValue(0);
		        			song_preview_dialog.hide();
		        			songlist_win.hideWindow();
		        			preview_window.addAction(Actions.sequence(Actions.moveTo(250,200, 0.5f, Interpolation.sine)));
							as.Stage_Bk_Type = as.STAGE_BKTYPE_PREVIEW;
							preview_cur_time = 0;
					 	}
				 	}
			}
			else
			{
				
					
				// Complete stage: the star sprites and banner are drawn after the stage, over the
				// window. Stars not earned stay parked at y=500, above the view.
				if(as.Stage == as.STAGE_COMPLETE)
				{
					overall_time += delta;        		

			        as.stage.act(delta);
			        as.stage.draw();
			        as.tw_manager.update(delta);        
			        batch.begin();		     
			        for(int a=0;a<3;a++)
				        s_stars[a].draw(batch);	        
			        spr_complete.draw(batch);
			        batch.end();
			 	}
				else
				{			
			        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
			        try
			        {
				        as.stage.act(delta);
			        }
			        catch(final NullPointerException npe)
			        {}	   
			        as.stage.draw();
			        batch.begin();		
			        // Touch effects are drawn over the stage in a single batch pass.
			        for(int a=0;a<as.MAX_SIM_TOUCH_EFFECTS;a++)
			        	as.effect_touch[a].effect.draw(batch, delta) ;
			        batch.end();
			        as.tw_manager.update(delta);        
				}
		 	}
        }
     }








	/**
	 * Keeps the 800x480 layout's shape by scaling on the limiting side and centring. A screen
	 * narrower than 800/480 is letterboxed: 800x600 gives scale 1 and crop.y = (600 - 480) / 2 =
	 * 60. An exact ratio needs no crop.
	 */
	@Override
    public void resize(int width, int height) {
        final float aspectRatio = (float)width/(float)height ;
        final float scale;
        final Vector2 crop = new Vector2(0f, 0f);
        
        
        // A screen wider than 800/480 is pillarboxed by scaling on height, for example
        // 1280x600 gives scale 1.25 and crop.x = (1280 - 1000) / 2 = 140.
        if(aspectRatio > as.ASPECT_RATIO) {
            scale = height/480f;
            crop.x = (width - 800f*scale)/2f;
        }  else if (aspectRatio < as.ASPECT_RATIO) {
            scale = width/800f;
            crop.y = (height - 480f*scale)/2f;
        }  else {
            scale = width/800f;
        }
        final float w = 800f*scale;
        final float h = 480f*scale;
        viewport = new Rectangle(crop.x, crop.y, w, h);       
        // The camera is reset to the virtual size and the batch projection refreshed, so drawing
        // stays in layout units whatever the window size.
        as.camera.setToOrtho(false, as.VIRTUAL_WIDTH, as.VIRTUAL_HEIGHT);

        as.stage.getBatch().setProjectionMatrix(as.camera.combined);
    }

	@Override
	public void pause()
	{		
		// Only playing and loading a song open the pause menu; every other stage just notifies the
		// resolver.
		if( (as.Stage != as.STAGE_PIANO_PLAY)&&(as.Stage != as.STAGE_LOADING))
		{
			_ar.goPause();
			return;
		}
		// The pause menu slides in to y=150. The stage it came from is kept in paused_stage so
		// Resume or back returns to playing or loading.
		as.stage.pause_by_menu();
		pause_window.setTouchable(Touchable.enabled);  				
		pause_window.addAction(Actions.sequence(Actions.moveTo(290,150, 0.5f, Interpolation.sine)));
		paused_stage = as.Stage;
		as.Stage = as.STAGE_PAUSED_MENU;
		_ar.goPause();
	}
		
	@Override
	public void resume()
	{
		// Re-queues the assets and notifies the resolver before any song-list handling.
		LoadAssets();
		_ar.goResume();

		// show the song list if requested before the pause, and report newly earned credit
		if(_showSongsOnNextResume)
		{
			_showSongsOnNextResume = false;

			as.Stage = as.STAGE_MENU_OPTIONS; // song list
			StopFreePlay();
			songlist_win.showWindow();

			if(_last_credit != Settings.song_credit)
			{
				songlist_win.updateCreditText();
				int new_credit = Settings.song_credit - _last_credit;
				new Dialog("Credit Earned", skin, "dialog") {
					protected void result (Object object) { 			        	
					}
				}.button("Ok!",true).text(new_credit +" New Credit Available").show(as.stage);

				_last_credit = Settings.song_credit;
			}
		}
	}

	/**
	 * Acts on back, F4, menu and F2 according to the current stage. Other keys change nothing
	 * here.
	 */
	public void KeyPressOccured(int keycode) {

		// The back key is forwarded to the resolver before any stage-specific handling.
		if(Keys.BACK==keycode)		
			_ar.onBackPressed();
		
		if((as.Stage == as.STAGE_SETTINGS)||(as.Stage == as.STAGE_MENU_OPTIONS))
		{
			// F4 is handled the same way as back in every stage.
			if( (Keys.BACK==keycode)||(Keys.F4==keycode))
			{
				// The song list closes directly; settings slides out, with input restored by its
				// callback. Both end in free play.
				if(as.Stage == as.STAGE_MENU_OPTIONS)
				{
					songlist_win.move2Front();
					songlist_win.hideWindow();
				}
				else
				{
					settings_win.GetWindow().toFront();
					settings_win.GetWindow().setTouchable(Touchable.disabled);  				
					Tween.to(settings_win.GetWindow(), ActorTwAccessor.POS_XY, 1f)
							   .target(100,500).setCallback( win_remove_callback).start(as.tw_manager); 		
				}
					
				StartFreePlay();								
			}
		}
		else
		if(as.Stage == as.STAGE_PIANO_PLAY)
		{
			if( (Keys.BACK==keycode)||(Keys.F4==keycode))
			{
				// Same steps as pause(), minus the resolver call.
				as.stage.pause_by_menu();
				pause_window.setTouchable(Touchable.enabled);  				
				pause_window.addAction(Actions.sequence(Actions.moveTo(290,150, 0.5f, Interpolation.sine)));
				paused_stage = as.Stage;
				as.Stage = as.STAGE_PAUSED_MENU;
			}
		}
		else
		if(as.Stage == as.STAGE_PAUSED_MENU)
		{
			if( (Keys.BACK==keycode)||(Keys.F4==keycode))
			{				
								
				// The playing state is paused again until the window has finished sliding out, and
				// only then, with the window back below the notes, does resume_by_menu run.
				as.stage.pause_play();
				pause_window.toFront();
				pause_window.setTouchable(Touchable.disabled);  								
				pause_window.addAction(Actions.sequence(Actions.moveTo(290,500, 0.5f, Interpolation.sine),									
						new Action() {
							public boolean act( float delta ) {																					 	
							 	pause_window.setZIndex(stage_actors_initial_size - 1);
							 	as.stage.resume_by_menu();									
							 	return true;
							 }
							}
				));	  				
				// The stage is restored at once, before the window finishes moving, while
				// resume_by_menu runs only in the trailing action.
				as.Stage = paused_stage;
			}
		}
		else
		if(as.Stage == as.STAGE_COMPLETE)
		{
			if( (Keys.BACK==keycode)||(Keys.F4==keycode))
				CloseCompleteScreen();
		}
		else
		if(as.Stage == as.STAGE_PIANO_FREE)
		{
			if( (Keys.BACK==keycode)||(Keys.F4==keycode))
			{
				// The quit window slides to y=200, the main buttons leave and the stage becomes
				// the quit menu.
				quit_window.addAction(Actions.sequence(Actions.moveTo(290,200, 0.5f, Interpolation.sine)));				
				StopFreePlay();								
				as.Stage = as.STAGE_QUIT_MENU;
			}
			else
			if( (Keys.MENU==keycode)||(Keys.F2==keycode))
				ShowSettingsWin();
		}
		else
		if(as.Stage == as.STAGE_QUIT_MENU)
		{
			if( (Keys.BACK==keycode)||(Keys.F4==keycode))
			{
				// Brought to the front so it is drawn over other actors while it slides away.
				quit_window.toFront();				
				quit_window.addAction(Actions.sequence(Actions.moveTo(290,500, 0.5f, Interpolation.sine)));				
				StartFreePlay();								
			}
		}
		else
			if((as.Stage == as.STAGE_BK_WORK)&&(as.Stage_Bk_Type == as.STAGE_BKTYPE_PREVIEW))
			{
				if( (Keys.BACK==keycode)||(Keys.F4==keycode))
				{
					StopPreview();
				}
			}
	}
	
	/**
	 * Works mid-preview: notes not yet played are removed, so none remain once the list returns.
	 */
	public void StopPreview() {
		songlist_win.showWindow();
		preview_window.addAction(Actions.sequence(Actions.moveTo(250,500, 0.5f, Interpolation.sine)));				
		RemoveAllNotes();
		as.Stage = as.STAGE_MENU_OPTIONS;
	}
	
	/**
	 * Hides the download dialog and acts on download_result. On success the song is marked local
	 * in the database and the list reloaded. The selection index is read before the reload and
	 * reapplied after; if that fails, an error and free play follow. A failure shows a dialog
	 * whose dismissal returns to the song list.
	 */
	void CheckDownloadComplete()
	{
		bk_work_dialog.hide();
		
		if(download_result[0]==0)
		{
			int song_index = songlist_win.GetListSelectedItemData();
			int remote_id = as.songs_list.GetList().get(songlist_win.GetListSelectedItemData()).remote_id;
			int available = as.songs_list.GetList().get(songlist_win.GetListSelectedItemData()).available;

			as.dba.UpdateSongStateToLocal(remote_id, 1);				
			as.dba.GetSongList(as.songs_list);

			if(!songlist_win.SelectItemWithListIndex(song_index))
			{
			    new Dialog("Oooppsss", skin, "dialog") {
			        protected void result (Object object)
			        {
			        }
			    }.text("Error - Can't start song").button("Ok",true).key(Keys.ENTER, true).key(Keys.ESCAPE, true).show(as.stage);	
			    StartFreePlay();
			}
			else
			{				
				// A download for play loads the song to play; any other type loads it for preview.
				if(as.song_download_type==as.DOWNLOAD_FOR_PLAY)				 
				{				
					if(Settings.song_credit<0)
						Settings.song_credit = 0; // clamp negative credit
					_ar.save_settings();
					LoadSong();
					StartStageLoading();
				}
				else
					PreviewSong();
			}
		}
		else
			new Dialog("Oooppss...", skin, "dialog") {
				protected void result (Object object)
				{
					as.Stage = as.STAGE_MENU_OPTIONS;
					songlist_win.showWindow();
				}
			}.text("Can't download from remote server.\nPlease try again later.").button("Ok",true).key(Keys.ENTER, true).key(Keys.ESCAPE, true).show(as.stage);	
	}
	
	
	/**
	 * Runs once after the splash, when every queued asset is loaded, so the get() calls here find
	 * their textures. The star icons are 16 high and cut 16, 33 and 50 wide for one, two and three
	 * stars, with index 0 from the empty three-star image.
	 */
	void FinishedLoading()
	{
		as.piano_mgr.FinishedLoading();
		as.stage.FinishedLoading();

		act_organ8o.FinishedLoading();
		act_organ5o.FinishedLoading();

		txt_loading = as.a_manager.get("bmps/loading.png",Texture.class);

		
		Texture txt_star3_empty = as.a_manager.get("bmps/3stars_empty.png",Texture.class);		
		as.stars_icons[0] = new TextureRegion(txt_star3_empty,0,0,50,16);
		Texture txt_star1 = as.a_manager.get("bmps/1stars.png",Texture.class);		
		as.stars_icons[1] = new TextureRegion(txt_star1,0,0,16,16);
		Texture txt_star2 = as.a_manager.get("bmps/2stars.png",Texture.class);		
		as.stars_icons[2] = new TextureRegion(txt_star2,0,0,33,16);
		Texture txt_star3 = as.a_manager.get("bmps/3stars.png",Texture.class);		
		as.stars_icons[3] = new TextureRegion(txt_star3,0,0,50,16);

		as.free_icon = as.a_manager.get("bmps/free16.png",Texture.class);
		as.lock_icon = as.a_manager.get("bmps/lock16.png",Texture.class);
		as.unlock_icon = as.a_manager.get("bmps/unlock16.png",Texture.class);

		Texture txt_star = as.a_manager.get("bmps/star.png",Texture.class);		
		s_stars = new Sprite[3];
		for(int a=0;a<3;a++)
		{
			s_stars[a] = new Sprite(txt_star,0,0,64,64);
			
		}
		
		Texture txt_complete = as.a_manager.get("bmps/complete.png",Texture.class);
	 	spr_complete = new Sprite(txt_complete);

		songlist_win.FinishedLoading();
		

	    // Taken last, after every startup actor exists, so the count marks where later note actors
	    // begin.
	    stage_actors_initial_size = as.stage.getActors().size;
	    StartFreePlay();
	    
	}
	
	/**
	 * Resets the slider to the current song's note count and slides the table down to just under
	 * the top edge.
	 */
	void StartProgress()
	{
		play_progress.setRange(0, as.stage.last_song_notes_num[0]);
		play_progress.setValue(0);
		Tween.to(progress_table, ActorTwAccessor.POS_XY, 0.6f).target(10,progress_vec.y).start(as.tw_manager);		
	}
	
	/**
	 * Sets the complete stage, fills the score window with total = score + bonus, and works out
	 * the star count. It also animates the banner, window and stars.
	 */
	public void SongComplete(int score,int score_bad_presses,int score_bonus)
	{
    	as.Stage = as.STAGE_COMPLETE;
		bgActor.set_shader();

		comp_scoreText.setText(Integer.toString(score));
		comp_bonusText.setText(Integer.toString(score_bonus));
		completed_score = score + score_bonus;
		comp_totalText.setText(Integer.toString(completed_score));

		// The banner drops from y=510 to 160 in 0.4 s, holds 0.7 s, then leaves below the screen
		// to y = -130.
		Timeline.createSequence()
			.push(Tween.set(spr_complete, SpriteTwAccessor.POS_XY).target(272, 510))
			.push(Tween.to(spr_complete, SpriteTwAccessor.POS_XY, 0.4f).target(272, 160).ease(Quart.INOUT))
			.pushPause(0.7f)
			.push(Tween.to(spr_complete, SpriteTwAccessor.POS_XY, 0.4f).target(272, -50*1-80).ease(Quart.INOUT))
			.start(as.tw_manager);

		Tween.to(progress_table, ActorTwAccessor.POS_XY, 0.6f).target(10,480 + play_progress.getHeight()).start(as.tw_manager);
		
		Tween.to(complete_window, ActorTwAccessor.POS_XY, 1f).target(150,120).start(as.tw_manager);

		// All stars start parked above the view; only earned ones are animated in.
		s_stars[0].setPosition(0,500);
		s_stars[1].setPosition(0,500);
		s_stars[2].setPosition(0,500);
		
		int stars;
		
		// No bad presses gives 3 stars; fewer bad presses than a tenth of the notes, by integer
		// division, gives 2; otherwise 1. For 200 notes, 19 bad presses give 2 and 20 give 1.
		// Under 10 notes the tenth is 0, so any bad press gives 1.
		if(score_bad_presses==0)
			stars = 3;
		else
		{
			if((as.stage.last_song_notes_num[0])/10>score_bad_presses)
				stars=2;
			else
				stars=1;
		}
		
		completed_stars_num = stars;
		
		// Each earned star enters 0.5 s after the previous one. It then rotates back and forth
		// without end (repeat -1), with 3 s between swings, starting 3, 3.5 and 4 s in.
		// CloseCompleteScreen kills these tweens.
		buildSequence(s_stars[0], 0, 0.5f).start(as.tw_manager);
		Tween.to(s_stars[0], SpriteTwAccessor.ROTATION, 2).target(360).ease(Cubic.INOUT)
		.repeatYoyo(-1, 3f).delay(3).start(as.tw_manager); 

		if(stars>1)
		{
			buildSequence(s_stars[1], 1, 1.0f).start(as.tw_manager);
			Tween.to(s_stars[1], SpriteTwAccessor.ROTATION, 2).target(360).ease(Cubic.INOUT)
			.repeatYoyo(-1, 3f).delay(3.5f).start(as.tw_manager); 
		}
		if(stars>2)
		{
			buildSequence(s_stars[2], 2, 1.5f).start(as.tw_manager);
			Tween.to(s_stars[2], SpriteTwAccessor.ROTATION, 2).target(360).ease(Cubic.INOUT)
			.repeatYoyo(-1, 3f).delay(4.0f).start(as.tw_manager);
		}
		
	}


	/**
	 * The result is written only if the total or the star count beats the stored one; the list is
	 * then reloaded and repopulated. Earned stars' tweens, including the endless rotation, are
	 * killed before new tweens send them up to y=500 at their current x.
	 */
	protected void CloseCompleteScreen() {
		
		if(	(completed_score > as.songs_list.GetList().get(songlist_win.GetListSelectedItemData()).score)||
			(completed_stars_num > as.songs_list.GetList().get(songlist_win.GetListSelectedItemData()).stars))
			{				 
				as.dba.UpdateScoreNStars(as.songs_list.GetList().get(songlist_win.GetListSelectedItemData()).id,
						completed_score,
						completed_stars_num);
				as.dba.GetSongList(as.songs_list);
				songlist_win.RePopulateList();
			}
		
		for(int a=0;a<completed_stars_num;a++)
			as.tw_manager.killTarget(s_stars[a]);
		as.tw_manager.update(0);
		Tween.to(complete_window, ActorTwAccessor.POS_XY, 1f).target(150, 500).start(as.tw_manager);
		
		for(int a=0;a<completed_stars_num;a++)
			Tween.to(s_stars[a], SpriteTwAccessor.POS_XY, 1f).target(s_stars[a].getX(), 500).ease(Cubic.INOUT).start(as.tw_manager);
		
		StartFreePlay();		
		
	}

	/**
	 * Both labels are reset to full opacity and their start points on each call, so a new call
	 * restarts the fade. When it ends, start_song_callback hides them.
	 */
	void DisplayHeaders(String header0,String header1)
	{
		scr_headers[0].setText(header0);
		scr_headers[1].setText(header1);
		scr_headers[0].setVisible(true);
		scr_headers[1].setVisible(true);
		// Both headers fade out over 3 s while sliding toward x=250.
		Timeline.createSequence()
			.push(Tween.set(scr_headers[0], ActorTwAccessor.OPACITY).target(1))
			.push(Tween.set(scr_headers[1], ActorTwAccessor.OPACITY).target(1))
			.push(Tween.set(scr_headers[0], ActorTwAccessor.POS_XY).target(50, 350))
			.push(Tween.set(scr_headers[1], ActorTwAccessor.POS_XY).target(450, 150))
			.beginParallel()
				.push(Tween.to(scr_headers[0], ActorTwAccessor.OPACITY, 3).target(0).ease(Quart.INOUT))
				.push(Tween.to(scr_headers[0], ActorTwAccessor.POS_XY, 3).target(250, 350).ease(Quad.INOUT))
				.push(Tween.to(scr_headers[1], ActorTwAccessor.OPACITY, 3).target(0).ease(Quart.INOUT))
				.push(Tween.to(scr_headers[1], ActorTwAccessor.POS_XY, 3).target(250, 150).ease(Quad.INOUT))
			.end().setCallback(start_song_callback)
			.start(as.tw_manager);
	}
	

	
	/**
	 * Hides both header labels once their fade timeline completes.
	 */
	private final TweenCallback start_song_callback = new TweenCallback() {		
		public void onEvent(int type, BaseTween<?> source) {
		scr_headers[0].setVisible(false);
		scr_headers[1].setVisible(false);										
		}
	};

	/**
	 * The headers show the selected song's name and author while the stage starts the song.
	 */
	void StartSong()
	{
		as.tw_manager.update(0);
		DisplayHeaders( as.songs_list.GetList().get(songlist_win.GetListSelectedItemData()).name, 
						as.songs_list.GetList().get(songlist_win.GetListSelectedItemData()).author);
       	as.stage.StartSong(2000);
		bgActor.set_shader();
	}

	/**
	 * The welcome headers appear only the first time, since first_start is cleared here. The stage
	 * then becomes free play and the main buttons slide down to project_vec.y.
	 */
	void StartFreePlay()
	{	
		if (Settings.first_start){
			Settings.first_start = false;
			DisplayHeaders("Piano X", "Welcome !");
		}
		else{
			DisplayHeaders( "Free", "Play");
		}


		as.Stage = as.STAGE_PIANO_FREE;
		bgActor.set_shader();
		
		play_button.addAction(Actions.sequence(Actions.moveTo(400 - play_button.getWidth()/2, project_vec.y, 0.5f, Interpolation.sine)));		
		settings_button.addAction(Actions.sequence(Actions.moveTo(800 - settings_button.getWidth() - 70, project_vec.y, 0.5f, Interpolation.sine)));
	}

	/**
	 * Only slides the buttons up to y=500; the stage is left for the caller to set.
	 */
	void StopFreePlay()
	{
		play_button.addAction(Actions.sequence(Actions.moveTo(400 - play_button.getWidth()/2, 500, 0.5f, Interpolation.sine)));
		settings_button.addAction(Actions.sequence(Actions.moveTo(800 - settings_button.getWidth() - 70, 500, 0.5f, Interpolation.sine)));
	}
	
	/**
	 * Puts the multiplexer back and enters the loading stage, under which render polls the song
	 * thread.
	 */
	void StartStageLoading()
	{
		Gdx.input.setInputProcessor(inputM);
    	as.Stage = as.STAGE_LOADING;
		bgActor.set_shader();
	}
	
    /**
     * These InputProcessor methods each return false, reporting every event as unhandled by this
     * object.
     */
    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }	
    

    /**
     * Removes every note actor from the stage's actor array through its iterator, so removing
     * during the walk does not skip entries.
     */
    private void RemoveAllNotes()
    {
        final Array<Actor> list = as.stage.getActors();
        for (final Iterator<Actor> ai = list.iterator(); ai.hasNext();)
        {
            final Actor actor = ai.next();            
            if(actor instanceof NoteActor)
                ai.remove();    
        }
    }
    /**
     * Advances the preview clock by the frame time in whole milliseconds (0.016 s adds 16). It
     * plays notes from the first actor added after startup on, stopping at the first note still in
     * the future, so notes are expected in time order. Each played note is removed and the
     * progress ticked.
     */
    void PreviewSongProg(float delta)
    {
    	NoteActor n;
    	preview_cur_time+=(int) (delta*1000); 
    	for(int a=stage_actors_initial_size;a<as.stage.getActors().size;a++)
		{
			if(as.stage.getActors().get(a) instanceof NoteActor )
			{
				n = ((NoteActor)as.stage.getActors().get(a));				
				if(preview_cur_time<n.time)
					break;
				n.Play4Preview();
				// Removing shifts the later actors down by one, so the index stays on the removed
				// slot and the next actor, such as another note of a chord, sounds this frame.
				n.remove(); 
				a--;
				as.stage.TickProgress();
			}
		}
    }

	
	


}
