/*
 * Builds a hidden scene2d window that lists online catalog songs not stored on the device, and
 * starts a download for the chosen one. PopulateList rebuilds the rows from the shared song list
 * and stores each row's catalog index as item data. The list calls OnChange as its command
 * listener, and OnChange uses that index to show the song's uploader, score and genre.
 * CreateWindow, reached through FinishedLoading, must run before OnChange, since it creates the
 * labels OnChange writes to. The Download button moves the window with a tween, and the download
 * starts from the tween's callback.
 */
package com.norlarex.pianox;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class OnlineWin implements IBwListCmds {

	/**
	 * Row list of songs; each row carries its index into the shared songs list as item data.
	 */
	final BwList 	song_list_tbl;
	Table songTable;
    Window s_window;
    Label uploaderText;
    Label genreDisp;
    Label scoreDisp;

    Skin skin;

    PianoX _mptr;

    public OnlineWin(Skin skin, PianoX mptr)
    {
    	// Passes this object as the list's command listener, so selection changes arrive in
    	// OnChange.
    	song_list_tbl = new BwList(skin, this, PianoX.as.stars_icons);
        songTable = new Table(skin);
    	s_window = new Window("Online Catalog", skin); 
    	_mptr = mptr;
    	this.skin = skin;
    }
    
	public void PopulateList()
	{
		// Clearing first makes repeated calls rebuild the list rather than append to it.
		song_list_tbl.RemoveAllItems();
	
        for( int q=0; q<PianoX.as.songs_list.GetList().size(); ++q)
        {
        	// Only entries whose local value is 0 get a row, so songs already on the device are
        	// left out.
        	if ( PianoX.as.songs_list.GetList().get(q).local == 0 )
        	{
        		// A row counts as free when the entry is marked free or is already available; the
        		// available flag is also passed on by itself.
        		boolean free = false;
		        if ( PianoX.as.songs_list.GetList().get(q).free > 0 ||
		       		 PianoX.as.songs_list.GetList().get(q).available > 0  )
		        	free = true;

		        String song_entry = PianoX.as.songs_list.GetList().get(q).name + " - "
		        		+ PianoX.as.songs_list.GetList().get(q).author;
			
		        // The stars value indexes the star icon array directly, so it must lie within that
		        // array's bounds.
		        int item_dx = song_list_tbl.AddItem(song_entry, PianoX.as.stars_icons[PianoX.as.songs_list.GetList().get(q).stars], free, PianoX.as.songs_list.GetList().get(q).available > 0);
		        // Stores the catalog index q, not the row number, because rows skip local songs;
		        // e.g. if entries 0 and 2 are local, row 0 maps to index 1.
		        song_list_tbl.SetItemData(item_dx, q);
        	}
        }
	
	        // if any items are in the list...
	    if ( song_list_tbl.GetSize() > 0 )
	    	song_list_tbl.SetSelected(0); // auto-select the first item
	        
	}

	public void CreateWindow()
	{
		// Clearing the table and window lets the window be rebuilt without duplicating its
		// contents.
		songTable.clear();
		s_window.clear();
	
		ScrollPane scrollPane = new ScrollPane(song_list_tbl, skin);
        scrollPane.setFlickScroll(false);

        final TextButton startButton = new TextButton("Download", skin,"toggle");
        startButton.padTop(0.f).padBottom(0.f);
        
        final Label  scoreL = new Label("C.", skin);
        uploaderText = new Label("", skin);

		Label  playedL = new Label("Score", skin);
        scoreDisp = new Label("", skin);

        Label  genreL = new Label("Genre", skin);
        genreDisp= new Label("", skin);

        // The list spans all six columns used by the three label/value pairs below it.
        songTable.add(scrollPane).prefWidth(600).minHeight(280).colspan(6);
        songTable.row();
        
        songTable.add(scoreL).minWidth(15);
        songTable.add(uploaderText);
        songTable.add(playedL);
        songTable.add(scoreDisp);
        songTable.add(genreL);
        songTable.add(genreDisp);
               
        songTable.row();
        songTable.add(startButton).colspan(6);
        
        s_window.setPosition(100, 500);
        s_window.setSize(600, 370);
        s_window.add(songTable);
        s_window.setTouchable(Touchable.disabled);
        s_window.setKeepWithinStage(false);

        s_window.setVisible(false);
        
        PianoX.as.stage.addActor(s_window);

        
        startButton.addListener(new ClickListener() {
                public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {            
            	// Acts on touch-down rather than on a full click; with nothing selected the touch
            	// is still consumed but does nothing.
            	int sel = song_list_tbl.GetSelected(); 
            	System.out.println("selected=" + sel);
            	if ( sel != BwList.NONE_SELECTED ) {
                    // Disabling touches keeps a second press from starting another download while
                    // the tween runs; the download itself begins in start_dl_callback when the
                    // tween of duration 1 to (100, 500) completes.
                    s_window.setTouchable(Touchable.disabled);
            		Tween.to(s_window, ActorTwAccessor.POS_XY, 1).target(100, 500).setCallback(start_dl_callback).start(PianoX.as.tw_manager);
                }
                return true;
            }});        
        
	}
	
	public void FinishedLoading()
	{
		CreateWindow();
	}
	
    int GetListSelectedItem()
    {
    	return song_list_tbl.GetSelected();
    }

    int GetListSelectedItemData()
    {
    	return song_list_tbl.GetItemData(song_list_tbl.GetSelected());
    }
    
    public Window GetWindow()
    {
    	return s_window;
    }
    
    /**
     * Fires when the window tween completes, the tween engine's default callback trigger, and asks
     * the main object to download, always with argument 1.
     */
    private final TweenCallback start_dl_callback = new TweenCallback() {
    	public void onEvent(int type, BaseTween<?> source) { 
    		_mptr.DownloadSong(1);
        }
    };

	@Override
	public void OnChange(int new_sel) {
        {
        	// Maps the list row back to the catalog index stored by PopulateList.
        	int list_dx = song_list_tbl.GetItemData(new_sel);
        	uploaderText.setText(PianoX.as.songs_list.GetList().get(list_dx).uploader);
        	scoreDisp.setText(""+PianoX.as.songs_list.GetList().get(list_dx).score);
        	int k = PianoX.as.songs_list.GetList().get(list_dx).genre;
        	// Genre codes 0 to 2 have names; any other value shows N/A.
        	if ( k == 0 )
        		genreDisp.setText("Unspecified");
        	else if ( k == 1 )
        		genreDisp.setText("Classic");
        	else if ( k == 2 )
        		genreDisp.setText("Arcade");
        	else 
        		genreDisp.setText("N/A");
        }
	}
	
}
