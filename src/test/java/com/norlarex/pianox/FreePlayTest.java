/*
 * Plays the desktop game through GameHarness in one shared launch. The tests run in name order,
 * and each starts from the state the one before it left: the start screen, touches on the 88-key
 * keyboard, the settings window, then the back key's quit window. Input goes into the stage on the
 * render thread. Results are checked against the game's Stage number, the recorded note sounds and
 * actor positions.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.concurrent.Callable;

import static com.norlarex.pianox.GameHarness.*;
import static org.junit.Assert.*;

/** Start, free play, settings and the quit menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FreePlayTest {

	@BeforeClass
	public static void startGame() throws Exception {
		start();
	}

	static boolean onScreen(Actor a) {
		// getX and getY are relative to the parent, so this 800x480 check means on screen only for
		// actors whose parent sits at the origin.
		return a.getX() >= 0 && a.getY() >= 0 && a.getX() + a.getWidth() <= 800 && a.getY() + a.getHeight() <= 480;
	}

	@Test
	public void a_startShowsWelcomeOrganAndButtons() throws Exception {
		// Stage 1 is the state the harness waits for once the splash screen has finished.
		assertEquals(1, PianoX.as.Stage);
		assertEquals("Piano X", game.scr_headers[0].getText().toString());
		assertEquals("Welcome !", game.scr_headers[1].getText().toString());
		assertTrue(game.act_organ8o.isVisible() && onScreen(game.act_organ8o));
		assertFalse(game.act_organ5o.isVisible());
		// The buttons may still be moving in, so their bounds are checked only after their actions
		// and tweens end.
		waitUntilStill(game.play_button);
		waitUntilStill(game.settings_button);
		assertTrue(onScreen(game.play_button) && onScreen(game.settings_button));
	}

	@Test
	public void b_touchAndDragPlayKeys() throws Exception {
		run(new Runnable() {
			public void run() {
				// x 42 is on C1 (key 3); y is counted from the top of the screen
				PianoX.as.stage.touchDown(42, 430, 0, 0);
			}
		});
		assertEquals(3, PianoX.as.piano8o.last_note);
		assertTrue(PianoX.as.piano8o.keys_actors[3].isVisible());
		// plays counts the calls recorded by the sound proxies for one key, so 1 means this touch
		// played the note exactly once.
		assertEquals(1, plays(3));
		run(new Runnable() {
			public void run() {
				// x 52 is on the black key right of it, Db1 (key 4)
				PianoX.as.stage.touchDragged(52, 430, 0);
				PianoX.as.stage.touchUp(52, 430, 0, 0);
			}
		});
		// Dragging onto a neighbouring key lights and plays it without a new touchDown.
		assertTrue(PianoX.as.piano8o.keys_actors[4].isVisible());
		assertEquals(1, plays(4));

		// a fading key leaves the batch's tint as it found it
		Color after = onRender(new Callable<Color>() {
			public Color call() {
				Batch batch = PianoX.as.stage.getBatch();
				Keyboard8OctaveActor key = PianoX.as.piano8o.keys_actors[4];
				// Alpha 0.5 makes the key draw with a changed tint, which its draw must restore
				// before it returns.
				key.getColor().a = 0.5f;
				batch.begin();
				batch.setColor(Color.WHITE);
				key.draw(batch, 1);
				Color c = batch.getColor().cpy();
				batch.end();
				return c;
			}
		});
		assertEquals(Color.WHITE, after);
	}

	@Test
	public void c_settingsWindowSetsAndKeepsLevelAndEffects() throws Exception {
		waitUntilStill(game.settings_button);
		tap(game.settings_button);
		// Stage 11 is the settings window.
		assertEquals(11, PianoX.as.Stage);
		SelectBox<?> level = null;
		CheckBox effects = null;
		// The controls are found by type. If the table held more than one of a type, the last one
		// found would win.
		for (Actor a : game.settings_win.settingsTable.getChildren()) {
			if (a instanceof SelectBox)
				level = (SelectBox<?>) a;
			if (a instanceof CheckBox)
				effects = (CheckBox) a;
		}
		final SelectBox<?> box = level;
		run(new Runnable() {
			public void run() {
				// The selection's change listener fires inside setSelectedIndex, so Settings
				// already holds index 2's level when the job returns.
				box.setSelectedIndex(2);
			}
		});
		assertEquals(Settings.LEVEL_HARD, Settings.play_level);
		assertEquals("Faster speed. Multiple notes in a line requires", game.settings_win.levelLabel1.getText().toString());
		assertEquals("multi touch, up to three notes.", game.settings_win.levelLabel2.getText().toString());
		tap(effects);
		assertTrue(Settings.disable_effects);
		for (Actor a : game.settings_win.settingsTable.getChildren())
			if (a instanceof com.badlogic.gdx.scenes.scene2d.ui.TextButton && !(a instanceof CheckBox))
				tap(a);
		assertEquals(1, PianoX.as.Stage);

		// Saving and then reloading through the desktop resolver checks that the new level and
		// effects flag survive the preferences round trip.
		PianoX._ar.save_settings();
		Settings.play_level = 0;
		Settings.disable_effects = false;
		PianoX._ar.load_settings();
		assertEquals(Settings.LEVEL_HARD, Settings.play_level);
		assertTrue(Settings.disable_effects);
	}

	@Test
	public void d_backInFreePlayOpensQuitWindowAndReturnCloses() throws Exception {
		waitUntilStill(game.play_button);
		// F4 acts as the back key here. From free play it opens the quit window, stage 6.
		key(Keys.F4);
		assertEquals(6, PianoX.as.Stage);
		waitUntilStill(game.quit_window);
		assertTrue(onScreen(game.quit_window));
		tap(game.qm_bt_return);
		assertEquals(1, PianoX.as.Stage);
		// The window moves off after return is tapped, so the test waits until it stops before
		// checking that it is off screen.
		waitUntilStill(game.quit_window);
		assertFalse(onScreen(game.quit_window));
	}
}
