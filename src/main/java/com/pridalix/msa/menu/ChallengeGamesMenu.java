/*
 * Lists the games of one challenge against a friend as tiles and lets the player start the next
 * game when it is their turn. initialize loads the challenge and its games from the local
 * database, then picks a GameState from the last game's two results, the challenge outcome and who
 * started. That state decides whether an extra "choose game" tile is appended and what tapping the
 * last tile does. Finishing a game, resuming the screen or receiving new web data replaces this
 * screen with a fresh instance and pops the old one, so the state is always rebuilt from the
 * database.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.pridalix.msa.GameScreen;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.game.challenge.Challenge;
import com.pridalix.msa.game.challenge.ChallengeGame;
import com.pridalix.msa.game.challenge.Outcome;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.management.WebHelper;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.utils.plotting.Barplot;

import java.util.Arrays;
import java.util.HashSet;

/**
 * A result of -1 on either side means that player has not yet played that game.
 */
public class ChallengeGamesMenu extends FourTileMenu{
	private int cid;
	private Challenge challenge;
	private ChallengeGame[] games;
	/**
	 * Chosen once in initialize; drives getCount, the extra tile and secondTouch.
	 */
	private GameState state;
	/**
	 * When true, initialize asks the server for new challenge data; reloads triggered by that
	 * request pass false, so a reload cannot start another request.
	 */
	private boolean update;
	private BitmapFont gameFont;

	

	public ChallengeGamesMenu(MsaGame game,int cid,boolean update) {
		super(game,true);
		this.cid=cid;
		this.update=update;
	}
	
	@Override
	protected int getCount() {
		return games.length+(state.showNewgame()?1:0);
	}
	
	
	@Override
	protected void initialize(Table table,float w,float h,float xcm,float ycm,float cm) {
		challenge=Management.getInstance().getDatabaseHelper().getChallenge(cid);
		title = Management.getInstance().getTexts().get("challengevs") + " " + challenge.getEnemyname();
		games=Management.getInstance().getDatabaseHelper().getGamesForChallenge(challenge);
		// More games counted as played than stored locally means a game exists that has not yet
		// arrived here, so a placeholder with GameMode.empty stands in for it as the last tile.
		if (Management.getInstance().getDatabaseHelper().getChallengesPlayed(challenge.getCid())>games.length) {
			games=Arrays.copyOf(games, games.length+1);
			games[games.length-1]=new ChallengeGame(challenge,-1,GameMode.empty,0,-2,-1,0,false,0,0,null);
		} 
		// The state branches are checked in order, so a finished challenge is only detected after
		// the two one-sided cases have been ruled out.
		int last=games.length-1;
		if (games.length==0){
			if (challenge.isMefirst()){
				state=new MeInitialGame();
			} else {
				state=new FriendIsNext();
			}
		} else if (games[last].getEnemyResult()!=-1 && games[last].getMyResult()==-1){
			if (Management.getInstance().getDatabaseHelper().getChallengesPlayed(challenge.getCid())==games.length){
				state=new NotYetReceived();
			} else {
				state=new MeChallengedByFriend();
			}
		}else if (games[last].getEnemyResult()==-1 && games[last].getMyResult()!=-1) {
			state=new FriendIsNext();
		} else if (challenge.getResult()!=Outcome.Running){
			state=new Finished();
		} else if (games[last].getEnemyResult()!=-1 && games[last].getMyResult()!=-1){
			if (games[last].isEnemyFirst()){
				state=new MeNextToChallengeFriend();
			} else {
				state=new FriendIsNext();
			}
		} else {
			throw new RuntimeException();
		}
		// Must run before super.initialize, which builds the tiles using getCount and therefore
		// needs games and state.
		if (update) {
			updateContent();
		} else {
			setRefreshSuccess("up to date");
		}
		super.initialize(table, w, h, xcm, ycm, cm);
		scrollToRight();
	}
	
	/**
	 * Returning from a game or another screen rebuilds this menu with update=true so results and
	 * the server state are reloaded.
	 */
	@Override
	public void resume() {
		super.resume();
		game.setScreen(new ChallengeGamesMenu(game, challenge.getCid(), true));
		game.popScreens(1);
	}
	
	@Override
	protected void drawElement(int index,Batch batch, float x, float y, float w, float h,boolean selected) {
		// Only reached when the state shows the extra tile, because getCount adds that index only
		// then.
		if (index==games.length) {
			game.getBigButton("Taste_300x300").draw(batch, x, y, w, h);
			drawStringWrappedCentered(Management.getInstance().getTexts().get("choosegame"), batch, Color.BLACK, x+w*.38f/3, y+h*.7f/3, w-w*.76f/3, h-h*.3f);
		} else {
			switch (games[index].getOutcome()){
			case Won: game.getBigButton("Sieg").draw(batch, x, y, w, h);break;
			case Draw: game.getBigButton("Unentschieden").draw(batch, x, y, w, h);break;
			case Loss: game.getBigButton("Niederlage").draw(batch, x, y, w, h);break;
			case Running: game.getBigButton("Laufend").draw(batch, x, y, w, h);break;
			}
			drawStringWrappedCentered(games[index].getMode().getName(), batch, Color.WHITE, x+w*.38f/3, y+h*.7f/3, w-w*.76f/3, h-h*.3f);
		}
}

	/**
	 * For the two players, shows the game's result and difficulty as bars (enemy in bin 0, me in
	 * bin 1) plus the mode description; the extra tile falls back to the default actor.
	 */
	protected Actor getElementFirstTouchActor(int index){
		if (index>=games.length){
			return super.getElementFirstTouchActor(index);
		}
		float cm=Gdx.graphics.getPpcX();
		Table tab=new Table(getSkin());
		Barplot.BarplotStyle style=new Barplot.BarplotStyle(getSkin().get(Barplot.BarplotStyle.class));
		style.font=getSkin().getFont("smaller-font");
		Barplot barplot=new Barplot(new String[]{challenge.getEnemyname(),Management.getInstance().getTexts().get("me")},style){
			Color[] cols=new Color[]{new Color(.7f,0,0,0.8f),new Color(0,.7f,0,0.8f)};
			@Override
			public Color getBarcolor(int bin) {
				return cols[bin];
			}
		};
		tab.add(barplot).prefHeight(Gdx.graphics.getPpcY()*1.5f).expandX().fillX().pad(0,cm*.15f,cm*.15f,cm*.15f).row();
		barplot.setXlab(games[index].getMode().getGoal().getResultName());
		// Unplayed sides (-1) are left out, so their bar stays empty.
		if (games[index].getEnemyResult()>-1) barplot.setFreq(0, games[index].getEnemyResult());
		if (games[index].getMyResult()>-1) barplot.setFreq(1, games[index].getMyResult());
		Barplot handicapBarplot=new Barplot(new String[]{challenge.getEnemyname(),Management.getInstance().getTexts().get("me")},style){
			Color[] cols=new Color[]{new Color(.7f,0,0,0.8f),new Color(0,.7f,0,0.8f)};
			@Override
			public Color getBarcolor(int bin) {
				return cols[bin];
			}
		};
		tab.add(handicapBarplot).prefHeight(Gdx.graphics.getPpcY()*1.5f).expandX().fillX().pad(0,cm*.15f,cm*.15f,cm*.15f).row();
		handicapBarplot.setXlab(Management.getInstance().getTexts().get("difficulty"));
		// Handicaps are floats, so they are scaled to integer bar heights, e.g. 0.75 becomes 750.
		handicapBarplot.setFreq(0, (int)(games[index].getEnemyhandicap()*1000));
		handicapBarplot.setFreq(1, (int)(games[index].getMyhandicap()*1000));
		Label descr=new Label(games[index].getMode().getDescription(),getSkin());
		descr.setWrap(true);
		tab.add(descr).pad(Gdx.graphics.getPpcX()*.15f).fill().expand();
		return new ScrollPane(tab, getSkin());
	}

	@Override
	protected String getElementFirstTouchText(int index) {
		return Management.getInstance().getTexts().get("newgamestartdescr");
	}
	
	@Override
	protected void updateContent() {
		Management.getInstance().getWebHelper().updateChallenges(login, createSimpleWaiter(new Callback<WebHelper.Request>() {
			
			@Override
			public void callback(WebHelper.Request para) {
				Management.getInstance().getWebHelper().getUpdateChallengesAction(new Callback<HashSet<Integer>>() {
					
					@Override
					public void callback(HashSet<Integer> para) {
						// The reload happens only when the returned set of changed challenges is
						// non-empty, so an update with no news leaves the screen as is.
						getChallengeFinishedCallback(false).callback(para);
						if (para.size()>0){
							//there is new data, reload the screen
							game.setScreen(new ChallengeGamesMenu(game, challenge.getCid(), false));
							game.popScreens(1);
						}
					}
				}).callback(para);
			}
		}, new Callback<WebHelper.Request>() {
			
			@Override
			public void callback(WebHelper.Request para) {
				if (para.getError()!=null){
					game.showMessage("Could not update challenges: " + para.getError());
				}
			}
		}, false));
	}

	
	/**
	 * Only the last tile can start a game: the extra tile for a new game, or the last existing
	 * game when answering a friend's challenge.
	 */
	@Override
	protected boolean secondTouch(int index) {
		if (index==getCount()-1 && state.isPlayable()){
			state.play();
		} else {
			return true;
		}
		return false;
 	}

	/**
	 * Plays the last game in the list with the same mode, hash and handicap the friend used,
	 * showing the friend's recording.
	 */
	private void answerChallenge(){
		final int index=games.length-1;
		final GameMode m=games[index].getMode();
		final long hash=games[index].getHash();
		final float myhandicap=games[index].getMyhandicap();
		// The cancel result is stored before play starts, so the database already holds a result
		// if the end action never runs.
		games[index].setMyResult(m.getCancelResult());
		Management.getInstance().getDatabaseHelper().updateChallengeGame(games[index]);

		game.play(new GameScreen(game,m,hash,myhandicap,games[index].getRecording()), new Callback<GameScreen>(){
			public void callback(final GameScreen gs){
				// Sends the cancel result to the server straight away with no waiter; the end
				// action later calls deleteOnHold on this request before sending the real result.
				final WebHelper.Request preReq = Management.getInstance().getWebHelper().submitChallengeFriend(login,games[index],Challenge.computeResult(games),null);
				Management.getInstance().getDatabaseHelper().setChallengesPlayed(challenge.getCid(), games.length);
				Callback<GameContext> endAction=new Callback<GameContext>() {

					@Override
					public void callback(GameContext para) {
						// A cancelled game that was not saved keeps the cancel result; otherwise
						// the mode's goal computes the result from the finished context.
						if (para.isCancelled() && !para.isSuccessSave()){
							games[index].setMyResult(m.getCancelResult());
						} else {
							games[index].setMyResult(m.getGoal().getResult(para));
						}						
						games[index].setRecording(para.getRecorder().getRecording());
						Management.getInstance().getDatabaseHelper().updateChallengeGame(games[index]);
						preReq.deleteOnHold();
						Management.getInstance().getWebHelper().submitChallengeFriend(login, games[index], Challenge.computeResult(games), createWaiter(Management.getInstance().getWebHelper().getUpdateChallengesAction(getChallengeFinishedCallback(true)), Management.getInstance().getTexts().get("challengevs")+" "+ challenge.getEnemyname(),null, Management.getInstance().getTexts().get("errorsend"),false));
					}
				};
				gs.getContext().setEndAction(endAction);
				// The friend's result is given as the goal to beat.
				gs.getContext().setGoalPoints(games[index].getEnemyResult());
			}
		});
	}
	

	/**
	 * The default state shows no extra tile, cannot be played, and play does nothing.
	 */
	private abstract class GameState{
		public boolean showNewgame(){
			return false;
		}
		
		public boolean isPlayable(){
			return showNewgame();
		}
		
		public boolean play(){
			return false;
		}
	}
	
	private class MeInitialGame extends GameState{

		@Override
		public boolean showNewgame() {
			return true;
		}
		
		@Override
		public boolean play() {
			game.setScreen(new ChallengeChooseModeMenu(game, challenge,games.length));
			return true;
		}
		
	}
	/**
	 * No extra tile, but the last existing game is playable; play answers it with answerChallenge.
	 */
	private class MeChallengedByFriend extends GameState{

		@Override
		public boolean play() {
			answerChallenge();
			return true;
		}

		@Override
		public boolean isPlayable() {
			return true;
		}
	}

	/**
	 * Both NotYetReceived, FriendIsNext and Finished keep all defaults, so the screen only shows
	 * the existing games.
	 */
	private class NotYetReceived extends GameState{
	}
	
	private class MeNextToChallengeFriend extends GameState{

		@Override
		public boolean showNewgame() {
			return true;
		}
		
		@Override
		public boolean play() {
			game.setScreen(new ChallengeChooseModeMenu(game, challenge,games.length));
			return true;
		}
	}
	
	private class FriendIsNext extends GameState{
		
	}
	
	private class Finished extends GameState{
		
	}

}
