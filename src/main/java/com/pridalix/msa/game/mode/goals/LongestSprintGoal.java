/*
 * Sprint goal scored by the longest distance covered without dropping below maximal velocity,
 * where more is better. update runs each tick and keeps two values in the shared context. Mode
 * value 2 holds the sprint in progress, and mode value holds the best sprint so far, which
 * getResult returns. No events are handled. The progress has no text and shows both the best and
 * the current sprint against the goal points.
 */
package com.pridalix.msa.game.mode.goals;

import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.GameEvent;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameGoal;
import com.pridalix.msa.game.mode.GoalProgress;

public class LongestSprintGoal implements GameGoal {

    /**
     * The required sprint is 3% of the tunnel length, for example 15 on a 500 long tunnel; the bar
     * range uses twice this share.
     */
    private float fraction = 0.03f;

    @Override
    public String getResultName() {
        return Management.getInstance().getTexts().get("sprintdist");
    }

    @Override
    public float getMustHaveResult(GameContext context) {
        float maximum = getMaximalResult(context);
        return fraction * maximum;
    }

    @Override
    public String getDescription() {
        return Management.getInstance().getTexts().get("longestsprintdesc");
    }

    @Override
    public boolean canFinishEarly() {
        return true;
    }

    @Override
    public String getId() {
        return "longestsprint";
    }

    @Override
    public String getName() {
        return Management.getInstance().getTexts().get("longestsprint");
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
        return true;
    }

    public float getMaximalResult(GameContext context) {
        return context.getTunnel().getDeformation().getTunnelLength();
    }

    @Override
    public float getResult(GameContext context) {
        return context.getModeValue();
    }

    @Override
    public void update(GameContext context) {
        // current sprint runs while at maximal velocity; the best sprint so far is kept in the mode value
        boolean maximumVelocity = context.getPlayer().getMomentum().len() >= context.getPlayer().getMaximalVelocity(true, context);
        // A single frame below the limit (the check is >=) restarts the current sprint from zero,
        // and the best is left untouched.
        if (!maximumVelocity) {
            context.setModeValue2(0f);
        } else {
            // The sprint is measured as the distance flown at maximal velocity.
            context.setModeValue2(context.getModeValue2() + context.getGameTimeDelta() * context.getPlayer().getMomentum().len());
            // This runs after the addition, so the best includes the current frame. At speed 20
            // with a step of 0.05, each frame adds 1.0; a sprint started from 0 reaches 10 after
            // 10 such frames and replaces a best of 7.
            context.setModeValue(Math.max(context.getModeValue(), context.getModeValue2()));
        }
    }

    @Override
    public boolean handleEvent(GameContext context, GameEvent event) {
        return false;
    }


    @Override
    public void updateGoalProgress(GameContext context, GoalProgress progress) {
        // The bar spans 0 to twice the required share, for example 0..30 on a 500 long tunnel, so
        // a target equal to the required 15 sits mid-bar. The best sprint is the main value and
        // the current sprint is the second value.
        progress.setNoText().setMinMax(0, context.getTunnel().getDeformation().getTunnelLength() * fraction * 2)
                .setValue(context.getModeValue(), context.getModeValue2(), context.getGoalPoints());
    }
}
