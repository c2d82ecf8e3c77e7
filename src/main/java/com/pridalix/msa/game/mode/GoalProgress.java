/*
 * Holds what one goal progress display needs: a range, a current value, an optional second value,
 * a target value and a label string. Each goal's updateGoalProgress fills it through the chained
 * setters, which return this: one text method, then setMinMax, then setValue. The getters clamp
 * every value into [min, max] when it is read, so the raw fields may hold anything. Min and max
 * start at 0, so finite values read before setMinMax all come back as 0.
 */
package com.pridalix.msa.game.mode;

import com.badlogic.gdx.math.MathUtils;
import com.pridalix.msa.core.GameContext;

public class GoalProgress {

    private float min;
    private float max;
    private float currentValue;
    /**
     * NaN marks that no second value is set, and hasCurrentValue2 tests for exactly that.
     */
    private float currentValue2 = Float.NaN;
    private float currentShould;
    private String text;

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public GoalProgress setMinMax(float min, float max)
    {
        this.min = min;
        this.max = max;
        return this;
    }

    public GoalProgress setValue(float current, float currentShould)
    {
        this.currentShould = currentShould;
        this.currentValue = current;
        // Clears any second value left by the three-argument overload, so hasCurrentValue2 turns
        // false again.
        this.currentValue2 = Float.NaN;
        return this;
    }

    public GoalProgress setValue(float current1, float current2, float currentShould)
    {
        this.currentShould = currentShould;
        this.currentValue = current1;
        this.currentValue2 = current2;
        return this;
    }

    public GoalProgress setGameTimeText(GameContext context)
    {
        // Formats elapsed game seconds as minutes:seconds; 125.7 gives 2 minutes and 5.7 floored
        // to 5, shown as "2:05".
        setText(String.format("%d:%02d", (int)Math.floor(context.getGameTimeTotal()/60), (int)Math.floor(context.getGameTimeTotal()%60)));
        return this;
    }

    public GoalProgress setCountdownText(float maxTime, GameContext context)
    {
        // An infinite limit becomes 0, so the text then shows the elapsed time itself. The
        // absolute difference counts down to the limit and then up past it: with a limit of 60,
        // time 45.3 shows "0:14" and time 70 shows "0:10".
        if (Double.isInfinite(maxTime)) maxTime = 0;
        setText(String.format("%d:%02d", (int)Math.floor(Math.abs(maxTime-context.getGameTimeTotal())/60), (int)Math.floor(Math.abs(maxTime -context.getGameTimeTotal())%60)));
        return this;
    }
    public GoalProgress setCountdownDistanceText(float maxDistance, GameContext context)
    {
        if (Double.isInfinite(maxDistance)) maxDistance = 0;

        // Signed distance from the mark: position x 0.4 on a 500 long tunnel with a mark of 150
        // gives 200 - 150, shown as "50.0 cm". It stays negative until the mark is passed.
        setText(String.format("%.1f cm", context.getPlayer().getTunnelPosition().x * context.getTunnel().getDeformation().getTunnelLength()-maxDistance));
        return this;
    }
    public GoalProgress setRemainingTimeText(GameContext context)
    {
        setText(String.format("%d:%02d", (int)Math.floor(context.estimateRemainingGameTime()/60), (int)Math.floor(context.estimateRemainingGameTime()%60)));
        return this;
    }

    public GoalProgress setGoodieCollectedText(GameContext context, int mustCollect)
    {
        // A negative target is shown as 0, and the collected count is printed with no decimals, as
        // in "7 / 12".
        mustCollect = Math.max(mustCollect, 0);
        setText(String.format("%.0f / %d", context.getModeValue(), mustCollect));
        return this;
    }

    public GoalProgress setLongestSprintText(GameContext context)
    {
        setText(String.format("%.1f / %.1f", context.getModeValue(), context.getGoalPoints()));
        return this;
    }

    public GoalProgress setNoText()
    {
        setText("");
        return this;
    }



    public float getCurrentValue() {
        // Clamped on read, so a value beyond the range shows as a full or empty bar while the
        // stored field keeps its raw value.
        return MathUtils.clamp(currentValue, min, max);
    }

    public void setCurrentValue(float currentValue) {
        this.currentValue = currentValue;
    }

    public float getCurrentValue2() {
        // Clamping leaves NaN as NaN, so callers should check hasCurrentValue2 before using this.
        return MathUtils.clamp(currentValue2, min, max);
    }

    public void setCurrentValue2(float currentValue)
    {
        this.currentValue2 = currentValue;
    }

    public boolean hasCurrentValue2()
    {
        return !Float.isNaN(currentValue2);
    }

    public float getCurrentShould() {
        return MathUtils.clamp(currentShould, min, max);
    }

    public void setCurrentShould(float currentShould) {
        this.currentShould = currentShould;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
