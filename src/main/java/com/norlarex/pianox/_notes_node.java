/*
 * Bundles a list of _key_node entries with an int time; key starts null.
 */
package com.norlarex.pianox;

import java.util.ArrayList;

class _notes_node {
	ArrayList<_key_node> key;
	int time;
}
