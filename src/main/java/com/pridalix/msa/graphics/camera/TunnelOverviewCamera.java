/*
 * Third-person camera whose target is a point along the tunnel, chosen as a fraction in
 * tunnelPos.x that can be set directly, by the number keys or by holding Page Up/Down. Each update
 * moves and clamps that fraction, then has the tunnel deformation displace it into position, the
 * vector wrapped by the DefaultPositionProvider set in the constructor.
 */
package com.pridalix.msa.graphics.camera;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.DefaultPositionProvider;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.PositionProvider;

/**
 * Camera looking at a position along the tunnel. Page up/down move the position, the number keys jump to it.
 */
public class TunnelOverviewCamera extends ThirdPersonCamera implements PositionProvider, InputProcessor {

	private Vector3 position = new Vector3();
	private float direction = 0;
	private Vector3 tunnelPos = new Vector3();

	public TunnelOverviewCamera(float initialPosition) {
		super(100f);
		pp = new DefaultPositionProvider(position);
		this.minDistance = .1f;
		this.maxDistance = 500f;
		tunnelPos.x = initialPosition;
	}

	@Override
	public boolean keyDown(int keycode) {
		boolean res = true;
		if (keycode == Keys.PAGE_UP)
			direction = 1;
		else if (keycode == Keys.PAGE_DOWN)
			direction = -1;
		else if (keycode == Keys.NUM_0)
			tunnelPos.x = 1;
		else if ((keycode > Keys.NUM_0) && (keycode <= Keys.NUM_9))
			tunnelPos.x = (keycode - Keys.NUM_0) / 10f;

		else
			res = super.keyDown(keycode);
		return res;
	}

	@Override
	public boolean keyUp(int keycode) {
		boolean res = true;
		if (keycode == Keys.PAGE_UP)
			direction = 0;
		else if (keycode == Keys.PAGE_DOWN)
			direction = 0;

		else
			res = super.keyUp(keycode);
		return res;
	}

	@Override
	public void update(GameContext context) {
		super.update(context);
		if (direction != 0) {
			// Moves 0.1 per unit of game time, so crossing from 0 to 1 takes 10 units; the clamp
			// keeps the fraction inside 0..1.
			tunnelPos.x += direction * .1f * context.getGameTimeDelta();
			tunnelPos.x = MathUtils.clamp(tunnelPos.x, 0, 1);
		}
		context.getTunnel().getDeformation().displace(tunnelPos, position);
	}

	public void setPosition(float x) {
		tunnelPos.x = x;
	}

}
