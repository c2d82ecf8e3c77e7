/*
 * Offers three game modes for one round of a challenge and starts the chosen one. The modes come
 * from a Random seeded with the challenge timestamp, so any device with the same challenge and
 * round number ngame gets the same three. Starting a game first registers it on the server with
 * the mode's cancel result. When the game ends, a second request sends the real result and the
 * recording.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.pridalix.msa.GameScreen;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.game.Recording;
import com.pridalix.msa.game.challenge.Challenge;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.management.WebHelper;
import com.pridalix.msa.game.mode.GameMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

public class ChallengeChooseModeMenu extends FourTileMenu {
	private GameMode[] modes;
	private Challenge challenge;

	public ChallengeChooseModeMenu(MsaGame game, Challenge challenge, int ngame) {
		super(game, true);
		modes = new GameMode[3];
		this.challenge = challenge;

		// advance the challenge-seeded generator past the draws of earlier games
		Random rnd = new Random(challenge.getTimestamp());
		int i;
		// Each earlier round used up modes.length draws, so round 2 discards 6 values before the
		// shuffle; rounds differ but stay reproducible.
		for (i = 0; i < modes.length * ngame; i++) {
			rnd.nextInt(GameMode.modes.length);
		}
		ArrayList<GameMode> list = new ArrayList<GameMode>(Arrays.asList(GameMode.modes));
		Collections.shuffle(list, rnd);

		// Takes the first three shuffled modes, which requires GameMode.modes to hold at least
		// three entries.
		for (i = 0; i < modes.length; i++) {
			modes[i] = list.get(i);
		}
	}

	@Override
	protected int getCount() {
		return modes.length;
	}

	@Override
	protected void drawElement(int index, final Batch batch, final float x, final float y, final float w, final float h,
			boolean selected) {

		game.getBigButton("Taste_300x300").draw(batch, x, y, w, h);
		drawStringWrappedCentered(modes[index].getName(), batch, Color.WHITE, x + w * 0.12666666666666666f, y + h
				* 0.23333333333333334f, w - w * 0.25333333333333335f, h - h * 0.3f);

	}

	@Override
	protected String getElementFirstTouchText(int index) {
		return modes[index].getDescription();

	}

	@Override
	protected boolean secondTouch(int index) {
		final GameMode mode = modes[index];
		// The current time serves as the game seed and is passed as the hash in both server
		// requests for this game.
		final long hash = System.currentTimeMillis();

		float myhandicap = MsaGame.computeDifficulty(challenge, true);
		float enemyhandicap = MsaGame.computeDifficulty(challenge, false);

		game.play(new GameScreen(game, mode, hash, myhandicap, null), new Callback<GameScreen>() {

			@Override
			public void callback(final GameScreen gs) {
				game.popScreens(2);
				// registers the game with the cancel result until the real result is sent
				WebHelper.Request preReq = Management.getInstance()
						.getWebHelper()
						.createChallengeGame(login, challenge, mode, myhandicap, enemyhandicap, hash,
								mode.getCancelResult(), null, null);
				// Stores the number of games for this challenge, counting the one just started.
				int games = Management.getInstance().getDatabaseHelper().getGamesForChallenge(challenge).length + 1;
				Management.getInstance().getDatabaseHelper().setChallengesPlayed(challenge.getCid(), games);
				final Callback<GameContext> endAction = new Callback<GameContext>() {

					@Override
					public void callback(GameContext context) {
						float myresult = mode.getGoal().getResult(context);
						// A cancelled game is reported with the mode's cancel result instead of
						// the goal's result.
						if (context.isCancelled()) {
							myresult = mode.getCancelResult();
						}

						Recording recording = context.getRecorder().getRecording();
						// Releases the pre-registered cancel-result request before sending the
						// final one with the recording.
						preReq.deleteOnHold();

						Management.getInstance()
								.getWebHelper()
								.createChallengeGame(
										login,
										challenge,
										mode,
										myhandicap,
										enemyhandicap,
										hash,
										myresult,
										recording,
										createWaiter(Management.getInstance().getWebHelper().getUpdateChallengesAction(null), Management.getInstance().getTexts().get("challengevs")+ " " + challenge.getEnemyname(),
												null, Management.getInstance().getTexts().get("errorsend"), false));
						updateFirstTouch();

					}

				};
				gs.getContext().setEndAction(endAction);
				gs.getContext().setFirstGameMode(true);

			}

		});
		return false;
	}

	@Override
	protected void updateContent() {

	}

}
