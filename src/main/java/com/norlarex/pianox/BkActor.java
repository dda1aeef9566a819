/*
 * Draws an 800×128 background strip at y=94. The region is built only by FinishedLoading, which
 * must run after the asset manager has loaded bg.png and before the first draw.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class BkActor extends Actor {

	TextureRegion bk_txt;
	public BkActor(){
		
		setPosition(0,94);
	}
	void FinishedLoading(){
		 bk_txt = new TextureRegion(PianoX.as.a_manager.get("bmps/bg.png", Texture.class),0,0,800,128);
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Saves the batch tint, applies this actor's colour and parent alpha, then restores the
		// tint.
		float bc = batch.getPackedColor(); 
		
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(bk_txt, getX(), getY());
		batch.setPackedColor(bc);
	
	}
}
