/*
 * Lets the shared code ask the platform layer to show or hide ads.
 */
package com.norlarex.pianox;

public interface IActivityRequestHandler {
	public void showAds(boolean show);
}
