/*
 * Challenge-of-the-day goal scored by distance: the x of the player's tunnel position multiplied
 * by the tunnel length, where more is better. Its required result is 0, it reacts to no events and
 * it does nothing per update, so it never ends the run itself. Its progress fills a bar from 0 to
 * the tunnel length, marks the goal points as the target, and labels the bar with the signed
 * distance to that target.
 */
package com.pridalix.msa.game.mode.goals;

import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.GameEvent;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameGoal;
import com.pridalix.msa.game.mode.GoalProgress;

public class ChallengeGoal implements GameGoal {
    @Override
    public String getResultName() {
        return Management.getInstance().getTexts().get("challengeofday");
    }

    @Override
    public boolean canFinishEarly() {
        return true;
    }

    @Override
    public float getMustHaveResult(GameContext context) {
        return 0;
    }

    @Override
    public String getId() {
        return "challengeofday";
    }

    @Override
    public String getName() {
        return Management.getInstance().getTexts().get("challengeofday");
    }

    @Override
    public String getDescription() {
        return Management.getInstance().getTexts().get("challengeofday");
    }

    @Override
    public float getResult(GameContext context) {
        return context.getPlayer().getTunnelPosition().x * context.getTunnel().getDeformation().getTunnelLength();
    }

    @Override
    public boolean isGreaterBetter() {
        return true;
    }

    @Override
    public void update(GameContext context) {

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
    public void updateGoalProgress(GameContext context, GoalProgress progress) {
        // The bar value uses the same formula as getResult, so bar and result agree; with a 500
        // long tunnel and x at 0.3, the bar reads 150 of 500.
        progress.setCountdownDistanceText(context.getGoalPoints(), context)
                .setMinMax(0, context.getTunnel().getDeformation().getTunnelLength())
                .setValue(context.getPlayer().getTunnelPosition().x * context.getTunnel().getDeformation().getTunnelLength(), context.getGoalPoints());
    }
}
