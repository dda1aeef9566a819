/*
 * Plays one emitter of a particle effect picked at random from four files. The constructor only
 * queues the file on the shared asset manager. FinishedLoading must run once loading is done: it
 * copies the effect and moves its emitters aside. add_effect then puts the emitter at emitterIndex
 * back on its own and starts it at a point.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.utils.Array;

import java.util.Random;

public class EarlyEffect {

	public ParticleEffect effect;
	int particleCount;
	int p_rand;
	int emitterIndex;
	Array<ParticleEmitter> emitters;
	
	public EarlyEffect () {
		particleCount = 1;
		Random rand=new Random();
		// nextInt(4) gives 0 to 3, so the path is one of data/early00.p to data/early03.p.
		p_rand=rand.nextInt(4);
		
		PianoX.as.a_manager.load("data/early0"+p_rand+".p", ParticleEffect.class);
	}
	public void FinishedLoading(){
		effect = new ParticleEffect(PianoX.as.a_manager.get("data/early0"+p_rand+".p", ParticleEffect.class));
		// The emitters are copied before the effect's own list is cleared, so add_effect can
		// re-add one at a time.
		emitters = new Array<ParticleEmitter>(effect.getEmitters());
		effect.getEmitters().clear();

	}
	public ParticleEffect add_effect(int x, int y) {
		
			ParticleEmitter emitter = emitters.get(emitterIndex);
			// Clearing first leaves at most one emitter attached. Each call returns the same
			// effect object, moved to the new point.
			effect.getEmitters().clear();
			effect.getEmitters().add(emitter);
			effect.setPosition(x, y);
			emitter.start();
			return effect;
	}


}
