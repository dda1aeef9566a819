/*
 * Orders _key_node objects by ascending val, returning the first value minus the second.
 */
package com.norlarex.pianox;

import java.util.Comparator;

class KeyNodesCompare implements Comparator <_key_node>{
	
	@Override
	public int compare(_key_node o1, _key_node o2) {
		return(o1.val-o2.val);
		
	}
}
