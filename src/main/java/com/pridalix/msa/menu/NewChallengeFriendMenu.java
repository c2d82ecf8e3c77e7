/*
 * Shows the locally known opponents as tiles, plus one trailing tile that opens a search by name,
 * and starts or resumes a challenge against the chosen opponent. Every tile method treats index
 * players.length as the search tile and any lower index as an entry of the players array. A search
 * sends a request with a SearchListener, whose response either reports an award, opens a
 * SearchResultDialog or shows a message. Choosing a player in that dialog goes through
 * startOrContinue, the same path as tapping a known player's tile.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.game.challenge.Challenge;
import com.pridalix.msa.game.challenge.EnemyPlayer;
import com.pridalix.msa.game.management.Billing;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.management.WebHelper;
import com.pridalix.msa.input.AppropriateKeyboard;
import com.pridalix.msa.utils.MyDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;

public class NewChallengeFriendMenu extends FourTileMenu {
	/**
	 * Loaded once in the constructor; updateContent does nothing, so this array is not re-read
	 * while the menu is open.
	 */
	private EnemyPlayer[] players;

	public NewChallengeFriendMenu(final MsaGame game) {
		super(game, true);
		players = Management.getInstance().getDatabaseHelper().getKnownPlayersOrdered();
	}

	@Override
	protected void initialize(final Table table, final float w, final float h, final float xcm, final float ycm,
			final float cm) {
		super.initialize(table, w, h, xcm, ycm, cm);
		scrollToRight();
	}

	@Override
	protected int getCount() {
		// One slot more than there are players, for the search tile: with 3 known players the
		// count is 4 and index 3 is the search tile.
		return players.length + 1;
	}

	@Override
	protected void drawElement(final int index, final Batch batch, final float x, final float y, final float w,
			final float h, final boolean selected) {
		if (index == players.length) {
			game.getBigButton("Unentschieden").draw(batch, x, y, w, h);
			// The text box is inset 12.67% of the width on each side and 23.33% of the height from
			// the bottom, with 70% of the height left: for a 300x300 tile that is x+38, y+70, 224
			// wide and 210 high.
			drawStringWrappedCentered(Management.getInstance().getTexts().get("searchplayer"), batch, Color.WHITE, x
					+ 0.12666667f * w, y + h * 0.23333333f, w - 0.25333333f * w, h - h * 0.3f);
		} else {
			// Opponents with a running challenge get a different button image from the others.
			if (players[index].isRunningChallenge()) {
				game.getBigButton("Laufend").draw(batch, x, y, w, h);
			} else {
				game.getBigButton("Taste_300x300").draw(batch, x, y, w, h);
			}
			drawStringWrappedCentered(players[index].getName(), batch, Color.WHITE, x + 0.12666667f * w, y + h
					* 0.23333333f, w - 0.25333333f * w, h - h * 0.3f);
		}
	}

	@Override
	protected String getElementFirstTouchText(final int index) {
		String text;
		if (index == players.length) {
			text = Management.getInstance().getTexts().get("searchname");
		} else {
			text = Management.getInstance().getTexts()
					.format("playerstats", players[index].getName(), players[index].getWons(), players[index].getDraws(), players[index].getLosses());
			// The running-game note is appended below the win/draw/loss stats, after a blank line.
			if (players[index].isRunningChallenge()) {
				text += "\n\n" + Management.getInstance().getTexts().get("gamerunning");
			}
		}
		return text;
	}

	@Override
	protected boolean secondTouch(final int index) {
		if (index == players.length) {
			final TextField input = new TextField("", getSkin());
			input.setMessageText(Management.getInstance().getTexts().get("entername"));
			input.setOnscreenKeyboard(new AppropriateKeyboard(input));
			// The dialog's result is true only from the search button; the cancel button and both
			// back keys pass false.
			final Dialog dia = new MyDialog("", game.getBlackSkin()) {
				@Override
				protected void result(final Object object) {
					if ((Boolean) object) {
						// The field text is read when the search button is pressed, and the same
						// text is given to the listener so the result dialog gets the searched
						// name.
						final WebHelper.Request request = Management
								.getInstance()
								.getWebHelper()
								.searchFriend(Management.getInstance().getDatabaseHelper().getLogin(), input.getText(),
										new SearchListener(input.getText()));
						// The wait started here is ended by finishWaitForRequest at the start of
						// SearchListener.response.
						setWaitForRequest(request, true);
					}
				}
			}.key(Keys.BACK, false).key(Keys.BACKSPACE, false);
			dia.getContentTable().add(Management.getInstance().getTexts().get("searchplayer")).center().expandX().colspan(2).row();
			dia.getContentTable().add(input).prefWidth(Gdx.graphics.getWidth() / 2);
			dia.button(Management.getInstance().getTexts().get("search"), true)
					.button(Management.getInstance().getTexts().get("cancel"), false).show(stage);
		} else {
			startOrContinue(players[index]);
		}
		return false;
	}

	private void startOrContinue(final EnemyPlayer enemy) {
		// A running challenge is looked up in the local database and opened directly, with no
		// network request.
		if (enemy.isRunningChallenge()) {
			final Challenge ch = Management.getInstance().getDatabaseHelper().getChallengeForEnemy(enemy.getId());
			game.setScreen(new ChallengeGamesMenu(game, ch.getCid(), true));
			game.popScreens(2);
		} else {
			// A new challenge is created on the server; on success the challenge list is updated,
			// and only then does the callback look up the new challenge.
			Management
					.getInstance()
					.getWebHelper()
					.createChallenge(
							Management.getInstance().getDatabaseHelper().getLogin(),
							enemy.getId(),
							createSimpleWaiter(Management.getInstance().getWebHelper()
									.getUpdateChallengesAction(new Callback<HashSet<Integer>>() {
										@Override
										public void callback(final HashSet<Integer> ids) {
											// The received ids are not used; the challenge is read
											// from the database, which the update step has just
											// refreshed.
											final Challenge ch = Management.getInstance().getDatabaseHelper()
													.getChallengeForEnemy(enemy.getId());
											game.setScreen(new ChallengeGamesMenu(game, ch.getCid(), true));
											game.popScreens(1);
										}
									}), getErrorMessageCallback(), true));
		}
	}

	/**
	 * Handles the search request's reply and keeps the searched name for the result dialog.
	 */
	private class SearchListener implements WebHelper.WebResponseListener {
		private String name;

		public SearchListener(final String name) {
			this.name = name;
		}

		@Override
		public void sending(final WebHelper.Request request) {
		}

		@Override
		public void response(final WebHelper.Request request) {
			// Called before any branch, so the wait ends whether the request fails, returns an
			// award or returns results.
			finishWaitForRequest();
			if (!request.hasError()) {
				@SuppressWarnings("unchecked")
				final ArrayList<Object> award = (ArrayList<Object>) request.getResponse().get("award");
				// A reply whose "award" list has at least two entries is handled as an award, and
				// its "found" list is then not read; the first entry also gives the title shown in
				// the message.
				if (award != null && award.size() >= 2) {
					final Billing bill = Management.getInstance().getBilling();
					if (bill.receivedAward((String) award.get(0), (String) award.get(1))) {
						game.showMessage(Management.getInstance().getTexts()
								.format("awarded", bill.getTitle((String) award.get(0))));
					}
				} else {
					@SuppressWarnings("unchecked")
					final ArrayList<Object> list = (ArrayList<Object>) request.getResponse().get("found");
					if (!list.isEmpty()) {
						new SearchResultDialog(name, list).show(stage);
					} else {
						game.showMessage(Management.getInstance().getTexts().get("noresults"));
					}
				}
			} else {
				game.showMessage(Management.getInstance().getTexts().get("error") + ": " + request.getError());
			}
		}
	}

	/**
	 * Lists the found players, without the logged-in one, and starts or continues a challenge with
	 * the selected player.
	 */
	private class SearchResultDialog extends MyDialog {
		List<EnemyPlayer> list;

		@SuppressWarnings("unchecked")
		public SearchResultDialog(final String name, ArrayList<Object> results) {
			super("", game.getBlackSkin());
			key(Keys.BACK, false);
			key(Keys.BACKSPACE, false);
			final int myid = Management.getInstance().getDatabaseHelper().getLogin().getId();
			list = new List<EnemyPlayer>(NewChallengeFriendMenu.this.getSkin());
			// Each entry is a JSON map with "id" and "name"; every player other than the logged-in
			// one is stored in the local database before being listed.
			for (final Object obj : results) {
				final Map<String, Object> map = (Map<String, Object>) obj;
				EnemyPlayer player = new EnemyPlayer(WebHelper.getJsonInt(map.get("id")),
						WebHelper.getJsonString(map.get("name")));
				// skip the logged-in player
				if (player.getId() != myid) {
					Management.getInstance().getDatabaseHelper().addPlayerInformation(player);
					list.getItems().add(player);
				}
			}
			ScrollPane scrollPane = new ScrollPane(list);
			Label label = new Label(Management.getInstance().getTexts().get("selectplayer") + ":", game.getBlackSkin());
			getContentTable().add(label).row();
			getContentTable().add(scrollPane).prefHeight(Gdx.graphics.getHeight() / 2).prefWidth(label.getPrefWidth())
					.row();
			final TextButton startButton = new TextButton(Management.getInstance().getTexts().get("start"),
					NewChallengeFriendMenu.this.getSkin());
			button(startButton, true);
			button(Management.getInstance().getTexts().get("cancel"), false);
			// The start button is enabled only while something is selected; this listener keeps it
			// in step with later selection changes.
			list.addListener(new ChangeListener() {
				@Override
				public void changed(final ChangeEvent event, final Actor actor) {
					startButton.setDisabled(list.getSelection().isEmpty());
				}
			});
			// Sets the button's first state from the list as built, since the listener fires only
			// on later changes.
			startButton.setDisabled(list.getSelection().isEmpty());
		}

		@Override
		protected void result(final Object object) {
			if ((Boolean) object) {
				// The start button is disabled while the selection is empty, so a true result
				// comes with a selected player.
				startOrContinue(list.getSelected());
			}
		}
	}

	@Override
	protected void updateContent() {
	}
}
