/*
 * Shows an array of messages one page at a time, with prev and next buttons and "close" replacing
 * "next" on the last page. The button listeners change currentIndex and call updateMe, which
 * rebuilds the label, updates both buttons and cancels the hide that Dialog would otherwise
 * perform after the click. On the last page next skips updateMe, so the dialog closes. messages
 * must not be empty, since the first page is read in the constructor.
 */
package com.pridalix.msa.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pridalix.msa.game.management.Management;

public class PagingDialog extends Dialog {
	
	private int currentIndex = 0;
	private String[] messages;
	private ExtendedSkin skin;
	private TextButton prevButton;
	private TextButton nextButton;
	
	public PagingDialog(String title, String[] messages, ExtendedSkin skin) {
		super(title, skin);
		this.messages = messages;
		this.skin = skin;
		setMovable(true);
		Label lab = new Label(messages[currentIndex], skin);
		lab.setWrap(true);
		// A wrapping label needs a preferred width to wrap against: two thirds of the screen
		// width.
		getContentTable().add(lab).prefWidth(Gdx.graphics.getWidth() * 2f / 3f);
		prevButton = new TextButton(Management.getInstance().getTexts().get("prev"), skin);
		nextButton = new TextButton(currentIndex+1 < messages.length ? Management.getInstance().getTexts().get("next"):Management.getInstance().getTexts().get("close"), skin);
		prevButton.addListener(new InputListener(){

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				currentIndex--;
				updateMe();
				return true;
			}
			
		});
		button(prevButton);
		// Hidden on the first page; updateMe shows it once currentIndex is above 0.
		prevButton.setVisible(false);
		nextButton.addListener(new InputListener() {

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				currentIndex++;
				// Past the last message updateMe is skipped, so nothing reads beyond the array
				// and, without its cancel, the dialog hides.
				if (currentIndex < messages.length)
					updateMe();
				return true;
			}

		});
		button(nextButton);
	}

	protected void updateMe() {
		getContentTable().clear();
		Label lab = new Label(messages[currentIndex], skin);
		lab.setWrap(true);
		getContentTable().add(lab).prefWidth(Gdx.graphics.getWidth() * 2f / 3f);

		prevButton.setVisible(currentIndex > 0);
		nextButton.setText(currentIndex + 1 < messages.length ? Management.getInstance().getTexts().get("next")
				: Management.getInstance().getTexts().get("close"));
		invalidate();
		// Resizes the dialog to fit the new label.
		pack();
		// Keeps Dialog from hiding itself when this button press completes.
		cancel();
	}

}
