/*
 * Collects one line of text through a native Android edit box placed over the libGDX view.
 * getInput only posts the work to the handler and returns at once, so the listener is called
 * later. An editor action such as Done hides the keyboard, removes the box and passes its text to
 * listener.input, while releasing Back removes the box and calls listener.canceled.
 */
package com.pridalix.msa.android.management;

import android.content.Context;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.pridalix.msa.game.management.TextInput;

public class AndroidTextInput implements TextInput {

	private Handler handle;

	public AndroidTextInput(Handler handle) {
		this.handle = handle;
	}

	@Override
	public void getInput(final Input.TextInputListener listener, final TextType type, final String text) {
		handle.post(new Runnable() {
			@Override
			public void run() {
				// Casts the running libGDX application to AndroidApplication, which fails on any
				// other backend.
				final AndroidApplication app = (AndroidApplication) Gdx.app;
				final InputMethodManager input = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
				final EditText editBox = new EditText(app) {
					@Override
					public boolean onKeyPreIme(int keyCode, KeyEvent event) {
						// Reacting only to key-up means one Back press cancels once, not on both
						// the down and up events.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
							ViewGroup vg = (ViewGroup) getParent();
							vg.removeView(this);
							listener.canceled();
						}
						return super.dispatchKeyEvent(event);
					}
				};
				editBox.setText(text);
				editBox.setSingleLine();
				// Numeric gets the number keyboard; every other TextType falls back to plain text.
				switch (type) {
				case Numeric:
					editBox.setInputType(InputType.TYPE_CLASS_NUMBER);
					break;
				default:
					editBox.setInputType(InputType.TYPE_CLASS_TEXT);
				}
				editBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
				editBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
						// actionId is not checked, so any editor action ends input, not only Done.
						input.hideSoftInputFromWindow(editBox.getWindowToken(), 0);
						ViewGroup vg = (ViewGroup) editBox.getParent();
						vg.removeView(editBox);
						listener.input(editBox.getText().toString());
						return true;
					}
				});
				// The box spans the full width and half the screen height, in libGDX graphics
				// pixels.
				app.addContentView(editBox, new ViewGroup.LayoutParams(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()/2));
				editBox.requestFocus();
				if (input != null) {
					// Forces the soft keyboard open so typing can start as soon as the box has
					// focus.
					input.showSoftInput(editBox, InputMethodManager.SHOW_FORCED);
				}
			}
		});
	}

}
