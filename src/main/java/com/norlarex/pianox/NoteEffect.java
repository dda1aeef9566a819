/*
 * Picks one of six particle files at random and queues it on the shared asset manager;
 * FinishedLoading then copies the effect and keeps its emitters aside. add_effect reinstalls one
 * emitter as the effect's only emitter, sets its angle, makes it continuous, then positions and
 * starts it.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;

import java.util.Random;

public class NoteEffect  {

	public ParticleEffect effect;
	int emitterIndex;
	Array<ParticleEmitter> emitters;
	
	int particleCount = 10;
	
	int p_rand = 0;
	
	public NoteEffect ()
	{
		Random r = new Random();
		// p_rand is in 1-6 and picks the particle file.
		p_rand = r.nextInt(6)+1;
		PianoX.as.a_manager.load("data/part0"+p_rand+"_note.p", ParticleEffect.class);
	}
	
	public void FinishedLoading()
	{
		effect = new ParticleEffect(PianoX.as.a_manager.get("data/part0"+p_rand+"_note.p", ParticleEffect.class));
		emitters = new Array(effect.getEmitters());
		// Emptied so that only the emitter added by add_effect is drawn.
		effect.getEmitters().clear();
	}
	
	public ParticleEffect add_effect(int x, int y)
	{
		final ParticleEmitter emitter = emitters.get(emitterIndex);

		particleCount++;
		particleCount = 7;
		
		emitter.getAngle().setHigh(60);
		emitter.getAngle().setLow(120);
		emitter.setContinuous(true);

		effect.getEmitters().clear();
		effect.getEmitters().add(emitter);

		effect.setPosition(x, y);
		
		emitter.start();
		
		// The same ParticleEffect comes back from every call, so a new call moves and restarts the
		// earlier one.
		return effect;
	}
	
}
