/*
 * Chooses a level of detail for an object in a game context and reports the level values it works
 * with.
 */
package com.pridalix.msa.graphics.models.lod;

import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.graphics.models.LodMeshObject;

public interface LodComputer {
	public int computeLod(GameContext context, LodMeshObject object);
	public int[] getAvailableLods();
}
