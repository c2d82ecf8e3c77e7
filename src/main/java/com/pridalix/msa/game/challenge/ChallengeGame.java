/*
 * Holds one game of a challenge, with both players' results and handicaps, who moved first and a
 * recording, and turns the results into win, lateness and outcome checks that
 * Challenge.computeResult combines across games. A result of -1 marks a result not yet in, -2 a
 * player who was too late and -3 a cancelled game. The mode's goal decides whether a higher result
 * is better. toString(col) supplies the cells of a four-column table row.
 */
package com.pridalix.msa.game.challenge;

import com.pridalix.msa.game.Recording;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.utils.ColumnList;

public class ChallengeGame implements ColumnList.ColumnData {

	private Challenge challenge;
	private int gid;
	private GameMode mode;
	private long hash;
	private float myResult, enemyResult;
	private long timestamp;
	private boolean enemyFirst;
	private float myhandicap, enemyhandicap;
	private Recording recording;

	public ChallengeGame(Challenge challenge, int gid, GameMode mode, long hash, float myResult, float enemyResult, long timestamp, boolean enemyFirst, float myhandicap, float enemyhandicap, Recording recording) {
		this.challenge=challenge;
		this.gid=gid;
		this.mode=mode;
		this.hash = hash;
		this.myResult=myResult;
		this.enemyResult=enemyResult;
		this.timestamp=timestamp;
		this.enemyFirst = enemyFirst;
		this.myhandicap = myhandicap;
		this.enemyhandicap = enemyhandicap;
		this.recording = recording;
	}
	
	/**
	 * Did me win?
	 */
	public boolean isMyWin() {
		boolean result = true;
		// Neither side wins while a result is -1, and a tie wins for nobody; otherwise the
		// comparison must agree with the goal, e.g. with greater better, 5 against 3 is a win.
		if (myResult==-1 || enemyResult==-1)
			result = false;
		else if (myResult==enemyResult || mode.getGoal().isGreaterBetter()!=(myResult>enemyResult))
			result = false;
		return result;
	}

	/**
	 * Was the player too late?
	 */
	public boolean isMeTooLate() {
		return myResult == -2;
	}

	public boolean isCanceled()
	{
		return myResult == -3 || enemyResult == -3;
	}
	
	/**
	 * Was the enemy too late?
	 */
	public boolean isEnemyTooLate() {
		return enemyResult == -2;
	}

	/**
	 * Did the enemy win?
	 */
	public boolean isEnemyWin() {
		boolean result = true;
		if (myResult==-1 || enemyResult==-1)
			result = false;
		else if (myResult==enemyResult || mode.getGoal().isGreaterBetter()!=(myResult<enemyResult))
			result = false;
		return result;
	}

	public long getHash() {
		return hash;
	}

	public void setHash(long hash) {
		this.hash = hash;
	}
	
	public void setRecording(Recording recording) {
		this.recording = recording;
	}

	public Recording getRecording() {
		return recording;
	}

	public float getMyhandicap() {
		return myhandicap;
	}

	public float getEnemyhandicap() {
		return enemyhandicap;
	}

	public void setMyhandicap(float myhandicap) {
		this.myhandicap = myhandicap;
	}

	public void setEnemyhandicap(float enemyhandicap) {
		this.enemyhandicap = enemyhandicap;
	}

	public Challenge getChallenge() {
		return challenge;
	}

	public void setChallenge(Challenge challenge) {
		this.challenge = challenge;
	}

	public int getGid() {
		return gid;
	}

	public void setGid(int gid) {
		this.gid=gid;
	}
	
	public GameMode getMode() {
		return mode;
	}
	
	public void setMode(GameMode mode) {
		this.mode = mode;
	}
	
	public float getMyResult() {
		return myResult;
	}
	
	public void setMyResult(float myResult) {
		this.myResult = myResult;
	}

	public void setMyResultIfNotNewer(float myResult) {
		// Ignores -1 so an unset value never overwrites a stored result.
		if (myResult != -1)
			this.setMyResult(myResult);
	}
	
	public float getEnemyResult() {
		return enemyResult;
	}
	
	public void setEnemyResult(float enemyResult) {
		this.enemyResult = enemyResult;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public boolean isEnemyFirst() {
		return enemyFirst;
	}

	public void setEnemyFirst(boolean enemyFirst) {
		this.enemyFirst = enemyFirst;
	}

	@Override
	public String toString(int col) {
		String s;
		switch (col) {
		case 0:
			s = getMode().getName().replace("- ", "");
			break;
		case 1:
			// Infinite shows "-" and -1 an empty cell; otherwise the result and the handicap in
			// thousandths, e.g. 12.5 with handicap 0.25 gives "12.50 (250)".
			s = Double.isInfinite(getMyResult()) ? "-" : getMyResult()==-1 ? "" : String.format("%.2f (%.0f)", getMyResult(), getMyhandicap()*1000);
			break;
		case 2:
			s = Double.isInfinite(getEnemyResult()) ? "-" : getEnemyResult()==-1 ? "" : String.format("%.2f (%.0f)", getEnemyResult(), getEnemyhandicap()*1000);
			break;
		case 3:
			// "0" on equal results, "-" when my result is worse for the goal, else "+".
			s = getMyResult() == getEnemyResult() ? "0" :  getMode().getGoal().isGreaterBetter() == (getMyResult() < getEnemyResult()) ? "-" : "+";
			break;
		default:
			s = "";
		}
		return s;
	}

	public boolean isFinished()
	{
		return myResult!=-1 && enemyResult != -1;
	}

	/**
	 * Do i have to play now?
	 */
	public boolean isMyTurn() {
		return !isEnemyFirst() || getEnemyResult() != -1;
	}

	/**
	 * What is the outcome of the game.
	 */
	public Outcome getOutcome() {
		// Enemy lateness is checked before mine, so a game with both at -2 counts as Won here,
		// while Challenge.computeResult checks mine first.
		return isEnemyTooLate() ? Outcome.Won :
				isMeTooLate() ? Outcome.Loss :
					!isFinished() ? Outcome.Running :
						myResult == enemyResult ? Outcome.Draw :
				mode.getGoal().isGreaterBetter() == myResult > enemyResult ? Outcome.Won : Outcome.Loss;
	}
		
}
