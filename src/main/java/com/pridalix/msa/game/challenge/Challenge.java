/*
 * Holds one challenge against an opponent, with both handicaps, a timestamp and a cached outcome,
 * and derives that outcome from the challenge's games. updateResult recomputes the stored result
 * through computeResult and reports when it first leaves Running.
 */
package com.pridalix.msa.game.challenge;

import com.pridalix.msa.MsaGame;

public class Challenge {
	
	private int cid, enemyid;
	private boolean mefirst;
	private String enemyname;
	private double myhandicap, enemyhandicap; 
	/**
	 * Cached outcome; replaced on each updateResult call.
	 */
	private Outcome result;	
	private long timestamp;

	public Challenge(int cid, boolean mefirst, int enemyid, String enemyname, double myhandicap, double enemyhandicap, Outcome result, long timestamp) {
		this.cid=cid;
		this.mefirst=mefirst;
		this.enemyid=enemyid;
		this.enemyname=enemyname;
		this.myhandicap = myhandicap;
		this.enemyhandicap = enemyhandicap;
		this.result = result;
		this.timestamp=timestamp;
	}
	
	public int getCid() {
		return cid;
	}

	public boolean isMefirst() {
		
		return mefirst;
	}

	public void setCid(int cid) {
		
		this.cid = cid;
	}

	public int getEnemyid() {
		
		return enemyid;
	}

	public void setEnemyid(int enemyid) {
		
		this.enemyid = enemyid;
	}

	public String getEnemyname() {
		
		return enemyname;
	}

	public void setEnemyname(String enemyname) {
		
		this.enemyname = enemyname;
	}

	public double getMyhandicap() {
		
		return myhandicap;
	}

	public double getEnemyhandicap() {
		
		return enemyhandicap;
	}

	public void setMyhandicap(double myhandicap) {
		
		this.myhandicap = myhandicap;
	}

	public void setEnemyhandicap(double enemyhandicap) {
		
		this.enemyhandicap = enemyhandicap;
	}
	
	public Outcome getResult() {
		return result;
	}

	public void setResult(Outcome result) {
		this.result = result;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	/**
	 * Returns true only on the transition from Running to a settled outcome, so a caller can react
	 * once; a repeat call on an already settled challenge returns false.
	 */
	public boolean updateResult(ChallengeGame[] games) {
		Outcome old = getResult();
		setResult(computeResult(games));
		return old==Outcome.Running && getResult()!=Outcome.Running;
	}
	
	public static Outcome computeResult(ChallengeGame[] games)
	{
		int mewon = 0;
		int enwon = 0;
		int finished = 0;
		boolean metoolate = false, entoolate=false;
		
		for (ChallengeGame g: games) {
			if (g.isMyWin())
				mewon ++;
			if(g.isEnemyWin())
				enwon ++;
			// Every game other than the last array element counts as finished; only the last one
			// must itself be finished.
			if (g.isFinished() || g!=games[games.length-1])
				finished++;
			if (g.isMeTooLate())
				metoolate = true;
			if (g.isEnemyTooLate())
				entoolate = true;
		}
		// Order matters: my lateness in any game beats enemy lateness, and a tie goes to whoever
		// did not start, e.g. one win each with games[0].isEnemyFirst() true gives Won; an empty
		// array that gets this far gives Loss.
		return metoolate ? Outcome.Loss : 										// Cannot play -> Loss
			entoolate ? Outcome.Won :
				finished < MsaGame.NUM_GAMES ? Outcome.Running :								// Not finished => running
						mewon == enwon ?
								games.length == 0 ? Outcome.Loss :
								games[0].isEnemyFirst() ? Outcome.Won :
											Outcome.Loss : 						// First player looses draw
							mewon > enwon ? Outcome.Won :
								Outcome.Loss;
				
	}


}
