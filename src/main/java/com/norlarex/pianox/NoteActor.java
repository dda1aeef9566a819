/*
 * A touchable note on the song stage, holding a time, a key index and a serial number sn. A press
 * compares sn with PStage.current_note_sn. A wrong note shows an early-press particle, counts a
 * bad press and plays the bad sound, while the right note goes to Touched. A single note sounds
 * its key and any play_also keys, advances the current serial, then fades, grows and removes
 * itself through the tween callback. A grouped note hands off to the stage's RemoveMulti.
 * FinishedLoading must run after the asset manager has loaded the note textures and before draw.
 */
package com.norlarex.pianox;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Quart;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;

import java.util.Vector;

public class NoteActor extends Actor {

	public static final float RADIUS = 0.4f;
	
	/**
	 * Lifecycle values for inplay; effects are drawn only once it leaves ACTOR_OUT.
	 */
	public static final int ACTOR_OUT = 0;
	public static final int ACTOR_INPLAY = 1;
	public static final int ACTOR_DYING = 2;
	
	/**
	 * Six frames for each look; draw indexes them with the stage's txt_cur_counter, which must
	 * stay within 0-5.
	 */
	TextureRegion note_txt[] = new TextureRegion[6];
	TextureRegion note_fast_txt[] = new TextureRegion[6];
	
	int last_y = -1;
	
	int change_dx = 0;
	
	public ParticleEffect _effect_note = null;
	public ParticleEffect _effect_early = null;
	
	/**
	 * Extra key indices sounded together with key, using the same note set; copied from the Vector
	 * at construction.
	 */
	int play_also[] = null;	// additional keys
	
	/**
	 * Ends every disappearing tween by removing the actor from its stage.
	 */
	private final TweenCallback callback = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			 remove();
		}
};
	
	/**
	 * The NoteEffect constructor queues a particle file on the asset manager, so actors must exist
	 * before loading finishes and FinishedLoading runs.
	 */
	NoteEffect _nf = new NoteEffect();
	EarlyEffect _ef = new EarlyEffect();

	/**
	 * Number of notes sharing this note's slot; on Android it is compared with the press count to
	 * decide when the group goes.
	 */
	final int group_members;
	public boolean in_group;
	public int sn, time, key, inplay;
	int track;
	public boolean fast;
	/**
	 * Points to one of the two arrays, which FinishedLoading fills later in place.
	 */
	TextureRegion[] note_tr_ptr;
	
	public NoteActor(int otime, int okey, boolean ogroup, int onote_sn, int ogroup_members, int otrack, boolean ofast, Vector<Integer> oplay_also)
	{
		group_members = ogroup_members;
		in_group = ogroup;
		sn = onote_sn;
		track = otrack;
		
		fast = ofast;
		if (fast)
			note_tr_ptr = note_fast_txt;
		else
			note_tr_ptr = note_txt;
		
		time = otime;
		key = okey;
		inplay = ACTOR_OUT;

		// A 70x70 actor with its origin at the centre, so scale tweens grow and shrink around the
		// middle.
		this.setVisible(false);
		this.setTouchable(Touchable.disabled);
		setBounds(0, 0, 70,70);
		setOrigin(70*0.5f, 70*0.5f);
		
		// A null list leaves play_also null, and an empty list gives an empty array.
		if (oplay_also != null)
		{
			int pa_count = 0;
			play_also = new int[oplay_also.size()];
			for(int i: oplay_also )  {
				play_also[pa_count++] = i;
			}
		}
		
		addListener(new InputListener() {
		
			public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) 
			{
				// A press out of turn counts once per early effect: while that effect is still
				// running, further wrong presses are ignored.
				if (sn != PStage.current_note_sn)
				{
					if (_effect_early == null || _effect_early.isComplete())
					{
						_effect_early = _ef.add_effect((int)getX(), (int)getY());
						((PStage)getStage()).score_bad_presses++;
						PianoX.as.piano_mgr.play_bad_sound();
					}
				}
				else
					Touched();
				
				// Returning true claims the touch, which is what lets this listener receive
				// touchUp.
				return true;
			}


			public void touchUp (InputEvent event, float x, float y, int pointer, int button) 
			{
				// Release of a group member lets PStage keep its count of held members.
				if (in_group)
					PStage.NoteReleased();
			}
			
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor)
			{
			 	// Fast notes also react when a dragged pointer slides onto them; wrong slides
			 	// count only during the piano-play stage.
			 	if (fast)
			 	{
			 		if (sn != PStage.current_note_sn)
					{
			 			if (PianoX.as.Stage == PianoX.as.STAGE_PIANO_PLAY)
			 			{
			 				if (_effect_early == null || _effect_early.isComplete())
			 				{
			 					_effect_early = _ef.add_effect((int)getX(), (int)getY());
			 					((PStage)getStage()).score_bad_presses++;			 					
			 					PianoX.as.piano_mgr.play_bad_sound();
			 				}
			 			}
					}
					else
						Touched();
			 	}
			}
		});
	}
	
	public void FinishedLoading()
	{
		for (int h=0; h<6; h++)
		{
			Texture txt = PianoX.as.a_manager.get("bmps/note0"+h+".png", Texture.class);
			note_txt[h] = new TextureRegion(txt, 0, 0, 70, 70);
			txt = PianoX.as.a_manager.get("bmps/note_fast0"+h+".png", Texture.class);
			note_fast_txt[h] = new TextureRegion(txt, 0, 0, 70, 70);
		}

		_nf.FinishedLoading();
		_ef.FinishedLoading();
	}

	/**
	 * Does nothing unless a song is playing; grouped notes go to RemoveMulti, single notes play
	 * here. RecallNPC adds the score and moves the NPC track on.
	 */
	public void Touched(boolean RecallNPC)
	{
		if (PianoX.as.Stage != PianoX.as.STAGE_PIANO_PLAY)
			return;
		
		if (in_group)
		{
			// np is the press count returned by PStage.NotePressed, used below against
			// group_members.
			int np = PStage.NotePressed();
			// Off Android, and for fast notes on Android, one press removes the whole group.
			if (Gdx.app.getType() != Application.ApplicationType.Android)
			{
				((PStage)getStage()).RemoveMulti(sn,time);
			}
			else
			{
				if (fast)
					((PStage)getStage()).RemoveMulti(sn, time);
				else
				{
					if (Settings.play_level == Settings.LEVEL_NORMAL)
					{
						// On normal a group is removed once every member is pressed, or any two
						// for groups of three or more; on hard once every member is pressed, or
						// any three for groups of more than three; on other levels or platforms
						// one press is enough.
						if (np >= group_members || (np == 2 && group_members > 2))
							((PStage)getStage()).RemoveMulti(sn, time);
					}
					else if (Settings.play_level == Settings.LEVEL_HARD)
					{
						// Example: on hard, a group of 5 goes at np 3, while a group of 2 needs np
						// 2.
						if (np >= group_members || (np == 3 && group_members > 3))
							((PStage)getStage()).RemoveMulti(sn, time);					
					}
					else
						((PStage)getStage()).RemoveMulti(sn, time);
				}
			}
		}
		else
		{
			// A correct single press while paused resumes play first.
			if (PStage.paused == true)
				PianoX.as.stage.resume_play();
			
			if (RecallNPC)
				((PStage)getStage()).AddScore4SinglePress();
			
			int note_set = Piano8OctaveKeyboard.NOTES_SET_ALTERNATE;
			// The main set is used for the main track, or for every note when there is no main
			// track.
			if (((PStage)getStage()).last_song_main_track[0] == PStage.NO_MAIN_TRACK || track == ((PStage)getStage()).last_song_main_track[0])
				note_set = Piano8OctaveKeyboard.NOTES_SET_MAIN;

			// Disabled before playing, so touches during the fade cannot count the note twice.
			this.setTouchable(Touchable.disabled);
			PianoX.as.piano8o.add_n_play(key, note_set);
			if (play_also != null)
			{
				for (int i: play_also)
					PianoX.as.piano8o.add_n_play(i, note_set);
			}
			// DYING keeps the particle effects drawing while the fade runs.
			inplay = ACTOR_DYING;

			// Moving the serial on makes the next note the only one that accepts a correct press.
			PStage.inc_current_sn();
			((PStage)getStage()).TickProgress();
			if (PStage.last_added_actor == this)
				PStage.last_added_actor = null;
			
			// Over 0.3 s the note fades to 0.2 opacity and scales to 1.5x in parallel; the
			// callback then removes it.
			Timeline.createSequence().beginParallel()
			.push(Tween.to(this, ActorTwAccessor.OPACITY, 0.3f).target(0.2f).ease(Quart.INOUT))
			.push(Tween.to(this, ActorTwAccessor.SCALE_XY, 0.3f).target(1.5f, 1.5f).ease(Quart.INOUT))
			.end()
			.setCallback(callback).start(PianoX.as.tw_manager);

			((PStage)getStage()).last_note_time = time;
			
			if (RecallNPC)
				if (((PStage)getStage()).last_song_main_track[0] != PStage.NO_MAIN_TRACK)
					((PStage)getStage()).HandleNPCNote();
		}
	}

	/**
	 * Touches from the player always add score and move the NPC track on.
	 */
	public void Touched()
	{
		Touched(true);
	}
	
	/**
	 * Ends one member of a pressed group: it sounds its keys and shrinks to 0.1 over 0.5 s before
	 * removal, and unlike Touched it neither scores nor advances the serial.
	 */
	void FinalizeMultiPress()
	{
		// make it disappear
		
		inplay = ACTOR_DYING;
		this.setTouchable(Touchable.disabled);

		int note_set = Piano8OctaveKeyboard.NOTES_SET_ALTERNATE;
		if (((PStage)getStage()).last_song_main_track[0] == PStage.NO_MAIN_TRACK || track == ((PStage)getStage()).last_song_main_track[0])
			note_set = Piano8OctaveKeyboard.NOTES_SET_MAIN;

		PianoX.as.piano8o.add_n_play(key,note_set);
		if (play_also != null)
		{
			for (int i: play_also)
				PianoX.as.piano8o.add_n_play(i,note_set);
		}

		if (PStage.last_added_actor == this)
			PStage.last_added_actor = null;
		
		Tween.to(this, ActorTwAccessor.SCALE_XY, 0.5f).target(0.1f, 0.1f)
		.setCallback(callback).start(PianoX.as.tw_manager);
	}
	
	/**
	 * Only sounds the note and its extra keys; the actor's state is left unchanged.
	 */
	void Play4Preview()
	{
		int note_set = Piano8OctaveKeyboard.NOTES_SET_ALTERNATE;
		if (((PStage)getStage()).last_song_main_track[0] == PStage.NO_MAIN_TRACK || track == ((PStage)getStage()).last_song_main_track[0])
			note_set = Piano8OctaveKeyboard.NOTES_SET_MAIN;

		PianoX.as.piano8o.add_n_play(key,note_set);
		if (play_also != null)
		{
			for (int i: play_also)
				PianoX.as.piano8o.add_n_play(i,note_set);
		}
	}
	
	public int get_group_size()
	{
		return group_members;
	}
	
	public int get_time()
	{
		return time;
	}
	
	/**
	 * The effect is placed 16 right and 10 up from the actor; with effects disabled, _effect_note
	 * keeps its old value.
	 */
	public void start_effect()
	{
		if (!Settings.disable_effects)
		{
			_effect_note = _nf.add_effect((int)getX()+16, (int)getY()+10);
		}
	}
	
	public void draw (Batch batch, float parentAlpha ) {
		
		if (!isVisible())
			return;

		float bc = batch.getPackedColor();
		
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		// Drawn 15 units left of and below the actor position, scaled and rotated around the
		// centre origin.
		batch.draw(note_tr_ptr[((PStage)getStage()).txt_cur_counter],
				getX() - 15, getY()-15, getOriginX(), getOriginY(), 
				getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		batch.setPackedColor(bc);
		
		if (_effect_note != null)
		{
			// A finished note effect is restarted so it loops; otherwise it follows the actor as
			// it moves.
			if (_effect_note.isComplete())
			{
				start_effect();
			}
			else
				_effect_note.setPosition(getX()+16, getY()+10);
		}
		
		// The ring marks only the current note, and only while it is fully opaque, so a fading
		// note loses it.
		if (sn == PStage.current_note_sn && color.a == 1)
		{
			int _counter = ((PStage)getStage()).current_note_circ_counter;
			
			// Values at or above CIRC_COUNTER_MAX fall back to frame 0, keeping the index inside
			// circle.
			if (_counter >= PStage.CIRC_COUNTER_MAX)
				_counter = 0;
			
			batch.draw(((PStage)getStage()).circle[_counter], getX()-16, getY()-16);
		}
				
		// Particles advance by the frame delta inside draw itself.
		float f = Gdx.graphics.getDeltaTime();
		if (inplay != ACTOR_OUT)
		{
			if (!Settings.disable_effects)
				_effect_note.draw(batch, f);
			if (_effect_early != null)
				_effect_early.draw(batch, f);
		}
	}
	
	
	
	
}
