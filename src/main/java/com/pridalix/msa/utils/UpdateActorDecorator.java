package com.pridalix.msa.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.game.management.WebHelper.Request;
import com.pridalix.msa.game.management.WebHelper.SilentWebResponseListener;
import com.pridalix.msa.game.management.WebHelper.WebResponseListener;

/**
 * Shows an actor that is updated by a web request, with the wait animation over it while the request is out and the fail
 * icon if the request failed or was canceled.
 */
public class UpdateActorDecorator extends Stack {

	private Container<Image> indicator;

	public UpdateActorDecorator(Actor decorated) {
		super(decorated);
		// Icons are a quarter centimetre in each direction, as in the menus.
		indicator = new Container<Image>().prefSize(Gdx.graphics.getPpcX() / 4, Gdx.graphics.getPpcY() / 4);
		indicator.setTouchable(Touchable.disabled);
		add(indicator);
	}

	/**
	 * Creates a listener for a request updating the decorated actor. On success the indicator is hidden and onSuccess is
	 * called.
	 */
	public WebResponseListener waitForWeb(Callback<Request> onSuccess) {
		return new SilentWebResponseListener(onSuccess) {
			@Override
			public void sending(Request request) {
				setWaiting();
			}

			@Override
			public void response(Request request) {
				if (request.isCanceled() || request.hasError()) {
					indicator.setActor(new Image(Utils.getInstance().getFailTexture()));
				} else {
					indicator.setActor(null);
					super.response(request);
				}
			}
		};
	}

	private void setWaiting() {
		final Animation<TextureRegion> waitAnimation = Utils.getInstance().getWaitAnimation();
		final TextureRegionDrawable waitDrawable = new TextureRegionDrawable(waitAnimation.getKeyFrame(0f));
		Image waitImage = new Image(waitDrawable);
		// The action never finishes, so the animation runs until the image is replaced.
		waitImage.addAction(new Action() {
			float total = 0;

			@Override
			public void restart() {
				total = 0;
			}

			@Override
			public boolean act(float delta) {
				total += delta;
				waitDrawable.setRegion(waitAnimation.getKeyFrame(total));
				return false;
			}
		});
		indicator.setActor(waitImage);
	}
}
