/*
 * Lists the player's stored challenges as tiles, one per challenge plus a final "new game" tile,
 * and refreshes them from the server. Challenge objects are read from the database only for the
 * visible window once scrolling stops. challengeOffset maps tile indices into that window. When a
 * server refresh reports changed challenges, the menu replaces itself with a new instance built
 * with update false. That instance skips the fetch on show, which ends the reload.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.game.challenge.Challenge;
import com.pridalix.msa.game.challenge.ChallengeGame;
import com.pridalix.msa.game.challenge.Outcome;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.management.WebHelper;
import com.pridalix.msa.utils.ColumnList;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;

public class ChallengeFriendMenu extends FourTileMenu {
	private int challengeOffset;
	/**
	 * When false, show() marks the list as up to date without asking the server.
	 */
	private boolean update = true;
	public ChallengeFriendMenu(MsaGame game, boolean update) {
		super(game, true);
		this.update = update;
	}

	public ChallengeFriendMenu(MsaGame game) {
		this(game, true);
	}

	@Override
	public void show() {
		title = Management.getInstance().getTexts().get("challengefriend");
		super.show();
		if (update) {
			updateContent();
		} else {
			setRefreshSuccess("up to date");
		}
	}

	@Override
	public void resume() {
		super.resume();
		// Returning from pause rebuilds the menu with a server refresh and pops one screen.
		game.setScreen(new ChallengeFriendMenu(game, true));
		game.popScreens(1);
	}

	@Override
	protected void updateContent() {
		Management.getInstance()
				.getWebHelper()
				.updateChallenges(
						Management.getInstance().getDatabaseHelper().getLogin(),
						createSimpleWaiter(new Callback<WebHelper.Request>() {

							@Override
							public void callback(WebHelper.Request request) {
								Management.getInstance().getWebHelper()
								.getUpdateChallengesAction(new Callback<HashSet<Integer>>() {
									
									@Override
									public void callback(HashSet<Integer> changedIds) {
										setRefreshSuccess("up to date");
										getChallengeFinishedCallback(false).callback(changedIds);
										// reload the menu when challenges changed
										if (changedIds.size() > 0) {

											game.setScreen(new ChallengeFriendMenu(game, false));
											game.popScreens(1);
										}
										
									}
								}).callback(request);
							}

						}, new Callback<WebHelper.Request>() {

							@Override
							public void callback(WebHelper.Request request) {
								// The failure callback shows a message only when the request
								// carries an error.
								if (request.getError() != null) {
									game.showMessage(Management.getInstance().getTexts().get("error") + ": " + request.getError());
								}
							}
						}, false));
	}

	@Override
	protected int getCount() {
		if (count == -1)
			count = Management.getInstance().getDatabaseHelper().getNumChallenges();
		// One extra tile holds the "new game" entry at index count; 4 challenges give 5 tiles,
		// with index 4 as the new game.
		return count + 1;
	}

	int count = -1;

	@Override
	protected void initialize(Table table, float w, float h, float xcm, float ycm, float cm) {
		super.initialize(table, w, h, xcm, ycm, cm);
		scrollToRight();

	}

	@Override
	protected void drawElement(int index, final Batch batch, float x, float y, float w, float h, boolean selected) {
		if (index == count) {
			game.getBigButton("Taste_300x300").draw(batch, x, y, w, h);
			drawStringWrappedCentered(Management.getInstance().getTexts().get("newgame"), batch, Color.WHITE, x + w
					* 0.12666666666666666f, y + h * 0.23333333333333334f, w - w * 0.25333333333333335f, h - h * 0.3f);
		} else if (index >= challengeOffset && index < challengeOffset + challenges.length) {
			// Only indices inside the loaded window have a Challenge; tiles outside it use the
			// base drawing until the next load.
			Challenge ch = challenges[index - challengeOffset];
			switch (ch.getResult()) {
			case Won:
				game.getBigButton("Sieg").draw(batch, x, y, w, h);
				break;
			case Draw:
				game.getBigButton("Unentschieden").draw(batch, x, y, w, h);
				break;
			case Loss:
				game.getBigButton("Niederlage").draw(batch, x, y, w, h);
				break;
			case Running:
				game.getBigButton("Laufend").draw(batch, x, y, w, h);
				break;

			}
			drawStringWrappedCentered("vs " + ch.getEnemyname(), batch, Color.WHITE, x + w * 0.12666666666666666f, y
					+ h * 0.23333333333333334f, w - w * 0.25333333333333335f, h - h * 0.3f);

		} else
			super.drawElement(index, batch, x, y, w, h, selected);
	}

	private Challenge[] challenges = new Challenge[0];
	/**
	 * Starts true so the first update loads the initial window even if the view never scrolls.
	 */
	boolean wasScrolling = true;

	@Override
	protected void update() {

		// load the visible challenges once scrolling has stopped
		if (wasScrolling && !isScrolling()) {
			// The upper bound is capped at count so the "new game" tile is never requested as a
			// challenge; with leftmost 3, rightmost 7 and count 6 the call gets (3, 6).
			challenges = Management
					.getInstance()
					.getDatabaseHelper()
					.getChallenges(getLeftMostIndex(), Math.min(getRightMostIndex() + 1, count));
			challengeOffset = getLeftMostIndex();
		}
		if (!wasScrolling) {
			isScrolling();
		}

		// Counting animation as scrolling makes the load wait until the view has fully come to
		// rest.
		wasScrolling = isScrollingOrAnimated();
	}

	@Override
	protected Actor getElementFirstTouchActor(int index) {
		if (index == count) {
			return super.getElementFirstTouchActor(index);
		}
		// Relies on index lying in the loaded window; the "new game" tile was handed to the base
		// class above.
		Challenge ch = challenges[index - challengeOffset];
		ChallengeGame[] games = Management.getInstance().getDatabaseHelper().getGamesForChallenge(ch);
		Table tab = new Table(getSkin());
		// The heading shows the result, the opponent and the challenge time in the locale's short
		// date and time format.
		tab.add(ch.getResult() + " vs " + ch.getEnemyname() + " ("
				+ DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(ch.getTimestamp()))
				+ ")", "smaller-font", Color.WHITE).fillX().expandX().row();

		ColumnList<ChallengeGame> list = new ColumnList<ChallengeGame>(getSkin(), "smaller");
		// Columns are headed Mode, the "me" text, the opponent's name and an empty title, with
		// scaling turned off for the first.
		list.setColumns("Mode", Management.getInstance().getTexts().get("me"), ch.getEnemyname(), "")
				.setAlignment(0, Align.left).setAlignment(1, Align.center).setAlignment(2, Align.center)
				.setAlignment(3, Align.right).setScale(0, false);
		list.setItems(games);
		tab.add(list.getHeader()).fillX().expandX().row();

		final ScrollPane scrl = new ScrollPane(list, getSkin());
		tab.add(scrl).fillX().top().expand();

		return tab;
	}

	@Override
	protected String getElementFirstTouchText(int index) {

		return Management.getInstance().getTexts().get("newgamedescr");

	}

	@Override
	protected boolean secondTouch(int index) {
		if (index == count) {
			game.setScreen(new NewChallengeFriendMenu(game));
		} else {
			// Opens the games of the selected challenge, found through the same window offset used
			// for drawing.
			game.setScreen(new ChallengeGamesMenu(game, challenges[index - challengeOffset].getCid(), true));
			return false;
		}
		return false;
	}

}
