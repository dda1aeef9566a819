/*
 * Runs the song loaders on the render thread of one game launch, against files written into the
 * songs folder of the working directory. Each load call collects the NoteActor instances the
 * loader put on the stage and removes them. Later loads therefore start with no notes, and the
 * tests can inspect each note's time, key, group and extra keys. A SongLoader reports its result
 * in an int array it fills. Its last_song_* arrays on the stage receive the song's note count,
 * pulses per quarter note and main track.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static com.norlarex.pianox.GameHarness.*;
import static org.junit.Assert.*;

/** Loader's LoadSong, LoadMidi and GetFileList, and SongLoader's result codes. */
public class LoaderTest {

	@BeforeClass
	public static void startGame() throws Exception {
		start();
		// The harness's fresh start deletes the songs folder, so it is made again for the files
		// these tests write.
		new File("songs").mkdirs();
	}

	/** Runs a load on the render thread and takes the notes it added off the stage again. */
	static List<NoteActor> load(final Callable<Integer> loader, final int[] result) throws Exception {
		return onRender(new Callable<List<NoteActor>>() {
			public List<NoteActor> call() throws Exception {
				// The loader and the collection of its notes run in the same posted job, so the
				// notes come off the stage before any frame acts on or draws them.
				result[0] = loader.call();
				List<NoteActor> notes = new ArrayList<NoteActor>();
				// toArray copies the children, because removing actors from the live array while
				// iterating over it would skip some.
				for (Actor a : PianoX.as.stage.getActors().toArray())
					if (a instanceof NoteActor) {
						notes.add((NoteActor) a);
						a.remove();
					}
				return notes;
			}
		});
	}

	static void write(String path, byte[] data) throws Exception {
		Files.write(new File(path).toPath(), data);
	}

	@Test
	public void loadSongAddsANoteARecordAndReportsBadLines() throws Exception {
		// the last line needs no line end
		write("songs/two.bws", "0:0:0:39:1:n\r\n1:0:500:43:2:46,50".getBytes("UTF-8"));
		// A non-number in the third field makes LoadSong return 1.
		write("songs/bad.bws", "0:0:x:39:1:n\r\n".getBytes("UTF-8"));
		// A malformed extra-key field makes LoadSong return 2.
		write("songs/badextra.bws", "0:0:0:39:2:4a\r\n".getBytes("UTF-8"));
		int[] r = new int[1];
		List<NoteActor> notes = load(() -> Loader.LoadSong("two"), r);
		assertEquals(0, r[0]);
		assertEquals(2, notes.size());
		assertEquals(0, notes.get(0).time);
		assertEquals(39, notes.get(0).key);
		// A line ending in n gives a note that is not grouped and has an empty play_also.
		assertFalse(notes.get(0).in_group);
		assertEquals(0, notes.get(0).play_also.length);
		assertEquals(500, notes.get(1).time);
		assertEquals(1, notes.get(1).sn);
		assertEquals(2, notes.get(1).get_group_size());
		assertArrayEquals(new int[] { 46, 50 }, notes.get(1).play_also);
		load(() -> Loader.LoadSong("bad"), r);
		assertEquals(1, r[0]);
		load(() -> Loader.LoadSong("badextra"), r);
		assertEquals(2, r[0]);
	}

	@Test
	public void loadMidiReadsTheSecondTrackAndJoinsCloseKeys() throws Exception {
		byte[] tempo = { 0, (byte) 0xFF, 0x51, 3, 0x07, (byte) 0xA1, 0x20, 0, (byte) 0xFF, 0x2F, 0 };
		byte[] notes = {
				0, (byte) 0x90, 60, 64, // tick 0: 60
				0x60, 70, 64, 0, 71, 64, 0, 60, 64, // tick 96: 70, 71 a semitone apart, and 60 (running status)
				0x60, 60, 64, 0, 52, 64, 0, 56, 64, 0, 48, 64, // tick 192: four keys, each 4 apart
				0x60, (byte) 0x80, 60, 0, 0, (byte) 0x90, 48, 0, // off, and a note-on of velocity 0
				0, (byte) 0xFF, 0x2F, 0 };
		ByteArrayOutputStream midi = new ByteArrayOutputStream();
		midi.write(new byte[] { 'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 1, 0, 2, 0, 96 });
		for (byte[] track : new byte[][] { tempo, notes }) {
			// The length goes into the last size byte only, which holds while each track stays
			// under 256 bytes.
			midi.write(new byte[] { 'M', 'T', 'r', 'k', 0, 0, 0, (byte) track.length });
			midi.write(track);
		}
		write("songs/chords.mid", midi.toByteArray());
		// a second load in the same run groups its ticks as the first did
		for (int load = 0; load < 2; load++) {
			int[] r = new int[1];
			List<NoteActor> actors = load(() -> Loader.LoadMidi("chords.mid"), r);
			assertEquals(0, r[0]);
			List<String> got = new ArrayList<String>();
			for (NoteActor n : actors)
				got.add(n.time + ":" + n.key + ":" + n.sn + ":" + n.get_group_size() + (n.play_also == null ? "" : Arrays.toString(n.play_also)));
			// keys are 21 below their MIDI notes; 70 and 71 are joined, 60 stays apart; of four keys
			// one pair is joined, the other keys are far enough apart
			assertEquals(Arrays.asList("0:39:0:1", "96:39:1:2", "96:49:1:2[50]",
					"192:27:2:3[31]", "192:35:2:3", "192:39:2:3"), got);
		}
	}

	@Test
	public void getFileListListsTheSongFiles() throws Exception {
		// The path climbs two levels to android/assets/songs, which assumes the tests run two
		// directories below the project root.
		File dir = new File("../../android/assets/songs");
		// The test records whether it created the folder, so the finally block removes only what
		// the test added.
		boolean made = dir.mkdirs();
		File song = new File(dir, "listed-by-test.bws");
		write(song.getPath(), new byte[0]);
		try {
			com.badlogic.gdx.scenes.scene2d.ui.List<?> list = onRender(() -> Loader.GetFileList(game.skin));
			assertTrue(Arrays.asList(list.getItems().toArray()).contains("listed-by-test.bws"));
		} finally {
			song.delete();
			if (made)
				dir.delete();
		}
	}

	static void zip(String name, String text) throws Exception {
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream("songs/" + name + ".zip"));
		// Each archive holds one entry, named after the song with the .bws extension.
		z.putNextEntry(new ZipEntry(name + ".bws"));
		z.write(text.getBytes("UTF-8"));
		z.close();
	}

	static int songLoader(final String name, List<NoteActor> added) throws Exception {
		final int[] r = new int[1];
		final PStage s = PianoX.as.stage;
		added.addAll(load(() -> {
			// The stage's result arrays are passed in, so the loader fills the same arrays that
			// the assertions read afterwards. run is called directly on the render thread, not
			// started on its own thread.
			new SongLoader(name, s.last_song_main_track, s.last_song_notes_num, s.last_song_ppqn, r).run();
			return r[0];
		}, r));
		return r[0];
	}

	@Test
	public void songLoaderResultCodes() throws Exception {
		// Each of these archives breaks one thing: the header word, the version, and a cut-off
		// note line.
		zip("header", "XYZ header 1\r\n120\r\nN\r\n");
		zip("version", "BWS version 2\r\n120\r\nN\r\n");
		zip("short", "BWS short 1\r\n120\r\nN\r\n0:1:0:39:1:0:");
		// the last line needs no line end
		zip("good", "BWS good 1\r\n96\r\n0\r\n0:0:0:120:1:99:n\r\n0:1:0:39:1:0:n\r\n1:2:96:43:2:0:n\r\n1:3:96:46:2:1:n");
		List<NoteActor> added = new ArrayList<NoteActor>();
		// No archive exists for this name, so the loader returns 1.
		assertEquals(1, songLoader("missing", added));
		assertEquals(3, songLoader("header", added));
		assertEquals(4, songLoader("version", added));
		assertEquals(9, songLoader("short", added));
		// Notes left by the failed loads are dropped, so only the good song's notes are counted.
		added.clear();
		assertEquals(0, songLoader("good", added));
		// Of the four note lines, three become actors, and the stored note count matches them.
		assertEquals(3, added.size());
		assertEquals(3, PianoX.as.stage.last_song_notes_num[0]);
		assertEquals(96, PianoX.as.stage.last_song_ppqn[0]);
		assertEquals(0, PianoX.as.stage.last_song_main_track[0]);
		// 96 ticks at tempo 120 and 96 ppqn are 500 ms
		assertEquals(500, added.get(1).time);
		assertEquals(1, added.get(2).track);
	}
}
