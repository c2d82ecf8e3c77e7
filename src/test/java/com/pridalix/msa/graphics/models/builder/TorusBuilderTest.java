/*
 * Checks that one TorusBuilder, after building a textured mesh of vertex size 8, then builds an
 * untextured mesh of vertex size 6, so no texture setting carries over.
 */
package com.pridalix.msa.graphics.models.builder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TorusBuilderTest {

	@Test
	public void meshWithoutTextureHasNoTextureCoordinatesAfterOneWithThem() {
		TorusBuilder builder = new TorusBuilder();
		assertEquals(8, builder.getMesh(0.06f, 0.1f, true).getVertexSize());
		// position and normal only
		assertEquals(6, builder.getMesh(0.06f, 0.1f, false).getVertexSize());
	}
}
