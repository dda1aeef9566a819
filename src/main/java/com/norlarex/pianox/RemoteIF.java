package com.norlarex.pianox;

import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.badlogic.gdx.utils.SerializationException;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Iterator;

/**
 * Fetches a page of the song list from a remote server as JSON over HTTP, checks each entry and
 * appends complete ones to the app's song list and local database. The constructor resolves the
 * host once, and ReadRemoteSongList builds its URL from that resolved address.
 */
public class RemoteIF {

	InetAddress ip;
	boolean ok=false;
	/**
	 * On an unknown host ok stays false and ip stays null, so ReadRemoteSongList needs ok to be
	 * true before it is called.
	 */
	public RemoteIF(String hostname) {
		try {
			ip = InetAddress.getByName(hostname);
			ok = true;
		} catch (UnknownHostException e) {
			System.out.println("Could not find IP address for: " + hostname);
			ok = false;
		}
	}

	int remote_list_read_size=0;
	// gets song list from remote server. Returns count of songs ADDED to local database.
	// NOTE: if list is already stored locally, an attempt will be made to add same songs to database.
	// returns: -1 if it cant read remote list (and sets remote_list_read_size = -1).
	public int ReadRemoteSongList(int start) {
		String full_text="";
		remote_list_read_size = 0;
		BufferedReader in = null;
		try {
			// start is sent as the dx query parameter, e.g. start 20 requests
			// /api/get_songlist?dx=20.
			URL url = new URL("http://"+ip.getHostAddress()+"/api/get_songlist?dx="+start);
			URLConnection conn = url.openConnection();
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String inputLine;
			// Lines are joined back with "\n" into one string before parsing; any read failure
			// goes to the catch, which closes the reader and returns -1.
			while ((inputLine = in.readLine()) != null)
				full_text = full_text + inputLine+"\n";
			in.close();
		} catch (IOException ioe) {
			System.out.println("can't read remote song list !\n"+ioe.getMessage());
			StreamUtils.closeQuietly(in);
			remote_list_read_size = -1;
			return -1;
		}

		JsonReader json = new JsonReader();
		JsonValue root;
		try {
			// Malformed JSON also returns -1 and sets remote_list_read_size to -1.
			root=json.parse(full_text);
		} catch (SerializationException se) {
			System.out.println("can't read remote song list !\n"+se.getMessage());
			remote_list_read_size = -1;
			return -1;
		}

		int insert_count=0;
		int _bf=0;
		// The root is treated as a list of song objects; each recognised field sets its own bit in
		// _bf.
		for (JsonValue o : root) { // for each song in remote list
			_bf=0;
			String _name="",_filename="",_uploader="",_author="";
			int _genre=-1,_remote_id=-1,_level=-1,_free=-1;
			for (JsonValue i : o) {
				if (i.name().equals("name")) {
					_name=i.asString(); _bf|=0x1;
				}
				if (i.name().equals("filename")) {
					_filename=i.asString(); _bf|=0x2;
				}
				if (i.name().equals("uploader")) {
					_uploader=i.asString(); _bf|=0x4;
				}
				if (i.name().equals("genre")) {
					_genre=i.asInt(); _bf|=0x8;
				}
				if (i.name().equals("rid")) {
					_remote_id=i.asInt();  _bf|=0x10;
				}
				if (i.name().equals("author")) {
					_author=i.asString();  _bf|=0x20;
				}
				if (i.name().equals("level")) {
					_level=i.asInt();  _bf|=0x40;
				}
				if (i.name().equals("free")) {
					_free=i.asInt();  _bf|=0x80;
				}
			}
			// 0xff means all eight fields, name through free, were present; e.g. an entry without
			// "free" ends at 0x7f and is only logged. A repeated field just overwrites the earlier
			// value.
			if (_bf != 0xff) { // dont insert weird song
				System.out.println("Error reading JSON "+o.toString());
			} else {
				// The song is appended first so that size()-1, passed to UpdateDbWithRemoteSong,
				// is its index.
				PianoX.as.songs_list.GetList().add(new _songs_item(_name, _author, _uploader, _remote_id, _genre, _filename,
						_level, _free, 0, 0, 0, 0));
				PianoX.as.dba.UpdateDbWithRemoteSong(PianoX.as.songs_list.GetList().size()-1);
				insert_count++;
			}


		}

		return insert_count;
	}
	public int GetRemoteListReadSize() { return(remote_list_read_size); }

}
