/*
 * Loads a song on a worker thread. It finds the zipped song, unzips it to text, checks the header,
 * and turns each record line into a NoteActor added to the stage. Results return through
 * caller-owned one-element arrays: ppqn, the main track, the note count and a status in
 * ret_val[0]. The status values are 0 done, 1 not found, 3 bad header, 4 wrong version, 5 empty or
 * unreadable archive, and 9 text ending early. Tempo and absolute time are fields updated record
 * by record, so each note's millisecond time depends on every record before it.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class SongLoader extends Thread
{
	String file;
	int[] ret_val, main_track, notes_num, ppqn;
	int tempo;
	int abs_tick, abs_ms_time;
	private static final int SYNC_TRACK = 99;
	
	public SongLoader(String _file, int[] _main_track, int[] _notes_num, int[] _ppqn,  int[] _ret_val)
	{
		file = _file;
		ret_val = _ret_val;
		main_track = _main_track;
		notes_num = _notes_num;
		ppqn = _ppqn;
		// This is the default tempo until a sync-track record sets one.
		tempo = 120;		// if nothing's said in song data
		notes_num[0] = 0;
		abs_tick = 0;
		abs_ms_time = 0;
	}
	
	final int BUFFER = 2048;
	
	/**
	 * Joins the bytes of every entry in the archive, in order, and decodes them as UTF-8; it
	 * returns null if reading the archive throws.
	 */
	public String Unzip2Str(FileHandle f)
	{		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// The stream is closed also when reading a damaged archive throws.
		try (java.util.zip.ZipInputStream zis = new java.util.zip.ZipInputStream(
          						new BufferedInputStream(f.read())))
		{			
			java.util.zip.ZipEntry ze;
		    while((ze = zis.getNextEntry()) != null) 
			{
                byte[] data = new byte[BUFFER];
                ze.getName();
				int count;
                while ((count = zis.read(data, 0, BUFFER)) != -1) 
				{
					baos.write(data, 0, count);
				}
			}
		} 
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}
		String s = null;
		try {
			s = new String(baos.toByteArray(), "UTF-8");
		} catch (UnsupportedEncodingException e) {						}
		return s;
	}

	public void run()
	{
			// The bundled internal copy is tried first, and a downloaded local copy is used only
			// when none is bundled.
			FileHandle f = Gdx.files.internal("songs/"+file+".zip");
			if (!f.exists())
			{
				f = Gdx.files.local("songs/"+file+".zip");
			}
			if (!f.exists())
			{
				System.out.println("Can't open file - file not found!");
				ret_val[0] = 1;
			}
			else
			{
				String s = Unzip2Str(f);
				if (s == null || s.length() == 0)
				{
					ret_val[0] = 5;
					return;
				}
				
				int dx, prev_dx;
				int last_tick_time = -1;
				boolean is_fast = false;
				int a_dx, a_pdx;
				
				Vector<Integer> v_add_plays = new Vector<Integer>();
				
					prev_dx = dx = 0;
					// The first header token must be the literal BWS. The second token is skipped
					// without a check, and the rest of the line is the format version, which must
					// be 1.
					while (dx < s.length() && s.charAt(dx) != ' ')
					{
						++dx;
					}
					if (dx == s.length())
					{
						ret_val[0] = 9;
						return;
					}
					else if (!s.substring(prev_dx,dx).equals("BWS"))
					{
						System.out.println("Song read error - bad header - got " + s.substring(prev_dx,dx));	
						ret_val[0] = 3;
						return;
					}
					++dx;
					while (dx < s.length() && s.charAt(dx) != ' ')
					{
						++dx;
					}
					if (dx == s.length())
					{
						ret_val[0] = 9;
						return;
					}
					prev_dx = ++dx;
					while (dx < s.length() && s.charAt(dx) != '\n'  && s.charAt(dx) != '\r')
					{
						++dx;
					}
					if (dx == s.length())
					{
						ret_val[0] = 9;
						return;
					}
					else if ( Integer.parseInt(s.substring(prev_dx, dx)) != 1)
					{
						System.out.println("Protocol version mismatch error: got " + s.substring(prev_dx,dx));	
						ret_val[0] = 4;
						return;
					}
					
					//ppqn - real freq is 120 * (_ppqn/60.0f) times / sec
					dx+= 2;
					prev_dx = dx;
					while (dx < s.length() && s.charAt(dx) != '\r' && s.charAt(dx) != '\n')
					{
						++dx;
					}
					if (dx == s.length())
					{
						ret_val[0] = 9;
						return;
					}

					ppqn[0] = Integer.parseInt(s.substring(prev_dx, dx));
					
					// main track to play
					dx+= 2;
					prev_dx = dx;
					while (dx < s.length() && s.charAt(dx) != '\r' && s.charAt(dx) != '\n')
					{
						++dx;
					}
					if (dx == s.length())
					{
						ret_val[0] = 9; 
						return;
					}
					// A line starting with N or n means no main track, and then every track counts
					// for the fast-note test below.
					if (s.charAt(prev_dx) == 'N' || s.charAt(prev_dx) == 'n' )
					{
						main_track[0] = PStage.NO_MAIN_TRACK;
					}
					else
					{
						main_track[0] = Integer.parseInt(s.substring(prev_dx, dx));
					}
											
					dx+= 2;	// skip to next line
					// Each record line has seven colon-separated fields: id, line number, tick,
					// note or tempo, subsequent plays, track, and either a comma list of extra
					// notes or n.
					while (dx < s.length())
					{
						prev_dx = dx;
						while (dx < s.length() && s.charAt(dx) != ':')
						{
							++dx;
						}
						if (dx == s.length())
						{
							ret_val[0] = 9;
							return;
						}
						int id = Integer.parseInt(s.substring(prev_dx,dx));
						if (id == 822)
							System.out.println();
						// line number
						prev_dx = ++dx;
						while (dx < s.length() && s.charAt(dx) != ':')
						{
							++dx;
						}
						if (dx == s.length())
						{
							ret_val[0] = 9;
							return;
						}
						Integer.parseInt(s.substring(prev_dx,dx));
						// tick
						prev_dx = ++dx;
						while (dx < s.length() && s.charAt(dx) != ':')
						{
							++dx;
						}
						if (dx == s.length())
						{
							ret_val[0] = 9;
							return;
						}
						int tick = Integer.parseInt(s.substring(prev_dx,dx));
						
						// note / tempo number
						prev_dx = ++dx;
						while (dx < s.length() && s.charAt(dx) != ':')
						{
							++dx;
						}
						if (dx == s.length())
						{
							ret_val[0] = 9;
							return;
						}
						int note = Integer.parseInt(s.substring(prev_dx,dx));
						
						// subsequent plays
						prev_dx = ++dx;
						while (dx < s.length() && s.charAt(dx) != ':')
						{
							++dx;
						}
						if (dx == s.length())
						{
							ret_val[0] = 9;
							return;
						}
						int subs_num = Integer.parseInt(s.substring(prev_dx,dx));
	
						// track
						prev_dx = ++dx;						
						while (dx < s.length() && s.charAt(dx) != ':')
						{
							++dx;
						}
						if (dx == s.length())
						{
							ret_val[0] = 9;
							return;
						}
						int track = Integer.parseInt(s.substring(prev_dx,dx));
						
						// additional plays (if any)
						prev_dx = ++dx;						
						while (dx < s.length() && s.charAt(dx) != '\r' && s.charAt(dx) != '\n')
						{
							++dx;
						}
						// The last line may have no line end; only a text that stops before this
						// field is cut short.
						if (dx == s.length() && dx == prev_dx)
						{
							ret_val[0] = 9;
							return;
						}

						String add_plays = s.substring(prev_dx,dx);
						++dx;
						v_add_plays.clear();
						
						// A list such as 60,64 yields 60 and 64. The two dx increments, here or in
						// the n branch, step past the CR and LF after the field.
						if (add_plays.charAt(0) != 'n')
						{
							a_dx = a_pdx = 0;
							while (a_dx < add_plays.length())
							{
								while (a_dx < add_plays.length() 
										&& add_plays.charAt(a_dx) != ',' 
										&& add_plays.charAt(a_dx) != '\r' 
										&& add_plays.charAt(a_dx) != '\n')
								{
									++a_dx;
								}
								int add_note = Integer.parseInt(add_plays.substring(a_pdx,a_dx));
								v_add_plays.add(add_note);
								
								++a_dx;
								a_pdx = a_dx;
							}						
							++dx;
						}
						else
						{
							++dx;	// 'n'
						}

						
						// A sync-track record only changes the tempo and leaves abs_tick
						// unchanged, so the ticks before the next note are all timed at the new
						// tempo.
						if (track == SYNC_TRACK)
						{
							tempo = note;
						}
						else
						{						
							// Elapsed ticks are divided by ticks per second, which is
							// tempo*ppqn/60. With tempo 120 and ppqn 96 that is 192 per second, so
							// 96 ticks add 500 ms; the cast truncates at every step.
							abs_ms_time += (int)(1000.0f* ((float)(tick-abs_tick) / (float)(tempo * (ppqn[0]/60.0f)))); 
							
							// Only main-track notes are measured, or all notes when there is no
							// main track, and the other notes are never fast.
							if (main_track[0] != PStage.NO_MAIN_TRACK && main_track[0] != track)
							{
								is_fast = false;
							}
							else
							{
								if (last_tick_time != -1)
								{
									int abs_time_dx = abs_ms_time-last_tick_time;
									// A zero gap means a note in the same chord, so it keeps the
									// previous note's flag; gaps under 150 ms mark the note fast.
									if (abs_time_dx != 0)
									{
										if (abs_time_dx < 150) is_fast = true;
										else is_fast = false;
									}								
								}
								else
									is_fast = false;
								
								last_tick_time = abs_ms_time;
							}
	
							// The third argument is true when the record lists more than one
							// subsequent play.
							NoteActor na = new NoteActor(abs_ms_time, note, (subs_num>1), id, subs_num, track, is_fast, v_add_plays);
							
							PianoX.as.stage.addActor(na);
							notes_num[0]++;
							abs_tick = tick;
						}
					}
					ret_val[0] = 0;	// done							
			}
	}
}
