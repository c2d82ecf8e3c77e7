/*
 * One row of a top list: place, name, challenge day, time of day, total game time and a recording,
 * reachable through getters and setters. toString(col) renders columns 0 to 3 as text for
 * ColumnList; any other index gives an empty string, and the day and recording are never rendered.
 */
package com.pridalix.msa.utils;

import com.pridalix.msa.game.Recording;

import java.text.DateFormat;
import java.util.Date;

public class TopListEntry implements ColumnList.ColumnData {
	private int place;
	private String name;
	private long dayOfChallenge;
	private long timeInDay;
	private float gameTotalTime;
	private Recording recording;

	public TopListEntry(int place, String name, long dayOfChallenge, long timeInDay, float gameTotalTime, Recording recording) {
		this.place = place;
		this.name = name;
		this.dayOfChallenge = dayOfChallenge;
		this.timeInDay = timeInDay;
		this.gameTotalTime = gameTotalTime;
		this.recording = recording;
	}

	public int getPlace() {
		return place;
	}

	public void setPlace(int place) {
		this.place = place;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDayOfChallenge() {
		return dayOfChallenge;
	}

	public void setDayOfChallenge(long dayOfChallenge) {
		this.dayOfChallenge = dayOfChallenge;
	}

	public long getTimeInDay() {
		return timeInDay;
	}

	public void setTimeInDay(long timeInDay) {
		this.timeInDay = timeInDay;
	}

	public float getGameTotalTime() {
		return gameTotalTime;
	}

	public void setGameTotalTime(float gameTotalTime) {
		this.gameTotalTime = gameTotalTime;
	}

	public Recording getRecording() {
		return recording;
	}

	public void setRecording(Recording recording) {
		this.recording = recording;
	}

	@Override
	public String toString(int col) {
		String s;
		switch(col) {
			case 0:
				s = place+".";
				break;
			case 1:
				s = correct(name);
				break;
			case 2:
				// timeInDay is read as epoch milliseconds and shown as a short time in the default
				// locale and time zone.
				s = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(timeInDay));
				break;
			case 3:
				// One decimal with a cm suffix, so 12.34f gives "12.3 cm"; the decimal separator
				// follows the default locale.
				s = String.format("%.1f cm", gameTotalTime);
				break;
			default:
				s="";
		}
		return s;
	}
	
	/**
	 * name must not be null. An empty name shows as "You"; a name over 15 characters keeps its
	 * first 13 and gains "...", so a 20-character name becomes 16 characters.
	 */
	private String correct(String name) {
		if (name.equals("")) {
			name = "You";
		} else if (name.length() > 15)
			name = name.substring(0, 13) + "...";
		return name;
	}

}
