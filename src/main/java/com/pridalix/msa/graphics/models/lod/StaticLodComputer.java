/*
 * Always returns the same single LOD value, 0 by default, and reports that value as the only
 * available level.
 */
package com.pridalix.msa.graphics.models.lod;

import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.graphics.models.LodMeshObject;

public class StaticLodComputer implements LodComputer {
	private int[] lods;
	
	public StaticLodComputer() {
		this(0);
	}
	
	public StaticLodComputer(int lod) {
		this.lods = new int[] { lod };
	}
	
	@Override
	public int[] getAvailableLods() {
		return lods;
	}

	@Override
	public int computeLod(GameContext context, LodMeshObject object) {
		return lods[0];
	}
	
}
