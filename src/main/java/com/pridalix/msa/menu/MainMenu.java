/*
 * Start screen with four tiles, each drawn from a big button picked by its name and explained on
 * first touch by a text keyed by its index; a second touch opens the matching menu. Showing it
 * starts the background animation and calls animate.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.utils.MyDialog;

/**
 * the start screen
 * 
 * 
 */
public class MainMenu extends FourTileMenu {

	/** names of the various tiles */
	private String[] names = { "campaign", "FreePlay", "ChallengeDay", "ChallengeFriend" };

	Color fontCol = new Color();

	public MainMenu(MsaGame g) {
		super(g, true);
	}

	@Override
	public void show() {
		super.show();
		game.getBackground().startVirusAndEnvelopes();
		animate();
	}// end-method show

	@Override
	protected void drawElement(int i, Batch batch, float x, float y, float w, float h, boolean selected) {
		game.getBigButton(names[i]).draw(batch, x, y, w, h);
	}// end-method drawElement

	@Override
	protected String getElementFirstTouchText(int i) {
		return Management.getInstance().getTexts().get("gamemode" + i);
	}

	@Override
	protected boolean secondTouch(int index) {
		// A login id of -1 counts as not logged in. Tiles 2 and 3 then show a modal notice and
		// return true without calling the base, while tiles 0 and 1 need no login.
		boolean loggedin = Management.getInstance().getDatabaseHelper().getLogin().getId() != -1;

		if (index == 0) {
			game.setScreen(new CampaignMenu(game));
		} else if (index == 1) {
			game.setScreen(new FreePlayMenu(game));
		} else {
			if (!loggedin) {
				MyDialog dia = new MyDialog("", game.getBlackSkin());
				dia.text(Management.getInstance().getTexts().get("mustbeloggedin"));
				dia.setModal(true);
				dia.button("Ok");
				dia.show(stage);
				return true;
			} else {
				if (index == 2 && loggedin) {
					game.setScreen(new ChallengeOfTheDayMenu(game));
				} else if (index == 3 && loggedin) {
					game.setScreen(new ChallengeFriendMenu(game));
				}
			}
		}
		return super.secondTouch(index);
	}// end-method secondTouch

	@Override
	protected void updateContent() {
	}
}
