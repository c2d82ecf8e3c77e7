/*
 * Shows one tile per GameMode in GameMode.modes, labelled with the mode name, with the mode
 * description on first touch; a second touch opens a CampaignModeMenu for that mode.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameMode;

public class CampaignMenu extends FourTileMenu {

	public CampaignMenu(MsaGame game) {
		super(game, true);

	}

	@Override
	protected int getCount() {
		return GameMode.modes.length;
	}

	@Override
	protected void initialize(final Table table, final float w, final float h, final float xcm, final float ycm,
			final float cm) {
		super.initialize(table, w, h, xcm, ycm, cm);
		scrollToLeft();
		title = Management.getInstance().getTexts().get("campaign");

	}

	@Override
	protected void drawElement(int index, final Batch batch, final float x, final float y, final float w, final float h,
			boolean selected) {

		game.getBigButton("Taste_300x300").draw(batch, x, y, w, h);
		// The text box starts 0.1267·w in and is 0.2533·w narrower, so the side margins are equal;
		// for w = 300 it spans x+38 to x+262, and vertically it covers 0.233·h to 0.933·h.
		drawStringWrappedCentered(GameMode.modes[index].getName(), batch, Color.WHITE, x + w * 0.12666666666666666f, y
				+ h * 0.23333333333333334f, w - w * 0.25333333333333335f, h - h * 0.3f);

	}

	@Override
	protected String getElementFirstTouchText(int index) {
		return GameMode.modes[index].getDescription();

	}

	@Override
	protected boolean secondTouch(int index) {
		game.setScreen(new CampaignModeMenu(game, GameMode.modes[index]));
		return false;
	}

	@Override
	protected void updateContent() {

	}

}
