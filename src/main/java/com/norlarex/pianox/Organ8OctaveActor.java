package com.norlarex.pianox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The 88-key keyboard image at the bottom of the view; its size is known before loading, so the
 * background can start above it. organ_txt stays null until FinishedLoading runs.
 */
public class Organ8OctaveActor extends Actor {

	TextureRegion organ_txt;

	public Organ8OctaveActor(){
		setBounds(0, 0, 800, PianoKeyboardMgr.OCT7_HEIGHT);
	}

	void LoadAssets(){
		PianoX.as.a_manager.load("bmps/organ8o.png", Texture.class);
	}

	void FinishedLoading(){
		// The region is drawn at its own pixel size, so its height must match the bounds set in
		// the constructor.
		organ_txt = new TextureRegion(PianoX.as.a_manager.get("bmps/organ8o.png", Texture.class), 0, 0, 800, PianoKeyboardMgr.OCT7_HEIGHT);
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Saves the batch tint so that later draws are not tinted by this actor's color. It is
		// restored after the draw.
		float bc = batch.getPackedColor();

		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		// FinishedLoading must have run first, because organ_txt is null until then.
		batch.draw(organ_txt, getX(), getY());
		batch.setPackedColor(bc);
	}
}
