package com.norlarex.pianox;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.MidiEvent;
import com.leff.midi.event.NoteOn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.Vector;

public class Loader {

	
	/**
	 * Keys this far apart or more stay separate notes, but only while a chord has JOIN_MAX_NOTES
	 * keys or fewer.
	 */
	static final int JOIN_DX_2_JOIN = 4;	// keys at least this far apart are not joined
	static final int JOIN_MAX_NOTES = 3;	// 3 and less will be groups
	
	public static final int NOTE_OFF = 0x80;
	public static final int NOTE_ON = 0x90;
	public static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#","G", "G#","A", "A#","B" };
	
	/**
	 * Reads NoteOn events from the second track (index 1) into NoteActors; it returns 0 both on
	 * success and on a read error.
	 */
	public static int LoadMidi(String file_name) throws Exception
	{
		int sq = 0;
		FileHandle fh = Gdx.files.internal("songs/"+file_name);
		
		// 1. Open the MIDI file
        MidiFile midi;
        try 
		{
			midi = new MidiFile(fh.read());
		} catch (IOException e) 
		{
			System.err.println("Error reading BWS file:");
			e.printStackTrace();
			// On a read error no actors are added and 0 is still returned.
			return 0;
		}
		// 2. Find the note on events (track 2)
        MidiTrack T = midi.getTracks().get(1);
        
        // count number of NoteOn events
        for (Iterator<MidiEvent> I = T.getEvents().iterator(); I.hasNext();)
        {
        	MidiEvent E = I.next();
        	// The exact-class check leaves out subclasses of NoteOn; each event takes two slots,
        	// tick then note value.
        	if (E.getClass().equals(NoteOn.class))
        		sq += 2;
        }
       
        int notes[] = new int[sq];
        sq = 0;
        
        // now load all NoteOn events to array
        for (Iterator<MidiEvent> I = T.getEvents().iterator(); I.hasNext();)
        {
        	MidiEvent E = I.next();
        	if (E.getClass().equals(NoteOn.class))
        	{
        		NoteOn no = (NoteOn)E;
           		notes[sq++] = (int)no.getTick();
           		notes[sq++] = no.getNoteValue();
        	}
        }
        
        
        // convert into _notes_node array
        
        ArrayList<_notes_node> notes_array = new ArrayList<_notes_node>();
        _notes_node nd = null;
        
        // Events sharing a tick become one _notes_node; NoteMap counts the keys per tick of this
        // file, so it starts empty for each load.
        PianoX.as.stage.NoteMap.clear();
        for (int i=0; i<(notes.length/2); i++)
		{
        	// look if this tick already in map
        	if (PianoX.as.stage.NoteMap.get(notes[i*2]) == null)
        	{
        		// no entry, so new
            	PianoX.as.stage.NoteMap.put(Integer.valueOf(notes[i*2]), 1);
            	// A node is finished only when a new tick shows up, so ticks must come in order;
            	// the last node is added after the loop.
            	if (nd != null)
            		notes_array.add(nd);
        		nd = new _notes_node();
        		nd.time = notes[i*2];
        		
        		nd.key = new ArrayList<_key_node>();
        		nd.key.add(new _key_node(notes[i*2+1]));
        	}
        	else
        	{
        		// entry here already
        		int map_val = PianoX.as.stage.NoteMap.get(notes[i*2]).intValue();
        		PianoX.as.stage.NoteMap.put(Integer.valueOf(notes[i*2]), map_val+1);
        		// Repeating an earlier tick after a different one has come between would add the
        		// key to the wrong node.
        		nd.key.add(new _key_node(notes[i*2+1]));
        	}
		}
        
        if (nd != null)
        {
        	notes_array.add(nd);
        }
        
        // consolidate keys to be joined into notes
        for (int i=0; i<notes_array.size(); i++)
        {
        	_notes_node nn = notes_array.get(i);
        	// A node with fewer than two keys has nothing to join.
        	if (nn.key.size() < 2)
        		continue;
        	
        	// sort keys
        	int dx=999;
        	int pos = -1;
        	Collections.sort(nn.key, new KeyNodesCompare());
        	// find the pair of neighbouring keys to join
        	for (int q=0; q<nn.key.size()-1; q++)
        	{
        		int _dx = Math.abs(nn.key.get(q).val - nn.key.get(q+1).val);
        		// The pos == -1 test always takes the first pair; after that the narrowest gap wins,
        		// so dx ends up as the smallest neighbouring distance.
        		if (pos == -1 || _dx < dx)
        		{
        			dx = _dx;
        			pos = q;
        		}
        	}

        	// Example: keys 60, 70, 71 give a narrowest gap of 1, so 70 and 71 are joined; then 60
        	// and 70 are 10 apart with size 2, so they stay apart.
        	if (dx >= JOIN_DX_2_JOIN && nn.key.size() <= JOIN_MAX_NOTES)
        		continue;
        	
        	// join pos to pos+1
        	if (nn.key.get(pos).play_also == null)
        		nn.key.get(pos).play_also = new Vector<Integer>();
        	
        	// The right key, as a key index 21 below its MIDI note like the NoteActor keys, and
        	// anything already joined to it go into the left key's play_also; the right key is
        	// removed.
        	nn.key.get(pos).play_also.add(new Integer(nn.key.get(pos+1).val - 21));
        	
        	if (nn.key.get(pos+1).play_also != null)
        		for (int a=0; a<nn.key.get(pos+1).play_also.size(); a++)
        			nn.key.get(pos).play_also.add(nn.key.get(pos+1).play_also.get(a));
        	
        	// Each join shrinks the node by one, so repeating the same node ends once its size is
        	// three or less with a gap of at least 4, or a single key is left.
        	nn.key.remove(pos+1);
        	
        	// check the same node again
           	i--;
        }
        
        for (int l=0; l<notes_array.size(); l++)
		{
			for (int z=0; z<notes_array.get(l).key.size(); z++)
			{
				// Subtracting 21 maps MIDI note 21 (lowest piano key, A0) to key index 0; the node
				// index serves as the note serial.
				NoteActor na = new NoteActor(notes_array.get(l).time, notes_array.get(l).key.get(z).val - 21, 
										notes_array.get(l).key.size() > 1,
										l, notes_array.get(l).key.size(), 0, false,
										notes_array.get(l).key.get(z).play_also);
				PianoX.as.stage.addActor(na);
			}
		}
        
        return 0;
	}
	
	/**
	 * On Android the assets folder is read directly; on other platforms a path relative to the
	 * working directory is used.
	 */
	public static List GetFileList(Skin skin)
	{
		FileHandle allSongs;

		if (Gdx.app.getType() == Application.ApplicationType.Android)
			allSongs = Gdx.files.internal( "songs" ); 
		else
			allSongs = Gdx.files.internal( "../../android/assets/songs" ); 

        String[] songsArray = new String[allSongs.list().length];
        int k = 0;
 
        for ( FileHandle entry : allSongs.list() )
            	songsArray[k++] = entry.name();
 
        List list = new List(skin);
        list.setItems(songsArray);
		
		return list;
	}
	
	
	/**
	 * Each line is id:type:time:note:group_size:extras, where extras is a comma list or starts
	 * with 'n' for none; returns 0 when done, 1 on a malformed line, 2 on a bad extras list.
	 */
	public static int LoadSong(String file_name)
	{
		FileHandle fh = Gdx.files.internal("songs/"+file_name+".bws");
		String s = fh.readString();
		
		Vector<Integer> v_add_plays = new Vector<Integer>();
		
		Scanner sc = new Scanner(s);
		// CR is also a delimiter so files with CRLF line ends still parse.
		sc.useDelimiter("(:|\n|\r)");	// split according to ':' & also NL
		
		try {
			while (sc.hasNextLine())
			{
				int id = sc.nextInt();
				sc.nextInt();	// type, not used
				int time = sc.nextInt();
				int note = sc.nextInt();
				int subs_num = sc.nextInt();
				String add_plays = sc.next();
				
				// One vector is reused for every note, so NoteActor must copy it; its constructor
				// does copy it into an int array.
				v_add_plays.clear();
				if (add_plays.charAt(0) != 'n')
				{
					try
					{
						Scanner sc_adds = new Scanner(add_plays);
						sc_adds.useDelimiter(",");
						while (sc_adds.hasNext())
							v_add_plays.add(sc_adds.nextInt());
					}
					catch (NoSuchElementException ex)
					{
						System.out.println("Error loading file(v)!");
						return 2;
					}
				}
				NoteActor na = new NoteActor(time, note, subs_num > 1, id, subs_num, 0, false, v_add_plays);
				PianoX.as.stage.addActor(na);
				
				// Skips whatever is left of the line before the next record; the last line may
				// have no line end.
				if (sc.hasNextLine())
					sc.nextLine();	// rest of the line (maybe CR if present)
			}
		} catch (NoSuchElementException ex)
		{
			System.out.println("Error loading file!");
			return 1;
		}
		
		return 0;
	}
}
