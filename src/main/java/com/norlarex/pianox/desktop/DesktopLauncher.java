package com.norlarex.pianox.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.norlarex.pianox.PianoX;

/**
 * Starts the game in an 800x480 window; run it with android/assets as the working directory.
 */
public class DesktopLauncher {
	public static void main(String[] arg) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Piano X");
		// The game lays out its actors for an 800 by 480 view; for example, the keyboard images
		// are 800 wide.
		config.setWindowedMode(800, 480);
		new Lwjgl3Application(new PianoX(new DesktopActionResolver()), config);
	}
}
