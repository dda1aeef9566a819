/*
 * Draws one piano key image for the five-octave keyboard. The constructor picks one of ten images
 * by the type constants from PianoKeyboardMgr and places the key at x=pos. It loads the image
 * straight from internal files rather than through the asset manager. Keys start hidden and ignore
 * touches, so they draw nothing until made visible. draw tints the key with the actor colour and
 * parent alpha, then restores the batch colour.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;

public class Keyboard5OctaveActor extends Actor {
	int type;
	int pos;
	TextureRegion key_txt;
	public Keyboard5OctaveActor(int type, int pos){
		this.type=type;
		this.pos = pos;
		
		// Each instance builds its own Texture, even when other keys share the same type.
		Texture key_orig_t;
		switch (type) {
		
		// White keys use a 22×138 region.
		case PianoKeyboardMgr.KEYACT_WHITE_RIGHT:
			key_orig_t = new Texture(Gdx.files.internal("bmps/5_single_rightnote.png"));
				key_txt = new TextureRegion(key_orig_t, 0, 0, 22, 138);
			break;
		case PianoKeyboardMgr.KEYACT_WHITE_LEFT:
			key_orig_t = new Texture(Gdx.files.internal("bmps/5_single_leftnote.png"));
				 key_txt = new TextureRegion(key_orig_t, 0, 0, 22, 138);
			break;
		case PianoKeyboardMgr.KEYACT_WHITE_MIDDLE:
			key_orig_t = new Texture(Gdx.files.internal("bmps/5_single_middlenote.png"));
				 key_txt = new TextureRegion(key_orig_t, 0, 0, 22, 138);
			break;
		
		// Black keys use a smaller 15×90 region.
		case PianoKeyboardMgr.KEYACT_BLACK:
			key_orig_t = new Texture(Gdx.files.internal("bmps/5_single_blacknote.png"));
				 key_txt = new TextureRegion(key_orig_t, 0, 0, 15, 90);
			break;
		case PianoKeyboardMgr.KEYACT_WHITE_FULL:
			key_orig_t = new Texture(Gdx.files.internal("bmps/5_single_fullnote.png"));
				key_txt = new TextureRegion(key_orig_t, 0, 0, 22, 138);
			break;
		// Each _ALT type pairs with one of the five base shapes and loads the file whose name ends
		// in _alt.
		case PianoKeyboardMgr.KEYACT_WHITE_RIGHT_ALT:
			key_orig_t = new Texture(Gdx.files.internal("bmps/5_single_rightnote_alt.png"));
				key_txt = new TextureRegion(key_orig_t, 0, 0, 22, 138);
			break;
		case PianoKeyboardMgr.KEYACT_WHITE_LEFT_ALT:
			key_orig_t = new Texture(Gdx.files.internal("bmps/5_single_leftnote_alt.png"));
				key_txt = new TextureRegion(key_orig_t, 0, 0, 22, 138);
			break;
		case PianoKeyboardMgr.KEYACT_WHITE_MIDDLE_ALT:
			key_orig_t = new Texture(Gdx.files.internal("bmps/5_single_middlenote_alt.png"));
				key_txt = new TextureRegion(key_orig_t, 0, 0, 22, 138);
			break;

		case PianoKeyboardMgr.KEYACT_BLACK_ALT:
			key_orig_t = new Texture(Gdx.files.internal("bmps/5_single_blacknote_alt.png"));
				key_txt = new TextureRegion(key_orig_t, 0, 0, 15, 90);
			break;
		case PianoKeyboardMgr.KEYACT_WHITE_FULL_ALT:
			key_orig_t = new Texture(Gdx.files.internal("bmps/5_single_fullnote_alt.png"));
				key_txt = new TextureRegion(key_orig_t, 0, 0, 22, 138);
			break;
		// For an unknown type key_txt stays null, and draw passes it to the batch unchanged.
		default:
			System.out.println("Error loading key actor typr="+type);
			break;
		}
		
		
		// Touches pass through this actor to whatever lies beneath it.
		setTouchable(Touchable.disabled);
		setVisible(false);
		// Black keys (types 3 and 8) sit 48 px higher, near the top of the 138 px white keys, since
		// they are 90 px tall.
		if (type != PianoKeyboardMgr.KEYACT_BLACK && type != PianoKeyboardMgr.KEYACT_BLACK_ALT) setPosition(pos, 0);
		else setPosition(pos, 48);
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		
			Color color = getColor();
			// Saves the batch colour so the tint does not carry over to the next actor drawn.
			float batch_color = batch.getPackedColor();
			batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
			batch.draw(key_txt, getX(), getY());
			batch.setPackedColor(batch_color);
		
	}
	
	
}
