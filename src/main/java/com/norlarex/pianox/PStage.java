/*
 * Drives the piano game's scene: it routes touches and keys by the current game stage, brings
 * falling note actors into play on a song clock, moves them, scores the player's presses and plays
 * other tracks' notes automatically. StartSong resets the score state and schedules two repeating
 * timer tasks: t_song_timer_ev advances cur_time and spawns due notes, and t_actors_timer_ev moves
 * in-play notes down and counts misses. A player's press ends in RemoveMulti, which advances the
 * shared sequence number current_note_sn and calls HandleNPCNote; that sets next_npc_play so the
 * song timer later calls PlayNPC. The loops assume note actors come after the first
 * stage_actors_initial_size actors, in time order.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.HashMap;
import java.util.Map;

public class PStage  extends Stage {

	PianoX _mgg;
	public Map<Object, Integer> NoteMap = new HashMap<>();
	/**
	 * Index of the next slot in the shared touch-effect ring; it wraps to 0 at
	 * MAX_SIM_TOUCH_EFFECTS and only advances when that slot's effect has finished.
	 */
	int nCurrentTouchEffect = 0;
	public static final int NO_MAIN_TRACK=-1;
	public static final int NO_NEXT_NPC=-1;

	/**
	 * Song-clock units added to cur_time on every song-timer tick; StartSong sets it to 5.
	 */
	int tempo_per_10mil;
	/**
	 * last_song_main_track, notes_num and ppqn are one-element arrays, so the song loader thread
	 * can fill them in as out parameters.
	 */
	int[] last_song_main_track = new int[1];
	int[] last_song_notes_num = new int[1];
	int[] last_song_ppqn = new int[1];
	public static boolean paused = false;
	int score;
	int score_bad_presses;
	/**
	 * Misses since the last successful press; it selects the reduced scoring in both AddScore
	 * methods and is reset after each hit.
	 */
	int score_last_bad;
	/**
	 * Stays false while the leading note sits at the bottom, so a stuck note counts as one miss
	 * rather than one per timer tick.
	 */
	boolean score_first_stop;
	/**
	 * Consecutive clean hits; from the tenth on, each clean hit adds one to score_bonus, e.g. 12
	 * clean hits give 3 bonus steps.
	 */
	int score_bonus_counter;
	int score_bonus;
	
	static private final int BONUS_DELTA = 10;
	static private final int BONUS_MULTIPLIER = 10;
	static public final int CIRC_COUNTER_MAX = 12;
	
	/**
	 * Tick counter for the text animation; txt_cur_counter steps every 21 actor ticks.
	 */
	int txt_counter;
	boolean txt_counter_direction_up;
	int txt_cur_counter;
	
	/**
	 * Frame index into circle; it advances with the text animation and wraps at CIRC_COUNTER_MAX.
	 */
	int current_note_circ_counter;
	TextureRegion[] circle = new TextureRegion[CIRC_COUNTER_MAX];
	
	/**
	 * Song time of the last press or automatic play; HandleNPCNote measures the delay to the next
	 * automatic note from it.
	 */
	int last_note_time;
	/**
	 * Wall-clock millisecond at which the song timer should call PlayNPC, or NO_NEXT_NPC when none
	 * is pending.
	 */
	long next_npc_play;
	
	Vector3 v3 = new Vector3();
	public static int current_note_sn;
	/**
	 * Count of keys held at once; NoteReleased keeps it at zero or above.
	 */
	public static int concurrent_presses = 0;

	public static boolean prev_pause_state;
	
	/**
	 * Note most recently brought into play; the song timer uses its height to space out new time
	 * slots.
	 */
	static NoteActor  last_added_actor;

	/**
	 * Song clock in note time units; StartSong starts it below zero by the start delay.
	 */
	int cur_time;

	public PStage(PianoX gg, float x, float y)   
	{
		super(new StretchViewport(x,y));
		_mgg = gg; 
		}

	
	static synchronized void inc_current_sn()
	{
		current_note_sn++;
	}
	
	void FinishedLoading()
	{
      Texture txt;

      // Builds the circle frames from textures named with two-digit numbers: h = 3 loads
      // bmps/circ03.png and h = 11 loads bmps/circ11.png. Each frame is the 72 by 72 region at the
      // top-left corner, and the asset manager must already hold the texture.
      for ( int h=0; h<CIRC_COUNTER_MAX; ++h ) {  
		if ( h < 10 )
			txt = PianoX.as.a_manager.get("bmps/circ0" + h + ".png", Texture.class);
		else
			txt = PianoX.as.a_manager.get("bmps/circ" + h + ".png", Texture.class);

		circle[h] = new TextureRegion(txt, 0, 0, 72, 72);
    	}

	}

	
	public void AddScore4SinglePress()
	{
		// A hit with no misses since the previous one scores by level and extends the streak; e.g.
		// on normal with the streak at 9, this hit adds 10 points and, the streak reaching 10, one
		// bonus step.
		if ( score_last_bad == 0 )
		{
		if ( Settings.play_level == Settings.LEVEL_EASY )
			score+=5;
		else if ( Settings.play_level == Settings.LEVEL_NORMAL )
			score+=10;
		else 
			score+=15;
		score_bonus_counter++;
		if ( score_bonus_counter >= BONUS_DELTA ) //move up and tie in with explosions
			score_bonus++;
		} else {
			// A hit right after misses resets the bonus streak. On easy it scores nothing;
			// on other levels it scores 5, or 2 after more than two misses.
			score_bonus_counter=0;
			if ( Settings.play_level != Settings.LEVEL_EASY ) { // no bonus for you...
				if ( score_last_bad > 2 )
					score+=2;
				else 
					score+=5;
			}
		}
		
		// Any hit clears the miss count, so the next hit scores in full.
		score_last_bad=0;
	}

	/**
	 * Scores a whole chord once, scaled by its member count: a clean three-note group on normal
	 * adds 60, while after three or more misses it adds 15 on every level, easy included.
	 */
	public void AddScore4MultiPress(NoteActor a)
	{	
		if ( score_last_bad == 0 )
		{
		if ( Settings.play_level == Settings.LEVEL_EASY )
			score+=a.group_members * 5;
		else if ( Settings.play_level == Settings.LEVEL_NORMAL )
			score+=a.group_members * 20;
		else
			score+=a.group_members * 25;
		score_bonus_counter++;
		if ( score_bonus_counter >= BONUS_DELTA )
			score_bonus++;
		} else {
			// A group hit after misses also resets the bonus streak, as a single hit does.
			score_bonus_counter=0;
			if ( score_last_bad < 3 )
				score+=a.group_members * 10;
			else 
				score+=a.group_members * 5;
		}
		score_last_bad = 0;
	}
	
	@Override
    public boolean touchDown (int x, int y, int pointer, int button) {
		boolean result;
		if ( PianoX.as.Stage == PianoX.as.STAGE_PIANO_PLAY )
		{
		result = super.touchDown(x, y, pointer, button);

		// While playing, a touch that no actor handled counts as a miss and plays the bad sound.
		if ( result == false )
		{
			PianoX.as.piano_mgr.play_bad_sound(); //maybe change sound?
			// Converts screen coordinates to world coordinates so the effect appears under the
			// finger.
			v3.x=x; v3.y=y;
			PianoX.as.camera.unproject(v3);
			// If the current slot's effect is still running, no new effect starts and the index
			// stays put.
			if ( PianoX.as.effect_touch[nCurrentTouchEffect].effect.isComplete() )
				{
		    	  PianoX.as.effect_touch[nCurrentTouchEffect++].add_effect( (int)v3.x, (int)v3.y);
		    	  if ( nCurrentTouchEffect >= PianoX.as.MAX_SIM_TOUCH_EFFECTS )
		    		  nCurrentTouchEffect=0;			
				}

		}
		} else if ( PianoX.as.Stage == PianoX.as.STAGE_PIANO_FREE )
		{
			// In free play the coordinates are converted before the keyboard, effect and shader
			// use them.
			v3.x=x; v3.y=y;
			PianoX.as.camera.unproject(v3);
			// In free play the touch goes to the keyboard first and only then to the actors.
			PianoX.as.piano8o.touched((int)v3.x,(int)v3.y);
			if ( PianoX.as.effect_touch[nCurrentTouchEffect].effect.isComplete() )
				{
		    	  PianoX.as.effect_touch[nCurrentTouchEffect++].add_effect( (int)v3.x, (int)v3.y);
		    	  if ( nCurrentTouchEffect >= PianoX.as.MAX_SIM_TOUCH_EFFECTS )
		    		  nCurrentTouchEffect=0;			
				}
			// Passes the world-space touch position to the background shader.
			_mgg.set_mousepos4bk_shader(v3.x, v3.y);
			result = super.touchDown(x, y, pointer, button);
		} else  
		{
			// Other stages use only the normal actor dispatch.
			result = super.touchDown(x, y, pointer, button);
		}
		return result;
	}

	@Override
    public boolean touchUp (int x, int y, int pointer, int button) {
		return super.touchUp(x, y, pointer, button);
	}

	@Override
    public boolean touchDragged (int x, int y, int pointer) {
		if ( PianoX.as.Stage == PianoX.as.STAGE_PIANO_FREE )
		{
			v3.x=x; v3.y=y; 
			PianoX.as.camera.unproject(v3);
			// Effects and the shader update only when the keyboard's drag handler returns true.
			if ( PianoX.as.piano8o.touched_dragged((int)v3.x,(int)v3.y) == true )
			{
	    		if ( PianoX.as.effect_touch[nCurrentTouchEffect].effect.isComplete() )
					{
			    	  PianoX.as.effect_touch[nCurrentTouchEffect++].add_effect( (int)v3.x, (int)v3.y); 
			    	  if ( nCurrentTouchEffect >= PianoX.as.MAX_SIM_TOUCH_EFFECTS )
			    		  nCurrentTouchEffect=0;			
					}		
				_mgg.set_mousepos4bk_shader(v3.x, v3.y);
			}
		} 
		// The drag reaches the actors in every stage, whatever the keyboard did with it.
		return super.touchDragged(x, y, pointer);
	}
	@Override
	public boolean keyDown(int keycode) {
		// Keys are forwarded on every stage except while a song loads, and are always reported as
		// handled.
		if ( PianoX.as.Stage != PianoX.as.STAGE_LOADING ) 
		_mgg.KeyPressOccured (keycode);
		return true;
	}

	/**
	 * Counts keys held at once and returns the new total.
	 */
	public static int NotePressed()
	{
		concurrent_presses++;
		return concurrent_presses;
	}
	
	public static int NoteReleased()
	{
		concurrent_presses--;
		if (concurrent_presses < 0 )
			concurrent_presses = 0;
		return concurrent_presses;
	}

	public void TickProgress() 
	{
		if ( PianoX.as.Stage == PianoX.as.STAGE_PIANO_PLAY )
		{
			// Each processed note adds one step; when the count reaches the song's note count the
			// song stops, and the bonus is reported as score_bonus times BONUS_MULTIPLIER, e.g. 3
			// steps give 30.
			_mgg.play_progress.setValue((int)_mgg.play_progress.getValue()+1);
			_mgg.scoreText.setText(Integer.toString(score));		
			if ( _mgg.play_progress.getValue() >= last_song_notes_num[0] )
			{
				StopSong();
				_mgg.SongComplete( score, score_bad_presses, (score_bonus * BONUS_MULTIPLIER));
			}			
		}
		else if ( PianoX.as.Stage == PianoX.as.STAGE_BK_WORK )
		{
			// In the background preview stage the same count ends the preview instead of a song.
			_mgg.preview_progress.setValue((int)_mgg.preview_progress.getValue()+1);
			if ( _mgg.preview_progress.getValue() >= last_song_notes_num[0] )
			{
				_mgg.StopPreview();
			}			
		}
	}
	
	public void RemoveMulti(int sn,int time)
	{
		boolean scored = false;
		if ( paused == true )
		{
			paused = false;
			PianoX.as.tw_manager.resume();
		}
		// Every visible member of the group is finalized and advances progress, but the score is
		// added once, using the first member found.
		for ( int k=PianoX.stage_actors_initial_size; k<getActors().size ; ++k ) {
            Actor a = getActors().get(k); 
            if (a instanceof NoteActor && a.isVisible() == true && ((NoteActor)a).sn == sn) 
            {
            	((NoteActor)a).FinalizeMultiPress();
            	if ( !scored )
             	{	
            		AddScore4MultiPress(((NoteActor)a));
                	scored = true;
            	}
            	TickProgress();
            } 
        } 
		// Moves to the next sequence number and clears the held-key count, so the next chord
		// starts from zero presses.
		inc_current_sn();
		concurrent_presses=0;
		
		if ( last_song_main_track[0] != NO_MAIN_TRACK ) // next time's A/I
		{
			last_note_time = time;
			HandleNPCNote(); // this is all we need, as this means that the first NPC's note is ready
		}		
	}

	void StartSong(int delay_start)
	{		
		// Cancels any running song or preview tasks first, so old tasks don't also advance the
		// clock.
		Timer.instance().clear();
		
		score = 0;
		score_bad_presses = 0;
		score_last_bad = 0;
		score_first_stop = true;
		score_bonus_counter = 0;
		score_bonus = 0;
		
		txt_cur_counter = 0;
		txt_counter = 0;
		txt_counter_direction_up = true;
		current_note_circ_counter = 0;
		_mgg.scoreText.setText(Integer.toString(score));		
		_mgg.StartProgress();
		
     	PianoX.as.Stage = PianoX.as.STAGE_PIANO_PLAY;
     	
     	// Starting below zero delays the first notes: with delay_start 500 and 5 units per 8 ms
     	// tick, time 0 arrives after 100 ticks, about 800 ms.
     	cur_time = -delay_start;
     	
		// No automatic note is pending until the song timer spawns one.
		next_npc_play = NO_NEXT_NPC;
		
		current_note_sn = 0;
     	last_added_actor = null;
     	
     	tempo_per_10mil = 5;
     	
		// Hard runs the song clock every 5 ms, the other levels every 8 ms.
		if ( Settings.play_level != Settings.LEVEL_HARD ) 
     		Timer.schedule(new t_song_timer_ev(),0.0f,0.008f);
     	else
     		Timer.schedule(new t_song_timer_ev(),0.0f,0.005f);
     	
		     	// Note movement runs every 5 ms on every level, whatever the song clock rate.
		     	Timer.schedule(new t_actors_timer_ev(), 0.0f, 0.005f);
	}

	
	void StopSong()
	{
		Timer.instance().clear(); // make this cleaner
	}
	
	
	public void pause_by_menu()
	{
		// Remembers whether play was already paused, so resume_by_menu restores that state; a game
		// paused before the menu opened stays paused after it closes.
		prev_pause_state = paused;
		if ( paused == false )
		{
			PianoX.as.tw_manager.pause();
			paused = true;
		}	
	}
	
	public void resume_by_menu()
	{
		
		paused = prev_pause_state;
		
		if ( paused == false )
			PianoX.as.tw_manager.resume();
	}
		
	public void pause_play()
    {
		paused = true;
		PianoX.as.tw_manager.pause();
    }
    
    public void resume_play()
    {
    	paused = false;
		PianoX.as.tw_manager.resume();
    }
    
	
    		    	  
	class t_actors_timer_ev extends Timer.Task
    {
		
		public void run() 
    	{
		{
			// Pixels each in-play note moves this tick, set from the height of the first in-play
			// note.
			float dt = 1; 
			
			txt_counter++;
			// Every 21 ticks, about 105 ms, the text counter steps and the circle frame advances.
			if ( txt_counter > 20 )
			{
				txt_counter = 0;
				if ( txt_counter_direction_up )
				{
					txt_cur_counter++;
					// At 6 it turns down from 4, and at 0 it turns up from 1, so after the first
					// rise it stays within 1 to 5.
					if ( txt_cur_counter >= 6 )
					{
						txt_cur_counter = 4;
						txt_counter_direction_up = false;
					}
				} else 
				{
					txt_cur_counter--;
					if ( txt_cur_counter <= 0 )
					{
						txt_cur_counter = 1;
						txt_counter_direction_up = true;
					}						
				}
				
				current_note_circ_counter++;
				if ( current_note_circ_counter >= CIRC_COUNTER_MAX )
					current_note_circ_counter = 0;
			}

		boolean bFirst = true;	
		// While paused nothing moves, though the animation counters above keep running.
		if ( paused == false )
		{
   			for ( int k=PianoX.stage_actors_initial_size; k<getActors().size ; ++k ) {
   	            if ( getActors().get(k) instanceof NoteActor ) 
   	            {
   	            	NoteActor a = (NoteActor)getActors().get(k);
   	            	// Notes are in time order, so the first note not yet due ends the scan.
   	            	if ( cur_time < a.time )
   	            	{
   	            		return;
   	            	}
   	            	if ( a.inplay == 1 )
   	            	{
   	 
   	            		// The first in-play note sets one step for all in-play notes this tick;
   	            		// higher leading notes fall faster: above 400 the step is 3, at y 260 it
   	            		// is 1.5, and at 150 or below it is 0.25.
   	            		if ( bFirst == true )	
	   	            	{
	   	            		bFirst = false;
   	            		
	   	            		if ( a.getY() > 86 )
		   	            		{
		   	            		if ( a.getY() > 400 )
		   	            			dt = 3f;
		   	            		else if ( a.getY() > 375 )
		   	            			dt = 2.75f;
		   	            		else if ( a.getY() > 350 )
	   	            				dt = 2.5f;
		   	            		else if ( a.getY() > 325 )
		   	            			dt = 2.25f;
	   	            			else if ( a.getY() > 300 )
		   	            			dt = 2f;
		   	            		else if ( a.getY() > 275 )
		   	            			dt = 1.75f;
		   	            		else if ( a.getY() > 250 )
	   	            				dt = 1.5f;
		   	            		else if ( a.getY() > 225 )
		   	            			dt = 1.25f;
	   	            			else if ( a.getY() > 200 )
		   	            			dt = 1f;
		   	            		else if ( a.getY() > 175 )
		   	            			dt = 0.75f;
		   	            		else if ( a.getY() > 150 )
	   	            				dt = 0.5f;
		   	            		else
		   	            			dt = 0.25f;
	   	            		
	   	            		// Re-arms the miss count once the leading note is above the line
	   	            		// again.
	   	            		score_first_stop = true;
		   	            		} else
		   	            		{
		   	            			// When the leading note is at y 86 or lower, nothing moves
		   	            			// until it is pressed; the stop counts as a single miss.
		   	            			if (  score_first_stop )
		   	            			{
		   	            				score_bad_presses++;
		   	            				score_last_bad++;
		   	            				score_first_stop = false;
		   	            			}
		   	            			return; // no point in moving the rest..
		   	            		}
	   	            	}
   	            
	   	            a.setY(a.getY()-dt);
   	            	}
   	            }
	        } 
		}
    	}
	}

	}
	
    /**
     * Song clock task, run every 8 ms, or every 5 ms on hard.
     */
    class t_song_timer_ev extends Timer.Task
    {
		
		public void run() 
    	{
			if ( paused == false )
			{
		   int last_added_time = -1;
     	   
       		// The clock advances here, though spawning a note below can set it back to that note's
       		// time.
       		cur_time += tempo_per_10mil;
			
        	// Fires the scheduled automatic play once wall-clock time passes next_npc_play.
        	if ( next_npc_play != NO_NEXT_NPC )
        	{
        		if ( System.currentTimeMillis() > next_npc_play )
				{
	        		PlayNPC();
				}
        	}
		
        	boolean actor_added = false;
        	
        	for ( int k=PianoX.stage_actors_initial_size; k<getActors().size ; ++k ) {
        	
        		if ( getActors().get(k) instanceof NoteActor ) 
        	{
        		NoteActor a = (NoteActor)getActors().get(k);
        		
        		{
        		// Once one note is added, the scan stops at the first note of another time, so
        		// each tick brings in at most one time slot, such as a whole chord.
        		if ( actor_added == true && a.time != last_added_time ) // only add notes from one time slot per call
        			return;
        					
        		// A note qualifies if it is not yet in play, is due, and shares the slot of
        		// anything already added this tick.
        		if ( a.inplay == 0 && a.time <= cur_time && ( last_added_time == -1 || last_added_time == a.time ) ) 
            		{
        				// A new slot waits while the previously spawned note is still above y 410,
        				// keeping falling notes apart; other tracks' notes are exempt only when a
        				// main track exists.
        				if ( last_added_actor != null && last_added_actor.getY() > 410 && 
        					( a.time != last_added_time) )
        					if ( last_song_main_track[0] == NO_MAIN_TRACK || a.track == last_song_main_track[0] ) 
        						return;
        				// Spawns at the key's x position less 8, at y 480.
        				int x = PianoX.as.piano8o.get_note_position(a.key)-8;
        				a.setPosition(x, 480);  
        				a.setVisible(true);    
        				// Other tracks' notes are drawn at 20% opacity; only main-track notes are
        				// made touchable here. If no sequence number has been played yet, the
        				// first automatic play is due at once.
        				if ( last_song_main_track[0] != NO_MAIN_TRACK && a.track != last_song_main_track[0] )
        				{
        					Color c = a.getColor();
        				    c.set(c.r,c.g,c.b,0.2f);
        				    a.setColor(c);
        				    if ( current_note_sn == 0 )
        				    	next_npc_play = System.currentTimeMillis();
                    	} else  
                    		a.setTouchable(Touchable.enabled);
        				last_added_time = a.time;
        				a.start_effect();
        				a.inplay = 1;
        					
        				last_added_actor  = a;
        				actor_added = true;
        				
        				if ( a.time > cur_time )
        					next_npc_play -= (a.time - cur_time);
        					
        				// Sets the clock to the spawned note's time; e.g. a delayed slot at time
        				// 110 spawning when cur_time is 120 drops the clock back to 110, so later
        				// notes keep their spacing.
        				cur_time = a.time;
                	} else 
                		if ( cur_time < a.time )
                		{
                			return; // if note is later than one being added || has not passed..
                		}
        		}
        	}
        }
		}

    }
    } 
    
   
    
    /**
     * Plays the automatic notes of the current sequence number: from its first note off the main
     * track, each following note with the same time is either finalized as a group member,
     * advancing progress, or released through Touched(false).
     */
    private void PlayNPC()
    {
        next_npc_play = NO_NEXT_NPC;
    	// Last sn advanced, so a group sharing one sn advances current_note_sn only once and
    	// records its time.
    	int _last_sn = -1;
   		for ( int k=PianoX.stage_actors_initial_size; k<getActors().size ; ++k ) {
   			Actor a = getActors().get(k);
   			if ( a instanceof NoteActor && ((NoteActor)a).sn == current_note_sn && 
   					((NoteActor)a).track != last_song_main_track[0] )
   			{
   				int _time = ((NoteActor)a).time;

   	   			for (  int k0 = k ; k0 < getActors().size ; ++k0 )
   	   			{
   	   				Actor a0 = getActors().get(k0);
   	   				if ( a0 instanceof NoteActor )
   	   				{
   	   					if (((NoteActor)a0).time != _time )
   	   						{
   	   						break;
   	   						}
   	   					if (((NoteActor)a0).in_group == true )
	   	   				{
   	   						((NoteActor)a0).FinalizeMultiPress();
	   	   				TickProgress();
	  	   	   			if ( _last_sn != ((NoteActor)a0).sn )
	   	   			{
	   	   				_last_sn = ((NoteActor)a0).sn;
   	   					inc_current_sn();
	   	   				last_note_time = ((NoteActor)a0).time;
	   	   			}
	   	   				}
   	   						else
   	   				((NoteActor)a0).Touched(false);
   	   				} 
   	   			}
   				HandleNPCNote(); // next set should be ready, search again for the same SN.
   				return;
   			}
   		}
    }

    /**
     * Decides what follows the latest press or automatic play, from the first note with the
     * current sequence number. If that note is already handled (inplay 2) or on the main track, it
     * waits for the player. Otherwise notes at last_note_time play now and the next automatic note
     * is scheduled.
     */
    public void HandleNPCNote()
    {
   		for ( int k=PianoX.stage_actors_initial_size; k<getActors().size ; ++k ) {
   			Actor a = getActors().get(k);
   			if ( a instanceof NoteActor )
   			{
   				if ( ((NoteActor)a).sn == current_note_sn )
   				{
   					if ( ((NoteActor)a).inplay == 2 )
   						return;
   					if ( ((NoteActor)a).track == last_song_main_track[0] )
   						return;
   					
	   				int _last_sn = -1;
	   				int k0;
	   				
   	   			for (  k0 = k ; k0 < getActors().size ; ++k0 )
   	   			{
   	   				Actor a0 = getActors().get(k0);
   	   				if ( a0 instanceof NoteActor )
   	   				{
   	   					// Automatic notes sharing the time of the last press sound with it at
   	   					// once.
   	   					if (((NoteActor)a0).time != last_note_time )
   	   						break;
   	   					if (((NoteActor)a0).in_group == true )
   	   				{
   	   					((NoteActor)a0).FinalizeMultiPress();
	   	   				TickProgress();
	  	   	   			if ( _last_sn != ((NoteActor)a0).sn )
	   	   			{
	   	   				_last_sn = ((NoteActor)a0).sn;
   	   					inc_current_sn();
	   	   			}
   	   				} else
   	   					((NoteActor)a0).Touched(false);
   	   				}
	   			}
   	   			
   	   		// The next note after that time, if on another track, is scheduled by adding its time
   	   		// gap to the current millisecond, e.g. last_note_time 1000 and note time 1240 give 240
   	   		// ms from now; a main-track note schedules nothing.
   	   		for (  ; k0 < getActors().size ; ++k0 )
			{
	   			Actor a0 = getActors().get(k0);
				if ( a0 instanceof NoteActor )
				{
					if ( ((NoteActor)a0).track != last_song_main_track[0] )
					{
						long t = System.currentTimeMillis();
						int diff = ((NoteActor)a0).time - last_note_time;

						t += diff;

						next_npc_play=t;
					}
				return;
				}
			}  
			  
			return;  // no later NoteActor remains
   				}
      			else if ( ((NoteActor)a).sn > current_note_sn )
    				{
   					// next notes are not ready yet
   					return;
    				}
   			}
   		} 			
    	// only way to get here is if note passed last one
    }

}
