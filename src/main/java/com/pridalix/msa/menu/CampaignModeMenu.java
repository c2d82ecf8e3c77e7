/*
 * Lists one GameMode's campaign levels as tiles marked cleared, open or locked from the stored
 * campaign level. maxLevel caches that value; getCount loads it lazily, and a won game resets it
 * to -1 so the next call reloads it. Each level index maps to a fixed seed and difficulty d. The
 * first-touch preview and the game started on second touch use the same values, so both show the
 * same setup.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridalix.msa.GameScreen;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.OverviewScreen;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.utils.plotting.Barplot;

import java.util.Random;

public class CampaignModeMenu extends FourTileMenu {
	/**
	 * Number of cleared levels for the mode, or -1 while it has not been read from the database.
	 */
	private int maxLevel = -1;
	private GameMode mode;
	private int levels;
	public CampaignModeMenu(MsaGame game, GameMode mode) {
		super(game, true);
		this.mode = mode;
		// 20 tiles by default, 40 once the "levels" item is purchased or awarded.
		levels = 20;

		if (Management.getInstance().getBilling().isPurchasedOrAwarded("levels")) {
			levels = 40;
		}
	}

	@Override
	protected int getCount() {
		if (maxLevel == -1) {
			maxLevel = Management.getInstance().getDatabaseHelper().getCampaignLevel(mode);
		}
		// More than levels tiles appear only when more levels were already cleared; maxLevel 45
		// with levels 40 gives 45.
		return Math.max(maxLevel, levels);
	}

	@Override
	protected void initialize(final Table table, final float w, final float h, final float xcm, final float ycm,
			final float cm) {
		title = mode.getName().replace("- ", "");
		super.initialize(table, w, h, xcm, ycm, cm);
		scrollToLeft();

		// loads maxLevel before scrolling to it
		getCount();
		// Moves the view back from the maximal offset by one tile step for each cleared level
		// after the first; with maxLevel 5 that is 4 × (space + buttonWidth).
		setOffset(getMaximalOffset()-(maxLevel-1)*(space+buttonWidth));

	}

	@Override
	protected void drawElement(int index, final Batch batch, final float x, final float y, final float w, final float h,
			boolean selected) {

		// index is zero-based and maxLevel counts cleared levels, so with maxLevel 3 indices 0 to
		// 2 are cleared, index 3 (Level 4) is open and later ones are locked.
		if (index < maxLevel) {
			game.getBigButton("LevelGeschafft").draw(batch, x, y, w, h);
		} else if (index == maxLevel) {
			game.getBigButton("SchlossOffen").draw(batch, x, y, w, h);

		} else {
			game.getBigButton("SchlossZu").draw(batch, x, y, w, h);
		}
		drawStringWrappedCentered("Level " + (index + 1), batch, Color.WHITE, x, y + 0.75f * h, w, h * 0.1f);

	}

	@Override
	protected Actor getElementFirstTouchActor(int index) {
		if (index > maxLevel) {
			return null;
		}
		// Difficulty rises from 0 toward 1 with the level: level 1 gives 0, and level 11 gives 1 −
		// e^−1 ≈ 0.632, which the bar plot shows as 63.
		float d=(float) (1-Math.exp(-((index+1)-1f)/10));
		
		// Same seed formula as in secondTouch, so the overview shows the game this level starts.
		long seed = mode.getId().hashCode() + index * 113;
		
		float cm = Gdx.graphics.getPpcX();
		
		// A separate seed drives the generated address, so the text is the same each time a
		// level's panel opens.
		Random rnd = new Random(mode.getId().hashCode() + index * 13);
		String mail = MsaGame.getInstance().generateAddress(rnd);
		helpField.setWrap(true);
		helpField.setFontScale(0.8f);
		helpField.setText(Management.getInstance().getTexts().format("savemail", mail));
		
		Table tab = new Table(getSkin());
		
		tab.add(helpField).pad(Gdx.graphics.getPpcX() * 0.15f).fillX().expandX();

		ImageButton view = new ImageButton(game.getSmallButton("View"));
		tab.add(view).right().pad(cm * 0.1f).row();
		view.scaleBy(0.4f);
		view.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {

				Management.getInstance().getSounds().playClick2();
				game.setScreen(new OverviewScreen(game, mode, seed, d));
			}

		});

		Barplot.BarplotStyle style=new Barplot.BarplotStyle(getSkin().get(Barplot.BarplotStyle.class));
		style.font=getSkin().getFont("smaller-font");
		Barplot barplot = new Barplot(new String[] { " " }, style) {
			Color col = new Color(0, 0, 0.7f, 0.8f);

			@Override
			public Color getBarcolor(int bin) {
				return col;
			}

		};
		
		tab.add(barplot).prefHeight(Gdx.graphics.getPpcY() * 1.5f).expandX().fillX()
				.pad(0, cm * 0.15f, cm * 0.15f, cm * 0.15f).colspan(2).row();
		barplot.setXlab(mode.getOption().toString());
		barplot.setFreq(0, (int)(100*d));
		barplot.setMaxFreq(100);
		barplot.setyLabMargin(0);
		return new ScrollPane(tab, getSkin());

	}

	@Override
	protected String getElementFirstTouchText(int index) {
		return "Level " + (index + 1);
	}

	@Override
	protected boolean secondTouch(final int index) {
		// Reloads maxLevel if an ended game reset it, so the lock check uses the current value.
		getCount();
		// A locked level is not started.
		if (index > maxLevel) {
			return false;
		}
		long seed = mode.getId().hashCode() + index * 113;
		float level = index + 1;
		float d=(float) (1-Math.exp(-(level-1f)/10));
		Callback<GameContext> endAction = new Callback<GameContext>() {

			@Override
			public void callback(GameContext context) {
				// The stored level only rises; replaying an earlier level leaves a higher value
				// alone. Resetting maxLevel and invalidating makes the tiles pick up the new
				// value.
				if (context.isSuccess() || context.isSuccessSave()) {
					if (Management.getInstance().getDatabaseHelper().getCampaignLevel(mode) < index + 1) {
						Management.getInstance().getDatabaseHelper().setCampaignLevel(mode, index + 1);
					}
					maxLevel = -1;
					invalidate();
				}
			}
		};
		game.play(new GameScreen(game, mode, seed,d, null), new Callback<GameScreen>() {
			
			@Override
			public void callback(GameScreen gameScreen) {
				gameScreen.getContext().setEndAction(endAction);
			}

		});
		return false;
	}

	@Override
	protected void updateContent() {

	}

}
