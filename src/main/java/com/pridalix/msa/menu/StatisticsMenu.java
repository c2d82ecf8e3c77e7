/*
 * Builds a scrollable statistics screen with three parts. The first is the player's world rank, a
 * top list and the player's handicap with a histogram, all loaded asynchronously through the web
 * helper. The second is a loss/draw/win bar plot for each known opponent, read from the local
 * database, and the third is one for each game mode. Buttons in a row at the top scroll the pane
 * to the ranking, opponent or mode section. Each web section has a small cell that shows a wait
 * animation while its request is sent, then a success or fail image, and clicking that image sends
 * the request again. The handicap field, written by the handicap response, is read by the
 * histogram to colour one bin red.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.game.Login;
import com.pridalix.msa.game.challenge.EnemyPlayer;
import com.pridalix.msa.game.management.DatabaseHelper;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.management.WebHelper;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.utils.ColumnList;
import com.pridalix.msa.utils.UpdateActorDecorator;
import com.pridalix.msa.utils.Utils;
import com.pridalix.msa.utils.plotting.Barplot;
import com.pridalix.msa.utils.plotting.Histogram;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

public class StatisticsMenu extends BaseMenu
{
	/**
	 * Stays -1 until a handicap response arrives, so the histogram compares each bin against
	 * (int)(-1 * 100) = -100.
	 */
	protected float handicap = -1;
	
	/**
	 * Pixels per centimetre divided by four, so each refresh icon is a quarter centimetre wide and
	 * high.
	 */
	private float iconWidth = Gdx.graphics.getPpcX() / 4;
	private float iconHeight = Gdx.graphics.getPpcY() / 4;
	/**
	 * Read once in the constructor and passed to every web request this screen sends.
	 */
	private Login login;
	public StatisticsMenu(MsaGame game)
	{
		super(game, false);
		login = Management.getInstance().getDatabaseHelper().getLogin();
	}
	@Override
	protected void updateContent()
	{
		
	}
	@Override
	protected void initialize(Table table, float w, float h, final float xcm, final float ycm, final float cm)
	{
		super.initialize(table, w, h, xcm, ycm, cm);
		// This changes the style object stored in the skin, so the new sizes apply to every slider
		// that uses this style.
		Slider.SliderStyle sliderStyle = getSkin().get("default-horizontal", Slider.SliderStyle.class);
		sliderStyle.background.setMinHeight(ycm / 6);
		sliderStyle.knob.setMinHeight(ycm / 3);
		sliderStyle.knob.setMinWidth(xcm / 6);
		// add navigation
		final HorizontalGroup navi = new HorizontalGroup();
		table.add(navi).left().pad(cm / 4, cm / 2, 0, 0).row();
		// add options
		final Table opt = new Table(getSkin());
		opt.top();
		opt.setBackground(Utils.getInstance().getBackground(new Color(1, 1, 0, 0.2f)));
		// Every section below is added to opt, so all of them scroll together inside this pane.
		final ScrollPane scroller = new ScrollPane(opt);
		table.add(scroller).pad(0, cm / 2, cm / 2, cm / 2).fill().expand();
		// add player's ranking
		final Table rg = new Table(getSkin());
		final Cell<Label> rankText = rg.add(Management.getInstance().getTexts().get("worldrank")).left();
		// Left empty here; the refresh methods later put the wait animation, then a success or
		// fail image, into this cell.
		final Cell<Actor> rankRefresh = rg.add().prefWidth(iconWidth).prefHeight(iconHeight).padLeft(0.3f * cm);
		opt.add(rg).left().pad(0.3f * cm, 0.3f * cm, 0, 0.3f * cm).row();
		final Slider ranking = new Slider(0, 1, 1, false, getSkin());
		opt.add(ranking).expandX().fillX().pad(0, 0.3f * cm, 0.3f * cm, 0.3f * cm).row();
		ranking.setValue(Float.NaN);
		// Removes the last listener added to the slider, which is its own drag handling, so the
		// slider only displays the rank and the user cannot move it.
		ranking.getListeners().pop();
		updateRanking(rankText, rankRefresh, ranking);
		
		
		// add toplist
		final ColumnList<WorldwidePlayer> toplist = new ColumnList<WorldwidePlayer>(getSkin(), "smaller")
			.setColumns(Management.getInstance().getTexts().get("place"), "Name", "Handicap")
			.setAlignment(0, Align.center).setAlignment(1, Align.left).setAlignment(2, Align.right)
			.setScale(1, true);
		// Ten blank placeholder rows keep the list at its size until the web response replaces
		// them.
		toplist.setItems(WorldwidePlayer.createEmpty(10));
		UpdateActorDecorator upd = new UpdateActorDecorator(toplist);
		Management.getInstance().getWebHelper().getTopList(login, upd.waitForWeb(
			Management.getInstance().getWebHelper().getTopListAction(new Callback<WorldwidePlayer[]>()
			{
				public void callback(final WorldwidePlayer[] players)
				{
					toplist.setItems(players);
				}
			})));
		// Copies the style before changing its background, so the list style stored in the skin is
		// left untouched.
		toplist.setStyle(new List.ListStyle(toplist.getStyle()));
		toplist.getStyle().background = Utils.getInstance().getBackground(bottomColor);
		opt.add(toplist.getHeader()).fillX().pad(0, 0.9f * cm, 0, 0.9f * cm).row();
		opt.add(upd).fillX().pad(0, 0.9f * cm, 0.3f * cm, 0.9f * cm).row();
		
		// add handicap
		Table ha = new Table(getSkin());
		ha.add("Handicap:").left();
		final Cell<Label> handicapCell = ha.add("")
			.padLeft(0.3f * cm);
		final Cell handicapRefresh = ha.add().prefWidth(iconWidth).prefHeight(iconHeight).padLeft(0.3f * cm);
		opt.add(ha).left().pad(0.3f * cm, 0.3f * cm, 0, 0.3f * cm).row();
		
		updateHandicap(handicapCell, handicapRefresh);
		
		// add ranking navi button
		TextButton naviButton = new TextButton(Management.getInstance().getTexts().get("worldwide"), game.getSkin());
		naviButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				// Scrolls so that the rectangle of the rank row, in opt's coordinates, comes into
				// view.
				scroller.scrollTo(0, rg.getY(), rg.getWidth(), rg.getHeight());
			}
		});
		navi.addActor(naviButton);
		
		// add handicap histogram
		Table hg = new Table(getSkin());
		hg.add(Management.getInstance().getTexts().get("handicap")).left();
		final Cell<Actor> histoRefresh = hg.add().prefWidth(iconWidth).prefHeight(iconHeight).padLeft(0.3f * cm);
		opt.add(hg).left().pad(0.3f * cm, 0.3f * cm, 0, 0.3f * cm).row();
		final Histogram histogram = new Histogram(0, 1000, 10, getSkin())
		{
			public Color getBarcolor(int bin)
			{
				// For example, a handicap of 0.237 gives 23, so only bin 23 is drawn red.
				return (int) (handicap * 100) == bin ? Color.RED : super.getBarcolor(bin);
			}
		};
		// The plot's preferred height is a third of the screen width.
		opt.add(histogram).prefHeight(Gdx.graphics.getWidth() / 3).expandX().fillX().pad(0, 0.3f * cm, 0.3f * cm, 0.3f * cm).row();
		histogram.setXlab("Handicap");
		updateHistogram(histoRefresh, histogram);
		
		// add knownplayers / pointwise games 
		DatabaseHelper dh = Management.getInstance().getDatabaseHelper();
		// Slot 0 holds the label of the first opponent shown and slot 1 the bar plot of the last
		// one; together they mark the span the enemies button scrolls to.
		final Actor[] enemyAnchor = new Actor[2];
		for (EnemyPlayer player : dh.getKnownPlayersOrdered())
		{
			int total = player.getLosses() + player.getDraws() + player.getWons();
			// Opponents without any recorded game get no section.
			if (total > 0)
			{
				Cell<Label> pl = opt.add(Management.getInstance().getTexts().format(
					"vsgames", player.getName(), player.getId(), total)).left().pad(0.3f * cm, 0.3f * cm, 0, 0.3f * cm);
				if (enemyAnchor[0] == null)
					enemyAnchor[0] = pl.getActor();
				pl.row();
				Barplot barplot = new Barplot(new String[] {Management.getInstance().getTexts().get("loss"),
					Management.getInstance().getTexts().get("draw"), Management.getInstance().getTexts().get("won")}, getSkin())
				{
					// Colours are picked by bar index, so index 0 (loss) is red, 1 (draw) is blue
					// and 2 (won) is green, matching the order of the labels.
					Color[] cols = new Color[] {new Color(0.7f, 0, 0, 0.8f), new Color(0, 0, 0.7f, 0.8f), new Color(0, 0.7f, 0, 0.8f)};
					public Color getBarcolor(int bin)
					{
						return cols[bin];
					}
				};
				opt.add(barplot).prefHeight(Gdx.graphics.getPpcY() * 2).expandX().fillX().pad(0, 0.3f * cm, 0.3f * cm, 0.3f * cm).row();
				barplot.setXlab(Management.getInstance().getTexts().get("gamecount"));
				barplot.setFreq(0, player.getLosses());
				barplot.setFreq(1, player.getDraws());
				barplot.setFreq(2, player.getWons());
				enemyAnchor[1] = barplot;
			}
		}
		TextButton enemiesButton = new TextButton(Management.getInstance().getTexts().get("enemies"), game.getSkin());
		enemiesButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				// With no opponent sections there is nothing to scroll to.
				if (enemyAnchor[1] == null || enemyAnchor[0] == null)
					return;
				float bottom = enemyAnchor[1].getY();
				float top = enemyAnchor[0].getY() + enemyAnchor[0].getHeight();
				// Y grows upward, so top lies above bottom. If the span is taller than the
				// viewport, only its top part is shown: with top 900, bottom 200 and a viewport of
				// 500, the span of 700 is too tall, so the pane scrolls to 400 to 900.
				if (top - bottom > scroller.getHeight())
					scroller.scrollTo(0, top - scroller.getHeight(), rg.getWidth(), scroller.getHeight());
				else
					scroller.scrollTo(0, bottom, rg.getWidth(), top - bottom);
			}
		});
		navi.addActor(enemiesButton);
		
		
		// add times played per game mode, most played first
		final HashMap<String, int[]> map = dh.getGameModeStats();
		String[] modes = map.keySet().toArray(new String[0]);
		Arrays.sort(modes, new Comparator<String>()
		{
			public int compare(String o1, String o2)
			{
				// The arguments are swapped, so modes with more games come first. On equal totals,
				// ids are ordered alphabetically; totals of 7 for "b" and 7 for "a" put "a" first.
				int out = Integer.compare(Utils.sum(map.get(o2)), Utils.sum(map.get(o1)));
				if (out == 0)
					out = o1.compareTo(o2);
				return out;
			}
		});
		final Actor[] modeAnchor = new Actor[2];
		for (String mode : modes)
		{
			int[] data = map.get(mode);
			int total = Utils.sum(data);
			if (total > 0)
			{
				Cell<Label> pm = opt.add(Management.getInstance().getTexts().format("modegames",
					GameMode.idToMode.get(mode).getName().replace("- ", ""), total)).left().pad(0.3f * cm, 0.3f * cm, 0, 0.3f * cm);
				if (modeAnchor[0] == null)
					modeAnchor[0] = pm.getActor();
				pm.row();
				Barplot modeFreq = new Barplot(new String[] {Management.getInstance().getTexts().get("loss"),
					Management.getInstance().getTexts().get("draw"), Management.getInstance().getTexts().get("won")}, getSkin())
				{
					Color[] cols = new Color[] {new Color(0.7f, 0, 0, 0.8f), new Color(0, 0, 0.7f, 0.8f), new Color(0, 0.7f, 0, 0.8f)};
					public Color getBarcolor(int bin)
					{
						return cols[bin];
					}
				};
				opt.add(modeFreq).prefHeight(Gdx.graphics.getPpcY() * 2).expandX().fillX().pad(0, 0.3f * cm, 0.3f * cm, 0.3f * cm).row();
				modeFreq.setXlab(Management.getInstance().getTexts().get("gamecount"));
				// Bar i shows data[i] under the i-th label.
				for (int i = 0; i < data.length; i++)
					modeFreq.setFreq(i, data[i]);
				modeAnchor[1] = modeFreq;
			}
		}
		TextButton modesButton = new TextButton(Management.getInstance().getTexts().get("modes"), game.getSkin());
		modesButton.addListener(new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				if (modeAnchor[1] == null || modeAnchor[0] == null)
					return;
				float bottom = modeAnchor[1].getY();
				float top = modeAnchor[0].getY() + modeAnchor[0].getHeight();
				if (top - bottom > scroller.getHeight())
					scroller.scrollTo(0, top - scroller.getHeight(), rg.getWidth(), scroller.getHeight());
				else
					scroller.scrollTo(0, bottom, rg.getWidth(), top - bottom);
			}
		});
		navi.addActor(modesButton);
		
	}
	
	
	/**
	 * Sends a rank request. The click listener calls this method again, so the wait image and the
	 * result image both act as retry buttons.
	 */
	private void updateRanking(final Cell<Label> rankText, final Cell<Actor> rankRefresh, final Slider ranking)
	{
		ClickListener upd = new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				updateRanking(rankText, rankRefresh, ranking);
			}
		};
		WebHelper wh = Management.getInstance().getWebHelper();
		wh.getRank(login, new WebHelper.WebResponseListener()
		{
			public void sending(WebHelper.Request request)
			{
				setRefreshing(rankRefresh, upd);
			}
			public void response(WebHelper.Request request)
			{
				Image img;
				if (!request.isCanceled() && !request.hasError())
				{
					img = new Image(Utils.getInstance().getSuccessTexture());
					int[] rank = wh.parseRank(request);
					// parseRank yields the place and the number of ranked players, shown as "place
					// / total".
					rankText.getActor().setText(Management.getInstance().getTexts().get("worldrank") + ": " + rank[0] + " / " + rank[1]);
					ranking.setRange(1, rank[1]);
					// Inverts the place so that better ranks sit further right: place 1 of 50
					// gives value 50, the right end, and place 50 gives 1.
					ranking.setValue(rank[1] - rank[0] + 1);
				}
				else
					img = new Image(Utils.getInstance().getFailTexture());
				// The result image, whether success or fail, is clickable to send the request
				// again.
				img.addListener(upd);
				rankRefresh.setActor(img);
			}
		});
	}
	/**
	 * Requests the handicap, stores it in the field used for histogram colouring and shows it
	 * scaled by 1000.
	 */
	private void updateHandicap(final Cell<Label> handicapCell, final Cell<Actor> handicapRefresh)
	{
		ClickListener upd = new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				updateHandicap(handicapCell, handicapRefresh);
			}
		};
		WebHelper wh = Management.getInstance().getWebHelper();
		wh.updateHandicap(login, new WebHelper.WebResponseListener()
		{
			public void sending(WebHelper.Request request)
			{
				setRefreshing(handicapRefresh, upd);
			}
			public void response(WebHelper.Request request)
			{
				Image img;
				if (!request.isCanceled() && !request.hasError())
				{
					handicap = request.getFloat("handicap");
					img = new Image(Utils.getInstance().getSuccessTexture());
					// The value is truncated, not rounded: 0.2379 is shown as 237.
					handicapCell.getActor().setText((int) (1000 * handicap) + "");
				}
				else
					img = new Image(Utils.getInstance().getFailTexture());
				img.addListener(upd);
				handicapRefresh.setActor(img);
			}
		});
	}
	/**
	 * Loads histogram data, where row 0 of the parsed array holds positions and row 1 holds
	 * counts.
	 */
	private void updateHistogram(final Cell<Actor> histoRefresh, final Histogram histogram)
	{
		ClickListener upd = new ClickListener()
		{
			public void clicked(InputEvent event, float x, float y)
			{
				updateHistogram(histoRefresh, histogram);
			}
		};
		WebHelper wh = Management.getInstance().getWebHelper();
		wh.getHistogram(login, new WebHelper.WebResponseListener()
		{
			public void sending(WebHelper.Request request)
			{
				setRefreshing(histoRefresh, upd);
			}
			public void response(WebHelper.Request request)
			{
				Image img;
				if (!request.isCanceled() && !request.hasError())
				{
					img = new Image(Utils.getInstance().getSuccessTexture());
					int[][] hist = wh.parseHistogram(request);
					// Clears earlier frequencies first, so bins from a previous load do not remain
					// after a refresh.
					histogram.clearFreq();
					for (int i = 0; i < hist[0].length; i++)
						histogram.setFreq(hist[0][i] * 10, hist[1][i]);
				}
				else
					img = new Image(Utils.getInstance().getFailTexture());
				img.addListener(upd);
				histoRefresh.setActor(img);
			}
		});
	}
	/**
	 * Sorts five uniform random numbers and returns the fourth smallest. This fourth order
	 * statistic of five uniforms follows a Beta(4, 2) distribution.
	 */
	private static double beta42()
	{
		Random rnd = new Random();
		double[] values = new double[5];
		for (int i = 0; i < values.length; i++)
			values[i] =  rnd.nextDouble();
		Arrays.sort(values);
		return values[3];
	}
	/**
	 * Puts an animated wait image into the cell and attaches the listener to it, so clicking while
	 * a request is loading sends it again.
	 */
	public void setRefreshing(final Cell<Actor> cell, ClickListener listener)
	{
		final Animation<TextureRegion> waitAnimation = Utils.getInstance().getWaitAnimation();
		final TextureRegionDrawable waitDrawable = new TextureRegionDrawable(waitAnimation.getKeyFrame(0));
		Image waitImage = new Image(waitDrawable);
		waitImage.addListener(listener);
		waitImage.addAction(new Action() // action that updates image
		{
			// Holds the elapsed time that selects the animation frame; restart sets it back to the
			// first frame.
			float total = 0; // stores state time
			@Override
			public void restart()
			{
				total = 0;
			}
			@Override
			public boolean act(float delta)
			{
				total += delta;
				waitDrawable.setRegion(waitAnimation.getKeyFrame(total));
				// Returning false means the action never finishes, so the image animates until it
				// is replaced in the cell.
				return false; // keep going on
			}
		});
		cell.setActor(waitImage);
	}
	
	/**
	 * One row of the top list: the place, the name and the handicap, one per column.
	 */
	public static class WorldwidePlayer implements ColumnList.ColumnData
	{
		private int place;
		private String name;
		private float handicap;
		public WorldwidePlayer(int place, String name, float handicap)
		{
			this.place = place;
			this.name = name;
			this.handicap = handicap;
		} 
		@Override
		public String toString(int col) // create string representation
		{
			// An empty name blanks every column, which is how the placeholders from createEmpty
			// show as empty rows. Otherwise column 2 shows 1000 times the handicap with two
			// decimals, so 0.2379 becomes 237.90, using the default locale's decimal separator.
			return name.length() == 0 ? "" : // replace with empty string
				col == 0 ? place + "." : col == 1 ? name : // remain otherwise
					String.format("%.2f", 1000 * handicap); // round handicap
		}
		public static WorldwidePlayer[] createEmpty(int n) // create empty players
		{
			WorldwidePlayer[] players = new WorldwidePlayer[n];
			for (int i = 0; i < players.length; i++)
				players[i] = new WorldwidePlayer(0, "", Float.NaN);
			return players;
		}
		
	}
}
