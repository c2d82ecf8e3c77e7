/*
 * Draws a horizontal bar chart as a scene2d table, with one bar per category stacked from bottom
 * to top and bar lengths scaled against the largest frequency seen. The constructor checks and
 * stores the style, then builds a grid of margins, a vertical ruler with category names, the bar
 * plane and a horizontal frequency ruler. Callers fill values through the setFreq overloads, which
 * raise maxFreq and invalidate the layout. The plane and both rulers read freq, maxFreq and the
 * integer flag directly each time they draw. The frequency ruler picks its ticks with a
 * Wilkinson-style search over 0..maxFreq.
 */
package com.pridalix.msa.utils.plotting;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.pridalix.msa.utils.Utils;

import java.util.Arrays;
import java.util.Locale;

public class Barplot extends Table {

	
	private BarplotStyle style;
	/**
	 * Bar lengths and tick positions are fractions of this value, and while it is zero the
	 * frequency ruler draws only its axis line. setFreq can only raise it, while setMaxFreq
	 * replaces it.
	 */
	private float maxFreq = 0;
	public String xlab = "";
	/**
	 * Stays true while only the int overload of setFreq is used; bars then get count labels and
	 * the tick search accepts only whole-number steps. The float overload clears it, and clearFreq
	 * sets it again.
	 */
	private boolean integer = true;
	private String[] categories;
	/**
	 * Both margins are in centimetres, because they are multiplied by Gdx.graphics
	 * pixels-per-centimetre wherever they are used.
	 */
	private float yLabMargin = 0.7f;
	private float outerMargin = 0.2f;

	static final int IDEAL_TICKS = 5;
	static final float mincoverage = 0.8f;
	/**
	 * Step mantissas, scaled by a power of ten in the search; an entry's index lowers its
	 * roundness score, so earlier entries are favoured.
	 */
	final static float[] NICE_STEPS = { 10.0f, 1.0f, 5.0f, 2.0f, 2.5f, 3.0f, 4.0f, 1.5f, 7.0f, 6.0f, 8.0f, 9.0f };

	/**
	 * Static: every wilkinson call writes into and returns this same array, which all Barplot
	 * instances share. It keeps its -1 entries until some candidate passes.
	 */
	static float[] wilkinsonResult = { -1, -1, -1 };

	private float[] freq;

	public Barplot(String[] categories, BarplotStyle style) {
		this.categories = categories;
		// One slot per category, index-aligned with categories; all slots start at zero.
		this.freq = new float[categories.length];
		setStyle(style);
		setBackground(Utils.getInstance().getBackground(style.backgroundColor));
		initialize();
	}

	public Barplot(String[] categories, Skin skin) {
		this(categories, skin.get(BarplotStyle.class));
	}

	public Barplot(String[] categories, Skin skin, String styleName) {
		this(categories, skin.get(styleName, BarplotStyle.class));
	}

	/**
	 * Rebuilds the whole table, because the category ruler's preferred width is derived from this
	 * margin.
	 */
	public void setyLabMargin(float yLabMargin) {
		this.yLabMargin = yLabMargin;
		initialize();
	}

	public void setXlab(String xlab) {
		this.xlab = xlab;
	}

	/**
	 * Zeroes every bar and restores integer mode; maxFreq keeps its value, so the scale does not
	 * shrink.
	 */
	public void clearFreq() {
		Arrays.fill(freq, 0);
		this.integer = true;
		invalidateHierarchy();
	}

	/**
	 * Fixes the scale directly, for example to compare several plots; a later setFreq can still
	 * raise it.
	 */
	public void setMaxFreq(float maxFreq) {
		this.maxFreq = maxFreq;
	}

	public void setFreq(int index, float freq) {
		// An infinite value is stored as zero, so it cannot make maxFreq infinite and shrink every
		// other bar to zero length.
		if (Float.isInfinite(freq)) {
			freq = 0;
		}
		this.freq[index] = freq;
		this.maxFreq = Math.max(maxFreq, freq);
		this.integer = false;
		invalidateHierarchy();
	}

	/**
	 * Leaves integer mode as it is, so while only int values are set the bars keep their count
	 * labels and the ticks stay whole.
	 */
	public void setFreq(int index, int freq) {
		this.freq[index] = freq;
		this.maxFreq = Math.max(maxFreq, freq);
		invalidateHierarchy();
	}

	public void setStyle(BarplotStyle style) {
		// Only the font is mandatory; the colours and tic size have defaults in BarplotStyle.
		if (style == null)
			throw new IllegalArgumentException("style cannot be null.");
		if (style.font == null)
			throw new IllegalArgumentException("Missing ScatterPlotStyle font.");
		this.style = style;
		invalidate();
	}

	private Ruler vRuler;
    private Ruler hRuler;
    private BarPlane plane;
	
	/**
	 * Four columns: a top margin row; then margin, category ruler, plane (which takes all spare
	 * space) and margin; then margin, an empty filler, the frequency ruler and margin; then a
	 * bottom margin row. The margin cells hold no actor and only reserve space.
	 */
	private void initialize() {
		// Clearing first lets setyLabMargin call this again without duplicating cells.
		clearChildren();
		
		add().prefHeight(outerMargin*Gdx.graphics.getPpcY()).colspan(4).row();
		
		add().prefWidth(outerMargin*Gdx.graphics.getPpcX());
		add(vRuler = new Ruler(false)).fill();
		add(plane = new BarPlane()).expand().fill();
		add().prefWidth(outerMargin*Gdx.graphics.getPpcX()).row();
		
		Empty empty = new Empty();
		add().prefWidth(outerMargin*Gdx.graphics.getPpcX());
		add(empty).fill();
		add(hRuler = new Ruler(true)).fill();
		add().prefWidth(outerMargin*Gdx.graphics.getPpcX()).row();
		add().prefHeight(outerMargin*Gdx.graphics.getPpcY()).colspan(4);
		// swapActor exchanges only the two actors' places in the child order, so the category
		// ruler is drawn after the plane while the table cells keep their actors.
		swapActor(empty, vRuler);

	}

	private class Empty extends Widget {
		@Override
		public void draw(Batch batch, float parentAlpha) {
		}
	}

	/**
	 * The plane's height is split evenly into one row per category, and every bar starts at the
	 * left edge.
	 */
	private class BarPlane extends Widget {

		GlyphLayout bounds = new GlyphLayout();
		
		@Override
		public void draw(Batch batch, float parentAlpha) {
			batch.flush();

			float labelGap = Gdx.graphics.getPpcX()*0.1f;
			
			float rowHeight = getHeight() / freq.length;
			for (int bin = 0; bin < freq.length; bin++) {
				// With maxFreq 10, a value of 4 on a 200-pixel-wide plane gives an 80-pixel bar.
				float barLength = (freq[bin] / maxFreq) * getWidth();
				drawRect(batch, bin, getX(), getY() + bin * rowHeight, barLength, rowHeight);
				// Count labels appear only in integer mode and only for positive values.
				if ((integer )&& (freq[bin]>0)) {
					String lab = ((int) freq[bin]) + "";
					bounds.setText(style.font, lab);
					// The label goes inside the bar, right-aligned with a 0.1 cm gap, when the bar
					// is longer than twice the text width; otherwise it sits just past the bar's
					// end. A 30-pixel label fits inside an 80-pixel bar (60 < 80) but not inside a
					// 50-pixel one.
					if (bounds.width*2f<barLength){
						style.font.draw(batch, lab, getX() + barLength - bounds.width-labelGap, getY() + bin * rowHeight + rowHeight / 2f + bounds.height / 2);
					}else{
						style.font.draw(batch, lab, getX() + barLength+labelGap, getY() + bin * rowHeight + rowHeight / 2f + bounds.height / 2);
					}
				}
			}

			batch.flush();

		}

		private void drawRect(Batch batch, int bin, float x, float y, float w, float h) {
			batch.draw(Utils.getInstance().getTexture(getBarcolor(bin)), x, y, w, h);
		}

	}

	// Wilkinson tick search: returns {first tick, last tick, tick step} for the range
	private float[] wilkinson(float min, float max) {
		float range = max - min;
		float best = Float.NaN;
		// Tries 2 to 27 ticks. Each candidate is scored on closeness to IDEAL_TICKS, on step
		// niceness and on how much of the span [min, max] fills; coverage must exceed 0.8. In
		// integer mode, (0, 7) picks 5 ticks, step 2, over 0..8 (coverage 0.875).
		for (int k = 2; k < 28; k++) {
			int intervals = (k - 1);
			float granularity = 1f - Math.abs(k - IDEAL_TICKS) / (float) IDEAL_TICKS;
			float delta = range / intervals;
			// dbase is the power of ten at or below the raw step; a range of 7 over 4 intervals
			// gives delta 1.75 and dbase 1.
			float dbase = (float) Math.pow(10, Math.floor(Math.log10(delta)));
			for (int i = 0; i < NICE_STEPS.length; i++) {
				float tdelta = NICE_STEPS[i] * dbase;
				// tmin snaps min down to a multiple of the step; candidates whose last tick falls
				// short of max are skipped.
				float tmin = (float) (Math.floor(min / tdelta) * tdelta);
				float tmax = tmin + intervals * tdelta;
				if ((tmin > min) || (tmax < max))
					continue;
				// Roundness falls with the step's array index and gains one twelfth when the ticks
				// span zero; for step 1.0 (index 1) over a span containing 0 it is 1 + 1/12.
				float roundness = (1 - (i - 1 - ((tmin <= 0) && (tmax >= 0) ? 1 : 0)) / (float) NICE_STEPS.length);
				float coverage = (max - min) / (tmax - tmin);
				if (coverage <= mincoverage)
					continue;
				float tnice = granularity + roundness + coverage;
				if (Float.isNaN(best) || (tnice > best)) {
					// In integer mode a fractional step is skipped even when it scores best, so
					// counts never get ticks such as 2.5.
					if ((integer) && ((int) tdelta != tdelta)) {
						continue;
					}
					wilkinsonResult[0] = tmin;
					wilkinsonResult[1] = tmax;
					wilkinsonResult[2] = tdelta;
					best = tnice;
				}
			}
		}
		return wilkinsonResult;
	}

	/**
	 * true makes the frequency axis under the plane, false the category axis to its left; each
	 * asks for size only across its axis, and the table stretches the other dimension.
	 */
	private class Ruler extends Widget {
		private GlyphLayout bounds = new GlyphLayout();

		private boolean hor;

		public Ruler(boolean hor) {
			this.hor = hor;
		}

		@Override
		public float getPrefHeight() {
			// Room for the tick marks plus the labels: two and a half cap heights plus the tic
			// size in centimetres.
			return hor ? (style.font.getCapHeight() * 2.5f + style.ticSize * Gdx.graphics.getPpcY()) : 0;
		}

		@Override
		public float getPrefWidth() {
			return hor ? 0 : Gdx.graphics.getPpcX()*yLabMargin;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {

			style.font.setColor(style.fontColor);
			if (!hor) {
				batch.draw(Utils.getInstance().getTexture(style.rulerColor), getX() + getWidth() - 1, getY(), 1f, getHeight());
				// Draws categories.length + 1 tick marks, one at each row boundary, including the
				// bottom and top edges.
				for (float t = 0; t < categories.length+1; t++) {
					float y = (t / categories.length)* getHeight() + getY();
					batch.draw(Utils.getInstance().getTexture(style.rulerColor), getX() + getWidth() - style.ticSize * Gdx.graphics.getPpcX(), y, style.ticSize * Gdx.graphics.getPpcX(), 1f);
				}
				
				
				// Matches the plane's rows because freq has the same length as categories and both
				// widgets fill the same table row.
				float rowHeight = getHeight() / freq.length;
				for (int t =0;t< categories.length;t++) {
					float y = ((float) t / categories.length)* getHeight() + getY();
					String lab = categories[t];
					bounds.setText(style.font, lab);
					// Names are right-aligned against the tick marks, and their baseline is placed
					// so the text is centred in its row.
					style.font.draw(batch, lab, getX() + getWidth() - bounds.width - style.ticSize * Gdx.graphics.getPpcX(), y + rowHeight / 2f + bounds.height / 2);
				}
				return;
			}
			
			// The axis line runs along the top edge, next to the bottom of the plane.
			batch.draw(Utils.getInstance().getTexture(style.rulerColor), getX(), getY() + getHeight(), getWidth(), 1f);
			if (maxFreq != 0) {

				float[] tics = wilkinson(0f, maxFreq);

				// Ticks stop at maxFreq even when the search reaches past it; for maxFreq 7 and
				// ticks 0..8 with step 2, only 0, 2, 4 and 6 are drawn.
				for (float t = tics[0]; t <= Math.min(tics[1], maxFreq); t += tics[2]) {
					if (t<0)continue;
					float x1 = (t / maxFreq) * getWidth() + getX();
					batch.draw(Utils.getInstance().getTexture(style.rulerColor), x1, getY() + getHeight() - style.ticSize * Gdx.graphics.getPpcY(), 1f, style.ticSize * Gdx.graphics.getPpcY());
					// A whole-number step prints without decimals, and a fractional step prints
					// three significant digits, so 0.25 prints as "0.250".
					String lab = (t == 0) ? "0" : String.format(Locale.US, (int) tics[2] == tics[2] ? "%.0f" : "%.3g", t);
					bounds.setText(style.font, lab);
					style.font.draw(batch, lab, x1 - bounds.width / 2, getY() + getHeight() - style.ticSize * Gdx.graphics.getPpcY());
				}

				String lab = xlab;
				bounds.setText(style.font, lab);
				// The axis title is centred along the bottom, below the tick labels.
				style.font.draw(batch, lab, getX() + getWidth() / 2 - bounds.width / 2, getY() + bounds.height);
			}

			
		}
	}

	/**
	 * Usually loaded from a Skin by class or by name; setStyle rejects a style without a font.
	 */
	public static class BarplotStyle {

		public Color fontColor = Color.BLACK;
		public Color barColor = new Color(0.5f, 0.5f, 1f, 1f);
		public Color rulerColor = Color.BLACK;
		public float ticSize = 0.1f;
		public BitmapFont font;
		public Color backgroundColor = Color.WHITE;

		public BarplotStyle() {
		}

		
		public BarplotStyle(BitmapFont font, Color fontColor, Color barColor, Color rulerColor, float ticSize) {
			this.font = font;
			this.fontColor = fontColor;
			this.barColor = barColor;
			this.ticSize = ticSize;
			this.rulerColor = rulerColor;
		}

		/**
		 * Copies each non-null colour into a new Color so the copy can be tinted on its own; the
		 * font object is shared.
		 */
		public BarplotStyle(BarplotStyle style) {
			this.font = style.font;
			if (style.fontColor != null)
				this.fontColor = new Color(style.fontColor);
			if (style.barColor != null)
				this.barColor = new Color(style.barColor);
			if (style.rulerColor != null)
				this.rulerColor = new Color(style.rulerColor);
			this.ticSize = style.ticSize;
			if (style.backgroundColor != null)
				this.backgroundColor = new Color(style.backgroundColor);
		}
	}

	/**
	 * Every bin gets the same style colour; the plane asks for it per bin through this method.
	 */
	public Color getBarcolor(int bin) {
		return style.barColor;
	}
}
