/*
 * Pairs an int value with a Vector of extra integers, which the constructor leaves null.
 */
package com.norlarex.pianox;

import java.util.Vector;

class _key_node {
	int val;
	Vector<Integer> play_also;

	_key_node(int v) {
		val = v;
		play_also = null;
	}
}
