/*
 * Callback that BwList calls with the new index whenever its selection changes.
 */
package com.norlarex.pianox;

public interface IBwListCmds {
	public void OnChange(int new_v);
}
