/*
 * Shows one tile per day for the last 100 days, with today on the right, for the daily challenge.
 * Days are the epoch time in milliseconds floored to whole UTC days, and each tile index is mapped
 * back to its day. The first touch loads that day's top list from the local database and refreshes
 * it from the server; the second touch starts the day's game using that list for the goals and the
 * leader's recording. Only a qualifying result on the current day is stored and sent to the
 * server.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.pridalix.msa.GameScreen;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.game.Recording;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.utils.ColumnList;
import com.pridalix.msa.utils.TopListEntry;
import com.pridalix.msa.utils.UpdateActorDecorator;

import java.text.DateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ChallengeOfTheDayMenu extends FourTileMenu{
	/**
	 * Number of day tiles; the last index, shown-1, is today.
	 */
	private int shown=100;
	private Array<TopListEntry> topList;
	/**
	 * Milliseconds in a day: 86,400,000.
	 */
	final long a_day=24*60*60*1000L;
	/**
	 * Captured at construction and resume, so a result is attributed to the day it was current
	 * when the screen was last shown, not when the game ends.
	 */
	private long currentTime;
	private long currentDay;
	
	public ChallengeOfTheDayMenu(MsaGame game){
		super(game,true);
		currentTime=System.currentTimeMillis();
		currentDay=standardize(currentTime);
	}
	
	@Override
	protected int getCount() {
		return shown;
	}
	
	@Override
	protected void initialize(Table table, float w, float h, float xcm,
			float ycm, float cm) {
		super.initialize(table, w, h, xcm, ycm, cm);
		scrollToRight();
	}
	
	/**
	 * Integer division drops the time within the day, e.g. 90,000,000 becomes 86,400,000.
	 */
	private long standardize(long time){
		return time/(a_day)*(a_day);
	}
	
	/**
	 * With 100 tiles, index 99 is today and index 0 is 99 days back.
	 */
	private long getTimeForIndex(int index){
		int daysBack=shown-index-1;
		return currentDay-daysBack*a_day;
	}
	
	@Override
	protected void updateContent() {
		invalidate();
	 }

	/**
	 * Days are counted in UTC, so their dates are shown in UTC as well.
	 */
	private static String formatDay(long day){
		DateFormat format=DateFormat.getDateInstance(DateFormat.SHORT);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date(day));
	}

	@Override
	protected void drawElement(int index, Batch batch, float x, float y, float w, float h, boolean selected) {
		String date=formatDay(getTimeForIndex(index));
		// Only today's tile uses the open-lock image.
		game.getBigButton(index==shown-1?"SchlossOffen":"SchlossZu").draw(batch, x, y, w, h);
		drawStringWrappedCentered(date,batch,Color.WHITE,x,y+0.75f*h,w,h*0.1f);
	}

	public void resume() {
		super.resume();
		currentTime=System.currentTimeMillis();
		currentDay=standardize(currentTime);
	};
	
	@Override
	protected Actor getElementFirstTouchActor(int index) {
		final long day=getTimeForIndex(index);
		final ColumnList<TopListEntry> list=new ColumnList<TopListEntry>(getSkin());
		list.setColumns(4).setAlignment(0,Align.right).setAlignment(2,Align.center).setAlignment(3,Align.right).setScale(0,false);
		// Also stores the list in topList, which secondTouch reads for the goals and recording, so
		// it relies on the first touch having loaded the same day.
		list.setItems(topList=Management.getInstance().getDatabaseHelper().getCotDTopList(day));
		ScrollPane scrl=new ScrollPane(list,getSkin());
		UpdateActorDecorator upd=new UpdateActorDecorator(scrl);
		Management.getInstance().getWebHelper().getChallengeOfTheDayList(Management.getInstance().getDatabaseHelper().getLogin(), day,upd.waitForWeb(Management.getInstance().getWebHelper().getChallengeOfTheDayListAction(new Runnable() {
			
			@Override
			public void run() {
				list.setItems(topList=Management.getInstance().getDatabaseHelper().getCotDTopList(day));
			}
		})));
		return upd;
	}

	@Override
	protected String getElementFirstTouchText(int index) {
		return Management.getInstance().getTexts().get("challengeof")+"\t \t "+ formatDay(getTimeForIndex(index));
	}
	
	/**
	 * The goal is the leader's total time and the secondary goal the tenth entry's; with fewer
	 * than ten entries the secondary goal is 0, so any ended game qualifies.
	 */
	protected boolean secondTouch(final int index) {
		final Callback<GameContext> endAction=new Callback<GameContext>() {
			
			@Override
			public void callback(GameContext para) {
				if (para.isEnded() && para.getMode().getGoal().getResult(para)>=para.getSecondaryGoalPoints()){
					// Older days can be replayed, but only a result for the current day is added
					// to the top list and sent to the server.
					if (currentDay==getTimeForIndex(index)){
						TopListEntry entry=new TopListEntry(0, Management.getInstance().getDatabaseHelper().getLogin().getName(), currentDay, currentTime, para.getMode().getGoal().getResult(para), para.getRecorder().getRecording());
						Management.getInstance().getDatabaseHelper().addCotDTopList(entry);
						Management.getInstance().getWebHelper().challengeOfTheDay(Management.getInstance().getDatabaseHelper().getLogin(), entry,createWaiter(null,Management.getInstance().getTexts().get("challengeofday"),Management.getInstance().getTexts().get("officialrank") + " ${rank}",Management.getInstance().getTexts().get("errorsend"),true));
						// Reloads the first-touch view so the new entry appears in the list.
						updateFirstTouch();
					}
				}
			}
		};
		Recording recording = null;
		if (topList.size>0) {
			recording = topList.get(0).getRecording();
		}
		game.play(new GameScreen(game,GameMode.challengeOfTheDayMode,getTimeForIndex(index),1,recording), new Callback<GameScreen>() {

			@Override
			public void callback(GameScreen gs) {
				gs.getContext().setEndAction(endAction);
				if (topList.size>0){
					gs.getContext().setGoalPoints(topList.get(0).getGameTotalTime());
					if (topList.size<10){
						gs.getContext().setSecondaryGoalPoints(0);
					} else {
						gs.getContext().setSecondaryGoalPoints(topList.get(9).getGameTotalTime());
					}
				} else {
					gs.getContext().setGoalPoints(0);
					gs.getContext().setSecondaryGoalPoints(0);
				}
			}
		});
		return true;
	}

}
