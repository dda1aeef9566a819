package com.norlarex.pianox.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;

/**
 * Makes the bwpiano.sqlite file in the app's databases folder, where getConnection opens it
 * through SQLDroid; DbAccessor creates the table.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	static final String DB_NAME = "bwpiano.sqlite";

	public DataBaseHelper(Context context) {
		// This is version 1 and onUpgrade is empty, so raising the version would run no migration.
		super(context, DB_NAME, null, 1);
	}

	/**
	 * Opening the database for writing makes the empty file if it is absent. Closing it frees the
	 * file for the separate SQLDroid connection. SQLite errors come out as IOException.
	 */
	public void createDataBase() throws IOException {
		try {
			getWritableDatabase();
			close();
		} catch (SQLiteException e) {
			throw new IOException(e.getMessage());
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
