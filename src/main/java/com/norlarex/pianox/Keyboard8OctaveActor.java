/*
 * Draws one piano key image as a hidden, untouchable scene2d actor. The constructor maps a
 * PianoKeyboardMgr key-type code to its own image file and cuts a 15x94 region for white keys or a
 * 10x62 region for black keys. It places the actor at x = pos and raises black keys to y = 32.
 * draw tints the batch with the actor's color times the parent alpha, then restores the batch's
 * previous color.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class Keyboard8OctaveActor extends Actor {

	/**
	 * One of the PianoKeyboardMgr.KEYACT_* codes; it picks the image and whether the key sits at
	 * black-key height.
	 */
	int type;
	/**
	 * Horizontal position, passed straight to setPosition.
	 */
	int pos;
	TextureRegion key_txt;
	
	public Keyboard8OctaveActor(int okey_type, int okey_pos)
	{
		type = okey_type;
		pos = okey_pos;
		// Each case creates a new Texture from an internal file, so every actor built loads its
		// own copy of the image.
		switch (type)
		{
			case PianoKeyboardMgr.KEYACT_WHITE_RIGHT:
				Texture key_orig_t = new Texture(Gdx.files.internal("bmps/7_single_rightnote.png"));
				// White keys use the top-left 15x94 pixels of their image.
				this.key_txt = new TextureRegion(key_orig_t, 0, 0, 15, 94);
				break;
				
			case PianoKeyboardMgr.KEYACT_WHITE_LEFT:
				key_orig_t = new Texture(Gdx.files.internal("bmps/7_single_leftnote.png"));
				this.key_txt = new TextureRegion(key_orig_t, 0, 0, 15, 94);			
				break;

			case PianoKeyboardMgr.KEYACT_WHITE_MIDDLE:
				key_orig_t = new Texture(Gdx.files.internal("bmps/7_single_middlenote.png"));
				this.key_txt = new TextureRegion(key_orig_t, 0, 0, 15, 94);		
				break;

			case PianoKeyboardMgr.KEYACT_BLACK:
				key_orig_t = new Texture(Gdx.files.internal("bmps/7_single_blacknote.png"));
				// Black keys, normal and alt, use a smaller 10x62 region.
				this.key_txt = new TextureRegion(key_orig_t, 0, 0, 10, 62);					
				break;
				
			case PianoKeyboardMgr.KEYACT_WHITE_FULL:
				key_orig_t = new Texture(Gdx.files.internal("bmps/7_single_fullnote.png"));
				this.key_txt = new TextureRegion(key_orig_t, 0, 0, 15, 94);					
				break;
	
			case PianoKeyboardMgr.KEYACT_WHITE_RIGHT_ALT:
				key_orig_t = new Texture(Gdx.files.internal("bmps/7_single_rightnote_alt.png"));
				this.key_txt = new TextureRegion(key_orig_t, 0, 0, 15, 94);			
				break;
				
			case PianoKeyboardMgr.KEYACT_WHITE_LEFT_ALT:
				key_orig_t = new Texture(Gdx.files.internal("bmps/7_single_leftnote_alt.png"));
				this.key_txt = new TextureRegion(key_orig_t, 0, 0, 15, 94);			
				break;

			case PianoKeyboardMgr.KEYACT_WHITE_MIDDLE_ALT:
				key_orig_t = new Texture(Gdx.files.internal("bmps/7_single_middlenote_alt.png"));
				this.key_txt = new TextureRegion(key_orig_t, 0, 0, 15, 94);			
				break;

			case PianoKeyboardMgr.KEYACT_BLACK_ALT:
				key_orig_t = new Texture(Gdx.files.internal("bmps/7_single_blacknote_alt.png"));
				this.key_txt = new TextureRegion(key_orig_t, 0, 0, 10, 62);					
				break;
			
			case PianoKeyboardMgr.KEYACT_WHITE_FULL_ALT:
				key_orig_t = new Texture(Gdx.files.internal("bmps/7_single_fullnote_alt.png"));
				this.key_txt = new TextureRegion(key_orig_t, 0, 0, 15, 94);					
				break;
	
				
			// An unknown type only logs, and key_txt stays null.
			default:
				System.out.println("Error loading key actor typr=" + type);
				break;
		}
	
		// Display only: the actor gets no touch events and stays hidden until something sets it
		// visible.
		this.setTouchable(Touchable.disabled);
		this.setVisible(false);
		// White keys sit at y = 0 and black keys at y = 32; for example, a black key with pos 100
		// goes to (100, 32).
		if (type != PianoKeyboardMgr.KEYACT_BLACK && type != PianoKeyboardMgr.KEYACT_BLACK_ALT)
			setPosition(pos, 0);
		else
			setPosition(pos, 32);
	}
	
	public void draw (Batch batch, float parentAlpha ) { 

		Color color = getColor();
		// The packed color is saved so the tint set below does not carry into later draws on the
		// same batch.
		float batch_color = batch.getPackedColor();


		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// The region is drawn at its natural size, with no scale or rotation.
		batch.draw(key_txt, getX(), getY());
		
		batch.setPackedColor(batch_color);
		
	}
}
