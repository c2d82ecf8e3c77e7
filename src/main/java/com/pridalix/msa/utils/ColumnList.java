package com.pridalix.msa.utils;

import java.util.Arrays;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pools;

/**
 * A list whose rows are split into columns. Each column is as wide as its widest cell (or header name), the columns marked
 * with setScale (all by default) share the spare width. getHeader gives an actor showing the header names at the same
 * column positions, to be placed above the list.
 */
public class ColumnList<T extends ColumnList.ColumnData> extends List<T> {

	/**
	 * An item of a ColumnList, giving the text of each column.
	 */
	public interface ColumnData {
		String toString(int col);
	}

	private String[] headerNames;
	private int[] alignments;
	private boolean[] scales;
	/**
	 * Width of the widest cell of each column, computed in layout().
	 */
	private float[] columnWidths;
	private float columnSpace;
	private float columnsPrefWidth;

	public ColumnList(Skin skin) {
		super(skin);
	}

	public ColumnList(Skin skin, String styleName) {
		super(skin, styleName);
	}

	/**
	 * Sets the columns with their header names. All columns are left aligned and scaled.
	 */
	public ColumnList<T> setColumns(String... headerNames) {
		this.headerNames = headerNames;
		alignments = new int[headerNames.length];
		Arrays.fill(alignments, Align.left);
		scales = new boolean[headerNames.length];
		Arrays.fill(scales, true);
		columnWidths = new float[headerNames.length];
		invalidateHierarchy();
		return this;
	}

	/**
	 * Sets the number of columns, with empty header names.
	 */
	public ColumnList<T> setColumns(int count) {
		String[] names = new String[count];
		Arrays.fill(names, "");
		return setColumns(names);
	}

	/**
	 * Sets the alignment of a column, see {@link Align}.
	 */
	public ColumnList<T> setAlignment(int col, int align) {
		alignments[col] = align;
		return this;
	}

	/**
	 * If true the column takes a share of the spare width.
	 */
	public ColumnList<T> setScale(int col, boolean scale) {
		scales[col] = scale;
		return this;
	}

	/**
	 * Creates an actor showing the header names in the list's font, at the columns of the list if it is as wide as the list.
	 */
	public Actor getHeader() {
		return new Header();
	}

	@Override
	public void layout() {
		super.layout();
		// the constructor of List lays out before any columns are set
		if (headerNames == null) {
			return;
		}
		BitmapFont font = getStyle().font;
		Array<T> items = getItems();
		GlyphLayout layout = Pools.obtain(GlyphLayout.class);
		columnSpace = 2 * font.getSpaceXadvance();
		columnsPrefWidth = columnSpace * (columnWidths.length - 1);
		for (int c = 0; c < columnWidths.length; c++) {
			layout.setText(font, headerNames[c]);
			columnWidths[c] = layout.width;
			for (int i = 0; i < items.size; i++) {
				layout.setText(font, items.get(i).toString(c));
				columnWidths[c] = Math.max(columnWidths[c], layout.width);
			}
			columnsPrefWidth += columnWidths[c];
		}
		Pools.free(layout);
		Drawable selection = getStyle().selection;
		columnsPrefWidth += selection.getLeftWidth() + selection.getRightWidth();
		Drawable background = getStyle().background;
		if (background != null) {
			columnsPrefWidth = Math.max(columnsPrefWidth + background.getLeftWidth() + background.getRightWidth(),
					background.getMinWidth());
		}
	}

	@Override
	public float getPrefWidth() {
		if (headerNames == null) {
			return super.getPrefWidth();
		}
		validate();
		return columnsPrefWidth;
	}

	@Override
	protected GlyphLayout drawItem(Batch batch, BitmapFont font, int index, T item, float x, float y, float width) {
		return drawColumns(batch, font, item, x, y, width);
	}

	/**
	 * Draws the columns of one row into the given width, with the spare width shared by the scaled columns.
	 */
	private GlyphLayout drawColumns(Batch batch, BitmapFont font, ColumnData data, float x, float y, float width) {
		int scaled = 0;
		float spare = width - columnSpace * (columnWidths.length - 1);
		for (int c = 0; c < columnWidths.length; c++) {
			spare -= columnWidths[c];
			if (scales[c]) {
				scaled++;
			}
		}
		GlyphLayout layout = null;
		for (int c = 0; c < columnWidths.length; c++) {
			float w = Math.max(0, columnWidths[c] + (scales[c] ? spare / scaled : 0));
			String s = data.toString(c);
			layout = font.draw(batch, s, x, y, 0, s.length(), w, alignments[c], false, "...");
			x += w + columnSpace;
		}
		return layout;
	}

	/**
	 * Shows the header names like a row of the list, without background and selection.
	 */
	private class Header extends Widget implements ColumnData {

		@Override
		public String toString(int col) {
			return headerNames[col];
		}

		@Override
		public float getPrefWidth() {
			return ColumnList.this.getPrefWidth();
		}

		@Override
		public float getPrefHeight() {
			ColumnList.this.validate();
			return getItemHeight();
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			validate();
			ColumnList.this.validate();
			BitmapFont font = getStyle().font;
			Drawable selection = getStyle().selection;
			Color fontColor = getStyle().fontColorUnselected;
			// same insets as the rows of the list
			float x = getX() + selection.getLeftWidth();
			float width = getWidth() - selection.getLeftWidth() - selection.getRightWidth();
			Drawable background = getStyle().background;
			if (background != null) {
				x += background.getLeftWidth();
				width -= background.getLeftWidth() + background.getRightWidth();
			}
			font.setColor(fontColor.r, fontColor.g, fontColor.b, fontColor.a * parentAlpha);
			drawColumns(batch, font, this, x, getY() + getHeight() - selection.getTopHeight() + font.getDescent(), width);
		}
	}
}
