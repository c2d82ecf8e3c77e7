/*
 * Picks a LOD from the object's distance to the camera relative to its size, against thresholds
 * that double at each step, so nearer objects get higher LOD values; a fixed value, when set,
 * replaces the distance test.
 */
package com.pridalix.msa.graphics.models.lod;

import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.graphics.models.LodMeshObject;

import java.util.Arrays;

public class DistanceLodComputer implements LodComputer {
	private int[] lods;
	private float[] dist;
	private int fixed = -1;
	Vector3 tmp = new Vector3();

	public DistanceLodComputer() {
		this(100, 6);
	}

	public DistanceLodComputer(float minDist, int lodAtMin) {
		// Thresholds are minDist times 2^i and LOD values are 0 to lodAtMin; the defaults give
		// 100, 200, and so on up to 6400 for LODs 0 to 6.
		this.lods = new int[lodAtMin + 1];
		this.dist = new float[lodAtMin + 1];
		this.dist[0] = minDist;
		for (int i = 1; i < this.dist.length; i++) {
			this.dist[i] = 2 * this.dist[i - 1];
			this.lods[i] = i;
		}
	}

	public DistanceLodComputer setFixedIndex(int fixed) {
		this.fixed = fixed;
		return this;
	}

	@Override
	public int[] getAvailableLods() {
		return lods;
	}

	@Override
	public int computeLod(GameContext context, LodMeshObject object) {
		int lod;
		// A fixed value is returned as is, without checking it against lods.
		if (this.fixed >= 0) {
			lod = this.fixed;
		} else {
			Vector3 pos = object.getWorldTransform().getTranslation(tmp);
			float dist = pos.sub(context.getCamera().getPosition()).len();
			float size = 2 * object.getBoundingRadius();
			// Distance in hundredths of the object's diameter; distance 10 with radius 1 gives
			// 500.
			dist = dist / size * 100f;
			// A miss returns the insertion point: 500 against 100, 200, 400, 800 gives 3, so the
			// LOD is 7 - 1 - 3 = 3; beyond 6400 the result is -1, which is clamped to 0.
			int ind = Arrays.binarySearch(this.dist, dist);
			if (ind < 0) {
				ind = -ind - 1;
			}
			ind = lods.length - 1 - ind;

			lod = Math.max(0, ind);
		}
		return lod;
	}
}
