/*
 * Swaps the 88-key keyboard's texture and height for the 61-key one and keeps the parent's draw.
 * LoadAssets must queue the texture before FinishedLoading takes it from the asset manager.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * The 61-key keyboard image, drawn like the 88-key one but 138 high.
 */
public class Organ5OctaveActor extends Organ8OctaveActor {

	public Organ5OctaveActor(){
		setBounds(0, 0, 800, Piano5OctaveKeyboard.OCT5_HEIGHT);
	}

	@Override
	void LoadAssets(){
		PianoX.as.a_manager.load("bmps/organ5o.png", Texture.class);
	}

	@Override
	void FinishedLoading(){
		organ_txt = new TextureRegion(PianoX.as.a_manager.get("bmps/organ5o.png", Texture.class), 0, 0, 800, Piano5OctaveKeyboard.OCT5_HEIGHT);
	}
}
