/*
 * Gives three TweenEquation constants whose compute returns t unchanged, which makes the easing
 * linear. IN, OUT and INOUT behave the same and differ only in their toString names.
 */
package com.norlarex.pianox;

import aurelienribon.tweenengine.TweenEquation;

public abstract class NoEase  extends TweenEquation{

	public static final NoEase IN = new NoEase() {
			@Override public final float compute(float t) { return t; }
			@Override public String toString() { return "NoEase.IN"; }
		};

		public static final NoEase OUT = new NoEase() {
			@Override public final float compute(float t) { return t; }
			@Override public String toString() { return "NoEase.OUT"; }
		};

		public static final NoEase INOUT = new NoEase() {
			@Override public final float compute(float t) { return t; }
			@Override public String toString() { return "NoEase.INOUT"; }
		};
}
