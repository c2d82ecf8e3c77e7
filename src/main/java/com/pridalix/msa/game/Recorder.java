/*
 * Samples the player's tunnel position and tunnel orientation at a fixed interval, so that a run
 * can be stored as a Recording.
 */
package com.pridalix.msa.game;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.Updatable;

import java.util.LinkedList;

public class Recorder implements Updatable {
	private LinkedList<Vector3> positions = new LinkedList<Vector3>();
	private LinkedList<Quaternion> orientations = new LinkedList<Quaternion>();

	private float samplingTime;
	
	public Recorder(float samplingTime) {
		this.samplingTime = samplingTime;
	}
	
	public Recorder() {
		this(0.5f);
	}
	
	@Override
	public void update(GameContext context) {
		// Adds samples until their count equals the recorded total divided by the interval, so one
		// long frame can add several copies of the current state. For example, a total of 1.6 with
		// 0.5 gives 3 samples.
		while((int)(context.getRecorderTotal() / samplingTime) > positions.size()) {
			// Copies are stored because the player updates these objects in place.
			positions.add(new Vector3(context.getPlayer().getTunnelPosition()));
			orientations.add(new Quaternion(context.getPlayer().getTunnelOrientation()));
		}
	}

	public Recording getRecording() {
		return new Recording(samplingTime, positions.toArray(new Vector3[0]), orientations.toArray(new Quaternion[0]));
	}
}
