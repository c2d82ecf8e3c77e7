/*
 * Survival goal scored by distance travelled, the x of the tunnel position times the tunnel
 * length, where the run ends on the first wall contact. Its handleEvent calls context.end() on a
 * HIT_WALL event and claims that event, while every other event is passed on. The required
 * distance is a fixed share of the tunnel. The progress shows elapsed time over a bar from 0 to
 * the tunnel length, with the goal points as the target.
 */
package com.pridalix.msa.game.mode.goals;

import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.GameEvent;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameGoal;
import com.pridalix.msa.game.mode.GoalProgress;

public class DontHitWallSurvivalGoal implements GameGoal {

    /**
     * Share of the tunnel length that must be covered; with a 400 long tunnel the required result
     * is 0.5 * 400 = 200.
     */
    private float fraction = 0.5f;

    @Override
    public String getResultName() {
        return Management.getInstance().getTexts().get("distance");
    }

    @Override
    public boolean canFinishEarly() {
        return true;
    }

    @Override
    public float getMustHaveResult(GameContext context) {
        return fraction * context.getTunnel().getDeformation().getTunnelLength();
    }

    @Override
    public String getId() {
        return "donthitwall";
    }

    @Override
    public String getDescription() {
        return Management.getInstance().getTexts().get("donthitwalldesc");
    }

    @Override
    public String getName() {
        return Management.getInstance().getTexts().get("donthitwall");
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
        // Returning true tells the caller the event was consumed; other event types return false
        // and are not handled here.
        if (event.getType() == GameEvent.GameEventType.HIT_WALL) {
            context.end();
            return true;
        }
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
        // The bar value reuses getResult, so the bar and the result always agree.
        progress.setGameTimeText(context).setMinMax(0, context.getTunnel().getDeformation().getTunnelLength())
                .setValue(getResult(context), context.getGoalPoints());
    }
}
