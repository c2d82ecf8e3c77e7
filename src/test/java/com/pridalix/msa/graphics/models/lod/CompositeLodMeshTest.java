/*
 * Tests CompositeLodMesh meshes filled by a Triangulation with one unit sphere octant. After
 * clear(), a mesh must fill again into the same indices a new mesh gets. A mesh made only for LOD
 * 1 must match one made for LODs 0 and 1 in radius and in what rendering LOD 1 returns. That check
 * needs a GL context, so it runs inside GameDriver.run.
 */
package com.pridalix.msa.graphics.models.lod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.pridalix.msa.GameDriver;
import com.pridalix.msa.graphics.models.triangulation.SphereOctantComputer;
import com.pridalix.msa.graphics.models.triangulation.Triangulation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CompositeLodMeshTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Adds the vertices and indices of one sphere octant to the mesh */
	private static CompositeLodMesh octant(CompositeLodMesh mesh) {
		return new Triangulation().setPositionComputer(new SphereOctantComputer(1, true, true, true)).createMesh(mesh);
	}

	@Test
	public void clearedMeshIsBuiltAgainAsANewOne() {
		CompositeLodMesh mesh = octant(new CompositeLodMesh(new int[] { 0, 1 }));
		mesh.clear();
		octant(mesh);
		CompositeLodMesh fresh = octant(new CompositeLodMesh(new int[] { 0, 1 }));
		// Only the LOD 1 index lists are compared, so anything left from the first fill would show
		// as extra or shifted indices.
		assertArrayEquals(fresh.getIndices()[1].toArray(), mesh.getIndices()[1].toArray());
	}

	@Test
	public void lodsNotStartingAtZeroAreBuiltAndDrawnByTheirValue() throws Exception {
		GameDriver driver = new GameDriver(dir.newFile("data.sqlite"));
		try {
			driver.run(() -> {
				CompositeLodMesh all = octant(new CompositeLodMesh(new int[] { 0, 1 }));
				CompositeLodMesh one = octant(new CompositeLodMesh(new int[] { 1 }));
				assertEquals(all.getRadius(), one.getRadius(), 0);
				ShaderProgram sh = SpriteBatch.createDefaultShader();
				sh.bind();
				assertEquals(all.render(sh, GL20.GL_TRIANGLE_STRIP, 1), one.render(sh, GL20.GL_TRIANGLE_STRIP, 1));
				sh.dispose();
				all.dispose();
				one.dispose();
			});
		} finally {
			// The driver is exited in finally, whether or not run throws.
			driver.exit();
		}
	}
}
