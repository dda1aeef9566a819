/*
 * Holds the song entries in a Vector that GetList hands out by reference, and builds a scene2d
 * List of "name - author" strings in that same order.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import java.util.Vector;

class SongsList {
	private Vector<_songs_item> s_list = new Vector<_songs_item>();
	
	
	Vector<_songs_item> GetList(){
		return s_list;
	}
	
	
	List GetSongsNameList(Skin skin){
		String[] song_names = new String[s_list.size()];
		
		for (int i = 0; i < s_list.size(); ++i){
			song_names[i] = s_list.get(i).name + " - " + s_list.get(i).author;
		}
		
		List list = new List(skin);
		list.setItems(song_names);
		
		return list;
	}
}
