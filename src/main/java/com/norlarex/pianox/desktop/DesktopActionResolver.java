/*
 * Answers the game's platform calls for a desktop run. Each call stands on its own, and no state
 * is kept between calls. The database connection comes from the JDBC SQLite driver, settings go
 * through the "pianox" Preferences store that prefs() looks up on each call, and progress and
 * alert dialogs print to standard output. The ad, store, offer and lifecycle hooks have empty
 * bodies.
 */
package com.norlarex.pianox.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.norlarex.pianox.ActionResolver;
import com.norlarex.pianox.Settings;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The game's bridge on a computer: the database is a local SQLite file, settings are libGDX
 * preferences under the Android keys, and there are no ads or store, so those calls do nothing.
 */
public class DesktopActionResolver implements ActionResolver {

	@Override
	public Connection getConnection() {
		Connection conn = null;
		try {
			// The relative file name resolves against the working directory, so the directory the
			// game runs from decides which database is opened.
			conn = DriverManager.getConnection("jdbc:sqlite:bwpiano.sqlite");
		} catch (SQLException e) {
			// A failure is only printed, so the caller receives null.
			System.out.println("sql: " + e.getMessage());
		}
		return conn;
	}

	@Override
	public String getDeviceId() {
		// a computer has no telephony id
		return null;
	}

	@Override
	public void acShowVideoAd() {
	}

	private Preferences prefs() {
		return Gdx.app.getPreferences("pianox");
	}

	@Override
	public void load_settings() {
		Preferences prefs = prefs();
		// Defaults apply when a key is absent, as on a first run: level 0, effects enabled and no
		// song credit.
		Settings.play_level = prefs.getInteger("play_level", 0);
		Settings.disable_effects = prefs.getBoolean("disable_effects", false);
		Settings.song_credit = prefs.getInteger("scd", 0);
	}

	@Override
	public void save_settings() {
		Preferences prefs = prefs();
		prefs.putInteger("play_level", Settings.play_level);
		prefs.putBoolean("disable_effects", Settings.disable_effects);
		prefs.putInteger("scd", Settings.song_credit);
		// flush writes the values to the backing store; without it the puts may be lost when the
		// run ends.
		prefs.flush();
	}

	@Override
	public void querySKU() {
	}

	@Override
	public void showOffers() {
	}

	@Override
	public void checkIfUserUnlockedSongs() {
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void goCreate() {
	}

	@Override
	public void goPause() {
	}

	@Override
	public void goResume() {
	}

	@Override
	public void goDestroy() {
	}

	@Override
	public void progress_diag(String title, String msg) {
		System.out.println(title + ": " + msg);
	}

	@Override
	public void terminate_progress_diag() {
	}

	@Override
	public void showAlertBox(String alertBoxTitle, String alertBoxMsg) {
		System.out.println(alertBoxTitle + ": " + alertBoxMsg);
	}
}
