/*
 * Marks the tunnel's end with a white mesh placed at the last deformation point and turned so its
 * local x axis follows the tunnel direction there. Collision is a plane test, not a sphere test,
 * because its bounding radius is 0. playerHit records the hit, ends the game and returns false.
 */
package com.pridalix.msa.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.TunnelEntity;
import com.pridalix.msa.graphics.models.MeshObject;
import com.pridalix.msa.graphics.models.builder.FinishBuilder;

public class Finish extends MeshObject implements TunnelEntity {
  private Vector3 tunnelPosition = new Vector3(1, 0, 0);
  private Vector3 normal;
  private boolean hit;

  public Finish(Tunnel tunnel) {
    super(FinishBuilder.getInstance().getTextureShader(), FinishBuilder.getInstance().getMesh(),
        false, false);
    TunnelDeformation d = tunnel.getDeformation();
    // Placed at the point for index getNumSegments, the tunnel's last point.
    getPosition().set(d.getPosition(d.getNumSegments()));
    // setFromCross rotates X onto the tunnel direction, and multiplying by the current orientation
    // keeps whatever rotation the mesh already had.
    getOrientation().set(
        new Quaternion().setFromCross(Vector3.X, d.getDirection(d.getNumSegments()))
            .mul(getOrientation()));
    // The plane normal is local X under the final orientation, so it matches the tunnel direction
    // at the end.
    normal = new Vector3(1, 0, 0).mul(getOrientation()).nor();
  }

  @Override
  public boolean isInvincibleHitOk() {
    return true;
  }

  @Override
  public float getBoundingRadius() {
    return 0f;
  }

  @Override
  public Vector3 getTunnelPosition() {
    return tunnelPosition;
  }

  @Override
  public boolean isActive() {
    return true;
  }

  @Override
  public void setActive(boolean active) {

  }

  @Override
  public Color getColor() {
    return Color.WHITE;
  }
  
  public boolean isHit() {
    return hit;
  }
  
  @Override
  public boolean playerHit(GameContext context) {
    hit = true;
    context.end();
    return false;
  }

  @Override
  public boolean testCollision(Player player) {
    // This is the signed gap between the finish plane and the player along the normal; for
    // example, 100 minus 99.5 is 0.5, which is below a radius of 1, so it counts as a hit.
    float d = normal.dot(getPosition()) - normal.dot(player.getPosition());
    return Math.abs(d) < player.getBoundingRadius();
  }

}
