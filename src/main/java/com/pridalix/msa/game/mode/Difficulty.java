/*
 * Turns a base difficulty, a base curvature and a squirrel-mode flag into tuning values for
 * enemies, goodies and track curves. Enemy speed and distance pass the difficulty through a
 * replaceable CurrentFloat together with the game context. Curve values pass the curvature through
 * a replaceable CurrentFloat2 together with a progress percentage. Both setters chain, and they
 * keep the constant defaults when given null.
 */
package com.pridalix.msa.game.mode;

import com.badlogic.gdx.math.MathUtils;
import com.pridalix.msa.core.CurrentFloat;
import com.pridalix.msa.core.CurrentFloat2;
import com.pridalix.msa.core.GameContext;

public class Difficulty {

    private CurrentFloat difficultyIncr = new CurrentFloat.CurrentFloatConstant();
    private CurrentFloat2 curvatureIncr = new CurrentFloat2.CurrentFloat2Constant();
    private float difficulty;
    private float curvature;
    private boolean squirrelMode;


    public Difficulty(float difficulty, float curvature, boolean squirrelMode) {
        this.difficulty = difficulty;
        this.curvature = curvature;

        this.squirrelMode = squirrelMode;
    }

    public Difficulty setDifficultyIncr(CurrentFloat difficultyIncr) {
        if( difficultyIncr != null ) {
            this.difficultyIncr = difficultyIncr;
        }
        return this;
    }

    public Difficulty setCurvatureIncr(CurrentFloat2 curvatureIncr) {
        if( curvatureIncr != null ) {
            this.curvatureIncr = curvatureIncr;
        }
        return this;
    }

    public float getEnemyDensity() {
        // A negative difficulty switches enemies off entirely. Otherwise squirrel mode halves the
        // density, giving 0.05 instead of 0.1.
        return difficulty < 0 ? 0 : squirrelMode ? 0.05f : 0.1f;
    }

    public float getEnemySpeed(GameContext context) {
        return MathUtils.clamp(0.1f + difficultyIncr.getFloat(difficulty, context) / 2, 0, 1000);
    }

    public float getEnemyDistance(GameContext context) {
        // For example, an adjusted difficulty of 0.2 gives 1 + 0.2 * 5 = 2.
        return MathUtils.clamp(1 + difficultyIncr.getFloat(difficulty, context) * 5, 0, 1000);
    }

    public float getGoodieDensity() {
        // Outside squirrel mode the value scales inversely with difficulty. For example, 0.5 gives
        // 0.1 * (1 - 0.5) = 0.05, and a difficulty of 1 or more gives 0.
        return squirrelMode ? 0.1f : MathUtils.clamp(getEnemyDensity() * (1-Math.min(1,difficulty)), 0, 1);
    }

    public float getMaxCurveAngle(float percentage) {
        float curvature = curvatureIncr.getFloat(this.curvature, percentage);
        return (0.1f + curvature) / 3;
    }

    public float getIrregularity(float percentage) {
        float curvature = curvatureIncr.getFloat(this.curvature, percentage);
        // Cubing keeps the sign and damps small values. For example, 0.5 becomes 0.125.
        return (curvature * curvature * curvature);
    }

}
