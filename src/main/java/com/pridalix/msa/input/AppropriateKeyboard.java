package com.pridalix.msa.input;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.management.TextInput;

/** An Appropriate Keyboard Handler which opens the keyboard dialog in TextInput provided by the platform whenever the TextField is focused.
 * 
 *
 */
public class AppropriateKeyboard implements TextField.OnscreenKeyboard {
	private TextField field;
	
	public AppropriateKeyboard(TextField field) {
		this.field = field;
	}

	@Override
	public void show(boolean visible) {
		TextInput.TextType type = TextInput.TextType.Text;
		// Only a digits-only filter requests the numeric dialog; any other filter gets text input.
		if (field.getTextFieldFilter() instanceof TextField.TextFieldFilter.DigitsOnlyFilter){
			type = TextInput.TextType.Numeric;
		}		
				
		// The current text is the dialog's initial value. Input replaces the whole text, and
		// cancel leaves it unchanged.
		Management.getInstance().getTextInput().getInput(new Input.TextInputListener() {
			@Override
			public void input(String text) {
				field.setText(text);
			}

			@Override
			public void canceled() {

			}
		}, type, field.getText());
	}
}
