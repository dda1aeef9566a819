/*
 * Builds the settings dialog once and puts it on the stage. The dialog has a level drop-down with
 * two lines of help text, a graphics-effects check box and an Ok button. Each control writes its
 * value straight into the static Settings fields as it changes, so there is no separate apply
 * step. The Ok button only passes control back through PianoX.OnSettingsOk. The window starts
 * hidden and untouchable, and GetWindow hands it to whatever code shows it.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class SettingsWin {
	Window s_window;
	PianoX _mptr;
	Skin skin;
	Label levelLabel1;
	Label levelLabel2;
	
	public SettingsWin(Skin in_skin, PianoX ptr)
	{
		settingsTable = new Table(in_skin);
		
		s_window = new Window("Settings", in_skin);
		
		_mptr = ptr;
		skin = in_skin;
		
		TextButton okButton = new TextButton("Ok", in_skin, "toggle");

		Label levelLabel0 = new Label("Play Level", in_skin);
		levelLabel1 = new Label("", in_skin);
		levelLabel2 = new Label("", in_skin);	
		
		// The items are in level order because the selected index is stored as Settings.play_level
		// and then compared with the level constants in SetSelText.
		SelectBox level = new SelectBox(in_skin);
        level.setItems("Easy","Normal","Hard");
		 
		CheckBox disableGr = new CheckBox("Disable Graphic Effects (for slower droids)", in_skin);		

		settingsTable.add(levelLabel0);
		settingsTable.add(level);
		settingsTable.row();
		settingsTable.add(levelLabel1).colspan(2);
		settingsTable.row();
		settingsTable.add(levelLabel2).colspan(2);
		settingsTable.row();		
		settingsTable.add(disableGr).colspan(2);
		settingsTable.row();
		settingsTable.add(okButton).colspan(2);

		s_window.setPosition(100, 500);
		s_window.setSize(600, 370);
		s_window.add(settingsTable);
		// The window is added hidden and untouchable, so it takes no input until its visibility
		// and touchability are changed elsewhere.
		s_window.setTouchable(Touchable.disabled);
		s_window.setKeepWithinStage(false);
		s_window.setVisible(false);
		PianoX.as.stage.addActor(s_window);
		
		// The stored values are loaded before the listeners are attached, so this setup does not
		// pass through them.
		level.setSelectedIndex(Settings.play_level);
		disableGr.setChecked(Settings.disable_effects);
		SetSelText();
		
		level.addListener(new ChangeListener() {
			public void changed (ChangeEvent event, Actor actor) {
					Settings.play_level= ((SelectBox)actor).getSelectedIndex();
					SetSelText();
			}
		});
	
		disableGr.addListener(new ChangeListener() {
			public void changed (ChangeEvent event, Actor actor) {
					Settings.disable_effects = ((CheckBox)actor).isChecked();
			}
		});		
		
		okButton.addListener(new ClickListener() {
		// Acts on touch down rather than on a completed click, and returning true claims the
		// touch.
		public boolean touchDown (InputEvent event, float x, float y, int pointer, int button) {
				_mptr.OnSettingsOk();
				return true;
			}		
		});			
	}
	
	Table settingsTable;
	
	/**
	 * Fills the two help labels for the current Settings.play_level, and any value other than the
	 * easy and normal constants gets the hard text.
	 */
	private void SetSelText()
	{
		if (Settings.play_level == Settings.LEVEL_EASY)
		{
			levelLabel1.setText("Normal speed. No multi touch is needed,");
			levelLabel2.setText("pressing any note in a line will do.");
		}
		else if (Settings.play_level == Settings.LEVEL_NORMAL)
		{
			levelLabel1.setText("Normal speed. Multiple notes in a line requires");
			levelLabel2.setText("multi touch, up to two notes.");			
		}
		else
		{
			levelLabel1.setText("Faster speed. Multiple notes in a line requires");
			levelLabel2.setText("multi touch, up to three notes.");			
		}		
	}

	public Window GetWindow() {
		return s_window;
	}
	
}
