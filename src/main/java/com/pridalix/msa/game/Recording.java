/*
 * Replays sampled tunnel positions and orientations by interpolating over time. It also converts a
 * recording to and from bytes: the sampling time as a float, the sample count as an int, then
 * every position as xyz and every orientation as xyzw.
 */
package com.pridalix.msa.game;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

import java.nio.ByteBuffer;

public class Recording {
	private float samplingTime;
	private Vector3[] positions;
	private Quaternion[] orientations;
	
	private static Quaternion IDENTITY = new Quaternion();
	
	public Recording(float samplingTime, Vector3[] positions, Quaternion[] orientations) {
		this.samplingTime = samplingTime;
		this.positions = positions;
		this.orientations = orientations;
	}
	
	public Vector3 getPosition(float time, Vector3 re) {
		// Sample k counts as the state at time (k+1)*samplingTime, and before it the motion starts
		// from zero or identity. For example, time 0.75 with 0.5 gives index 1 and f 0.5, halfway
		// between samples 0 and 1.
		float f = time / samplingTime;
		int index = (int)f;
		if(index >= positions.length) re = re.set(positions[positions.length - 1]);
		else {
			f -= index;
			// copies, so that unwrapping the angle leaves the stored samples untouched
			Vector3 from = new Vector3(index == 0 ? Vector3.Zero : positions[index - 1]);
			Vector3 to = new Vector3(positions[index]);
			// z is an angle in [0, 2π], so 2π is added to the smaller end to lerp the short way
			// round. With 6.0 and 0.2, the 0.2 becomes 6.48, the midpoint is 6.24, and that wraps
			// to about -0.04... then to 6.24 - 2π only if above 2π.
			if(Math.max(from.z, to.z) - Math.min(from.z, to.z) > Math.PI) {
				if(to.z > from.z) from.z += 2 * Math.PI;
				else to.z += 2 * Math.PI;
			}
			re.set(from).lerp(to, f);
			if(re.z > 2 * Math.PI) re.z -= 2 * Math.PI;
		}
		return re;
	}
	
	public Quaternion getOrientation(float time, Quaternion re) {
		float f = time / samplingTime;
		int index = (int)f;
		// Bounds the index with positions.length; both arrays have equal lengths when built by
		// fromByteArray or Recorder.
		if(index >= positions.length) re = re.set(orientations[orientations.length - 1]);
		else {
			f -= index;
			// The identity is the start before the first sample.
			Quaternion from = index == 0 ? IDENTITY : orientations[index - 1];
			Quaternion to = orientations[index];
			re = re.set(from).slerp(to, f);
		}
		return re;
	}
	
	
	public static Recording fromByteArray (byte[] bytes) {
		Recording re = null;
		// An empty array or a count of zero returns null, which pairs with toByteArray writing an
		// empty array for null.
		if(bytes.length != 0) {
			ByteBuffer buf = ByteBuffer.wrap(bytes);
			float samplingTime = buf.getFloat ();
			Vector3[] positions = new Vector3[buf.getInt()];
			Quaternion[] orientations = new Quaternion[positions.length];
			for(int i = 0; i < positions.length; i++) {
				positions[i] = new Vector3(buf.getFloat(), buf.getFloat(), buf.getFloat());
			}
			for(int i = 0; i < positions.length; i++) {
				orientations[i] = new Quaternion(buf.getFloat(), buf.getFloat(), buf.getFloat(), buf.getFloat());
			}
			if(positions.length != 0)
				re = new Recording(samplingTime, positions, orientations);
		}
		
		return re;
	}
	
	public static byte[] toByteArray (Recording recording) {
		byte[] re;
		if(recording != null) {
			// Allocates 7 floats per sample, plus the sampling time, plus the int count: 10
			// samples need 71*4 + 4 = 288 bytes.
			ByteBuffer buf = ByteBuffer.allocate ((recording.positions.length * 7 + 1) * Float.SIZE / Byte.SIZE + Integer.SIZE / Byte.SIZE);
			buf.putFloat (recording.samplingTime);
			buf.putInt (recording.positions.length);
			for(int i = 0; i < recording.positions.length; i++) {
				buf.putFloat (recording.positions[i].x);
				buf.putFloat (recording.positions[i].y);
				buf.putFloat (recording.positions[i].z);
			}
			
			for(int i = 0; i < recording.orientations.length; i++) {
				buf.putFloat (recording.orientations[i].x);
				buf.putFloat (recording.orientations[i].y);
				buf.putFloat (recording.orientations[i].z);
				buf.putFloat (recording.orientations[i].w);
			}
			re = buf.array ();
		} else {
			re = new byte[0];
		}
		
		return re;
	}

}
