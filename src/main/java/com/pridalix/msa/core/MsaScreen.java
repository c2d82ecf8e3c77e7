/*
 * Lifecycle contract for a screen covering rendering, visibility and disposal, plus hooks to
 * register input processors on a shared multiplexer and to request a background.
 */
package com.pridalix.msa.core;

import com.badlogic.gdx.InputMultiplexer;

public interface MsaScreen {

	public void render(float delta);

	public void resize(int width, int height);

	public void show();

	public void hide();

	public void pause();

	public void resume();

	public void dispose();

	public boolean addInputProcessors(InputMultiplexer multi);

	public void setHidden(boolean hidden);

	public boolean needsBackground();

}
