/*
 * Loads a particle file picked by num_particles mod 5 (7 gives data/touch02.p) and keeps its
 * emitters aside. add_effect makes one emitter the effect's only emitter, moves the effect to the
 * point and starts it.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;

public class TouchEffect {
	public ParticleEffect 			effect;
	Array<ParticleEmitter> 			emitters;
	int									particleCount;
	int 								emitterIndex;
	
	public TouchEffect(int num_particles){
		
		particleCount = 1;
		effect = new ParticleEffect();
		effect.load(Gdx.files.internal("data/touch0"+num_particles%5+".p"), Gdx.files.internal("data"));
		emitters = new Array<ParticleEmitter>(effect.getEmitters());
		effect.getEmitters().clear();
	}
	
	public void add_effect(int x, int y) {
		ParticleEmitter emitter = emitters.get(emitterIndex);
		// Clearing first leaves the chosen emitter as the only one the effect holds.
		effect.getEmitters().clear();
		effect.getEmitters().add(emitter);
		effect.setPosition(x, y);
		emitter.start();
	}
}
