package com.norlarex.pianox;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import songserver.SongServer;

import static com.norlarex.pianox.GameHarness.*;
import static org.junit.Assert.*;

/** Song list, song list update and downloads, with the song server stand-in on loopback. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SongListTest {
	/**
	 * Folder holding catalog.json and the songs/ zips that SongServer serves.
	 */
	static final File SERVER_DIR = new File("../../stubs/songserver");
	/**
	 * Static so that tests can swap it and stopServer closes the current one.
	 */
	static HttpServer server;

	@BeforeClass
	public static void startServerAndGame() throws Exception {
		// Started before the game, so the first opening of the list finds it.
		server = SongServer.start(SERVER_DIR, "127.0.0.1", 80);
		fresh();
		storeSong("Ode to Joy", "Beethoven", 1, SonglistWin.GENRE_CLASSIC, "ode_to_joy", 1, 0, 0);
		launch();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Test
	public void a_firstOpeningStoresNewSongsAndNewFilterListsThem() throws Exception {
		// Before Play only the stored song is listed; opening the list fetches the catalog, adds
		// three songs and raises the highest id to 4.
		assertEquals(Arrays.asList("Ode to Joy - Beethoven"), listed());
		tap(game.play_button);
		assertEquals(3, PianoX.as.Stage);
		Dialog news = dialog("New Songs Available");
		assertEquals("3 New Songs Available", text(news));
		dismiss(news);
		assertEquals(4, PianoX.as.dba.GetHighestId());
		assertEquals(4, listed().size());
		// genreBtns[5] lists only the songs just added, ids 2 to 4 in order.
		tap(game.songlist_win.genreBtns[5]);
		assertEquals(Arrays.asList("Jingle Bells - Pierpont", "Greensleeves - Traditional", "Twinkle Twinkle - Traditional"), listed());
	}

	@Test
	public void b_listFiltersShowsSelectionAndCreditsAndBackCloses() throws Exception {
		SonglistWin win = game.songlist_win;
		tap(win.genreBtns[0]);
		assertEquals(Arrays.asList("Ode to Joy - Beethoven", "Jingle Bells - Pierpont", "Greensleeves - Traditional",
				"Twinkle Twinkle - Traditional"), listed());
		// free songs show the free icon, the others a lock
		assertSame(PianoX.as.free_icon, icon(win.song_list_tbl.GetItem(0)));
		assertSame(PianoX.as.lock_icon, icon(win.song_list_tbl.GetItem(1)));
		assertEquals("Classic", win.genreDisp.getText().toString());
		// The first song is selected, so its genre is shown, and its best score is 0 because it
		// has not been played.
		assertEquals("0", win.scoreDisp.getText().toString());
		select("Greensleeves");
		assertEquals("Romantic", win.genreDisp.getText().toString());

		// Buttons 1 to 4 each list a single genre.
		tap(win.genreBtns[1]);
		assertEquals(Arrays.asList("Ode to Joy - Beethoven"), listed());
		tap(win.genreBtns[2]);
		assertEquals(Arrays.asList("Greensleeves - Traditional"), listed());
		tap(win.genreBtns[3]);
		assertEquals(Arrays.asList("Twinkle Twinkle - Traditional"), listed());
		tap(win.genreBtns[4]);
		assertEquals(Arrays.asList("Jingle Bells - Pierpont"), listed());
		tap(win.genreBtns[0]);
		assertEquals("Credits: " + Settings.song_credit, win.creditLabel.getText().toString());

		// F4 on the list closes it and returns to Stage 1.
		key(Keys.F4);
		assertEquals(1, PianoX.as.Stage);
	}

	static Object icon(SonglistLine line) {
		// Compares the texture, not the region, so any region cut from free_icon or lock_icon
		// matches.
		return ((TextureRegionDrawable) ((Image) line.getChildren().first()).getDrawable()).getRegion().getTexture();
	}

	@Test
	public void c_playOnRemoteFreeSongDownloadsMarksLocalAndPlays() throws Exception {
		tap(game.play_button);
		select("Greensleeves");
		tap(game.songlist_win.startButton);
		waitForStage(2);
		assertTrue(new File("songs/greensleeves.zip").isFile());
		assertEquals(1, stored(3).local);
		// end the song through the pause menu
		key(Keys.F4);
		tap(game.bt_main);
		waitForStage(1);
	}

	@Test
	public void d_failedDownloadShowsErrorAndListReturns() throws Exception {
		// a download aborted while it reads leaves no file and is not taken for done
		server.stop(0);
		final CountDownLatch rest = new CountDownLatch(1);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		// Sends half of a 4096-byte body, then blocks on rest until the download has been aborted,
		// so AbortDl always lands mid-read.
		server.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 4096);
			ex.getResponseBody().write(new byte[2048]);
			ex.getResponseBody().flush();
			try {
				rest.await();
			} catch (InterruptedException e) {
			}
			ex.getResponseBody().write(new byte[2048]);
			ex.close();
		});
		server.start();
		int[] result = new int[1];
		SongDownload download = new SongDownload("twinkle.zip", 4, result);
		download.start();
		// The file appearing shows the download has begun writing.
		waitFor(() -> new File("songs/twinkle.zip").exists(), 10);
		download.AbortDl();
		// rest is released only after AbortDl, and join then waits for the download thread to end
		// before the result is read.
		rest.countDown();
		download.join();
		assertEquals(SongDownload.DL_ABORTED, result[0]);
		assertFalse(new File("songs/twinkle.zip").exists());

		// With no server, starting Ode to Joy, which is not local here, fails to download.
		server.stop(0);
		tap(game.play_button);
		select("Ode to Joy");
		tap(game.songlist_win.startButton);
		Dialog error = dialog("Oooppss...");
		assertEquals("Can't download from remote server.\nPlease try again later.", text(error));
		assertEquals(0, stored(1).local);
		dismiss(error);
		assertEquals(3, PianoX.as.Stage);
		// The window must accept touches again after the error.
		assertTrue(game.songlist_win.s_window.isTouchable());
	}

	@Test
	public void e_readRulesAndServerDown() throws Exception {
		// with no server
		assertEquals(-1, PianoX.as.rif.ReadRemoteSongList(4));
		// Both read methods give -1 for a failed read; with the server back, asking for rids above
		// 4 finds none in the catalog, so 0 songs are read.
		assertEquals(-1, PianoX.as.rif.GetRemoteListReadSize());

		server = SongServer.start(SERVER_DIR, "127.0.0.1", 80);
		assertEquals(0, PianoX.as.rif.ReadRemoteSongList(4));
		server.stop(0);

		// a body that is no JSON, such as a proxy's error page, is no list
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", ex -> {
			byte[] page = "<html>\n<head><title>502 Bad Gateway</title></head>\n<body>502 Bad Gateway</body>\n</html>\n".getBytes("UTF-8");
			ex.sendResponseHeaders(200, page.length);
			ex.getResponseBody().write(page);
			ex.close();
		});
		server.start();
		// A body that is no JSON gives -1, as no server does.
		assertEquals(-1, PianoX.as.rif.ReadRemoteSongList(4));
		server.stop(0);

		// a song missing a field is not stored
		File dir = Files.createTempDirectory(new File("").getAbsoluteFile().toPath(), "server").toFile();
		Files.write(new File(dir, "catalog.json").toPath(), ("[{\"name\":\"A\",\"filename\":\"a\",\"uploader\":\"u\",\"genre\":1,\"rid\":5,\"author\":\"x\",\"level\":1,\"free\":1},"
				+ "{\"name\":\"B\",\"filename\":\"b\",\"uploader\":\"u\",\"genre\":1,\"rid\":6,\"author\":\"x\",\"level\":1}]").getBytes("UTF-8"));
		server = SongServer.start(dir, "127.0.0.1", 80);
		assertEquals(1, PianoX.as.rif.ReadRemoteSongList(4));
		assertNotNull(stored(5));
		assertNull(stored(6));
	}
}
