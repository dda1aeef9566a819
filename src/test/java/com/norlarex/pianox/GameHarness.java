package com.norlarex.pianox;

import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.norlarex.pianox.desktop.DesktopActionResolver;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Runs the game as the desktop launcher joins it, in this test JVM (under Xvfb), from a fresh
 * database in the working directory; everything that touches the stage runs on the render thread.
 */
class GameHarness {
	static PianoX game;
	/** the video ads the game asked for; a computer shows none */
	static int videoAdsAsked;
	/**
	 * Holds whatever the app thread threw. waitFor rethrows it, so a test fails at once instead of
	 * waiting for its timeout.
	 */
	static Throwable crash;
	/** frame ids of the note sounds played, by key */
	static List<long[]> played = new ArrayList<long[]>();

	static void start() throws Exception {
		// Clearing must come before launch, because the game reads the database, the songs folder
		// and the settings as it starts.
		fresh();
		launch();
	}

	/** Removes the database, the downloaded songs and the settings of an earlier run. */
	static void fresh() {
		// Paths are relative to the working directory, the same one the game uses.
		new File("bwpiano.sqlite").delete();
		deleteAll(new File("songs"));
		deleteAll(new File(".prefs"));
	}

	/** Stores a song row in the database before the game starts, as RemoteIF would. */
	static void storeSong(String name, String author, int remoteId, int genre, String filename, int free, int available, int local) {
		// The game has not started yet, so the resolver and accessor are made here by hand. The
		// row is written from the last list entry, the one just added.
		PianoX._ar = new DesktopActionResolver();
		PianoX.as.dba = new DbAccessor();
		PianoX.as.songs_list.GetList().add(new _songs_item(name, author, "norlarex", remoteId, genre, filename, 1, free, available, local, 0, 0));
		PianoX.as.dba.UpdateDbWithRemoteSong(PianoX.as.songs_list.GetList().size() - 1);
	}

	static void launch() throws Exception {
		// The app runs on its own thread because the Lwjgl3Application constructor runs the game
		// loop and does not return until the window closes.
		new Thread(new Runnable() {
			public void run() {
				Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
				config.setWindowedMode(800, 480);
				// Preferences are kept under .prefs/ in the working directory, so fresh can delete
				// them.
				config.setPreferencesConfig(".prefs/", Files.FileType.Local);
				try {
					// Counts video ad requests, which the desktop resolver otherwise ignores.
					new Lwjgl3Application(game = new PianoX(new DesktopActionResolver() {
						@Override
						public void acShowVideoAd() {
							videoAdsAsked++;
						}
					}), config);
				} catch (Throwable t) {
					crash = t;
				}
			}
		}).start();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				// Up to 120 s for the splash and asset loading to finish and Stage to reach 1.
				return PianoX.as.bFinishedSplashScreen && PianoX.as.Stage == 1;
			}
		}, 120);
		onRender(new Callable<Object>() {
			public Object call() {
				// Swapped in on the render thread after the start-up wait. Both bad_snd entries
				// share one recorder with key -1, so plays(-1) counts either kind.
				for (int i = 0; i < PianoKeyboardMgr.NOTES_NUM; i++)
					PianoKeyboardMgr.note[i] = recordingSound(i);
				PianoKeyboardMgr.bad_snd[0] = PianoKeyboardMgr.bad_snd[1] = recordingSound(-1);
				return null;
			}
		});
	}

	/** A sound that records its key and the frame each time it is played. */
	static Sound recordingSound(final int key) {
		// Only play is recorded, and it returns sound id 1. Other methods that return long give 0,
		// and the rest give null.
		return (Sound) Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class[] { Sound.class },
				(proxy, method, args) -> {
					if (method.getName().equals("play")) {
						// played is shared between the render thread and the test thread, hence
						// the lock here and in plays.
						synchronized (played) {
							// The frame id lets a test tell whether sounds played in the same
							// frame.
							played.add(new long[] { key, Gdx.graphics.getFrameId() });
						}
						return 1L;
					}
					return method.getReturnType() == long.class ? 0L : null;
				});
	}

	static int plays(int key) {
		synchronized (played) {
			int n = 0;
			for (long[] p : played)
				if (p[0] == key)
					n++;
			return n;
		}
	}

	/**
	 * Posts job to the render thread and waits up to 30 s. An exception inside job comes back from
	 * get wrapped in ExecutionException, and a timeout throws TimeoutException.
	 */
	static <T> T onRender(final Callable<T> job) throws Exception {
		final CompletableFuture<T> result = new CompletableFuture<T>();
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				try {
					result.complete(job.call());
				} catch (Throwable t) {
					result.completeExceptionally(t);
				}
			}
		});
		return result.get(30, TimeUnit.SECONDS);
	}

	/**
	 * The same as onRender, for jobs with no result.
	 */
	static void run(final Runnable job) throws Exception {
		onRender(new Callable<Object>() {
			public Object call() {
				job.run();
				return null;
			}
		});
	}

	/**
	 * Checks every 20 ms on the calling thread, not the render thread. It fails fast if the game
	 * thread crashed, or with "timed out" after the given seconds.
	 */
	static void waitFor(BooleanSupplier condition, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.getAsBoolean()) {
			if (crash != null)
				throw new AssertionError("the game stopped", crash);
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** Asks on the render thread until the answer is not null. */
	static <T> T poll(Callable<T> ask, int seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		T answer;
		// Each try is a separate render-thread job, so frames keep running between tries.
		while ((answer = onRender(ask)) == null) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
		return answer;
	}

	/** Whether neither the actor nor its parents are moving. */
	static boolean still(Actor a) {
		// Tweens run apart from scene2d actions, so both the actions and the game's tween manager
		// are checked at every level.
		for (Actor p = a; p != null; p = p.getParent())
			if (p.getActions().size > 0 || PianoX.as.tw_manager.containsTarget(p))
				return false;
		return true;
	}

	static void waitUntilStill(final Actor a) throws Exception {
		poll(new Callable<Boolean>() {
			public Boolean call() {
				// null makes poll try again, and true ends the wait.
				return still(a) ? true : null;
			}
		}, 10);
	}

	/** Waits until the actor and its parents have stopped moving and nothing covers it, then touches it as a finger would. */
	static void tap(final Actor a) throws Exception {
		tap(a, null);
	}

	/** Touches the actor, then runs then in the same frame. */
	static void tap(final Actor a, final Runnable then) throws Exception {
		// A point is chosen only once a is still, so it stays valid for the touch sent in a later
		// frame.
		final Vector2 at = poll(new Callable<Vector2>() {
			public Vector2 call() {
				if (!still(a))
					return null;
				// the middle of the part that is on screen, or else another uncovered point of it
				Vector2 low = a.localToStageCoordinates(new Vector2(0, 0));
				Vector2 high = a.localToStageCoordinates(new Vector2(a.getWidth(), a.getHeight()));
				// Clipped to the 800x480 stage, so points off screen are never tried.
				low.set(Math.max(low.x, 0), Math.max(low.y, 0));
				high.set(Math.min(high.x, 800), Math.min(high.y, 480));
				// Tries nine points, the centre first. A point counts only if the hit actor is a
				// or lies inside it, so covered parts are skipped.
				for (float f : new float[] { 0.5f, 0.2f, 0.8f })
					for (float g : new float[] { 0.5f, 0.2f, 0.8f }) {
						Vector2 v = new Vector2(low.x + (high.x - low.x) * f, low.y + (high.y - low.y) * g);
						Actor hit = PianoX.as.stage.hit(v.x, v.y, true);
						if (hit != null && hit.isDescendantOf(a))
							return PianoX.as.stage.stageToScreenCoordinates(v);
					}
				return null;
			}
		}, 10);
		run(new Runnable() {
			public void run() {
				// Down and up in the same frame, like a quick tap.
				PianoX.as.stage.touchDown((int) at.x, (int) at.y, 0, 0);
				PianoX.as.stage.touchUp((int) at.x, (int) at.y, 0, 0);
				if (then != null)
					then.run();
			}
		});
	}

	static void key(final int keycode) throws Exception {
		run(new Runnable() {
			public void run() {
				// Sends key down only; no keyUp follows.
				PianoX.as.stage.keyDown(keycode);
			}
		});
	}

	/** Selects the list line that starts with name, as a finger would. */
	static void select(String name) throws Exception {
		// Matches by prefix, and the first matching line wins.
		BwList list = game.songlist_win.song_list_tbl;
		for (int k = 0; k < list.GetSize(); k++)
			if (list.GetItem(k).GetName().toString().startsWith(name)) {
				tap(list.GetItem(k));
				assertEquals(k, list.GetSelected());
				return;
			}
		throw new AssertionError(name + " is not listed");
	}

	static java.util.List<String> listed() {
		java.util.List<String> names = new ArrayList<String>();
		for (int k = 0; k < game.songlist_win.song_list_tbl.GetSize(); k++)
			names.add(game.songlist_win.song_list_tbl.GetItem(k).GetName().toString());
		return names;
	}

	static void waitForStage(final int stage) throws Exception {
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return PianoX.as.Stage == stage;
			}
		}, 30);
	}

	/** The shown dialog with this title, once there is one. */
	static Dialog dialog(final String title) throws Exception {
		// Searches only the stage's top-level actors, so a dialog nested inside another actor is
		// not found.
		return poll(new Callable<Dialog>() {
			public Dialog call() {
				for (Actor a : PianoX.as.stage.getActors())
					if (a instanceof Dialog && ((Dialog) a).getTitleLabel().getText().toString().equals(title))
						return (Dialog) a;
				return null;
			}
		}, 30);
	}

	/**
	 * Reads the list fresh from the database each call. Returns null when no row has that remote
	 * id.
	 */
	static _songs_item stored(int remoteId) {
		SongsList songs = new SongsList();
		PianoX.as.dba.GetSongList(songs);
		for (_songs_item s : songs.GetList())
			if (s.remote_id == remoteId)
				return s;
		return null;
	}

	/** Taps the dialog's first button and waits until the dialog has faded out. */
	static void dismiss(final Dialog d) throws Exception {
		// The dialog fades out before it leaves the stage, so the wait is on getStage becoming
		// null rather than on the tap.
		tap(d.getButtonTable().getChildren().first());
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return d.getStage() == null;
			}
		}, 10);
	}

	static String text(Dialog d) {
		// Expects the first child of the content table to be the message Label; any other actor
		// fails the cast.
		return ((Label) d.getContentTable().getChildren().first()).getText().toString();
	}

	static void deleteAll(File f) {
		// listFiles is null for a plain file or a missing path, so this deletes files and folders
		// alike and ignores paths that do not exist.
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children)
				deleteAll(c);
		f.delete();
	}
}
