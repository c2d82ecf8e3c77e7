/*
 * Sixty-second distance goal: update calls context.end() once total game time reaches 60. The
 * result is the distance reached, the x of the tunnel position times the tunnel length, where more
 * is better. Hitting an Enemy passes a penalty of 5 and hitting an Encrypter goodie passes -5;
 * either hit deactivates the object. The required distance lies halfway between what the player's
 * minimal and maximal velocity would cover in 60, and the progress counts down from 60 over a bar
 * sized to the goal points.
 */
package com.pridalix.msa.game.mode.goals;

import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.GameEvent;
import com.pridalix.msa.game.Enemy;
import com.pridalix.msa.game.Goodie;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameGoal;
import com.pridalix.msa.game.mode.GoalProgress;

public class TimeRestrictionGoal implements GameGoal {

    /**
     * Worked case: a minimal velocity of 2 and a maximal velocity of 10 give 120 and 600, so the
     * requirement is 0.5 * 480 + 120 = 360.
     */
    private float fraction = 0.5f;

    @Override
    public String getResultName() {
        return Management.getInstance().getTexts().get("distance");
    }

    @Override
    public float getMustHaveResult(GameContext context) {
        float minDist = estimateMinimalResult(context);
        float maxDist = estimateMaximalResult(context);
        return fraction * (maxDist - minDist) + minDist;
    }

    public float estimateMinimalResult(GameContext context) {
        return 60 * context.getPlayer().getMinimalVelocity();
    }

    public float estimateMaximalResult(GameContext context) {
        // Unlike the sprint goal, which passes true and the context, this asks for maximal
        // velocity with false and no context, and treats that velocity as held for all 60.
        return 60 * context.getPlayer().getMaximalVelocity(false, null);
    }

    @Override
    public boolean canFinishEarly() {
        return true;
    }

    @Override
    public boolean isGreaterBetter() {
        return true;
    }

    @Override
    public float getResult(GameContext context) {
        return context.getPlayer().getTunnelPosition().x * context.getTunnel().getDeformation().getTunnelLength();
    }

    @Override
    public void update(GameContext context) {
        // The check is >=, so the run ends on the first update at or past 60.
        if (context.getGameTimeTotal() >= 60) {
            context.end();
        }
    }

    @Override
    public String getId() {
        return "goneIn60";
    }

    @Override
    public String getName() {
        return Management.getInstance().getTexts().get("goneIn60");
    }

    @Override
    public String getDescription() {
        return Management.getInstance().getTexts().get("goneIn60desc2");
    }

    @Override
    public boolean handleEvent(GameContext context, GameEvent event) {
        if (event.getType() == GameEvent.GameEventType.HIT_OBJECT && event.getUserObject() instanceof Enemy) {
            context.addPenalty(5);
            ((Enemy) event.getUserObject()).setActive(false);
            return true;
        } else if (event.getType() == GameEvent.GameEventType.HIT_OBJECT && event.getUserObject() instanceof Goodie
                && ((Goodie) event.getUserObject()).getType() == Goodie.GoodieType.Encrypter) {
            context.addPenalty(-5);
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
        // The bar runs to 110% of the goal points, so the target sits at about 91% of its width
        // and any overshoot stays visible; a goal of 360 gives a range of 0..396.
        progress.setCountdownText(60f, context).setMinMax(0, context.getGoalPoints() * 1.1f)
                .setValue(getResult(context), context.getGoalPoints());
    }
}
