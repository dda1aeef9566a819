/*
 * One row of a BwList, made of a status icon, the song name and an optional right-hand icon,
 * grouped so the row draws and takes touches as one actor. A touch on the row is reported to its
 * holder through LineTouched. SetSelected recolors the name and makes draw paint the skin's List
 * selection drawable behind the row's children.
 */
package com.norlarex.pianox;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

public class SonglistLine extends Group {
	int item_data;
	int idx=-1;
	private final BwList holder;
	private boolean bSelected;
	private final SonglistLine self;
	private Skin skin;
	private final Label labelName;
	boolean touchable;

	public SonglistLine (BwList holder, Skin skin, final String name, final TextureRegion r_icon, boolean isFree, boolean available) {
		
		this.holder = holder;
		bSelected = false;

		self = this;
		this.skin = skin;
		Image icon = null;
		
		// Free takes precedence: a free song always shows the free icon, and other songs show
		// unlocked or locked by availability.
		if (isFree)
		{
			icon = new Image(PianoX.as.free_icon);
		}
		else if (available)
		{
			icon = new Image(PianoX.as.unlock_icon);			
		}
		else 
		{
			icon = new Image(PianoX.as.lock_icon);						
		}
		icon.setBounds(0, 16, icon.getWidth(), icon.getHeight());
		addActor(icon);
		
		labelName = new Label(name, skin);
		labelName.setHeight(labelName.getHeight()+6);
		labelName.setBounds(20, 0, labelName.getWidth(), labelName.getHeight());
		addActor(labelName);
		
		// With a right icon the row is 550 wide from x 0 and as tall as the taller of icon and
		// label. Without one it is a 150-wide row starting at x 400.
		if (r_icon != null)
		{
			Image r_icon_i = new Image(r_icon);
			r_icon_i.setBounds(490, 14, r_icon_i.getWidth(), r_icon_i.getHeight());
			addActor(r_icon_i);
			setBounds(0, 0, 550, Math.max(r_icon_i.getHeight(), labelName.getHeight()));
			setHeight(Math.max(r_icon_i.getHeight(), labelName.getHeight()));
			touchable = true;
		}
		else
		{
			setBounds(400, 0, 150, labelName.getHeight());
			setHeight(labelName.getHeight());
			touchable = false;
		}
		
		// Touch is enabled in both layouts, whatever the touchable field holds.
		setTouchable(Touchable.enabled);
		addListener(new InputListener() {
			public boolean touchDown (InputEvent e, float x, float y, int pointer, int button) {
				// Returning true claims the touch, so the matching touchUp comes back to this
				// listener.
				self.holder.LineTouched(self);
				return true;
			}
			public void touchUp (InputEvent e, float x, float y, int pointer, int button) {
			}
		});
		
	}
	
	/**
	 * Picks the selected or unselected font color from the skin's List style, and bSelected also
	 * decides whether draw paints the highlight.
	 */
	void SetSelected(boolean bSelect)
	{
		bSelected = bSelect;

		List.ListStyle style = skin.get(List.ListStyle.class);
		if (bSelect) {
			labelName.setColor(style.fontColorSelected);
		} else {
			labelName.setColor(style.fontColorUnselected);
		}			
	}
	
	CharSequence GetName()
	{
		return labelName.getText();
	}
	
	int GetItemData()
	{
		return item_data;
	}
	
	void SetItemData(int data)
	{
		item_data = data;
	}
	
	@Override
	public void draw (Batch batch, float parentAlpha) {
		List.ListStyle style = skin.get(List.ListStyle.class);
		Drawable selectedDrawable = style.selection;
		
		Color color = getColor();
		// The group's tint and the parent alpha apply to the highlight as well as to the children.
		batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);

		float x = getX(), y = getY(), itemX = 0, itemHeight = getHeight();
		
		if (bSelected)
		{
			// The highlight is always 550 wide, the full-row width, whatever the row's own width.
			selectedDrawable.draw(batch, x + itemX, y, 550, itemHeight);
		}
		// the icon and the text are drawn over the selection
		super.draw(batch, parentAlpha);
	}
}
