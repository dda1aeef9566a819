/*
 * Holds one song's details as package-visible fields, filled by one of two constructors. The
 * longer constructor copies every value it is given, including the id, play count and date. The
 * shorter one takes none of those three and forces availability on for free songs.
 */
package com.norlarex.pianox;

class _songs_item {
	String name;
	String author;
	String uploader;
	String filename;
	int played;
	String time;
	int id;
	int stars;
	int local;
	int remote_id;
	int genre;
	int level;
	int score;
	int free;
	int available;

	/**
	 * Each argument is copied unchanged. Its parameter order differs from both the field order and
	 * the other constructor, so callers must match positions exactly.
	 */
	_songs_item(final String song_name, final String song_author, final String song_uploader
	,final String song_filename, final int play_number, final int song_score, final String date
			,final int song_id,final int star_number,final int song_genre
			,final  int song_local, final int song_remote_id,final int song_level,
			final int song_free, final int song_available) {

		this.id = song_id;

		this.name = song_name;
		this.author = song_author;
		this.uploader = song_uploader;
		this.filename = song_filename;
		this.played = play_number;
		this.score = song_score;
		this.time = date;
		this.stars = star_number;
		this.genre = song_genre;
		this.local =song_local;
		this.remote_id = song_remote_id;
		this.level = song_level;
		this.free = song_free;
		this.available = song_available;
	}

	/**
	 * Builds an entry without play history: id is 0 until DbAccessor.GetSongList sets the row's _id,
	 * played is 0 and time is the literal "NOW".
	 */
	_songs_item(final String song_name, final String song_author, final String song_uploader
	,final int song_remote_id, final int song_genre, final String song_filename,
			final int song_level, int song_free, int song_avail, int song_local, int song_score
			, int star_number) {
		this.name = song_name;
		this.author = song_author;
		this.uploader = song_uploader;
		this.remote_id = song_remote_id;
		this.genre = song_genre;
		this.filename = song_filename;
		this.level = song_level;
		this.local = song_local;
		this.score = 0;
		this.free = song_free;
		this.available = song_avail;
		// Here available already holds song_avail. For example, free=1 with avail=0 gives
		// available=1. free=0 or any value other than 1 keeps avail as passed.
		if (available==0 && song_free==1){
			/*a free song is marked available
			by default.*/
			this.available = 1;
		}
		this.score = song_score;
		this.stars = star_number;
		this.played = 0;
		this.time = "NOW";
	}
}
