/*
 * Drives the Android launcher in Robolectric through create, start and resume, then checks what
 * that start set up and calls the bridge directly. Each test gets its own launch from the @Before
 * method and reaches the bridge through PianoX._ar. The settings, database and credit tests set
 * the static game state themselves before they act on it. The ad tests check how the listener
 * callbacks change Settings.song_credit and which show method the SDK receives.
 */
package com.norlarex.pianox;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.badlogic.gdx.Gdx;
import com.norlarex.pianox.android.AndroidActionResolver;
import com.norlarex.pianox.android.AndroidLauncher;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start on Android and the Android bridge, through the launcher as a phone starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class)
public class AndroidLauncherTest {
	AndroidLauncher launcher;
	AndroidActionResolver resolver;

	@Before
	public void launch() {
		// Running the lifecycle up to resume is what makes AndroidLauncher.onCreate build the
		// resolver and the game.
		launcher = Robolectric.buildActivity(AndroidLauncher.class).create().start().resume().get();
		// The launcher keeps its resolver only in a local variable, so the static PianoX._ar is
		// the way to reach it.
		resolver = (AndroidActionResolver) PianoX._ar;
	}

	@Test
	public void launcherStartsTheGameWithItsResolver() {
		assertSame(launcher, Gdx.app);
		// The file must be under the app data folder's databases directory, which is where an
		// Android SQLiteOpenHelper creates it.
		assertTrue(new File(launcher.getApplicationInfo().dataDir, "databases/bwpiano.sqlite").isFile());
		// The instance is cast to Agent, whose fields hold the registered listeners. Both
		// listeners must be the resolver that initSuperSonic was given.
		SupersonicFactory.Agent agent = (SupersonicFactory.Agent) SupersonicFactory.getInstance();
		assertSame(resolver, agent.offerwallListener);
		assertSame(resolver, agent.rewardedVideoListener);
	}

	@Test
	public void settingsAreKeptInSharedPreferences() {
		Settings.play_level = Settings.LEVEL_NORMAL;
		Settings.disable_effects = true;
		Settings.song_credit = 4;
		resolver.save_settings();
		// The raw default shared preferences show the credit stored under the key "scd".
		assertEquals(4, PreferenceManager.getDefaultSharedPreferences(launcher).getInt("scd", 0));
		// The statics are zeroed first, so the asserts after load_settings can pass only if the
		// values came back from storage.
		Settings.play_level = 0;
		Settings.disable_effects = false;
		Settings.song_credit = 0;
		resolver.load_settings();
		assertEquals(Settings.LEVEL_NORMAL, Settings.play_level);
		assertTrue(Settings.disable_effects);
		assertEquals(4, Settings.song_credit);
	}

	@Test
	public void databaseWorksThroughSqlDroid() {
		// A fresh DbAccessor makes the song added next get written through the connection the
		// Android resolver opens.
		PianoX.as.dba = new DbAccessor();
		// UpdateDbWithRemoteSong takes an index into songs_list. Index 0 is this item only when
		// the list starts out empty.
		PianoX.as.songs_list.GetList().add(new _songs_item("Ode to Joy", "Beethoven", "norlarex", 7, 1, "ode_to_joy", 1, 1, 0, 0, 0, 0));
		assertTrue(PianoX.as.dba.UpdateDbWithRemoteSong(0));
		SongsList read = new SongsList();
		PianoX.as.dba.GetSongList(read);
		assertEquals(1, read.GetList().size());
		assertEquals("Ode to Joy", read.GetList().get(0).name);
		assertEquals(7, read.GetList().get(0).remote_id);
		assertEquals(1, read.GetList().get(0).free);
		// With one stored row, GetHighestId must return that row's remote id, 7.
		assertEquals(7, PianoX.as.dba.GetHighestId());
	}

	@Test
	public void dialogsShowTitleAndMessage() {
		resolver.progress_diag("Loading", "Just a sec");
		// The main looper is idled so that any work the resolver posted to the UI thread has run
		// before the dialog is looked up.
		ShadowLooper.idleMainLooper();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		assertEquals("Loading", shadowOf(progress).getTitle());
		assertEquals("Just a sec", shadowOf(progress).getMessage());
		resolver.terminate_progress_diag();
		ShadowLooper.idleMainLooper();
		assertFalse(progress.isShowing());

		resolver.showAlertBox("Oops", "No connection");
		ShadowLooper.idleMainLooper();
		Dialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("Oops", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("No connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void deviceIdIsTheTelephonyId() {
		// The id is set on the Robolectric telephony shadow, so getDeviceId has to read it from
		// the TelephonyManager.
		shadowOf((TelephonyManager) launcher.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", resolver.getDeviceId());
	}

	@Test
	public void adRewardsAddCredit() {
		Settings.song_credit = 1;
		// Starting at 1, the video reward of 2 gives 3. The two offerwall calls together then add
		// 2, giving 5.
		resolver.onRewardedVideoAdRewarded(new Placement("credit", 2));
		assertEquals(3, Settings.song_credit);
		resolver.onOfferwallAdCredited(1, 1, true);
		resolver.onOfferwallAdCredited(1, 2, true);
		assertEquals(5, Settings.song_credit);
		// The stored "scd" value is also 5, so crediting saves the settings with no separate
		// save_settings call.
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(launcher).getInt("scd", 0));
	}

	@Test
	public void videoWhenAvailableElseOfferwall() {
		final List<String> shown = new ArrayList<String>();
		// A dynamic proxy stands in for the SDK. It records the name of each method called on it
		// and returns null for all of them.
		com.supersonic.mediationsdk.sdk.Supersonic agent = (com.supersonic.mediationsdk.sdk.Supersonic) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class[] { com.supersonic.mediationsdk.sdk.Supersonic.class },
				(proxy, method, args) -> {
					shown.add(method.getName());
					return null;
				});
		resolver.initSuperSonic(agent, "user");
		// Calls made during initSuperSonic are cleared, so only the two show requests are
		// compared.
		shown.clear();
		resolver.onVideoAvailabilityChanged(true);
		resolver.acShowVideoAd();
		resolver.onVideoAvailabilityChanged(false);
		resolver.acShowVideoAd();
		// When video is available, acShowVideoAd asks for a rewarded video. After availability
		// turns false, it falls back to the offerwall.
		assertEquals(java.util.Arrays.asList("showRewardedVideo", "showOfferwall"), shown);
	}
}
