/*
 * A collectible torus in the tunnel whose type picks its color and its effect. It is placed in
 * world space once, from its tunnel position, and then spins on every update by a fixed random
 * rotation. When a sphere test hits the player, playerHit applies the type's effect, plays a sound
 * and highlights the tunnel line in the type's color for a type-dependent time.
 */
package com.pridalix.msa.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.TunnelEntity;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.graphics.models.LodMeshObject;
import com.pridalix.msa.graphics.models.builder.TorusBuilder;
import com.pridalix.msa.utils.Utils;

public class Goodie extends LodMeshObject implements TunnelEntity {
  private Vector3 tmp = new Vector3();
  private Quaternion q = new Quaternion();
  private Quaternion rot = new Quaternion();
  private boolean active = true;
  private GoodieType type;
  private Vector3 tunnelPosition;

  public Goodie(Tunnel tunnel, Vector3 tunnelPosition, GoodieType type) {
    super(TorusBuilder.getInstance().getColorShader(type.getColor()), TorusBuilder.getInstance()
        .getGoodieMesh(), TorusBuilder.getInstance().getLod(), false, false);
    this.type = type;
    // A random direction scaled to length 50 supplies the Euler angles of this goodie's own spin,
    // and that same rot is reused every frame.
    Utils.getRandomVector(tmp).nor().scl(50);
    rot.setEulerAngles(tmp.x, tmp.y, tmp.z);
    this.tunnelPosition = tunnelPosition;
    tunnel.getDeformation().displace(tunnelPosition, getPosition());
  }

  @Override
  public void update(GameContext context) {
    super.update(context);
    // exp raises rot to the frame delta, so a delta of 0.5 applies half of rot's angle, keeping
    // the spin rate tied to game time before it is composed onto the current orientation.
    q.set(rot).exp(context.getGameTimeDelta()).mul(getOrientation());
    getOrientation().set(q);

  }

  @Override
  public void setActive(boolean active) {
    this.active = active;
  }

  @Override
  public Color getColor() {
    return type.getColor();
  }

  @Override
  public boolean isActive() {
    return active;
  }

  @Override
  public boolean isInvincibleHitOk() {
    return true;
  }

  @Override
  public boolean playerHit(GameContext context) {
    // The highlight time defaults to 0.5, which Encrypter keeps; DontCareHit and FastMover assign
    // 7 and 3 in place, so the same value sets both their effect duration and the highlight.
    float time = 0.5f;
    switch (type) {
      case Encrypter:
        context.getPlayer().encrypt();
        break;
      case DontCareHit:
        context.getPlayer().setInvincibleTime(time = 7);
        break;
      case FastMover:
        context.getPlayer().setFastMoverTime(time = 3);
        break;
      default:
        break;
    }
    Management.getInstance().getSounds().playGoodie();
    context.getTunnel().highlightLine(type.getColor(), time);
    return true;
  }

  @Override
  public Vector3 getTunnelPosition() {
    return tunnelPosition;
  }

  public GoodieType getType() {
    return type;
  }

  @Override
  public boolean testCollision(Player player) {
    return getPosition().dst(player.getPosition()) < getBoundingRadius()
        + player.getBoundingRadius();
  }

  /**
   * Each constant holds a single Color instance of its own, and getColor returns that same object
   * on every call.
   */
  public static enum GoodieType {
    Encrypter {
      Color color = new Color(0, 0.4f, 0f, 1);

      @Override
      public Color getColor() {
        return color;
      }
    },
    DontCareHit {
      Color color = new Color(0, 0, 0.8f, 1);

      @Override
      public Color getColor() {
        return color;
      }
    },
    FastMover {
      Color color = new Color(0.6f, 0.6f, 0.7f, 1);

      @Override
      public Color getColor() {
        return color;
      }
    };

    public abstract Color getColor();
  }

}
