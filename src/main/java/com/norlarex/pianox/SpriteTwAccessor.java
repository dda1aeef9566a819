/*
 * Lets the tween engine read and write Sprite properties. getValues fills returnValues for a tween
 * type and returns how many floats it used, and setValues writes the same number back. Both
 * switches must use the same codes and value order.
 */
package com.norlarex.pianox;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Sprite;

public class SpriteTwAccessor implements TweenAccessor<Sprite> { 
    public static final int POS_XY = 1;
    /**
     * Tweens the sprite's centre rather than its lower-left corner.
     */
    public static final int CPOS_XY = 2;
    public static final int SCALE_XY = 3;
    public static final int ROTATION = 4;
    public static final int OPACITY = 5;
    public static final int TINT = 6;

    @Override
    public int getValues(Sprite target, int tweenType, float[] returnValues) {
            Color c = null;
            switch (tweenType) {
            case POS_XY:
                    returnValues[0] = target.getX();
                    returnValues[1] = target.getY();
                    return 2;
            case CPOS_XY:
                    // The centre is found by adding half the size: with x=10 and width 40, 30 is
                    // returned, and setValues subtracts 20 again to put x back at 10.
                    returnValues[0] = target.getX() + target.getWidth()/2f;
                    returnValues[1] = target.getY() + target.getHeight()/2f;
                    return 2;
            case SCALE_XY:
                    returnValues[0] = target.getScaleX();
                    returnValues[1] = target.getScaleY();
                    return 2;
            case ROTATION:
                    returnValues[0] = target.getRotation();
                    return 1;
            case OPACITY:
                    returnValues[0] = target.getColor().a;
                    return 1;
            // Reads only r, g and b; OPACITY covers alpha on its own.
            case TINT:
            	c = target.getColor();
                    returnValues[0] = c.r;
                    returnValues[1] = c.g;
                    returnValues[2] = c.b;
                    return 3;
            // An unknown type returns -1; the assert only fires when assertions are enabled.
            default: assert false; return -1;
            }
    }

    @Override
    public void setValues(Sprite target, int tweenType, float[] newValues) {
            Color c = null;
            switch (tweenType) {
            case POS_XY:
                    target.setPosition(newValues[0], newValues[1]); break;
            case CPOS_XY:
                    target.setPosition(newValues[0] - target.getWidth()/2f, newValues[1] - target.getHeight()/2f); break;
            case SCALE_XY:
                    target.setScale(newValues[0], newValues[1]); break;
            case ROTATION:
                    target.setRotation(newValues[0]); break;
            case OPACITY:
            	c = target.getColor();
                    // Keeps r, g and b and replaces only alpha, while TINT below keeps alpha.
                    target.setColor(c.r, c.g, c.b, newValues[0]); break;
            case TINT:
            	c = target.getColor();
                    target.setColor(newValues[0], newValues[1], newValues[2], c.a); break;
            default: assert false; break;
            }
    }
}
