/*
 * Stores the song catalogue in a single SQL table, reached over a connection from the platform
 * resolver. The constructor opens the connection and creates the table if it is missing, so it
 * must come before any other call. GetSongList fills a SongsList from every row.
 * UpdateDbWithRemoteSong inserts an entry of the shared song list. The update methods change score
 * and stars, the local flag or the available flag. Errors are printed rather than thrown, apart
 * from the insert, which also returns false.
 */
package com.norlarex.pianox;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DbAccessor {
	/**
	 * These are 1-based column positions for SELECT *. They match the column order in the CREATE
	 * TABLE statement: _id, name, author, filename, genre, local, uploader, remote_id, level,
	 * free, available, score, stars.
	 */
	private final static int STBL_DX_ID = 1;
	private final static int STBL_DX_NAME = 2;
	private final static int STBL_DX_AUTHOR = 3;
	private final static int STBL_DX_FILENAME = 4;
	private final static int STBL_DX_GENRE = 5;
	private final static int STBL_DX_LOCAL = 6;
	private final static int STBL_DX_UPLOADER = 7;
	private final static int STBL_DX_REMOTE_ID = 8;
	private final static int STBL_DX_LEVEL = 9;
	private final static int STBL_DX_FREE = 10;
	private final static int STBL_DX_AVAILABLE = 11;
	private final static int STBL_DX_SCORE = 12;
	private final static int STBL_DX_STARS = 13;

	public static final String TABLE_SONGS = "songs_new";
	public static final String STBL_KEY_ID = "_id";
	public static final String STBL_KEY_NAME = "name";
	public static final String STBL_KEY_AUTHOR = "author";
	public static final String STBL_KEY_UPLOADER = "uploader";
	public static final String STBL_KEY_FILENAME = "filename";
	public static final String STBL_KEY_GENRE = "genre";
	public static final String STBL_KEY_LOCAL = "local";
	public static final String STBL_KEY_SCORE = "score";
	public static final String STBL_KEY_STARS = "stars";
	public static final String STBL_KEY_LEVEL = "level";
	public static final String STBL_KEY_AVAILABLE = "available";
	public static final String STBL_KEY_FREE = "free";
	public static final String STBL_KEY_REMOTE_ID = "remote_id";

	/**
	 * Fetched once in the constructor and used by every method. This class never closes it.
	 */
	Connection dn_con;

	DbAccessor() {
		dn_con = PianoX._ar.getConnection();
		createTablesIfNotExist();
	}

	public void GetSongList(SongsList songs) {

		// The caller's list is cleared first, so if the query fails the list ends up empty or
		// partly filled.
		songs.GetList().clear();

		try (Statement stmt=dn_con.createStatement()) {
			String q="Select * FROM "+TABLE_SONGS;
			
			ResultSet rs= stmt.executeQuery(q);
		while (rs.next()) {
			// The constructor takes its values in a different order from the columns, so each
			// value is read by its own column index.
			songs.GetList().add(new _songs_item(rs.getString(STBL_DX_NAME), rs.getString(STBL_DX_AUTHOR),
					rs.getString(STBL_DX_UPLOADER), rs.getInt(STBL_DX_REMOTE_ID), rs.getInt(STBL_DX_GENRE),
					rs.getString(STBL_DX_FILENAME), rs.getInt(STBL_DX_LEVEL), rs.getInt(STBL_DX_FREE),
					rs.getInt(STBL_DX_AVAILABLE), rs.getInt(STBL_DX_LOCAL), rs.getInt(STBL_DX_SCORE),
					rs.getInt(STBL_DX_STARS)));
			// The primary key is not a constructor argument, so it is set on the item just
			// appended.
			songs.GetList().lastElement().id = rs.getInt(STBL_DX_ID);
		} rs.close();
			
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Matches the row by its primary key _id. The two UpdateSongState methods match on remote_id
	 * instead. Score and stars are ints placed directly in the SQL text.
	 */
	public void UpdateScoreNStars(int id, int score, int stars) {
		try (Statement s = dn_con.createStatement()) {
			String q = "UPDATE " + TABLE_SONGS + "\nSET " + STBL_KEY_STARS + "=" + stars + ", " + STBL_KEY_SCORE + "="
					+ score + "\nWHERE " + STBL_KEY_ID + "=" + id;
			s.execute(q);
		} catch (SQLException e) {
			System.out.println("Error updating db!");
			e.printStackTrace();
		}
	}

	/**
	 * Returns -1 only when the query fails. On an empty table MAX gives SQL NULL, which getInt
	 * reads as 0.
	 */
	public int GetHighestId() {
		
		int h_id=-1;
		try (Statement s = dn_con.createStatement()) {
			String q="SELECT MAX("+STBL_KEY_REMOTE_ID+") FROM "+TABLE_SONGS;
			s.execute(q);
			ResultSet rs=s.getResultSet();
			if (rs.next()){
				h_id=rs.getInt(1);
			}
			rs.close();
		
		} catch (SQLException e) {
			System.out.println("Error reading highest id!");
			e.printStackTrace();
		}
		return h_id;
	}

	/**
	 * Inserts the song at index dx of the shared song list. _id is left for the database to
	 * assign, and score and stars stay unset. Returns false when preparing or executing fails. A
	 * dx out of range throws instead, because only SQLException is caught.
	 */
	public boolean UpdateDbWithRemoteSong(int dx) {
		boolean ok=true;

		String q="";
		try {
			q="INSERT INTO "+TABLE_SONGS+ " ('"+STBL_KEY_NAME+"','"+STBL_KEY_AUTHOR+"','"+STBL_KEY_UPLOADER+"','"+
					STBL_KEY_FILENAME+"','"+STBL_KEY_GENRE+"','"+STBL_KEY_LOCAL+"','"+STBL_KEY_REMOTE_ID+"','"+
					STBL_KEY_LEVEL+"','"+STBL_KEY_AVAILABLE+"','"+STBL_KEY_FREE+"') "+ 
					"VALUES (?,?,?,?,?,?,?,?,?,?)";
			try (PreparedStatement s = dn_con.prepareStatement(q)) {
				// bound as parameters so quotes in song data can't break the statement
				s.setObject(1, PianoX.as.songs_list.GetList().get(dx).name);
				s.setObject(2, PianoX.as.songs_list.GetList().get(dx).author);
				s.setObject(3, PianoX.as.songs_list.GetList().get(dx).uploader);
				s.setObject(4, PianoX.as.songs_list.GetList().get(dx).filename);
				s.setObject(5, PianoX.as.songs_list.GetList().get(dx).genre);
				s.setObject(6, PianoX.as.songs_list.GetList().get(dx).local);
				s.setObject(7, PianoX.as.songs_list.GetList().get(dx).remote_id);
				s.setObject(8, PianoX.as.songs_list.GetList().get(dx).level);
				s.setObject(9, PianoX.as.songs_list.GetList().get(dx).available);
				s.setObject(10, PianoX.as.songs_list.GetList().get(dx).free);
				s.execute();
			}
		} catch (SQLException e) {
			System.out.println("Error inserting to db!");
			// Prints the statement text alongside the error to help diagnose it.
			System.out.println("q is "+q);
			e.printStackTrace();
			ok=false;
		}
		return ok;

	}

	/**
	 * Here id is a remote_id, not the _id key, and every row with that remote_id is updated.
	 */
	public void UpdateSongStateToLocal(int id, int local) {

		try (Statement s = dn_con.createStatement()) {
			String q = "UPDATE " + TABLE_SONGS + "\nSET " + STBL_KEY_LOCAL + "=" + local + "\nWHERE "
					+ STBL_KEY_REMOTE_ID + "=" + id;
			s.execute(q);
		} catch (SQLException e) {
			System.out.println("Error udating db!");
			e.printStackTrace();
		}
	}

	/**
	 * Like UpdateSongStateToLocal, this matches rows on remote_id.
	 */
	public void UpdateSongStateToAvailable(int id, int available) {

		try (Statement s = dn_con.createStatement()) {
			String q = "UPDATE " + TABLE_SONGS + "\nSET " + STBL_KEY_AVAILABLE + "=" + available + "\nWHERE "
					+ STBL_KEY_REMOTE_ID + "=" + id;
			s.execute(q);
		} catch (SQLException e) {
			System.out.println("Error updating db!");
			e.printStackTrace();
		}
	}

	/**
	 * IF NOT EXISTS leaves an existing table as it is, so its columns are never added or
	 * reordered. A failure is only printed, and the constructor carries on.
	 */
	private void createTablesIfNotExist() {

		try (Statement s = dn_con.createStatement()) {
			final String CREATE_SONGS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_SONGS + " (" +

			STBL_KEY_ID + " INTEGER PRIMARY KEY, " +
					STBL_KEY_NAME + " TEXT, " + STBL_KEY_AUTHOR + " TEXT, " + STBL_KEY_FILENAME + " TEXT, "
					+ STBL_KEY_GENRE + " TEXT, " + STBL_KEY_LOCAL + " TEXT, " + STBL_KEY_UPLOADER + " TEXT, "
					+ STBL_KEY_REMOTE_ID + " INTEGER, " + STBL_KEY_LEVEL + " INTEGER, " + STBL_KEY_FREE
					+ " INTEGER, " + STBL_KEY_AVAILABLE + " INTEGER, " + 
					STBL_KEY_SCORE + " INTEGER, " + STBL_KEY_STARS	+ " INTEGER "	+ ")";
			
			s.execute(CREATE_SONGS_TABLE);
			
		} catch (SQLException e) {
			System.out.println("Error creating db!");
			e.printStackTrace();
		}
	}
}
