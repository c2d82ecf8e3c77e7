/*
 * Sudden-death goal scored by the total game time survived, where more is better, with a fixed
 * requirement of 60. It handles no events and does nothing per update, so it never ends the run
 * itself. Its progress counts time toward the goal points and shows tunnel x on a 0..1 bar as both
 * the value and the target.
 */
package com.pridalix.msa.game.mode.goals;

import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.GameEvent;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameGoal;
import com.pridalix.msa.game.mode.GoalProgress;

public class SurvivalGoal implements GameGoal {
    @Override
    public String getResultName() {
        return Management.getInstance().getTexts().get("survivedtime");
    }

    @Override
    public float getMustHaveResult(GameContext context) {
        return 60f;
    }

    @Override
    public float getResult(GameContext context) {
        return context.getGameTimeTotal();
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
    public boolean handleEvent(GameContext context, GameEvent event) {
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
    public String getId() {
        return "suddendeath";
    }

    @Override
    public String getName() {
        return Management.getInstance().getTexts().get("suddendeath");
    }

    @Override
    public String getDescription() {
        return Management.getInstance().getTexts().get("suddendeathdesc");
    }

    @Override
    public void update(GameContext context) {

    }

    @Override
    public void updateGoalProgress(GameContext context, GoalProgress progress) {
        // Counts toward the goal points; with a goal of 60 at time 45 it shows "0:15", and once 60
        // is passed it counts up again.
        progress.setCountdownText(context.getGoalPoints(), context).setMinMax(0, 1)
                .setValue(context.getPlayer().getTunnelPosition().x, context.getPlayer().getTunnelPosition().x);
    }
}
