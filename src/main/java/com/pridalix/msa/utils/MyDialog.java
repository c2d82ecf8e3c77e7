/*
 * Dialog whose buttons and text labels are padded by a quarter of the screen's pixels per
 * centimetre, and whose text fields keep Backspace to themselves.
 */
package com.pridalix.msa.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Event;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Value;

public class MyDialog extends Dialog {

	public MyDialog(String title, Skin skin) {
		super(title, skin);
	}

	@Override
	public Dialog button(Button button, Object object) {
		TextButton b;
		if (button instanceof TextButton)
			b = (TextButton) button;
		else {
			b = null;
		}
		// Height is 1.3 times the button's own; width is 2.5 times for text buttons with fewer
		// than five characters, such as "OK", and 1.3 times otherwise, so short labels still get a
		// wide target.
		getButtonTable().add(button).pad(Gdx.graphics.getPpcX() / 4).prefHeight(Value.percentHeight(1.3f))
				.prefWidth(Value.percentWidth((b != null && b.getText().length() < 5) ? 2.5f : 1.3f));
		// setObject records the value that Dialog passes to result() when this button is clicked.
		setObject(button, object);
		return this;
	}

	/**
	 * Backspace typed into a text field edits it and does not reach the dialog, whose key() would
	 * take it as cancel.
	 */
	@Override
	public boolean notify(Event event, boolean capture) {
		if (event instanceof InputEvent && event.getTarget() instanceof TextField
				&& ((InputEvent) event).getKeyCode() == Keys.BACKSPACE) {
			return event.isCancelled();
		}
		return super.notify(event, capture);
	}

	@Override
	public Dialog text(Label label) {
		getContentTable().add(label).pad(Gdx.graphics.getPpcX() / 4);
		return this;
	}

}
