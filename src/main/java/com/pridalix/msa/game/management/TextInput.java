package com.pridalix.msa.game.management;

import com.badlogic.gdx.Input;

/**
 * Provides text input for the game along libgdx Gdx.input.getTextInput. 
 */
public interface TextInput {
	/**
	 * The text type for text input
	 */
	public static enum TextType {Text, Numeric};
	
	/**
	 * Invokes the dialog for user's text input. The actual implementation is platform dependent. 
	 * @param listener the listener for input
	 * @param type specifies the text type
	 * @param text the current text
	 */
	public void getInput (Input.TextInputListener listener, TextType type, String text);
}
