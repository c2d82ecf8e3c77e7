/*
 * Checks that a SphereOctantComputer of radius 2 gives a unit normal, within 1e-6, and the same
 * texture coordinates as one of radius 1 for the same point.
 */
package com.pridalix.msa.graphics.models.triangulation;

import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

import org.junit.Test;

public class SphereOctantComputerTest {

	@Test
	public void normalsAndTextureCoordinatesAreThoseOfTheUnitSphereForAnyRadius() {
		Vector3 b = new Vector3(0.2f, 0.3f, 0.5f);
		SphereOctantComputer unit = new SphereOctantComputer(1, true, false, true);
		SphereOctantComputer big = new SphereOctantComputer(2, true, false, true);
		assertTrue(big.computeNormal(b, new Vector3()).isUnit(1e-6f));
		Vector2 uv = unit.computeTextureCoordinates(b, new Vector2());
		// The message shows both coordinate pairs when they differ.
		assertTrue(uv + " " + big.computeTextureCoordinates(b, new Vector2()), uv.epsilonEquals(big.computeTextureCoordinates(b, new Vector2()), 1e-6f));
	}
}
