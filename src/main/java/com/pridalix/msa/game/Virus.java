/*
 * Draws a red sphere with cone spikes that spins by its own random rotation, at a rate scaled by
 * real time. The spikes are a single cone object posed in turn at 22 fixed directions, arranged in
 * five rings, and placed along each rotated up axis. renderMany draws many viruses with one shader
 * setup for all bodies and one for all spikes. Static scratch values are shared by every instance.
 */
package com.pridalix.msa.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.graphics.models.LodMeshObject;
import com.pridalix.msa.graphics.models.builder.ConeBuilder;
import com.pridalix.msa.graphics.models.builder.SphereBuilder;
import com.pridalix.msa.graphics.models.shader.ShaderSetup;
import com.pridalix.msa.utils.Utils;

public class Virus extends LodMeshObject {
	/**
	 * Static scratch values shared by all instances; they only hold within one call.
	 */
	private static Vector3 tmp = new Vector3();
	private static Quaternion q = new Quaternion();
	
	private Quaternion rot = new Quaternion();
	private LodMeshObject spike;
	
	/**
	 * Spike counts per ring, from pole to pole: 22 in total.
	 */
	static int[] yaws = new int[] {1,6,8,6,1};

	public Virus() {
		super(SphereBuilder.getInstance().getColorShader(Color.RED), SphereBuilder.getInstance().getMesh(false), SphereBuilder.getInstance().getLod(), false, false);
		float size=0.1f;
		// A random direction scaled to length 50 supplies yaw, pitch and roll in degrees, each at
		// most 50 in size.
		Utils.getRandomVector(tmp).nor().scl(50);
		rot.setEulerAngles(tmp.x, tmp.y, tmp.z);
		getScale().set(size,size,size);
		spike = new LodMeshObject(ConeBuilder.getInstance().getColorShader(Color.RED), ConeBuilder.getInstance().getMesh(false), ConeBuilder.getInstance().getLod(), false, false);
		spike.getScale().set(size*3f/10f, size*3f/5f, size*3f/10f);
	}
	
	@Override
	public void update(GameContext context) {
		super.update(context);
		// rot raised to the frame delta makes one second of frames add up to one full rot,
		// whatever the frame rate; the result is applied on top of the current orientation.
		q.set(rot).exp(context.getRealTimeDelta()).mul(getOrientation());
		getOrientation().set(q);
	}
	
	@Override
	public int render(GameContext context) {
		return renderBody(context)+renderSpikes(context);
	}
	
	public static int renderMany(GameContext context, Virus[] viruses) {
		if (viruses==null||viruses.length==0)
			return 0;
		int re=0;

		// render body with initial shader
		ShaderSetup shader = viruses[0].shader;
		ShaderProgram sh = shader.setup(context, viruses[0].getWorldTransform());
		viruses[0].modifyShader(sh);
		for (Virus v:viruses) {
			shader.updateWorld(v.getWorldTransform());
			int lod = v.modifyLod(v.lodComputer.computeLod(context, v));
			re += v.mesh.render(sh, shader.getPrimitiveType(), lod);
		}
		sh.end();
		
		// render spikes with spike shader
		LodMeshObject spike = viruses[0].spike;
		sh = spike.shader.setup(context, spike.getWorldTransform());
		spike.modifyShader(sh);
		for (Virus v:viruses) {
			for (int j=0; j<yaws.length; j++) {
				// Integer arithmetic gives rings at pitch 0, 45, 90, 135 and 180 degrees, with yaw
				// steps of 360 over the ring count, e.g. 45 for the ring of 8.
				float pitch = j*180/(yaws.length-1);
				for (int i=0; i<yaws[j]; i++) {
					float yaw = i*360/yaws[j];
					spike.getOrientation().setEulerAngles(yaw, pitch, 0);
					// The spike's local pose is composed after the virus orientation, so the
					// spikes turn with the body.
					spike.getOrientation().set(q.set(v.getOrientation()).mul(spike.getOrientation()));
					// The offset is scale.x·10/3 − 0.005, which for size 0.1 gives 0.1 − 0.005 =
					// 0.095 along the rotated up axis.
					tmp.set(0,v.spike.getScale().x*10f/3f-0.005f,0).mul(spike.getOrientation()); // TODO: support spike heights
					spike.getPosition().set(v.getPosition()).add(tmp);
					
					spike.shader.updateWorld(spike.getWorldTransform());
					int lod = spike.modifyLod(spike.lodComputer.computeLod(context, spike));
					re += spike.mesh.render(sh, spike.shader.getPrimitiveType(), lod);
				}
			}
		}
		sh.end();
		return re;
	}
	
	public int renderBody(GameContext context) {
		return super.render(context);
	}
	
	public int renderSpikes(GameContext context) {
		int re = 0;
		for (int j=0; j<yaws.length; j++) {
			float pitch = j*180/(yaws.length-1);
			for (int i=0; i<yaws[j]; i++) {
				float yaw = i*360/yaws[j];
				spike.getOrientation().setEulerAngles(yaw, pitch, 0);
				spike.getOrientation().set(q.set(getOrientation()).mul(spike.getOrientation()));
				tmp.set(0,spike.getScale().x*10f/3f-0.005f,0).mul(spike.getOrientation()); // TODO: support spike heights
				spike.getPosition().set(getPosition()).add(tmp);
				re += spike.render(context);
			}
		}
		return re + spike.render(context);
	}
}
