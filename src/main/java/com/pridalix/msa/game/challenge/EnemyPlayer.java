package com.pridalix.msa.game.challenge;

/**
 * Another player met in challenges, with the counts of finished games against him.
 */
public class EnemyPlayer implements Comparable<EnemyPlayer> {

	private int id;
	private String name;
	private int wons, draws, losses;
	private boolean runningChallenge;

	public EnemyPlayer(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getWons() {
		return wons;
	}

	public void setWons(int wons) {
		this.wons = wons;
	}

	public int getDraws() {
		return draws;
	}

	public void setDraws(int draws) {
		this.draws = draws;
	}

	public int getLosses() {
		return losses;
	}

	public void setLosses(int losses) {
		this.losses = losses;
	}

	public boolean isRunningChallenge() {
		return runningChallenge;
	}

	public void setRunningChallenge(boolean runningChallenge) {
		this.runningChallenge = runningChallenge;
	}

	/**
	 * Least relevant first, since the friend menu opens at its right end: running challenges last, otherwise fewer finished games first, ties by name.
	 */
	@Override
	public int compareTo(EnemyPlayer o) {
		if (runningChallenge != o.runningChallenge)
			return runningChallenge ? 1 : -1;
		int games = wons + draws + losses, otherGames = o.wons + o.draws + o.losses;
		if (games != otherGames)
			return games < otherGames ? -1 : 1;
		return name.compareToIgnoreCase(o.name);
	}

	/**
	 * Lists show a player by his name.
	 */
	@Override
	public String toString() {
		return name;
	}
}
