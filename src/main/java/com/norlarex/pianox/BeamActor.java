/*
 * Shows a short vertical beam at a given x that fades out and then removes itself from its stage.
 * Its texture comes from the shared asset manager, so bmps/beam.png must already be loaded when
 * the beam is constructed.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;

public class BeamActor extends Actor {
	TextureRegion beam_txt;

	public BeamActor(int x) {
		Texture txt = PianoX.as.a_manager.get("bmps/beam.png", Texture.class);
		// Takes the top-left 12×256 pixels. The bounds match this region, so the beam draws at 1:1
		// when unscaled.
		beam_txt = new TextureRegion(txt, 0, 0, 12, 256);
		setBounds(0, 0, 12, 256);
		this.setPosition(x, 105);
		

		// Fades alpha to zero over half a second with sine easing. The anonymous action then
		// removes the actor, and returning true marks that action as done.
		this.addAction(Actions.sequence(Actions.fadeOut(.5f, Interpolation.sine), new Action() {
			@Override
			public boolean act(float delta) {
				remove();
				return true;
			}
		}));
	}
	@Override
	public void draw(Batch batch, float parentAlpha) {
		
		if (isVisible()){
			System.out.println("x="+getX()+" y="+getY());
			// Saves the batch tint so it can be restored after drawing, which leaves the tint of
			// later actors unchanged.
			float bc = batch.getPackedColor(); 
			
		Color color = getColor();
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
		batch.draw(beam_txt, getX(), getY(), getOriginX(), getOriginY(), getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
		batch.setPackedColor(bc);
		}
	}
}
