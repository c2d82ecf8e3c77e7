/*
 * Draws a vertical-bar histogram of integer x values from minX to maxX in bins of stepX, using the
 * same margin grid as a bar chart: a frequency ruler, the plot plane and an x ruler. setFreq maps
 * an x value to its bin, stores the frequency and raises maxFreq, and the plane draws bar heights
 * as fractions of maxFreq. Both rulers choose ticks with the same Wilkinson-style search, the x
 * ruler over minX..maxX and the y ruler over 0..maxFreq. The y ruler draws its labels rotated by
 * changing the batch transform and then restores it.
 */
package com.pridalix.msa.utils.plotting;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.utils.Utils;

import java.util.Arrays;
import java.util.Locale;

public class Histogram extends Table {

	private HistogramStyle style;
	private float maxFreq = 0;
	public String xlab = "";
	/**
	 * The default y title is the localized "frequency" text, read once when the histogram is
	 * created.
	 */
	public String ylab = Management.getInstance().getTexts().get("frequency");
	/**
	 * True until the float setFreq is used; in integer mode the tick search on both axes accepts
	 * only whole steps, and y labels print without decimals.
	 */
	private boolean integer = true;
	private int minX;
	private int maxX;
	private int stepX;

	private float labMargin = 0.2f;
	private float outerMargin = 0.2f;
	static final int IDEAL_TICKS = 5;
	static final float mincoverage = 0.8f;
	final static float[] NICE_STEPS = { 10.0f, 1.0f, 5.0f, 2.0f, 2.5f, 3.0f, 4.0f, 1.5f, 7.0f, 6.0f, 8.0f, 9.0f };

	/**
	 * Static: each wilkinson call overwrites and returns this same array.
	 */
	static float[] wilkinsonResult = { -1, -1, -1 };

	private float[] freq;

	private HistoPlane plane;

	/**
	 * Thickness of both rulers: 0.7 cm, measured at the denser of the two screen resolutions.
	 */
	private float rulerSize;

	public Histogram(int minX, int maxX, int stepX, HistogramStyle style) {
		this.minX = minX;
		this.maxX = maxX;
		this.stepX = stepX;
		// The bin count rounds up so that a partial last bin exists; 0..10 with step 3 gives
		// ceil(3.33) = 4 bins.
		this.freq = new float[(int) Math.ceil((maxX - minX) / (double) stepX)];
		rulerSize = Math.max(Gdx.graphics.getPpcX(), Gdx.graphics.getPpcY())*(0.5f + labMargin);
		setStyle(style);
		setBackground(Utils.getInstance().getBackground(style.backgroundColor));
		initialize();
	}

	public Histogram(int minX, int maxX, int stepX, Skin skin) {
		this(minX, maxX, stepX, skin.get(HistogramStyle.class));
	}

	public Histogram(int minX, int maxX, int stepX, Skin skin, String styleName) {
		this(minX, maxX, stepX, skin.get(styleName, HistogramStyle.class));
	}

	public void setXlab(String xlab) {
		this.xlab = xlab;
	}

	public void setYlab(String ylab) {
		this.ylab = ylab;
	}

	public void clearFreq() {
		Arrays.fill(freq, 0);
		// Also resets maxFreq, so the y scale follows the next values set.
		this.maxFreq = 0;
		this.integer = true;
		invalidateHierarchy();
	}

	public void setFreq(int valueX, float freq) {
		// The offset from minX is divided by stepX and truncated; with minX 0 and step 3, x = 9
		// lands in bin 3.
		int bin = (int) (((double) valueX - minX) / stepX);
		this.freq[bin] = freq;
		this.maxFreq = Math.max(maxFreq, freq);
		this.integer = false;
		invalidateHierarchy();
	}

	public void setFreq(int valueX, int freq) {
		// Integer division gives the same bin as the float overload for values at or above minX;
		// integer mode is left unchanged.
		int bin = (valueX - minX) / stepX;
		this.freq[bin] = freq;
		this.maxFreq = Math.max(maxFreq, freq);
		invalidateHierarchy();
	}

	public void setStyle(HistogramStyle style) {
		if (style == null)
			throw new IllegalArgumentException("style cannot be null.");
		if (style.font == null)
			throw new IllegalArgumentException("Missing ScatterPlotStyle font.");
		this.style = style;
		invalidate();
	}

	private Ruler vRuler;
	private Ruler hRuler;

	/**
	 * Same four-column grid as a bar chart: margin rows on top and bottom, the y ruler left of the
	 * expanding plane, and the x ruler under it beside an empty filler; the swap changes only the
	 * drawing order.
	 */
	private void initialize() {
		add().prefHeight(outerMargin * Gdx.graphics.getPpcY()).colspan(4).row();

		add().prefWidth(outerMargin * Gdx.graphics.getPpcX());
		add(vRuler = new Ruler(false)).fill();
		add(plane = new HistoPlane()).expand().fill();
		add().prefWidth(outerMargin * Gdx.graphics.getPpcX()).row();

		Empty empty = new Empty();
		add().prefWidth(outerMargin * Gdx.graphics.getPpcX());
		add(empty).fill();
		add(hRuler = new Ruler(true)).fill();
		add().prefWidth(outerMargin * Gdx.graphics.getPpcX()).row();
		add().prefHeight(outerMargin * Gdx.graphics.getPpcY()).colspan(4);
		swapActor(empty, vRuler);

	}

	private class Empty extends Widget {
		@Override
		public void draw(Batch batch, float parentAlpha) {
		}
	}

	private class HistoPlane extends Widget {

		@Override
		public void draw(Batch batch, float parentAlpha) {
			batch.flush();

			// Bins share the width equally, and each bar's height is freq / maxFreq of the plane's
			// height, so the largest bin fills it.
			float binWidth = getWidth() / freq.length;
			for (int bin = 0; bin < freq.length; bin++) {
				drawRect(batch, bin, getX() + bin * binWidth, getY(), binWidth, (freq[bin] / maxFreq) * getHeight());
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
		for (int k = 2; k < 28; k++) {
			int intervals = (k - 1);
			float granularity = 1f - Math.abs(k - IDEAL_TICKS) / (float) IDEAL_TICKS;
			float delta = range / intervals;
			// For a range of 10 and 5 ticks, intervals is 4, delta 2.5 and dbase 1; step 2.5 gives
			// ticks 0..10 with coverage 1, but integer mode rejects it.
			float dbase = (float) Math.pow(10, Math.floor(Math.log10(delta)));
			for (int i = 0; i < NICE_STEPS.length; i++) {
				float tdelta = NICE_STEPS[i] * dbase;
				float tmin = (float) (Math.floor(min / tdelta) * tdelta);
				float tmax = tmin + intervals * tdelta;
				if ((tmin > min) || (tmax < max))
					continue;
				float roundness = (1 - (i - 1 - ((tmin <= 0) && (tmax >= 0) ? 1 : 0)) / (float) NICE_STEPS.length);
				float coverage = (max - min) / (tmax - tmin);
				if (coverage <= mincoverage)
					continue;
				float tnice = granularity + roundness + coverage;
				if (Float.isNaN(best) || (tnice > best)) {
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

	private class Ruler extends Widget {
		private GlyphLayout bounds = new GlyphLayout();
		private Matrix4 savedTransform = new Matrix4();

		private boolean hor;

		public Ruler(boolean hor) {
			this.hor = hor;
		}

		@Override
		public float getPrefHeight() {
			return hor ? rulerSize : 0;
		}

		@Override
		public float getPrefWidth() {
			return hor ? 0 : rulerSize;
		}

		@Override
		public void draw(Batch batch, float parentAlpha) {
			style.font.setColor(style.fontColor);
			if (hor) {
				batch.draw(Utils.getInstance().getTexture(style.rulerColor), getX(), getY() + getHeight(), getWidth(), 1f);
				float[] tics = wilkinson(minX, maxX);

				// Ticks beyond maxX are not drawn, and the t < minX guard drops any tick below the
				// range.
				for (float t = tics[0]; t <= Math.min(tics[1], maxX); t += tics[2]) {
					if (t<minX)continue;
					// Maps t linearly from minX..maxX onto the ruler's width; with minX 0 and maxX
					// 10, a tick at 5 lands in the middle.
					float x1 = ((t - minX) / (maxX - minX)) * getWidth() + getX();
					batch.draw(Utils.getInstance().getTexture(style.rulerColor), x1, getY() + getHeight() - style.ticSize * Gdx.graphics.getPpcY(), 1f, style.ticSize * Gdx.graphics.getPpcY());
					String lab = (t == 0) ? "0" : String.format(Locale.US, "%.0f", t);
					bounds.setText(style.font, lab);
					style.font.draw(batch, lab, x1 - bounds.width / 2, getY() + getHeight() - style.ticSize * Gdx.graphics.getPpcY());
				}

				String lab = xlab;
				bounds.setText(style.font, lab);
				style.font.draw(batch, lab, getX() + getWidth() / 2 - bounds.width / 2, getY() + bounds.height);
			} else {
				batch.draw(Utils.getInstance().getTexture(style.rulerColor), getX() + getWidth() - 1, getY(), 1f, getHeight());
				if (maxFreq != 0) {

					float[] tics = wilkinson(0f, maxFreq);

					for (float t = tics[0]; t <= Math.min(tics[1], maxFreq); t += tics[2]) {
						if (t<0)continue;
						float y = (t / maxFreq) * getHeight() + getY();
						batch.draw(Utils.getInstance().getTexture(style.rulerColor), getX() + getWidth() - style.ticSize * Gdx.graphics.getPpcX(), y, style.ticSize * Gdx.graphics.getPpcX(), 1f);
					}
					// Saved so that each rotated label starts from the original transform and the
					// original can be restored at the end.
					savedTransform.set(batch.getTransformMatrix());

					for (float t = tics[0]; t <= Math.min(tics[1], maxFreq); t += tics[2]) {
						if (t<0)continue;
						float y = (t / maxFreq) * getHeight() + getY();
						String lab = (t == 0) ? "0" : String.format(Locale.US, integer ? "%.0f" : "%.3g", t);
						bounds.setText(style.font, lab);
						// Moves the origin left of the tick and half a label width below it, then
						// rotates 90 degrees, so each label reads bottom to top and is centred on
						// its tick.
						batch.setTransformMatrix(batch.getTransformMatrix().set(savedTransform).translate(getX() + getWidth() - bounds.height - style.ticSize * Gdx.graphics.getPpcX(), y - bounds.width / 2, 0).rotate(Vector3.Z, 90f));
						style.font.draw(batch, lab, 0, 0);
					}

					String lab = ylab;
					// The y title is rotated the same way and centred halfway up the ruler's left
					// edge.
					batch.setTransformMatrix(batch.getTransformMatrix().set(savedTransform).translate(getX(), getY() + getHeight() / 2, 0).rotate(Vector3.Z, 90f));
					bounds.setText(style.font, lab);

					style.font.draw(batch, lab, -bounds.width / 2, 0);
					// Restores the transform so that later actors draw unrotated.
					batch.setTransformMatrix(savedTransform);

				}

			}
		}
	}

	/**
	 * setStyle rejects a style without a font; the other fields have defaults.
	 */
	public static class HistogramStyle {
		public Color fontColor = Color.BLACK;
		public Color barColor = new Color(0.5f, 0.5f, 1f, 1f);
		public float ticSize = 0.1f;
		public BitmapFont font;
		public Color backgroundColor = Color.WHITE;
		public Color rulerColor = Color.BLACK;

		public HistogramStyle() {
		}

		public HistogramStyle(BitmapFont font, Color fontColor, Color barColor, Color rulerColor, float ticSize) {
			this.font = font;
			this.fontColor = fontColor;
			this.barColor = barColor;
			this.rulerColor = rulerColor;
			this.ticSize = ticSize;
		}
	}

	/**
	 * Every bin gets the same style colour; the plane asks for it per bin through this method.
	 */
	public Color getBarcolor(int bin) {
		return style.barColor;
	}

}
