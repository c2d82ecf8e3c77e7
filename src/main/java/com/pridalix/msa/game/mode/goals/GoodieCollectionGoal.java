/*
 * Collection goal scored by the number of goodies picked up, where more is better; the count is
 * kept in the context's mode value. Each HIT_OBJECT event carrying a Goodie adds one to the count,
 * tints the tunnel with that goodie's colour and deactivates the goodie. The required count is a
 * rounded-up share of all goodies in the tunnel. The progress bar tracks only how far along the
 * tunnel the player is, while the text shows the collected count against the goal.
 */
package com.pridalix.msa.game.mode.goals;

import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.GameEvent;
import com.pridalix.msa.game.Goodie;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameGoal;
import com.pridalix.msa.game.mode.GoalProgress;

public class GoodieCollectionGoal implements GameGoal {

    /**
     * Share of the goodies that is needed; rounding up means 7 goodies give ceil(4.2) = 5, and 0
     * goodies give 0.
     */
    private float fraction = 0.6f;

    @Override
    public String getResultName() {
        return Management.getInstance().getTexts().get("donutcount");
    }

    public float getMaximalResult(GameContext context) {
        return context.getTunnel().getNumGoodies();
    }

    @Override
    public float getResult(GameContext context) {
        return context.getModeValue();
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
        // Any goodie type counts here, unlike the timed goals, which react only to the Encrypter
        // type.
        if (event.getType() == GameEvent.GameEventType.HIT_OBJECT && event.getUserObject() instanceof Goodie) {
            context.setModeValue(context.getModeValue() + 1);
            context.getTunnel().highlight(((Goodie) event.getUserObject()).getColor());
            ((Goodie) event.getUserObject()).setActive(false);
            return true;
        }
        return false;
    }


    @Override
    public String getName() {
        return Management.getInstance().getTexts().get("sedulousSquirrel");
    }

    @Override
    public String getId() {
        return "sedulousSquirrel";
    }

    @Override
    public String getDescription() {
        return Management.getInstance().getTexts().get("sedulousSquirreldesc");
    }

    @Override
    public boolean canFinishEarly() {
        return true;
    }

    @Override
    public float getMustHaveResult(GameContext context) {
        float maximum = getMaximalResult(context);
        return (float) Math.ceil(fraction * maximum);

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
        // The bar uses raw tunnel x on a 0..1 range for both value and target, so it shows travel
        // only. The goal points are cast to int, so a goal of 4.9 is shown as 4.
        progress.setGoodieCollectedText(context, (int) context.getGoalPoints()).setMinMax(0, 1)
                .setValue(context.getPlayer().getTunnelPosition().x, context.getPlayer().getTunnelPosition().x);
    }
}
