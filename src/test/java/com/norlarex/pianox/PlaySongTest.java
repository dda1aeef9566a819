/*
 * Drives the running game through GameHarness to check several things: playing a song, the best
 * score kept afterwards, the Listen preview, song credits with the video-ad path, the pause menu,
 * and the scoring and star rules. One game is started for the whole class, and the tests run in
 * name order. Each test therefore begins in the stage the one before it left: a and b share one
 * play of Ode to Joy, and c, d and e_app rely on the song list still being open. The helpers play,
 * listen and note wrap the harness's tap, poll and waitFor. The tests f, g and h call PStage and
 * game methods directly through the harness's onRender and run.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import static com.norlarex.pianox.GameHarness.*;
import static org.junit.Assert.*;

/** Play, best score, preview, credits, the pause menu, and the scoring rules. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlaySongTest {

	@BeforeClass
	public static void startGame() throws Exception {
		// The three song zips are copied into the working songs/ folder and their rows stored
		// before launch, so the game starts with them in place.
		fresh();
		new File("songs").mkdirs();
		for (String song : new String[] { "ode_to_joy", "jingle_bells", "twinkle" })
			Files.copy(new File("../../stubs/songserver/songs/" + song + ".zip").toPath(), new File("songs/" + song + ".zip").toPath());
		storeSong("Ode to Joy", "Beethoven", 1, SonglistWin.GENRE_CLASSIC, "ode_to_joy", 1, 0, 1);
		storeSong("Jingle Bells", "Pierpont", 2, SonglistWin.GENRE_CHRISTMAS, "jingle_bells", 0, 0, 1);
		storeSong("Twinkle Twinkle", "Traditional", 4, SonglistWin.GENRE_ARCADE, "twinkle", 0, 0, 1);
		launch();
	}

	static void play(String song) throws Exception {
		// From Stage 1 the play button opens the list first; from the list, Start must show Stage
		// 4 at once before play reaches Stage 2, the only stage in which note() looks for notes.
		if (PianoX.as.Stage == 1)
			tap(game.play_button);
		select(song);
		tap(game.songlist_win.startButton);
		assertEquals(4, PianoX.as.Stage);
		waitForStage(2);
	}

	/** Touches Listen and waits until the preview plays. */
	static void listen() throws Exception {
		// Listen switches to Stage 9 at once, and the preview counts as playing only once
		// Stage_Bk_Type reaches 5.
		tap(game.songlist_win.previewButton);
		assertEquals(9, PianoX.as.Stage);
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return PianoX.as.Stage_Bk_Type == 5;
			}
		}, 30);
	}

	/** A note on screen that is current, or one that is not; null once the song is over. */
	static NoteActor note(final boolean current) throws Exception {
		// A null array means no matching note yet. Outside Stage 2 an array holding null is
		// returned, so the [0] below yields null once play has ended.
		return poll(new Callable<NoteActor[]>() {
			public NoteActor[] call() {
				if (PianoX.as.Stage != 2)
					return new NoteActor[1];
				for (Actor a : PianoX.as.stage.getActors()) {
					NoteActor n = a instanceof NoteActor ? (NoteActor) a : null;
					// Only touchable notes in play below y 400 count. Comparing sn with
					// PStage.current_note_sn tells the note due now from the others, so
					// note(false) finds one whose press is a bad press.
					if (n != null && n.inplay == NoteActor.ACTOR_INPLAY && n.isTouchable() && n.getY() < 400
							&& (n.sn == PStage.current_note_sn) == current)
						return new NoteActor[] { n };
				}
				return null;
			}
		}, 30)[0];
	}

	/**
	 * Checks that leaving play or the preview removed every NoteActor from the stage.
	 */
	static void assertNoNotes() {
		for (Actor a : PianoX.as.stage.getActors())
			assertFalse(a instanceof NoteActor);
	}

	@Test
	public void a_playingScoresEachNoteAndCompletes() throws Exception {
		play("Ode to Joy");
		// The first tap on the current note sounds 43 once and moves the progress bar to 1.
		tap(note(true));
		assertEquals(1, plays(43));
		assertEquals(1, (int) game.play_progress.getValue());
		// note() returns null when play ends, so the null check keeps the last pass from tapping
		// nothing.
		while (PianoX.as.Stage == 2) {
			NoteActor n = note(true);
			if (n != null)
				tap(n);
		}
		assertEquals(7, PianoX.as.Stage);
		// easy: 5 a note, 5 a member of the closing three-note chord, no bonus before 10 hits
		assertEquals("55", game.comp_scoreText.getText().toString());
		assertEquals("0", game.comp_bonusText.getText().toString());
		assertEquals("55", game.comp_totalText.getText().toString());
		// Worked from the comment above: 8 single notes at 5 plus 3 chord members at 5 give 55 for
		// 11 notes, and with no bad press the song earns 3 stars.
		assertEquals(3, game.completed_stars_num);
	}

	@Test
	public void b_returnSavesBestScoreAndListShowsIt() throws Exception {
		// This relies on a leaving the completion screen up: Return goes to Stage 1 and stores 55
		// and 3 stars as row 1's best.
		tap(game.bt_comp_return);
		assertEquals(1, PianoX.as.Stage);
		assertEquals(55, stored(1).score);
		assertEquals(3, stored(1).stars);
		tap(game.play_button);
		select("Ode to Joy");
		assertEquals("55", game.songlist_win.scoreDisp.getText().toString());
		SonglistLine line = game.songlist_win.song_list_tbl.GetItem(game.songlist_win.song_list_tbl.GetSelected());
		// The third child of the selected list line is its stars image, which must show
		// stars_icons[3].
		assertSame(PianoX.as.stars_icons[3], ((TextureRegionDrawable) ((Image) line.getChildren().get(2)).getDrawable()).getRegion());
	}

	@Test
	public void c_listenPlaysEachNoteOnceAndBackStopsEarly() throws Exception {
		// The list is still open from b, so select works without tapping Play.
		select("Ode to Joy");
		// played is cleared first, so the counts cover only this preview.
		played.clear();
		listen();
		// a touch on the window's text while it plays must not stop the preview from ending
		tap(game.preview_progress.getParent().getChildren().first());
		waitForStage(3);
		// One sound for each of the 11 notes, and the preview bar ends at 11 too.
		assertEquals(11, played.size());
		assertEquals(4, plays(43));
		assertEquals(11, (int) game.preview_progress.getValue());
		// the closing chord sounds in one frame
		assertEquals(played.get(8)[1], played.get(10)[1]);

		played.clear();
		listen();
		tap(game.bt_preview_back);
		assertEquals(3, PianoX.as.Stage);
		// Back stops the preview before all 11 notes have sounded and clears its notes.
		assertTrue(played.size() < 11);
		assertNoNotes();
	}

	@Test
	public void d_creditUnlocksSongAndWithoutCreditTheAdIsAsked() throws Exception {
		// One credit lets Jingle Bells start: starting spends it and marks row 2 available.
		Settings.song_credit = 1;
		play("Jingle Bells");
		assertEquals(0, Settings.song_credit);
		assertEquals(1, stored(2).available);
		// F4 pauses play (Stage 5, as e_bad checks), and the main button then ends the song.
		key(Keys.F4);
		tap(game.bt_main);
		waitForStage(1);

		tap(game.play_button);
		// With no credit left, starting Twinkle asks for one video ad and stays on the list at
		// Stage 3.
		select("Twinkle");
		tap(game.songlist_win.startButton);
		assertEquals(1, videoAdsAsked);
		assertEquals(3, PianoX.as.Stage);
		run(new Runnable() {
			public void run() {
				// Pausing and resuming around the credit change, as when the app leaves for the
				// ad; resume must notice the larger credit and report it in a dialog.
				game.pause();
				Settings.song_credit += 1; // the ad's reward
				game.resume();
			}
		});
		assertEquals(3, PianoX.as.Stage);
		Dialog earned = dialog("Credit Earned");
		assertEquals("1 New Credit Available", text(earned));
		assertEquals("Credits: 1", game.songlist_win.creditLabel.getText().toString());
		dismiss(earned);
	}

	@Test
	public void e_appPausedWhileTheSongLoadsResumesIntoTheSong() throws Exception {
		// The list is still open from d after its dialog was dismissed.
		select("Ode to Joy");
		// The Runnable given to tap checks Stage 4 and pauses, so the pause comes while the song
		// loads; the game must then show the pause menu, and Resume must go on into play.
		tap(game.songlist_win.startButton, new Runnable() {
			public void run() {
				assertEquals(4, PianoX.as.Stage);
				game.pause();
			}
		});
		assertEquals(5, PianoX.as.Stage);
		tap(game.bt_resume);
		waitForStage(2);
		tap(note(true));
		assertEquals(1, (int) game.play_progress.getValue());
		key(Keys.F4);
		tap(game.bt_main);
		waitForStage(1);
	}

	@Test
	public void e_badPressesThenPauseResumeAndReturnToMain() throws Exception {
		play("Ode to Joy");
		// This waits for notes to fall, so bad holds the wrong-press sound count from before this
		// test's presses.
		note(true);
		int bad = plays(-1);
		// A press on a note that is not current counts one bad press and one wrong-press sound.
		tap(note(false));
		assertEquals(1, PianoX.as.stage.score_bad_presses);
		assertEquals(bad + 1, plays(-1));
		run(new Runnable() {
			public void run() {
				// on no note
				PianoX.as.stage.touchDown(760, 100, 1, 0);
				PianoX.as.stage.touchUp(760, 100, 1, 0);
			}
		});
		// The touch on an empty spot sounds the wrong-press sound as well.
		assertEquals(bad + 2, plays(-1));

		key(Keys.F4);
		assertEquals(5, PianoX.as.Stage);
		tap(game.bt_resume);
		assertEquals(2, PianoX.as.Stage);
		// Resume sets Stage 2 at once but clears PStage.paused later, so the test waits for it
		// before pausing again.
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return !PStage.paused;
			}
		}, 10);
		key(Keys.F4);
		tap(game.bt_main);
		waitForStage(1);
		assertNoNotes();
	}

	@Test
	public void e_resumeTouchedWhileNotesFallThenTheSongCompletes() throws Exception {
		play("Ode to Joy");
		note(true);
		// Pauses as soon as notes fall, then resumes while they are on screen.
		key(Keys.F4);
		tap(game.bt_resume);
		while (PianoX.as.Stage == 2) {
			NoteActor n = note(true);
			if (n != null)
				tap(n);
			// Since only current notes are tapped, no press during or after resume may count as
			// bad.
			assertEquals(0, PianoX.as.stage.score_bad_presses);
		}
		assertEquals(7, PianoX.as.Stage);
		// All 11 notes reach the progress bar despite the pause.
		assertEquals(11, (int) game.play_progress.getValue());
		tap(game.bt_comp_return);
	}

	@Test
	public void f_scoringRulesByLevel() throws Exception {
		// Sets the scoring fields by hand and calls PStage's add methods for each level. The r
		// slots hold: 0 to 2, a clean single plus a three-note group; 3 to 5, a single after three
		// misses; 6 to 8, the bonus counter after that. Slot 9 is a group after two misses at the
		// last level set (2), 10 the bonus at the tenth clean hit, and 11 a single after one miss.
		int[] expected = onRender(new Callable<int[]>() {
			public int[] call() {
				PStage s = PianoX.as.stage;
				NoteActor three = new NoteActor(0, 39, true, 0, 3, 0, false, null);
				int[] r = new int[12];
				for (int level = 0; level < 3; level++) {
					Settings.play_level = level;
					// score and score_last_bad are reset so each case starts from a clean run.
					s.score = 0;
					s.score_last_bad = 0;
					s.AddScore4SinglePress();
					s.AddScore4MultiPress(three);
					r[level] = s.score;
					s.score = 0;
					s.score_last_bad = 3;
					// The counter starts at 5 so the slots 6 to 8 show whether the hit after
					// misses resets it.
					s.score_bonus_counter = 5;
					s.AddScore4SinglePress();
					r[3 + level] = s.score;
					r[6 + level] = s.score_bonus_counter;
				}
				s.score = 0;
				s.score_last_bad = 2;
				s.AddScore4MultiPress(three);
				r[9] = s.score;
				// With the counter at nine clean hits, this single hit is the tenth.
				s.score_bonus_counter = BONUS_DELTA_LESS_ONE;
				s.score_bonus = 0;
				s.score_last_bad = 0;
				s.AddScore4SinglePress();
				r[10] = s.score_bonus;
				s.score = 0;
				s.score_last_bad = 1;
				s.AddScore4SinglePress();
				r[11] = s.score;
				return r;
			}
		});
		// clean hits: single 5 / 10 / 15, three-note group 15 / 60 / 75
		assertEquals(20, expected[0]);
		// Level 0 gives 5 + 15 = 20, level 1 gives 10 + 60 = 70, and level 2 gives 15 + 75 = 90.
		assertEquals(70, expected[1]);
		assertEquals(90, expected[2]);
		// a single hit after three misses: nothing on easy, else 2, and the streak starts again
		assertEquals(0, expected[3]);
		assertEquals(2, expected[4]);
		assertEquals(2, expected[5]);
		assertEquals(0, expected[6]);
		assertEquals(0, expected[7]);
		assertEquals(0, expected[8]);
		// a group after two misses: 10 a member; the tenth clean hit in a row earns bonus
		assertEquals(30, expected[9]);
		// Slot 9 is 3 members at 10 = 30.
		assertEquals(1, expected[10]);
		// a single hit after one miss: 5
		assertEquals(5, expected[11]);
	}

	/**
	 * One short of the ten clean hits that earn bonus in f.
	 */
	static final int BONUS_DELTA_LESS_ONE = 9;

	@Test
	public void g_hardRunsTheFasterSongClock() throws Exception {
		int normal = clockAdvance(Settings.LEVEL_NORMAL);
		int hard = clockAdvance(Settings.LEVEL_HARD);
		// For the same real wait, hard must advance cur_time more than 1.3 times as far as normal.
		assertTrue(normal + " then " + hard, hard > normal * 1.3);
	}

	/**
	 * Starts song 0 at the given level, waits in real time, then stops the song, goes back to free
	 * play and returns cur_time as read after the stop.
	 */
	static int clockAdvance(final int level) throws Exception {
		run(new Runnable() {
			public void run() {
				Settings.play_level = level;
				PianoX.as.stage.StartSong(0);
			}
		});
		// The sleep stays outside run and onRender so the song clock runs meanwhile.
		Thread.sleep(1500);
		return onRender(new Callable<Integer>() {
			public Integer call() {
				PianoX.as.stage.StopSong();
				game.StartFreePlay();
				return PianoX.as.stage.cur_time;
			}
		});
	}

	@Test
	public void h_starsBySongCompleteRule() throws Exception {
		// With 20 notes each bad press costs a star, but with 9 notes a single bad press already
		// gives 1.
		assertEquals(3, stars(20, 0));
		assertEquals(2, stars(20, 1));
		assertEquals(1, stars(20, 2));
		assertEquals(1, stars(9, 1));
	}

	static int stars(final int notes, final int badPresses) throws Exception {
		return onRender(new Callable<Integer>() {
			public Integer call() {
				// The note count is set first, since as h shows the stars depend on it as well as
				// on the bad presses.
				PianoX.as.stage.last_song_notes_num[0] = notes;
				game.SongComplete(100, badPresses, 0);
				return game.completed_stars_num;
			}
		});
	}
}
