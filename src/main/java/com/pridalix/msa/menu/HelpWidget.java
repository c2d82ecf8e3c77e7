package com.pridalix.msa.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.pridalix.msa.game.Login;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.utils.ExtendedSkin;
import com.pridalix.msa.utils.Utils;

/**
 * A widget to visualize the different controls to drive and change the
 * direction
 *
 */
public class HelpWidget extends Widget {

	private Color touchColor = new Color(0.4f, 0.4f, 0.4f, 0.4f);
	/**
	 * Lerping red halfway toward yellow gives (1, 0.5, 0, 1).
	 */
	private Color highlightColor = new Color(1, 0, 0, 1).lerp(Color.YELLOW, 0.5f);

	private static final int UP = 0;
	private static final int DOWN = 1;
	private static final int LEFT = 2;
	private static final int RIGHT = 3;

	/**
	 * The order must match the UP, DOWN, LEFT and RIGHT indexes.
	 */
	final String[] text = { Management.getInstance().getTexts().get("up"),
			Management.getInstance().getTexts().get("down"), Management.getInstance().getTexts().get("rollleft"),
			Management.getInstance().getTexts().get("rollright") };

	private ExtendedSkin skin;
	private BitmapFont font;
	private BitmapFontCache boundsMeasure;
	private Login login;

	public HelpWidget(ExtendedSkin skin, Login login) {
		this.skin = skin;
		this.font = skin.getFont("smaller-font");
		// This cache is used only to measure the height of wrapped text, never to draw it.
		this.boundsMeasure = new BitmapFontCache(font);
		this.login = login;

		this.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				showHelp();
			}
		});
	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		// Each cell is twice as wide as it is high, and three cells sit side by side. For example,
		// height 450 gives h = 100 and w = 200. If the width is only 500, w shrinks to 166.7 and h
		// to 83.3.
		float h = getHeight() / 4.5f;
		float w = h * 2;

		if (3 * w > getWidth()) {
			w = getWidth() / 3;
			h = w / 2;
		}
		// switchPitch swaps the highlighted halves of the up and down cells. switchRoll swaps them
		// on the left and right cells.
		drawHelp(batch, getX() + (getWidth() - w) / 2, getY() + getHeight() / 2 + h / 2 + h / 4, w, h, UP,
				login.isSwitchPitch() ? DOWN : UP, login.isSwitchPitch() ? DOWN : UP);
		drawHelp(batch, getX() + (getWidth() - w) / 2, getY() + getHeight() / 2 - h - h / 2 - h / 4, w, h, DOWN,
				login.isSwitchPitch() ? UP : DOWN, login.isSwitchPitch() ? UP : DOWN);
		drawHelp(batch, getX() + (getWidth() - w) / 2 - w, getY() + getHeight() / 2 - h / 2, w, h, LEFT,
				login.isSwitchRoll() ? UP : DOWN, login.isSwitchRoll() ? DOWN : UP);
		drawHelp(batch, getX() + (getWidth() + w) / 2, getY() + getHeight() / 2 - h / 2, w, h, RIGHT,
				login.isSwitchRoll() ? DOWN : UP, login.isSwitchRoll() ? UP : DOWN);
	}

	@Override
	public float getPrefHeight() {
		return Gdx.graphics.getHeight();
	}

	@Override
	public float getPrefWidth() {
		return Gdx.graphics.getWidth() / 2;
	}

	/**
	 * Draws one control hint: its label between a left and a right touch area.
	 *
	 * @param icon
	 *            index of the label text
	 * @param left
	 *            highlighted half of the left area, 0 for the upper one
	 * @param right
	 *            highlighted half of the right area, 0 for the upper one
	 */
	protected void drawHelp(Batch batch, float x, float y, float w, float h, int icon, int left, int right) {
		// The corners take a quarter of the width each, and the label takes the middle half.
		drawCorner(batch, x, y, w / 4, h, 2, left);
		drawStringWrappedCentered(text[icon], batch, Color.WHITE, x + w / 4, y, w / 2, h);
		drawCorner(batch, x + 3 * w / 4, y, w / 4, h, 3, right);
	}

	protected void drawStringWrappedCentered(String text, Batch batch, Color col, float x, float y, float w, float h) {
		GlyphLayout bounds = boundsMeasure.setText(text, x, y, w, Align.center, true);

		// The font comes from the skin, so its previous color is restored after drawing.
		Color c = new Color(font.getColor());
		font.setColor(col);
		// draw takes y as the top of the text, so adding half the measured height centers
		// the text vertically in h.
		font.draw(batch, text, x, h / 2 + y + bounds.height / 2, w, Align.center, true);
		font.setColor(c);
	}

	/**
	 * Draws a touch area with a separator line and a highlight circle.
	 *
	 * @param pos
	 *            2 shifts the area right by the border width
	 * @param highlight
	 *            the half which is highlighted, 0 for the upper one
	 */
	private void drawCorner(Batch batch, float x, float y, float w, float h, int pos, int highlight) {
		// The border is 1/30 cm and the separator is 0.1 cm, so both keep the same physical size
		// on any screen density.
		float border = Gdx.graphics.getPpcX() / 30;
		float sep = Gdx.graphics.getPpcY() * 0.1f;

		batch.draw(Utils.getInstance().getTexture(Color.BLACK), x, y, w, h);

		batch.draw(Utils.getInstance().getTexture(Color.YELLOW), x + (pos == 2 ? border : 0), y + border, w - border,
				h - border);
		batch.draw(Utils.getInstance().getTexture(touchColor), x + (pos == 2 ? border : 0), (h - border - sep) / 2 + y + border,
				w - border, sep);

		// The circle must fit within the width and within half the height, less the separator
		// margins.
		float dia = Math.min(w - 2 * sep, h / 2 - 2 * sep);
		batch.draw(Utils.getInstance().getCircle(highlightColor), (pos == 2 ? border : 0) + x + (w - border) / 2 - dia / 2,
				(highlight == 0 ? 1 : -1) * (dia / 2 + sep) + h / 2 + y + border - dia / 2, dia, dia);

	}

	public void showHelp() {

	}
}
