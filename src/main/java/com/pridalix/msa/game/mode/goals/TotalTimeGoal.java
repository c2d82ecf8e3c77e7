/*
 * Race goal scored by total game time, where less is better and the run cannot finish early. It
 * handles no events and does nothing per update. The required time lies three quarters of the way
 * from the context's estimated minimal time to its estimated maximal time. The progress labels
 * elapsed time and shows tunnel x on a 0..1 bar, with elapsed time as a share of the goal points
 * as the target.
 */
package com.pridalix.msa.game.mode.goals;

import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.GameEvent;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameGoal;
import com.pridalix.msa.game.mode.GoalProgress;

public class TotalTimeGoal implements GameGoal {

    /**
     * A minimum of 60 and a maximum of 120 give 0.75 * 60 + 60 = 105, a looser limit than the
     * penalty race's halfway point.
     */
    private float fraction = 0.75f;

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
    public boolean canFinishEarly() {
        return false;
    }

    @Override
    public boolean showEncryption() {
        return true;
    }

    @Override
    public boolean isSquirrelMode() {
        return false;
    }

    @Override
    public boolean isGreaterBetter() {
        return false;
    }

    @Override
    public float getResult(GameContext context) {
        return context.getGameTimeTotal();
    }

    @Override
    public boolean handleEvent(GameContext context, GameEvent event) {
        return false;
    }

    @Override
    public void updateGoalProgress(GameContext context, GoalProgress progress) {
        // At time 30 with a goal of 105, the target marker is at about 0.29; past the goal, the
        // share is clamped to 1 on read.
        progress.setGameTimeText(context).setMinMax(0, 1)
                .setValue(context.getPlayer().getTunnelPosition().x, context.getGameTimeTotal() / context.getGoalPoints());
    }

    @Override
    public void update(GameContext context) {

    }




    @Override
    public String getId() {
        return "totaltime";
    }

    @Override
    public String getName() {
        return Management.getInstance().getTexts().get("totaltime");
    }

    @Override
    public String getDescription() {
        return Management.getInstance().getTexts().get("totaltimedesc");
    }
}
