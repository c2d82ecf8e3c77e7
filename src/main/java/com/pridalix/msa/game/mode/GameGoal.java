/*
 * Defines a game objective that reacts to events, reports a result to be compared with a required
 * result in the direction isGreaterBetter gives, fills in goal progress, and supplies display text
 * and mode flags.
 */
package com.pridalix.msa.game.mode;

import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.GameEvent;
import com.pridalix.msa.core.Updatable;

public interface GameGoal extends Updatable {

    String getId();
    boolean handleEvent(GameContext context, GameEvent event);
    float getResult(GameContext context);
    boolean canFinishEarly();
    float getMustHaveResult(GameContext context);
    boolean isGreaterBetter();
    void updateGoalProgress(GameContext context, GoalProgress progress);
    String getDescription();
    String getResultName();
    String getName();
    boolean isSquirrelMode();
    boolean showEncryption();


}
