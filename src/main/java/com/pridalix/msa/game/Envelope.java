/*
 * A mesh object drawn with the mesh and texture shader from the EnvelopeBuilder singleton, with
 * both constructor flags false.
 */
package com.pridalix.msa.game;

import com.pridalix.msa.graphics.models.MeshObject;
import com.pridalix.msa.graphics.models.builder.EnvelopeBuilder;

public class Envelope extends MeshObject {

  public Envelope() {
    super(EnvelopeBuilder.getInstance().getTextureShader(),
        EnvelopeBuilder.getInstance().getMesh(), false, false);
  }


}
