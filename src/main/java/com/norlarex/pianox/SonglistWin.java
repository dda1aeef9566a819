/*
 * Shows a song picker made of two scene2d windows: genre filter buttons with a credit count, and a
 * list of songs with Play and Listen buttons. The list is filled from the global
 * PianoX.as.songs_list, and each row stores the song's index in that full list, so selection can
 * be mapped back even when a filter hides rows. startSong picks one of several paths: load a local
 * song, download it, spend a credit, or show a video ad. start_songlist_update reads the remote
 * list on a background thread and hands the UI work back to the render thread. The constructor
 * runs first, then FinishedLoading, and only then do the other methods have widgets to work on.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SonglistWin implements IBwListCmds {	
	/**
	 * Genre codes compared with each song's genre field; PopulateList also uses GENRE_NEW to
	 * select songs by their position in the list.
	 */
	public static final int GENRE_UNSPECIFIED = 0;
	public static final int GENRE_CLASSIC = 1;
	public static final int GENRE_ARCADE = 2;
	public static final int GENRE_ROMANTIC = 3;
	public static final int GENRE_CHRISTMAS = 4;
	public static final int GENRE_NEW = 5;
	public static final int GENRE_SIZE = 5;
	
	/**
	 * Status of start_songlist_update: only SL_NOT_UPDATED lets an update start, and it becomes
	 * SL_UPDATED only when the song list is non-empty after the read; otherwise it stays
	 * SL_UPDATE_INPROG and later calls do nothing.
	 */
	static final int SL_NOT_UPDATED = 0;
	static final int SL_UPDATE_INPROG = 1;
	static final int SL_UPDATED = 2;
	
	/**
	 * Set by startSong: the full-list index of the chosen song, and whether a video ad was shown
	 * because no credit was left.
	 */
	static int ad_selected_id;
	static boolean ad_need_dl = false;
	
	
	Thread read_remote_list_t;
	/**
	 * Count returned by ReadRemoteSongList: written on the reader thread, read on the render
	 * thread after join, and reused as the number of songs the "New" filter shows.
	 */
	int remote_list_size_read;
	/**
	 * Set only when the list was empty as the update started; non-null tells the completion code
	 * to hide it and take the first-load path.
	 */
	Dialog first_list_update;
	/**
	 * Genre of the last PopulateList call, reused by RePopulateList.
	 */
	int last_populate = 0;
	int new_added_songs_num = 0;
	int	 songlistUpdateStatus = SL_NOT_UPDATED;
	TextButton load_button;
	
	/**
	 * Set when a credit is spent, so showWindow rebuilds the rows with the new availability flag.
	 */
	private boolean _need_redraw = false;
	
	PianoX _mptr;
	final BwList song_list_tbl;
	Window s_window;
	ButtonGroup genreGroup;
	Table songTable; 
	
	Label scoreLabel;
	Label scoreDisp;
	Label genreDisp;
	TextButton startButton;
	TextButton previewButton;
	
	Label creditLabel;
	
	Skin skin; 
	Button[] genreBtns;
	Window btns_window;
	
	/**
	 * Builds only the widgets that survive CreateWindow; PopulateList must not run before
	 * CreateWindow, since it uses startButton, previewButton and the display labels.
	 */
	public SonglistWin(Skin skin, PianoX mptr){

		song_list_tbl = new BwList(skin, this, PianoX.as.stars_icons);
		songTable = new Table(skin);
		s_window = new Window("Songs", skin);
		_mptr = mptr;
		this.skin = skin;
		genreBtns = new Button[GENRE_SIZE+2];
		genreBtns[0] = new TextButton("All", skin);
		genreBtns[1] = new TextButton("Classic", skin);
		genreBtns[2] = new TextButton("Romantic", skin);
		genreBtns[3] = new TextButton("Arcade", skin);
		genreBtns[4] = new TextButton("Christmas", skin);
		genreBtns[5] = new TextButton("New", skin);
		
		creditLabel = new Label("Credits: " + Settings.song_credit, skin);
		btns_window = new Window("", skin);
		genreGroup = new ButtonGroup();
	}
	
	/**
	 * The order matters: CreateWindow creates the buttons and labels that PopulateList enables or
	 * clears.
	 */
	public void FinishedLoading(){
		CreateWindow();
		PopulateList(GENRE_UNSPECIFIED);
	}
	
	/**
	 * Clears and refills every row; stars is used as an index into stars_icons, and free and
	 * available count as set when above zero.
	 */
	public void PopulateList(int genre){
		
		song_list_tbl.RemoveAllItems();
		int item_dx;
		for (int q = 0; q < PianoX.as.songs_list.GetList().size(); ++q){

			// A song passes for "All", for a matching genre, or under "New" when it is among the
			// last new_added_songs_num entries; with size 10 and 3 new, q = 7, 8 and 9 pass (10-q <=
			// 3).
			if (genre == GENRE_UNSPECIFIED || 
			    genre == PianoX.as.songs_list.GetList().get(q).genre ||
			    (genre == GENRE_NEW && (PianoX.as.songs_list.GetList().size() - q <= new_added_songs_num))){


				item_dx = song_list_tbl.AddItem(PianoX.as.songs_list.GetList().get(q).name + " - " + 
									  PianoX.as.songs_list.GetList().get(q).author, 
									  PianoX.as.stars_icons[PianoX.as.songs_list.GetList().get(q).stars], 
									  PianoX.as.songs_list.GetList().get(q).free > 0, 
									  PianoX.as.songs_list.GetList().get(q).available > 0);
				song_list_tbl.SetItemData(item_dx, q);
			}
		}
		
		// With at least one row, the first row is selected so Play and Listen have a target; with
		// none, the displays show "-" and both buttons are disabled.
		if (song_list_tbl.GetSize() > 0){
			song_list_tbl.SetSelected(0);
			startButton.setDisabled(false);
			previewButton.setDisabled(false);
		}
		else {
			scoreDisp.setText("-");
			genreDisp.setText("-");
			startButton.setDisabled(true);
			previewButton.setDisabled(true);
		}
		
		last_populate = genre;
	}
	
	public void RePopulateList(){
		PopulateList(last_populate);
	}
	
	/**
	 * Clears all three containers first so they can be filled again; s_window starts hidden and
	 * untouchable at y=500 until showWindow slides it in.
	 */
	public void CreateWindow(){
		
		songTable.clear();
		s_window.clear();
		btns_window.clear();
		
        ScrollPane scrollPane = new ScrollPane(song_list_tbl, skin);
                
        scrollPane.setFlickScroll(false);
        
		startButton = new TextButton("Play", skin);
		startButton.padTop(0).padBottom(0);
		previewButton = new TextButton("Listen", skin);
		previewButton.padTop(0).padBottom(0);
		
        scoreLabel = new Label("Score", skin);
        scoreDisp = new Label("", skin);
        Label genreLabel = new Label("Genre", skin);
        genreDisp = new Label("", skin);

		// Six columns: the scroll pane spans all of them, and each action button spans three.
		songTable.add(scrollPane).prefWidth(650).colspan(6).minHeight(220);
		songTable.row();
		songTable.add(scoreLabel);
		songTable.add(scoreDisp);
		songTable.add(genreLabel);
		songTable.add(genreDisp);
		songTable.row();
		songTable.add(startButton).colspan(3);
		songTable.add(previewButton).colspan(3);

		s_window.setPosition(75f, 500);
		s_window.setSize(650,  335);
		s_window.add(songTable);
		s_window.setTouchable(Touchable.disabled);
		s_window.setKeepWithinStage(false);
		s_window.setVisible(false);
		PianoX.as.stage.addActor(s_window);
		
		// Minimum and maximum check counts of 1 make the genre buttons a radio group, with "All"
		// checked to match the PopulateList(GENRE_UNSPECIFIED) call in FinishedLoading.
		genreGroup.add(genreBtns[0]);
		genreGroup.add(genreBtns[1]);
		genreGroup.add(genreBtns[2]);
		genreGroup.add(genreBtns[3]);
		genreGroup.add(genreBtns[4]);
		genreGroup.add(genreBtns[5]);
		genreBtns[0].setChecked(true);
		genreGroup.setMaxCheckCount(1);
		genreGroup.setMinCheckCount(1);
		
		btns_window.add(genreBtns[0]);
		btns_window.add(genreBtns[1]);
		btns_window.add(genreBtns[2]);
		btns_window.add(genreBtns[3]);
		btns_window.add(genreBtns[4]);
		btns_window.add(genreBtns[5]);
		btns_window.add(creditLabel);
		
		genreBtns[0].setPosition(0,  40);

		btns_window.setKeepWithinStage(false);
		btns_window.setPosition(50f, 500f);
		btns_window.setSize(700f,  70f);
		PianoX.as.stage.addActor(btns_window);
		
        genreBtns[0].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	PopulateList(GENRE_UNSPECIFIED);
             }
        });
        
        genreBtns[1].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	PopulateList(GENRE_CLASSIC);
             }
        });
		
        // Listeners follow the button labels, not the array index: index 2 is Romantic (code 3)
        // and index 3 is Arcade (code 2).
        genreBtns[2].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	PopulateList(GENRE_ROMANTIC);
             }
        });
        
        genreBtns[3].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	PopulateList(GENRE_ARCADE);
             }
        });
        
        genreBtns[4].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	PopulateList(GENRE_CHRISTMAS);
             }
        });
        
        genreBtns[5].addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
            	PopulateList(GENRE_NEW);
             }
        });
		
		// touchDown acts on press instead of on release, and returning true claims the touch.
		startButton.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				startSong();
				return true;
			}
		});
		
		previewButton.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				if (song_list_tbl.GetSelected() != BwList.NONE_SELECTED){
					_mptr.StartSongPreview(PianoX.as.songs_list.GetList().get(GetListSelectedItemData()).local);
				}
				return true;
			}
		});
		
		// Parked at x=800; start_songlist_update slides it left by its own width, holds it for 0.5
		// s and slides it back.
		load_button = new TextButton("Updating...", skin);
		load_button.padTop(0).padBottom(0);
		load_button.setX(800f);
		load_button.setY(94);
		load_button.setTouchable(Touchable.disabled);
		PianoX.as.stage.addActor(load_button);
	}
	
	/**
	 * Local songs that are available or free load at once, and non-local free songs download.
	 * Other songs cost one credit, which marks them available in memory and in the database. With
	 * no credit left, ad_need_dl is set and a video ad is shown instead.
	 */
	public void startSong(){
		if (song_list_tbl.GetSelected() != BwList.NONE_SELECTED){
			ad_selected_id = GetListSelectedItemData();
			
			if(PianoX.as.songs_list.GetList().get(GetListSelectedItemData()).local > 0){
				
				if (PianoX.as.songs_list.GetList().get(GetListSelectedItemData()).available > 0 || PianoX.as.songs_list.GetList().get(GetListSelectedItemData()).free > 0) {
			        s_window.setTouchable(Touchable.disabled);
			        hideWindow();
					_mptr.StartStageLoading();
					_mptr.LoadSong();
				}
				else {
					boolean credit = _mptr.CheckCredit();
					if (credit){
						_mptr.DecreaseCredit();
						// Recording availability by remote_id means later presses take the no-cost
						// path without spending another credit.
						PianoX.as.songs_list.GetList().get(GetListSelectedItemData()).available = 1;
						int remote_id = PianoX.as.songs_list.GetList().get(GetListSelectedItemData()).remote_id;
						PianoX.as.dba.UpdateSongStateToAvailable(remote_id, 1);
						s_window.setTouchable(Touchable.disabled);
						_need_redraw = true;
						hideWindow();
						_mptr.StartStageLoading();
						_mptr.LoadSong();
					}
					else {
						ad_need_dl = true;
						_mptr.showSongsWhenResumed();
						PianoX._ar.acShowVideoAd();
					}
				}
			}
			else{
				if(PianoX.as.songs_list.GetList().get(GetListSelectedItemData()).free > 0){
					s_window.setTouchable(Touchable.disabled);
					hideWindow();
					_mptr.DownloadSong(PianoX.as.DOWNLOAD_FOR_PLAY);
				}
				else {
					
					boolean credit = _mptr.CheckCredit();
					if (credit){
						_mptr.DecreaseCredit();
				        s_window.setTouchable(Touchable.disabled);
				        _need_redraw = true;
				        hideWindow();
						PianoX.as.songs_list.GetList().get(GetListSelectedItemData()).available = 1;
						int remote_id = PianoX.as.songs_list.GetList().get(GetListSelectedItemData()).remote_id;
						PianoX.as.dba.UpdateSongStateToAvailable(remote_id, 1);
						_mptr.DownloadSong(PianoX.as.DOWNLOAD_FOR_PLAY);
					}
					else {
						ad_need_dl = true;
						ad_selected_id = GetListSelectedItemData();
						_mptr.showSongsWhenResumed();
						PianoX._ar.acShowVideoAd();
					}
				}
			}
		}
	}
	
	/**
	 * Returns the visible row index, not the index in the full song list.
	 */
	int 	GetListSelectedItem(){
		return song_list_tbl.GetSelected();
	}
	
	int 	GetListSelectedItemData(){
		// Returns the index into the full song list; callers check that a line is selected first.
		return song_list_tbl.GetItemData(song_list_tbl.GetSelected());
	}
	
	public void move2Front(){
		s_window.toFront();
	}
	
	/**
	 * Slides both windows back to their hidden spots over 0.8 s; visibility stays on and only
	 * touch is turned off.
	 */
	public void hideWindow(){
		s_window.setTouchable(Touchable.disabled);
		s_window.addAction(Actions.sequence(Actions.moveTo(75f, 500f, 0.8f, Interpolation.sine)));
		btns_window.addAction(Actions.sequence(Actions.moveTo(50f, 500f, 0.8f, Interpolation.sine)));
	}
	
	/**
	 * Slides s_window to y=100 and btns_window to y=445, repopulating first if a credit was spent,
	 * and refreshes the credit text since the credit may have changed.
	 */
	public void showWindow(){
		if (_need_redraw){
			_need_redraw = false;
			RePopulateList();
		}
		s_window.setVisible(true);
		s_window.setTouchable(Touchable.enabled);
		s_window.addAction(Actions.sequence(Actions.moveTo(75f, 100f, 0.8f, Interpolation.sine)));
		btns_window.addAction(Actions.sequence(Actions.moveTo(50f, 445f, 0.8f, Interpolation.sine)));
		updateCreditText();
	}
	
	/**
	 * Finds the row whose data equals the full-list index dx; returns false and leaves the
	 * selection as it is when the current filter hides that song.
	 */
	public boolean SelectItemWithListIndex(int dx){
		for (int k = 0; k < song_list_tbl.GetSize(); ++k){
			if (song_list_tbl.GetItemData(k) == dx){
				song_list_tbl.SetSelected(k);
				return true;
			}
		}
		return false;
	}

	public void updateCreditText(){
		creditLabel.setText("Credits: " + Settings.song_credit);
	}
	
	/**
	 * Runs with the new row index; the score and genre come from the song that the row's data
	 * points to, and any genre code above 4, GENRE_NEW included, shows "N/A".
	 */
	@Override
	public void OnChange(int new_dx) {
		int list_dx = song_list_tbl.GetItemData(new_dx);
		scoreDisp.setText(PianoX.as.songs_list.GetList().get(list_dx).score + "");
		int genre = PianoX.as.songs_list.GetList().get(list_dx).genre;
		if 		(genre == GENRE_UNSPECIFIED)genreDisp.setText("Unspecified");
		else if (genre == GENRE_CLASSIC)	genreDisp.setText("Classic");
		else if (genre == GENRE_ARCADE)		genreDisp.setText("Arcade");
		else if (genre == GENRE_ROMANTIC)	genreDisp.setText("Romantic");
		else if (genre == GENRE_CHRISTMAS)	genreDisp.setText("Christmas");
		else genreDisp.setText("N/A");
	}
	
	/**
	 * Treats every song from the last read as new, then refills the list with the current filter
	 * while touch is off.
	 */
	private void _updateListAfterNewSongs(){
		new_added_songs_num = remote_list_size_read;
		s_window.setTouchable(Touchable.disabled);
		RePopulateList();
		s_window.setTouchable(Touchable.enabled);
	}
	
	/**
	 * Runs at most once per status. The highest stored id is read before the reader thread starts,
	 * and a second thread waits on the reader and posts the result handling to the render thread.
	 */
	public void start_songlist_update(){
		if (songlistUpdateStatus == SL_NOT_UPDATED){
			
			songlistUpdateStatus = SL_UPDATE_INPROG;
			
			load_button.addAction(Actions.sequence(Actions.moveTo(800f-load_button.getWidth(), 94, 0.3f, Interpolation.sine), Actions.delay(0.5f), 
					          Actions.moveTo(800f, 94, 0.3f, Interpolation.sine)));
			
			// The unlock check is only made when Settings.premium is 0.
			if (Settings.premium == 0)
				PianoX._ar.checkIfUserUnlockedSongs();
			PianoX.as.high_id = PianoX.as.dba.GetHighestId();
			first_list_update = null;
			remote_list_size_read = 0;
			read_remote_list_t = new Thread()
			{
				@Override
				public void run()
				{					
					if (PianoX.as.songs_list.GetList().size() == 0){
						// No song stored yet: a dialog shows while the first list is read.
						Gdx.app.postRunnable(new Runnable() {
							public void run() {
								first_list_update = new Dialog("", skin, "dialog").text("Updating Song List...").show(PianoX.as.stage);
							}
						});
					}
					remote_list_size_read = PianoX.as.rif.ReadRemoteSongList(PianoX.as.high_id);
				}
			};
			read_remote_list_t.start();
			new Thread(new Runnable() {
				public void run() {
					try{
						read_remote_list_t.join();
					} catch(Exception e1){
						// interrupted: report whatever has been read so far
					}	
					finally {
						// The list, its dialogs and the windows are changed on the render thread.
						Gdx.app.postRunnable(new Runnable() {
							public void run() {
								if (PianoX.as.songs_list.GetList().size() != 0)
									songlistUpdateStatus = SL_UPDATED;
						
								// A positive count either ends the first-load dialog, or, when
								// songs were already stored and the count differs from the list
								// size, asks for confirmation showing that count; an equal count
								// refills at once.
								if (remote_list_size_read > 0){
									if (first_list_update != null){
										first_list_update.hide();
										_updateListAfterNewSongs();
									}
									else {
										// we already have some songs on the disk
										if (remote_list_size_read != PianoX.as.songs_list.GetList().size() && PianoX.as.songs_list.GetList().size() != 0){
											new Dialog("New Songs Available", skin, "dialog") {
									            protected void result (Object object) 
									            {
									            	_updateListAfterNewSongs();
									            }
									        }.button("Ok!", true).text(remote_list_size_read + " New Songs Available").show(PianoX.as.stage);
										}
										else{
											_updateListAfterNewSongs();
										}
									}
								}
								else { // can't read remote list (we have x>0 songs on the disk but no internet)
									// A count of zero or less only shows the connection dialog
									// when the first-load dialog was up; otherwise nothing
									// changes.
									if (first_list_update != null){
										first_list_update.hide();
										new Dialog("Can't Read Remote List", skin, "dialog") {
								            protected void result (Object object) 
								            {
								            	_updateListAfterNewSongs();
								            }
								        }.button("Ok!", true).text("Check you internet connection\nand try again").show(PianoX.as.stage);
									}
								}
							}
						});
					}
				}
			}).start();
		}
	}
}
