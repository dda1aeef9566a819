/*
 * Shows song lines in a table, one per row, and tracks one selected index. A touched line reports
 * back through LineTouched, which finds the line's index. SetSelected then unhighlights the old
 * line, highlights the new one and passes the new index to the callback.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;

import java.util.Vector;

public class BwList extends Table {
	public static final int NONE_SELECTED = -1;
	int selected=NONE_SELECTED;
	int last_selected=NONE_SELECTED;
	Skin skin;
	Vector<SonglistLine> v;
	IBwListCmds call_back;
	public BwList(Skin skin,IBwListCmds call_back, TextureRegion[] icons) {
		super(skin);
		this.skin=skin;
		
		v=new Vector<SonglistLine>();
		this.call_back=call_back;
	}
	public int AddItem(String s, TextureRegion icon, boolean bFree, boolean bAvailable){
		SonglistLine k=new SonglistLine(this, skin, s,icon, bFree, bAvailable);
		v.add(k);
		add(k).padBottom(0).padBottom(0);
		row();
		// Returns the new item's index. SetSelected, SetItemData, GetItemData and GetItem take
		// that index.
		return v.size()-1;
	}
	public void SetSelected(int dx){
		// Reselecting the current index does nothing and fires no callback. dx must be from 0 to
		// size-1.
		if (dx!=selected){
			if (selected!=NONE_SELECTED) v.get(selected).SetSelected(false);
			last_selected=selected;
			selected=dx;
			v.get(dx).SetSelected(true);
			if (last_selected!=selected && call_back!=null) call_back.OnChange(selected);
		}
	}
	public int GetSelected(){
		return selected;
	}
	public void LineTouched(SonglistLine sl){
		// Lines that are not touchable are ignored.
		if (sl.touchable){
		int k;
		for (k=0;k<v.size();k++){
			if (v.get(k)==sl) {
				SetSelected(k);
				break;
			}
		}
		// When the loop finds no match, k ends equal to the size.
		if (k==v.size()) System.out.println("Can't find touched item");
		}
	}
	public void SetItemData(int item_dx, int val){
		v.get(item_dx).SetItemData(val);
	}
	public int GetItemData(int item_dx){
		return v.get(item_dx).GetItemData();
	}
	/**
	 * Empties both the vector and the table's cells, then resets the selection so that no stale
	 * index is left.
	 */
	public void RemoveAllItems(){
		v.clear();
		this.clear();
		selected=NONE_SELECTED;
		last_selected=NONE_SELECTED;
	}
	public int GetSize(){
		return v.size();
	}
	public SonglistLine GetItem(int item_dx){
		return v.get(item_dx);
	}
	
}
