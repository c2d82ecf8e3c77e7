/*
 * Base WorldObject that keeps position, orientation, scale, momentum, rotation, mass, a force
 * computer and a radius in protected fields for subclasses, with an empty update. The world
 * transform is rebuilt from position, orientation and scale on each read. A transform that is
 * written is split back into those three fields and is not stored itself.
 */
package com.pridalix.msa.core;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.physics.ForceComputer;

public class WorldObjectAdapter implements WorldObject {

  protected Vector3 position = new Vector3();

  protected Quaternion orientation = new Quaternion();

  protected Vector3 scale = new Vector3(1f, 1f, 1f);

  protected Vector3 momentum = new Vector3();

  protected Quaternion rotation = new Quaternion();

  protected float mass = 1;

  protected ForceComputer forces = new ForceComputer();

  protected float radius = 1;

  /**
   * Reused on every read: getWorldTransform returns this same instance, so a caller holding it
   * sees it overwritten by the next call.
   */
  private Matrix4 transform = new Matrix4();

  @Override
  public Vector3 getPosition() {
    return position;
  }

  @Override
  public Matrix4 getWorldTransform() {
    return transform.set(position, orientation, scale);
  }

  @Override
  public void setWorldTransform(Matrix4 transform) {
    // The parameter shadows the field, so these calls read from the given matrix and write into
    // the existing orientation, scale and position objects.
    transform.getRotation(this.orientation);
    transform.getScale(this.scale);
    transform.getTranslation(this.position);
  }

  @Override
  public Quaternion getOrientation() {
    return orientation;
  }

  @Override
  public Vector3 getScale() {
    return scale;
  }

  @Override
  public Vector3 getMomentum() {
    return momentum;
  }

  @Override
  public Quaternion getRotation() {
    return rotation;
  }

  @Override
  public ForceComputer getForceComputer() {
    return forces;
  }

  @Override
  public float getMass() {
    return mass;
  }

  @Override
  public void setMass(float mass) {
    this.mass = mass;
  }

  @Override
  public void update(GameContext context) {

  }

  @Override
  public float getBoundingRadius() {
    return radius;
  }

}
