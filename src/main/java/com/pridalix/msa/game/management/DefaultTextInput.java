package com.pridalix.msa.game.management;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

/**
 * Default text input that uses libgdx <code>getTextInput</code> method
 */
public class DefaultTextInput implements TextInput {
	@Override
	public void getInput(Input.TextInputListener listener,
			TextType type, String text) {
		Gdx.input.getTextInput(listener, "", text, "");
	}

}
