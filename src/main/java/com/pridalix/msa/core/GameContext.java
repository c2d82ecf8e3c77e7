/*
 * Holds the shared state of one game: player, tunnel, mode, camera and recorder, plus three clocks
 * for real, game and recorder time. Each frame, update(realDelta) scales the real delta by the
 * time-lapse factor into game and recorder time, but only while running. It may then set a success
 * save, and it always updates the camera. start() resets the real-time origin and sets running;
 * suspend and resume toggle running and can run a one-shot callback; end() plays the outcome
 * sound, stops running, swaps the input processor and fires the end action, at most once.
 */
package com.pridalix.msa.core;

import com.badlogic.gdx.Gdx;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.game.Player;
import com.pridalix.msa.game.Recorder;
import com.pridalix.msa.game.Tunnel;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.graphics.camera.GameCamera;
import com.pridalix.msa.graphics.camera.InterpolatingCamera;
import com.pridalix.msa.input.BoxInputProcessor;
import com.pridalix.msa.input.WaitForAnythingBack;

public class GameContext {

  /**
   * Real-time origin in milliseconds, set at construction and reset by start(); getRealTimeTotal
   * measures from it.
   */
  private long start = System.currentTimeMillis();

  private double recorderTotal;

  private double gameTotal;

  private float realDelta;

  private float gameDelta;

  private float recorderDelta;

  private float timeLapse=1;

  private boolean running = false;
  private boolean suspended = false;
  private GameMode mode;
  private Player player;
  private Tunnel tunnel;

  private boolean ended = false;
  private boolean cancelled = false;

  private GameCamera camera;

  private MsaGame game;

  private Callback<GameContext> resumeCallback;

  private Recorder recorder = new Recorder();

  private BoxInputProcessor cameraBox;

  /**
   * Real time in seconds when the success save was first set; -1 means it has not been set.
   */
  private float saveSince = -1;

  private float modeValue;
  private float modeValue2;

  private Callback<GameContext> endAction;

  /**
   * Null means the target comes from the mode goal's getMustHaveResult; a set value overrides it.
   */
  private Float goalPoints = null;
  /**
   * NaN until set, so every >= or <= comparison in isSecondarySuccess is false until a value is
   * given.
   */
  private float secondaryGoalPoints = Float.NaN;

  private boolean firstGame;

  private boolean successSave;

  /**
   * Real-time stamps for indices 0 to 99; any other index throws ArrayIndexOutOfBoundsException.
   */
  private float[] timepoints = new float[100];

  public Recorder getRecorder() {
    return recorder;
  }
  
  public void setEndAction(Callback<GameContext> endAction){
	  this.endAction = endAction;
  }

  public float getModeValue() {
    return modeValue;
  }

  public float getModeValue2() {
    return modeValue2;
  }

  public void setModeValue2(float modeValue2) {
    this.modeValue2 = modeValue2;
  }

  /**
   * Length over maximal velocity, i.e. the time taken at the fastest speed.
   */
  public float estimateMinimalTime() {
    return getTunnel().getDeformation().getTunnelLength() / getPlayer().getMaximalVelocity(false, null);
  }

  /**
   * Tunnel length over minimal velocity, i.e. the time taken at the slowest speed.
   */
  public float estimateMaximalTime() {
    return getTunnel().getDeformation().getTunnelLength() / getPlayer().getMinimalVelocity();
  }

  /**
   * Extrapolates from the average speed so far: with tunnel length 100, progress x 0.25 and 10 s
   * played, speed is 2.5 and the remaining 75 units take 30 s. With zero progress the speed is
   * zero and the result is infinite, or NaN if game time is also zero.
   */
  public float estimateRemainingGameTime() {
    float tl = getTunnel().getDeformation().getTunnelLength();
    float sofarAvgVel = player.getTunnelPosition().x * tl / getGameTimeTotal();
    float remainingDistance = (1 - player.getTunnelPosition().x) * tl;
    return remainingDistance / sofarAvgVel;
  }

  public void setModeValue(float modeValue) {
    this.modeValue = modeValue;
  }

  public void start() {
    start = System.currentTimeMillis();
    running = true;
    Management.getInstance().getSounds().playMusicGame();
  }

  public GameMode getMode() {
    return mode;
  }

  public Tunnel getTunnel() {
    return tunnel;
  }

  public Player getPlayer() {
    return player;
  }

  public boolean isEnded() {
    return ended;
  }

  public boolean isCancelled() {
    return cancelled;
  }

  /**
   * Ignored once a success save has happened, so a run that already met its goal cannot be marked
   * cancelled.
   */
  public void setCancelled(boolean cancelled) {
    if (!isSuccessSave()) {
      this.cancelled = cancelled;
    }
  }

  public GameContext(BoxInputProcessor cameraBox, Player player, Tunnel tunnel, GameMode mode, MsaGame msaGame) {
    this.game = msaGame;
    this.player = player;
    this.tunnel = tunnel;
    this.mode = mode;
    this.cameraBox = cameraBox;
  }

  /**
   * The ended flag limits sounds, input swap and endAction to one run; a cancelled game skips the
   * success/fail sound.
   */
  public void end() {
    if (!ended) {
      Management.getInstance().getSounds().stopMusic();
      if (!isCancelled()) {
        if (mode.isSuccessfulEnd(this)) {
          Management.getInstance().getSounds().playSuccess();
        } else {
          Management.getInstance().getSounds().playFail();
        }
      }
      ended = true;
      running = false;
      Gdx.input.setInputProcessor(new WaitForAnythingBack(game, this));
      if (endAction != null) {
        endAction.callback(this);
      }
    }
  }

  public void suspend() {
    suspend(null);
  }

  /**
   * Records whether the game was running so resume() restarts only a running game; a second
   * suspend in a row records false. Any earlier resume callback is replaced.
   */
  public void suspend(Callback<GameContext> resumeCallback) {
    suspended = running;
    running = false;
    this.resumeCallback = resumeCallback;
  }

  /**
   * Runs the pending callback once and clears it, whether or not the game was running at suspend
   * time.
   */
  public void resume() {
    if (suspended) {
      running = true;
    }
    if (resumeCallback != null) {
      resumeCallback.callback(this);
      resumeCallback = null;
    }
    suspended = false;
  }

  public boolean isRunning() {
    return running;
  }

  public float getTimeLapse() {
    return timeLapse;
  }

  public void setTimeLapse(float timeLapse) {
    this.timeLapse = timeLapse;
  }

  /**
   * realDelta is always stored, but game and recorder deltas stay zero while not running, so
   * paused frames add nothing to their totals. Example: timeLapse 0.5 and realDelta 0.016 give
   * gameDelta 0.008. The camera is updated even when paused.
   */
  public void update(float realDelta) {
    this.realDelta = realDelta;
    this.gameDelta = 0f;
    this.recorderDelta=0f;
    if (running) {
      gameDelta = timeLapse * realDelta;
      gameTotal += gameDelta;
      recorderDelta = gameDelta;
      recorderTotal += recorderDelta;
      // The success save is checked each frame only for goals that can finish early, and never in
      // the first game.
      if (mode.getGoal().canFinishEarly() && !firstGame) {
        if (isSuccess()) {
          setSuccessSave();
        }
      }
    }
    camera.update(this);
  }

  /**
   * False while the player is decrypted. Otherwise, once the finish is hit or the goal can finish
   * early, the goal result is compared to getGoalPoints: >= when greater is better, <= when not.
   */
  public boolean isSuccess() {
    if (!player.isDecrypted()) {
      if (getTunnel().getFinish().isHit() || mode.getGoal().canFinishEarly()) {
        if (mode.getGoal().isGreaterBetter()) {
          return mode.getGoal().getResult(this) >= getGoalPoints();
        } else {
          return mode.getGoal().getResult(this) <= getGoalPoints();
        }
      }
    }
    return false;
  }

  public boolean isSecondarySuccess() {
    if (!player.isDecrypted()) {
      if (getTunnel().getFinish().isHit() || mode.getGoal().canFinishEarly()) {
        if (mode.getGoal().isGreaterBetter()) {
          return mode.getGoal().getResult(this) >= getSecondaryGoalPoints();
        } else {
          return mode.getGoal().getResult(this) <= getSecondaryGoalPoints();
        }
      }
    }
    return false;
  }

  public float getRecorderDelta() {
    return recorderDelta;
  }

  public float getRecorderTotal() {
    return (float) recorderTotal;
  }

  public float getGameTimeDelta() {
    return gameDelta;
  }

  /**
   * Always 0; game time counts from zero rather than from a wall-clock start.
   */
  public long getGameTimeStart() {
    return 0;
  }

  public void setGameTimeTotal(float time) {
    this.gameTotal = time;
  }

  public float getGameTimeTotal() {
    return (float) gameTotal;
  }

  public long getRealTimeStart() {
    return start;
  }

  public float getRealTimeDelta() {
    return realDelta;
  }

  /**
   * Seconds since start from wall-clock milliseconds, so it keeps counting while suspended or
   * ended.
   */
  public float getRealTimeTotal() {
    return (System.currentTimeMillis() - start) / 1000f;
  }

  /**
   * Disposes the previous camera before replacing it, and, if a camera box exists, routes its
   * input to the new camera.
   */
  public void setCamera(GameCamera camera) {
    if (this.camera != null) {
      this.camera.dispose();
    }
    this.camera = camera;
    if (cameraBox != null) {
      cameraBox.setProcessor(camera);
    }
  }

  public void setCamera(GameCamera camera, float time) {
    setCamera(new InterpolatingCamera(this, camera, time));
  }

  public GameCamera getCamera() {
    return camera;
  }

  public boolean isSuspended() {
    return suspended;
  }

  /**
   * Adds time to game time only, not recorder time, so the two totals diverge after a penalty.
   */
  public void addPenalty(int time) {
    gameTotal += time;
  }

  /**
   * Only the first call stores saveSince; later calls keep the original time.
   */
  private void setSuccessSave() {
    if (!successSave) {
      successSave = true;
      saveSince = getRealTimeTotal();
    }
  }

  public boolean isSuccessSave() {
    return successSave;
  }

  /**
   * Seconds of real time since the success save, or -1 if none happened.
   */
  public float getSuccessSaveSince() {
    return saveSince != -1 ? getRealTimeTotal() - saveSince : -1;
  }

  public float getGoalPoints() {
    return goalPoints == null ? mode.getGoal().getMustHaveResult(this) : goalPoints;
  }

  public void setGoalPoints(float goalPoints) {
    this.goalPoints = goalPoints;
  }

  public float getSecondaryGoalPoints() {
    return secondaryGoalPoints;
  }

  public void setSecondaryGoalPoints(float secondaryGoalPoints) {
    this.secondaryGoalPoints = secondaryGoalPoints;
  }

  public void setFirstGameMode(boolean firstGame) {
    this.firstGame = firstGame;
  }

  public boolean isFirstGame() {
    return firstGame;
  }

  /**
   * Stamps the current real-time total; getRealTimeDelta(index) later returns the time elapsed
   * since this stamp.
   */
  public void setTimepoint(int index) {
    timepoints[index] = getRealTimeTotal();
  }

  public float getRealTimeDelta(int index) {
    return getRealTimeTotal() - timepoints[index];
  }

  /**
   * Stamps a time shifted by delta, so a positive delta makes getRealTimeDelta negative until that
   * much time passes.
   */
  public void setTimepoint(int index, float delta) {
    timepoints[index] = getRealTimeTotal() + delta;
  }

}
