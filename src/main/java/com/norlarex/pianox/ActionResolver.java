/*
 * Declares the platform services the shared game code calls: a JDBC connection, a device id,
 * settings load and save, purchases and offers, lifecycle hooks, and progress and alert dialogs.
 */
package com.norlarex.pianox;

import java.sql.Connection;

public interface ActionResolver {
	public Connection getConnection();

	public String getDeviceId();

	public void acShowVideoAd();

	public void load_settings();

	public void save_settings();

	public void querySKU();

	public void showOffers();

	public void checkIfUserUnlockedSongs();

	public void onBackPressed();

	public void goCreate();

	public void goPause();

	public void goResume();

	public void goDestroy();

	public void progress_diag(String title, String msg);

	public void terminate_progress_diag();

	public void showAlertBox(String alertBoxTitle, String alertBoxMsg);

}
