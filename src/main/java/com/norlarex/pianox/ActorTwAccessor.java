/*
 * Reads and writes an actor's position, scale or alpha for the tween engine. The engine calls
 * getValues for a tween's start values and setValues with each interpolated step. The tween type
 * picks the fields, so each type needs a matching case in both methods. POS_XY and SCALE_XY use
 * two slots of the array and OPACITY uses one.
 */
package com.norlarex.pianox;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Tween accessor for actors, with the types the game tweens on windows, headers, the progress
 * table and notes; getValues returns how many floats it used.
 */
public class ActorTwAccessor implements TweenAccessor<Actor> {
    /**
     * These ids are what callers pass as the tween type. The numbers only need to differ from one
     * another.
     */
    public static final int POS_XY = 3;
    public static final int SCALE_XY = 4;
    public static final int OPACITY = 6;

    @Override
    public int getValues(Actor target, int tweenType, float[] returnValues) {
            switch (tweenType) {
            case POS_XY:
                    returnValues[0] = target.getX();
                    returnValues[1] = target.getY();
                    return 2;
            case SCALE_XY:
                    returnValues[0] = target.getScaleX();
                    returnValues[1] = target.getScaleY();
                    return 2;
            case OPACITY:
                    returnValues[0] = target.getColor().a;
                    return 1;
            // With assertions on, an unknown type fails here; with them off, -1 is returned.
            default: assert false; return -1;
            }
    }

    @Override
    public void setValues(Actor target, int tweenType, float[] newValues) {
            Color c = null;
            switch (tweenType) {
            case POS_XY:
                    target.setPosition(newValues[0], newValues[1]); break;
            case SCALE_XY:
                    target.setScale(newValues[0], newValues[1]); break;
            case OPACITY:
            	c = target.getColor();
                    // Only alpha is replaced. The actor's own r, g and b are passed back
                    // unchanged, so a tint set elsewhere survives an opacity tween.
                    target.setColor(c.r, c.g, c.b, newValues[0]); break;
            default: assert false; break;
            }
    }
}
