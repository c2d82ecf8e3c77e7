/*
 * Builds a scrollable store page with one entry per SKU in Billing.SKUS, showing the title, price
 * and description that Billing reports. SKUs not yet purchased or awarded get a buy button, and
 * owned ones get a checkbox that stays checked. A buy click enters a wait state and calls
 * Billing.buy. The callback removes the entry when the purchase succeeds and ends the wait in
 * either case.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.Cancelable;
import com.pridalix.msa.game.management.Billing;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.utils.Utils;

public class BillingMenu extends BaseMenu {

	public BillingMenu(MsaGame game) {
		super(game, false);

	}

	@Override
	protected void initialize(final Table table, final float w, final float h, final float xcm, final float ycm,
			final float cm) {
		super.initialize(table, w, h, xcm, ycm, cm);

		Table opt = new Table(getSkin());
		opt.top();
		opt.setBackground(Utils.getInstance().getBackground(new Color(1, 1, 0, 0.2f)));
		// The SKU table sits inside a ScrollPane so the list can grow past the screen height;
		// opt.top() keeps a short list anchored at the top.
		table.add(new ScrollPane(opt)).pad(cm / 2, cm / 2, cm / 2, cm / 2).fill().expand();
		final Billing billing = Management.getInstance().getBilling();
		for (final String sku : Billing.SKUS) {

			Table header = new Table();
			header.setBackground(Utils.getInstance().getBackground(new Color(1, 1, 0, 0.2f)));
			header.add(new Label(billing.getTitle(sku), getSkin())).padLeft(cm * 0.3f).fillX().expandX().left();
			header.add(new Label(billing.getPrice(sku), getSkin())).padRight(cm * 0.3f).right();
			Table footer = new Table();

			Label description = new Label(billing.getDescription(sku), getSkin());
			description.setWrap(true);
			footer.add(description).fillX().expandX().left().pad(cm * 0.25f);

			// Stays null for owned items; the null check further down uses it to decide whether a
			// purchase listener is attached.
			TextButton button = null;
			if (!billing.isPurchasedOrAwarded(sku)) {
				button = new TextButton(Management.getInstance().getTexts().get("buy"), getSkin());
				footer.add(button).right();
			} else {
				final CheckBox checkBox = new CheckBox("", getSkin());

				checkBox.setChecked(true);

				checkBox.getImageCell().fill().prefWidth(ycm / 4).prefHeight(xcm / 4);
				// already purchased: keep the box checked
				checkBox.addListener(new ChangeListener() {

					@Override
					public void changed(ChangeEvent event, Actor actor) {
						// Cancelling the ChangeEvent undoes the toggle that fired it, so a tap
						// never leaves the box unchecked.
						event.cancel();
					}
				});

				footer.add(checkBox).right();
			}
			Table entry = new Table();

			entry.add(header).fillX().expandX().pad(cm / 10, 0, cm / 10, 0).row();
			entry.add(footer).fillX().expandX().pad(cm * 0.1f, cm * 0.3f, cm * 0.3f, cm * 0.3f);

			opt.add(entry).expandX().fillX().row();
			if (button != null) {
				button.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						// The wait starts before the purchase request; the Cancelable passed here
						// only returns false from cancel().
						setWaitForRequest(new Cancelable() {

							@Override
							public boolean cancel() {
								return false;
							}
						}, true);
						
						// The callback must end the wait on both outcomes, but only a true result
						// removes the entry, so a failed or declined purchase leaves the buy
						// button in place.
						billing.buy(sku, new Callback<Boolean>() {
							
							@Override
							public void callback(Boolean bought) {
								if (bought){
									opt.removeActor(entry);
								}
								finishWaitForRequest();
							}
						});
					
					}
				});
			}
		}

	}

	@Override
	protected void updateContent() {

	}

}
