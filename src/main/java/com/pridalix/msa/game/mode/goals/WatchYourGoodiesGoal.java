/*
 * Scores a game mode in which hitting a goodie adds one to the context's mode value and hitting an
 * enemy takes one away, never going below zero. That mode value is the goal's result. The pass
 * threshold comes from the tunnel's goodie count, a higher result is better, and the round cannot
 * finish early. handleEvent consumes both kinds of hit, deactivates the hit object and highlights
 * the tunnel in its color, while updateGoalProgress shows the player's tunnel x position.
 */
package com.pridalix.msa.game.mode.goals;

import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.GameEvent;
import com.pridalix.msa.game.Enemy;
import com.pridalix.msa.game.Goodie;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameGoal;
import com.pridalix.msa.game.mode.GoalProgress;

/**
 * Goodies raise the count, enemies lower it.
 */
public class WatchYourGoodiesGoal implements GameGoal {
	/**
	 * Share of the tunnel's goodies that must be held to pass.
	 */
	private float fraction = .4f;

	@Override
	public String getResultName() {
		return Management.getInstance().getTexts().get("donutcount");
	}



	@Override
	public float getMustHaveResult(GameContext context) {
		float max = getMaximalResult(context);
		// Rounded up, so any part of a goodie counts as a whole one: with 12 goodies, 0.4 * 12 =
		// 4.8 gives 5, and with 0 goodies the threshold is 0.
		return (float)Math.ceil(fraction*max);
	}

	

	public float getMaximalResult(GameContext context) {
		return context.getTunnel().getNumGoodies();
	}



	@Override
	public float getResult(GameContext context) {
		return context.getModeValue();
	}



	@Override
	public boolean canFinishEarly() {
		return false;
	}



	@Override
	public boolean isGreaterBetter() {
		return true;
	}

	@Override
	public boolean handleEvent(GameContext context, GameEvent event) {
		boolean usingEvent = false;
		// Only HIT_OBJECT events are consumed, and the goodie check runs before the enemy check.
		if(event.getType() == GameEvent.GameEventType.HIT_OBJECT && event.getUserObject() instanceof Goodie) {
			context.setModeValue(context.getModeValue()+1);
			context.getTunnel().highlight(((Goodie) event.getUserObject()).getColor());
			((Goodie) event.getUserObject()).setActive(false);
			usingEvent = true;
		}
		else if(event.getType() == GameEvent.GameEventType.HIT_OBJECT && event.getUserObject() instanceof Enemy) {
			// Clamped at zero, so an enemy hit at a count of 0 leaves it at 0 instead of going
			// negative.
			context.setModeValue(Math.max(0,context.getModeValue()-1));
			context.getTunnel().highlight(((Enemy) event.getUserObject()).getColor());
			((Enemy) event.getUserObject()).setActive(false);
			usingEvent = true;
		}
		// True tells the caller the hit was handled; every other event type returns false.
		return usingEvent;
	}

	@Override
	public boolean showEncryption() {
		return false;
	}

	@Override
	public boolean isSquirrelMode() {
		return true;
	}

	@Override
	public void updateGoalProgress(GameContext context, GoalProgress progress) {
		// The bar range is fixed at 0 to 1 and both value arguments are the player's tunnel x. The
		// goal points are cast to int, which truncates them for the text.
		progress.setGoodieCollectedText(context,(int)context.getGoalPoints()).setMinMax(0, 1f).setValue(context.getPlayer().getTunnelPosition().x,context.getPlayer().getTunnelPosition().x);
	}

	@Override
	public void update(GameContext context) {
		// nop
	}

	@Override
	public String getId() {
		return "watchGoodies";
	}

	@Override
	public String getName() {
		return Management.getInstance().getTexts().get("watchGoodies");
	}



	@Override
	public String getDescription() {
		return Management.getInstance().getTexts().get("watchGoodiesdesc");
	}

}
