/*
 * A translucent replay of a recording. Each update samples position and orientation at the
 * context's recorder total, then maps both from tunnel space into world space using the tunnel
 * deformation.
 */
package com.pridalix.msa.game;

import com.badlogic.gdx.graphics.Color;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.graphics.models.MeshObject;
import com.pridalix.msa.graphics.models.builder.EnvelopeBuilder;

public class Ghost extends MeshObject {
  private Recording recording;

  public Ghost(Recording recording) {
    super(EnvelopeBuilder.getInstance().getTextureShader(
        new Color(1f, 0.5f, 0.5f, 0.3f)), EnvelopeBuilder.getInstance().getMesh(), false, false);
    this.recording = recording;
  }


  @Override
  public void update(GameContext context) {
    recording.getPosition(context.getRecorderTotal(), getPosition());
    recording.getOrientation(context.getRecorderTotal(), getOrientation());
    // The orientation must be displaced first, because it reads the undisplaced x of the position,
    // which the next line overwrites.
    context.getTunnel().getDeformation()
        .displaceOrientation(getPosition().x, getOrientation(), getOrientation());
    context.getTunnel().getDeformation().displace(getPosition(), getPosition());
  }


}
