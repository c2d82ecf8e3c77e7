/*
 * A red hostile entity that starts at a tunnel-space position, is mapped into world space through
 * the tunnel deformation, and chases the player once it is within a difficulty-scaled number of
 * segments. Each update moves it in world space toward the player's spot on the enemy's own
 * cross-section, then converts back to tunnel coordinates so tunnelPosition stays in step with the
 * world position. A sphere test against the player leads to playerHit, which decrypts the player
 * unless invincible and ends the game once the player is fully decrypted.
 */
package com.pridalix.msa.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.TunnelEntity;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.Difficulty;

public class Enemy extends Virus implements TunnelEntity {
  private boolean active = true;
  private Vector3 tmp = new Vector3();
  private Difficulty difficulty;
  /**
   * Stored as passed in and overwritten by update, so the caller's vector changes along with it.
   */
  private Vector3 tunnelPosition;

  public Enemy(Tunnel tunnel, Difficulty difficulty, Vector3 tunnelPosition) {
    super();
    this.difficulty = difficulty;
    this.tunnelPosition = tunnelPosition;
    tunnel.getDeformation().displace(tunnelPosition, getPosition());
  }

  @Override
  public boolean isInvincibleHitOk() {
    return false;
  }

  @Override
  public Color getColor() {
    return Color.RED;
  }
  

  @Override
  public void update(GameContext context) {
    super.update(context);

    // Chases while the enemy is less than segment length times enemy distance ahead in x; for
    // example, length 10 and distance 3 give a 30-unit window, and a negative difference also
    // passes.
    if (tunnelPosition.x - context.getPlayer().getTunnelPosition().x < context.getTunnel()
        .getDeformation().getSegmentLengthInTunnelX()
        * difficulty.getEnemyDistance(context)) {
      // The target keeps the player's cross-section coordinates but takes the enemy's x, then is
      // displaced into world space.
      tmp.set(context.getPlayer().getTunnelPosition()).x = tunnelPosition.x;
      context.getTunnel().getDeformation().displace(tmp, tmp);
      float speed = difficulty.getEnemySpeed(context);
      // Turns the target into a step of length gameTimeDelta times speed along the unit direction
      // from the enemy.
      tmp.sub(getPosition()).nor().scl(context.getGameTimeDelta() * speed);
      getPosition().add(tmp);
      // This index comes from the x before the move, because tunnelPosition is only rewritten on
      // the next line.
      int segment = (int) (getTunnelPosition().x / context.getTunnel().getDeformation()
          .getSegmentLengthInTunnelX());

      context.getTunnel().getDeformation()
          .getTunnelCoordinates(segment, getPosition(), tunnelPosition);
    }
  }

  @Override
  public void setActive(boolean active) {
    this.active = active;
  }

  @Override
  public boolean isActive() {
    return active;
  }

  @Override
  public Vector3 getTunnelPosition() {
    return tunnelPosition;
  }

  @Override
  public boolean playerHit(GameContext context) {
    // An invincible player takes no sound and no decryption.
    if (context.getPlayer().isInvincible()) {
      return false;
    }
    Management.getInstance().getSounds().playVirus();
    context.getPlayer().decrypt();
    if (context.getPlayer().isDecrypted()) {
      context.end();
    }
    return true;
  }

  @Override
  public boolean testCollision(Player player) {
    return getPosition().dst(player.getPosition()) < getBoundingRadius()
        + player.getBoundingRadius();
  }


}
