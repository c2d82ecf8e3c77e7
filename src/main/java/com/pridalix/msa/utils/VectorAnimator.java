/*
 * Moves a caller-owned Vector3 in place from a snapshot of its starting value toward a target,
 * over a span measured on the context's real or game clock. Each update turns elapsed time into a
 * clamped fraction, shapes it with the interpolation and lerps; once past the end time it marks
 * itself finished and calls the callback. continueAnimate restarts from wherever the vector
 * currently is, and cancel snaps it to the target.
 */
package com.pridalix.msa.utils;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.Cancelable;
import com.pridalix.msa.core.DynamicUpdatable;
import com.pridalix.msa.core.GameContext;

/**
 * Animates a Vector3 from its current position to a target position
 * Has an interpolation and runs on the game time or real time (useRealTime)
 */
public class VectorAnimator implements DynamicUpdatable, Cancelable {

    private GameContext context;
    private Vector3 start;
    /**
     * The caller's own vector, mutated on each update; start is a copy so the origin stays fixed
     * while v moves.
     */
    private Vector3 v;
    /**
     * Held by reference, so changes to the target vector move the destination mid-animation.
     */
    private Vector3 target;
    private float startTime;
    private float endTime;
    private float timeSpan;
    private boolean useRealTime;
    private boolean finished = false;
    private Callback<VectorAnimator> finishedCallback;

    private Interpolation interpolation;

    public VectorAnimator(Vector3 v, Vector3 target, GameContext context, float timeSpan) {
        this(v, target, context, timeSpan, true);
    }

    public VectorAnimator(Vector3 v, Vector3 target, GameContext context, float timeSpan, boolean useRealTime) {
        this(v, target, context, timeSpan, useRealTime, Interpolation.fade);
    }

    public VectorAnimator(Vector3 v, Vector3 target, GameContext context, float timeSpan, boolean useRealTime, Interpolation interpolation) {
        this.context = context;
        this.start = new Vector3(v);
        this.v = v;
        this.target = target;
        startTime = useRealTime ? context.getRealTimeTotal() : context.getGameTimeTotal();
        endTime = startTime + timeSpan;
        this.timeSpan = timeSpan;
        this.useRealTime = useRealTime;
        this.interpolation = interpolation;
    }

    public VectorAnimator continueAnimate(Vector3 target, float timeSpan) {
        finished = false;
        // Keeps the clock choice and interpolation, restarting only the time window from the
        // current position.
        start.set(v);
        this.target = target;
        startTime = useRealTime ? context.getRealTimeTotal() : context.getGameTimeTotal();
        endTime = startTime + timeSpan;
        this.timeSpan = timeSpan;
        return this;
    }

    public VectorAnimator setInterpolation(Interpolation interpolation) {
        this.interpolation = interpolation;
        return this;
    }

    public Vector3 getVector() {
        return v;
    }

    @Override
    public boolean cancel() {
        // Snaps to the target without calling the finished callback.
        finished = true;
        v.set(target);
        return true;
    }

    public VectorAnimator setFinishedCallback(Callback<VectorAnimator> finishedCallback) {
        this.finishedCallback = finishedCallback;
        return this;
    }


    @Override
    public void update(GameContext time) {
        float now = useRealTime ? time.getRealTimeTotal() : time.getGameTimeTotal();
        // 0 at startTime, 1 at endTime and after.
        float alpha = Math.min((now - startTime) / timeSpan, 1f);
        alpha = interpolation.apply(alpha);
        v.set(start).lerp(target, alpha);

        // Strictly greater, so the final position is set before finished becomes true; the end
        // value is fixed by the clamp above.
        if (now > endTime) {
            finished = true;
            if (finishedCallback != null) finishedCallback.callback(this);
        }
    }

    public boolean isFinished() {
        return finished;
    }

    @Override
    public boolean isDone(GameContext context) {
        return finished;
    }
}
