package com.pridalix.msa.utils;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Array;

/**
 * A list whose selected row can be shifted sideways and shrunk in height, e.g. to animate swiping it away. The rows below
 * the selected one move up as it shrinks. Both are reset when the items are replaced.
 */
public class BetterList<T> extends List<T> {

	private float selectedItemOffset = 0;
	/**
	 * Height of the selected row, negative for the item height.
	 */
	private float selectedItemHeight = -1;

	// drawSelection does not know the row, so it only stores its arguments and drawItem draws them
	private Drawable selectionDrawable;
	private float selectionX, selectionY, selectionWidth, selectionHeight;

	public BetterList(Skin skin) {
		super(skin);
	}

	public void setSelectedItemOffset(float dx) {
		selectedItemOffset = dx;
	}

	public void setSelectedItemHeight(float h) {
		selectedItemHeight = h;
	}

	@Override
	public void setItems(Array newItems) {
		super.setItems(newItems);
		selectedItemOffset = 0;
		selectedItemHeight = -1;
	}

	@Override
	protected void drawSelection(Batch batch, Drawable drawable, float x, float y, float width, float height) {
		selectionDrawable = drawable;
		selectionX = x;
		selectionY = y;
		selectionWidth = width;
		selectionHeight = height;
	}

	@Override
	protected GlyphLayout drawItem(Batch batch, BitmapFont font, int index, T item, float x, float y, float width) {
		int selected = getSelectedIndex();
		float height = selectedItemHeight < 0 ? getItemHeight() : selectedItemHeight;
		if (index != selected) {
			// rows below the selected one move up by the height it lost
			float dy = selected >= 0 && index > selected ? getItemHeight() - height : 0;
			super.drawSelection(batch, selectionDrawable, selectionX, selectionY + dy, selectionWidth, selectionHeight);
			return super.drawItem(batch, font, index, item, x, y + dy, width);
		}
		float dx = selectedItemOffset;
		if (height >= getItemHeight()) {
			super.drawSelection(batch, selectionDrawable, selectionX + dx, selectionY, selectionWidth, selectionHeight);
			return super.drawItem(batch, font, index, item, x + dx, y, width);
		}
		// the selected row keeps its top and is cut off below the given height
		batch.flush();
		if (!clipBegin(selectionX + dx, selectionY + selectionHeight - height, selectionWidth, height)) {
			return null;
		}
		super.drawSelection(batch, selectionDrawable, selectionX + dx, selectionY, selectionWidth, selectionHeight);
		GlyphLayout layout = super.drawItem(batch, font, index, item, x + dx, y, width);
		batch.flush();
		clipEnd();
		return layout;
	}
}
