/*
 * Timed race scored by total game time, where less is better and the run cannot finish early.
 * Hitting an Enemy passes a penalty of 2 to the context and hitting an Encrypter goodie passes -2;
 * either hit deactivates the object and claims the event, while other goodies and events fall
 * through. The required time sits halfway between the context's estimated minimal and maximal
 * times. The progress labels elapsed time and shows tunnel x on a 0..1 bar, with elapsed time as a
 * share of the goal points as the target.
 */
package com.pridalix.msa.game.mode.goals;

import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.GameEvent;
import com.pridalix.msa.game.Enemy;
import com.pridalix.msa.game.Goodie;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameGoal;
import com.pridalix.msa.game.mode.GoalProgress;

public class PenaltyTotalTimeGoal implements GameGoal {

    /**
     * Interpolates between the two time estimates; a minimum of 60 and a maximum of 120 give 0.5 *
     * 60 + 60 = 90.
     */
    private float fraction = 0.5f;

    @Override
    public String getResultName() {
        return Management.getInstance().getTexts().get("time");
    }

    @Override
    public float getMustHaveResult(GameContext context) {
        float minTime = context.estimateMinimalTime();
        float maxTime = context.estimateMaximalTime();
        return fraction * (maxTime - minTime) + minTime;
    }

    @Override
    public String getName() {
        return Management.getInstance().getTexts().get("penaltyrace");
    }

    @Override
    public String getId() {
        return "penaltyrace";
    }

    @Override
    public String getDescription() {
        return Management.getInstance().getTexts().get("penaltyracedesc");
    }

    @Override
    public boolean canFinishEarly() {
        return false;
    }

    @Override
    public float getResult(GameContext context) {
        return context.getGameTimeTotal();
    }

    @Override
    public void update(GameContext context) {

    }

    @Override
    public boolean isGreaterBetter() {
        return false;
    }

    @Override
    public boolean handleEvent(GameContext context, GameEvent event) {

        // penalty time
        if (event.getType() == GameEvent.GameEventType.HIT_OBJECT && event.getUserObject() instanceof Enemy) {
            context.addPenalty(2);
            ((Enemy) event.getUserObject()).setActive(false);
            return true;
        } else if (event.getType() == GameEvent.GameEventType.HIT_OBJECT && event.getUserObject() instanceof Goodie
                && ((Goodie) event.getUserObject()).getType() == Goodie.GoodieType.Encrypter) {
            // Only the Encrypter type earns the opposite amount; any other goodie returns false.
            context.addPenalty(-2);
            ((Goodie) event.getUserObject()).setActive(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean showEncryption() {
        return false;
    }

    @Override
    public boolean isSquirrelMode() {
        return false;
    }

    @Override
    public void updateGoalProgress(GameContext context, GoalProgress progress) {
        // The target marker moves with time: 45 of a 90 goal gives 0.5, and past the goal the
        // share is clamped to 1, so the player's x and the marker compare on the same 0..1 bar.
        progress.setGameTimeText(context).setMinMax(0, 1)
                .setValue(context.getPlayer().getTunnelPosition().x,
                        context.getGameTimeTotal() / context.getGoalPoints());
    }
}
