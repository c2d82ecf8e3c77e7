/*
 * Builds the free play settings form: sliders for length, twist, difficulty and speed, a goal box,
 * and an address field with random, save and load buttons, all restored from the last saved free
 * play mode and address. Start and View both turn the controls into a GameMode through getMode and
 * pass it, with a hash of the address text, to a game or overview screen. The address text is red
 * while it is in the stored address book and white otherwise, and is recolored after each change
 * made here. The address book opens as an overlay list where a fast horizontal fling deletes an
 * entry. Hiding the menu saves the current mode and address.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.RunnableAction;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.pridalix.msa.GameScreen;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.OverviewScreen;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameGoal;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.input.AppropriateKeyboard;
import com.pridalix.msa.utils.BetterList;
import com.pridalix.msa.utils.MyDialog;
import com.pridalix.msa.utils.Utils;

import java.util.Random;

/**
 * played when the user selects a certain address and goal
 * 
 * 
 */
public class FreePlayMenu extends BaseMenu {

	/**
	 * Each slider gets its text key as user object, which the restriction notice uses to name the
	 * slider that hit its cap.
	 */
	private Slider length;
	private Slider curvature;
	private Slider difficulty;
	private Slider speed;
	private TextField address;

	private SelectBox<String> goals;

	private ImageButton view;
	private ImageButton start;

	private ImageButton randomAddress;
	private ImageButton saveAddress;
	private ImageButton loadAddress;

	@Override
	protected void updateContent() {
	}

	public FreePlayMenu(MsaGame g) {
		super(g, true);
	}

	@Override
	protected void initialize(Table table, float w, float h, float xcm, float ycm, float cm) {

		Table tab = new Table(getSkin());
		table.add(tab);
		// The style is the instance held by the skin, so these minimum sizes also apply to any
		// other slider drawn with it.
		Slider.SliderStyle ss = getSkin().get("default-horizontal", Slider.SliderStyle.class);
		ss.background.setMinHeight(ycm / 6);
		ss.knob.setMinHeight(ycm / 3);
		ss.knob.setMinWidth(xcm / 6);

		tab.setBackground(Utils.getInstance().getBackground(new Color(1, 1, 0, 0.2f)));

		float pad = cm * 0.15f;

		tab.add(Management.getInstance().getTexts().get("length")).left().spaceRight(xcm / 2).padLeft(pad)
				.padTop(pad);
		tab.add(length = new Slider(50, 1500, 10, false, getSkin())).prefWidth(w / 2).row();
		length.setUserObject("length");

		tab.add(Management.getInstance().getTexts().get("twist")).left().spaceRight(xcm / 2).padLeft(pad);
		tab.add(curvature = new Slider(0, 1, 0.01f, false, getSkin())).prefWidth(w / 2).row();
		curvature.setUserObject("twist");

		tab.add(Management.getInstance().getTexts().get("difficulty")).left().spaceRight(xcm / 2).padLeft(pad);
		tab.add(difficulty = new Slider(0, 1, 0.01f, false, getSkin())).prefWidth(w / 2).row();
		difficulty.setUserObject("difficulty");

		tab.add(Management.getInstance().getTexts().get("speed")).left().spaceRight(xcm / 2).padLeft(pad);
		tab.add(speed = new Slider(0.1f, 1, 0.01f, false, getSkin())).prefWidth(w / 2).row();
		speed.setUserObject("speed");

		tab.add(Management.getInstance().getTexts().get("goal")).left().spaceRight(xcm / 2).padLeft(pad)
				.spaceTop(ycm / 4).spaceBottom(ycm / 4);
		tab.add(goals = new SelectBox<String>(getSkin())).prefWidth(w / 2).spaceTop(ycm / 4).spaceBottom(ycm / 4)
				.row();

		tab.add(Management.getInstance().getTexts().get("address")).left().spaceRight(xcm / 2).padLeft(pad);
		// After the default touch handling, keyboard focus is cleared from the stage, so tapping
		// the field does not leave it focused.
		tab.add(address = new TextField("", getSkin()) {

			@Override
			protected InputListener createInputListener() {
				return new TextFieldClickListener() {

					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						boolean re = super.touchDown(event, x, y, pointer, button);
						Stage stage = getStage();

						if (stage != null) {
							stage.setKeyboardFocus(null);
						}
						return re;
					};
				};
			}
		}).prefWidth(w / 2);
		// All three buttons take the random button's preferred height as their width, which makes
		// them square.
		tab.add(randomAddress = new ImageButton(game.getTinyButton("Random"))).prefWidth(randomAddress.getPrefHeight());
		tab.add(saveAddress = new ImageButton(game.getTinyButton("Save"))).prefWidth(randomAddress.getPrefHeight());
		tab.add(loadAddress = new ImageButton(game.getTinyButton("Load"))).prefWidth(randomAddress.getPrefHeight())
				.padRight(pad).row();

		address.setOnscreenKeyboard(new AppropriateKeyboard(address));

		// Without the "extreme" item, every slider is capped at the last step within 75% of its
		// range. For example, difficulty stops at 0.75 and speed at 0.77 (below 0.1 + 0.9 * 0.75).
		if (!Management.getInstance().getBilling().isPurchasedOrAwarded("extreme")) {
			ChangeListener restrictor = new ChangeListener() {
				@Override
				public void changed(ChangeEvent event, Actor actor) {
					Slider s = (Slider) actor;
					float max = s.getMinValue() + (s.getMaxValue() - s.getMinValue()) * 0.75f;
					max = MathUtils.floor(max / s.getStepSize()) * s.getStepSize();
					if (s.getValue() > max) {
						// If setValue notifies this listener again, the value then equals max, so
						// the nested call does nothing.
						s.setValue(max);
						// Clearing first makes repeated hits restart the red flash from the
						// beginning instead of queuing more flashes.
						s.clearActions();
						s.addAction(Actions.sequence(Actions.color(Color.RED), Actions.delay(0.2f),
								Actions.color(Color.WHITE, 0.5f, Interpolation.bounceOut)));
						displayRestrictedIfNecessary((String) actor.getUserObject());
					}
				}

			};
			length.addListener(restrictor);
			curvature.addListener(restrictor);
			difficulty.addListener(restrictor);
			speed.addListener(restrictor);
		}

		HorizontalGroup hor = new HorizontalGroup();
		hor.addActor(view = new ImageButton(game.getSmallButton("View")));
		hor.addActor(start = new ImageButton(game.getSmallButton("Start")));
		hor.space(ycm);
		tab.add(hor).colspan(2).spaceTop(ycm / 2).padLeft(pad).padBottom(pad);

		// Restores the last session: each slider value comes from the saved mode's provider,
		// evaluated with the hash of the saved address.
		GameMode mode = Management.getInstance().getDatabaseHelper().getPrevFreePlayMode();
		String dbaddress = Management.getInstance().getDatabaseHelper().getPrevFreePlayAddress();
		long hash = Utils.getAddressHash(dbaddress);

		length.setValue(mode.getLengthProvider().getFloat(hash));
		curvature.setValue(mode.getCurvatureProvider().getFloat(hash));
		difficulty.setValue(mode.getDifficultyProvider().getFloat(hash));
		speed.setValue(mode.getMaximalSpeedProvider().getFloat(hash));
		address.setText(dbaddress);
		// A copy of the style is used because updateAddressColor assigns its fontColor field, and
		// that must not change the skin's shared style.
		address.setStyle(new TextField.TextFieldStyle(address.getStyle()));

		// Names are filled in the order of GameMode.goals, so the selected index in getMode maps
		// back to the same goal.
		String[] gn = new String[GameMode.goals.length];
		for (int i = 0; i < gn.length; i++) {
			gn[i] = GameMode.goals[i].getName();
		}// end-for
		goals.setItems(gn);
		goals.setSelected(mode.getGoal().getName());

		start.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Saves the mode and address before launching, and uses the same address hash to
				// seed the game screen.
				GameMode m = getMode();
				Management.getInstance().getDatabaseHelper().setPrevFreePlayModeAndAddress(m, address.getText());
				long hash = Utils.getAddressHash(address.getText());
				Management.getInstance().getSounds().playClick2();
				game.play(new GameScreen(game, m, hash, 0, null), null);
			}
		});

		// Opens a preview with the current settings; nothing is saved here, but hide stores them
		// when this menu is left.
		view.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Management.getInstance().getSounds().playClick2();
				game.setScreen(
						new OverviewScreen(game, getMode(), Utils.getAddressHash(address.getText()), 0));
			}
		});

		// Grouping lets at most one of the three address buttons be checked at a time.
		new ButtonGroup(randomAddress, saveAddress, loadAddress);

		// One generator serves every click, so repeated clicks give a sequence of different
		// addresses.
		final Random rnd = new Random();
		randomAddress.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Management.getInstance().getSounds().playClick1();
				address.setText(MsaGame.getInstance().generateAddress(rnd));
				updateAddressColor();
			}
		});

		loadAddress.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Management.getInstance().getSounds().playClick1();
				showAddressbook();
			}
		});

		saveAddress.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Management.getInstance().getSounds().playClick1();
				Management.getInstance().getDatabaseHelper().saveAddress(address.getText());
				updateAddressColor();
			}
		});

		// Recolors after each key release; returning false leaves the event unhandled for other
		// listeners.
		address.addListener(new InputListener() {

			@Override
			public boolean keyUp(InputEvent event, int keycode) {
				Management.getInstance().getSounds().playClick1();
				updateAddressColor();
				return false;
			}
		});

		// Sets the initial color for the restored address.
		updateAddressColor();
	}

	/**
	 * Time in milliseconds of the last restriction notice; starting at 0 lets the first notice
	 * show at once.
	 */
	long lastShown = 0;

	/**
	 * Shows at most one notice per 10 seconds, so dragging a slider against its cap does not open
	 * a dialog on every change. The key is looked up as text and formatted into the purchase
	 * message.
	 */
	protected void displayRestrictedIfNecessary(String text) {
		if (lastShown + 10_000 < System.currentTimeMillis()) {
			Label lab = new Label(Management.getInstance().getTexts().format("purchaseextreme",
					Management.getInstance().getTexts().get(text)), game.getBlackSkin());
			lab.setWrap(true);
			MyDialog dia = new MyDialog("", game.getBlackSkin());
			dia.getContentTable().add(lab).width(Gdx.graphics.getWidth() / 2f);
			dia.button(Management.getInstance().getTexts().get("ok"));
			dia.show(stage);
			lastShown = System.currentTimeMillis();
		}// end-if
	}

	/**
	 * Opens the address book as a full screen overlay over the menu, listing the stored addresses
	 * in sorted order.
	 */
	protected void showAddressbook() {
		final BetterList<String> addressList = new BetterList<String>(getSkin());

		Array<String> a = Management.getInstance().getDatabaseHelper().getAddresses();
		a.sort();
		addressList.setItems(a);
		addressList.setStyle(new List.ListStyle(addressList.getStyle()));
		addressList.getStyle().background = Utils.getInstance().getBackground(Color.YELLOW);

		final Table tab = new Table(getSkin());
		// Touchable and filling the stage, the overlay catches taps outside the list, which close
		// it.
		tab.setTouchable(Touchable.enabled);
		tab.setBackground(Utils.getInstance().getBackground(new Color(1, 1, 1, 0.5f)));
		tab.setFillParent(true);
		stage.addActor(tab);

		final ScrollPane scroller = new ScrollPane(addressList);
		// Keeping touch focus lets the list's gesture listener keep getting pan and fling events
		// while the pane scrolls.
		scroller.setCancelTouchFocus(false);

		tab.add(scroller).pad(Gdx.graphics.getPpcX() / 4).colspan(3);

		// One-element arrays give the anonymous listeners mutable flags, since captured locals
		// must be effectively final.
		final boolean[] wassame = new boolean[1];
		final boolean[] removing = new boolean[1];

		addressList.addListener(new ActorGestureListener() {
			float totalDelta = 0;

			@Override
			public void pan(InputEvent event, float x, float y, float deltaX, float deltaY) {
				// Accumulates horizontal drag since touch down and shifts the selected row by that
				// amount, so it follows the finger.
				totalDelta += deltaX;
				addressList.setSelectedItemOffset(totalDelta);
			}

			@Override
			public void touchDown(InputEvent event, float x, float y, int pointer, int button) {
				totalDelta = 0;
			}

			@Override
			public void fling(InputEvent event, float velocityX, float velocityY, int button) {
				// Only a horizontal fling faster than 10 centimeters per second in screen pixels
				// deletes the selected address.
				if (Math.abs(velocityX) > 10 * Gdx.graphics.getPpcX()) {
					String address = addressList.getSelected();
					// The address is removed from the database at once; the steps below only
					// animate the row out of the list.
					Management.getInstance().getDatabaseHelper().removeAddress(address);
					addressList.setSelectedItemOffset(addressList.getWidth());
					// Tells touchUp not to snap the row back while it slides out and shrinks.
					removing[0] = true;
					addressList.addAction(Actions.sequence(new TemporalAction(0.2f, Interpolation.fade) {
						@Override
						protected void update(float percent) {
							addressList.setSelectedItemHeight((1 - percent) * addressList.getItemHeight());
						}
					}, new RunnableAction() {
						@Override
						public void run() {
							// Rebuilds the items from a copy without the removed address, then
							// resets the offset so the next selected row is drawn in place.
							Array<String> a = new Array<String>(addressList.getItems());
							a.removeValue(address, false);
							addressList.setItems(a);
							addressList.setSelectedItemOffset(0);
						}
					}));
				}
			}
		});

		addressList.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				// Records whether the picked address already matched the field, meaning the same
				// entry was tapped again; the tap handler then closes the overlay.
				wassame[0] = address.getText().equals(addressList.getSelected());
				if (addressList.getSelected() != null) {
					address.setText(addressList.getSelected());
				}
				updateAddressColor();
			}
		});

		tab.addListener(new ActorGestureListener() {
			@Override
			public void tap(InputEvent event, float x, float y, int count, int button) {
				// Coordinates are in the overlay's space and the scroller is its child, so this
				// compares directly against the scroller's bounds.
				if (x < scroller.getX() || x > scroller.getX() + scroller.getWidth() || y < scroller.getY()
						|| y > scroller.getY() + scroller.getHeight() || wassame[0]) {
					tab.remove();
				}
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// A released drag that did not delete snaps the row back; the flag is then cleared
				// for the next gesture.
				if (!removing[0]) {
					addressList.setSelectedItemOffset(0);
				}
				removing[0] = false;
			}
		});

	}

	/**
	 * Red marks an address that is already saved in the address book; white marks one that is not.
	 */
	protected void updateAddressColor() {
		Color color;
		if (Management.getInstance().getDatabaseHelper().containsAddress(address.getText())) {
			color = Color.RED;
		} else {
			color = Color.WHITE;
		}
		address.getStyle().fontColor = color;
	}

	/**
	 * @return the selected mode, using the values of the corresponding attributes.
	 */
	protected GameMode getMode() {
		GameGoal goal = GameMode.goals[goals.getSelectedIndex()];
		// A difficulty at the slider's minimum, 0, is passed as negative infinity; any other value
		// is passed unchanged.
		float f = (difficulty.getValue() == difficulty.getMinValue()) ? Float.NEGATIVE_INFINITY : difficulty.getValue();
		return new GameMode(length.getValue(), curvature.getValue(), speed.getValue(), f, goal);
	}// end-method getMode

	@Override
	public void hide() {
		super.hide();
		// Stores the current settings on every hide, so they are restored the next time this menu
		// is built.
		Management.getInstance().getDatabaseHelper().setPrevFreePlayModeAndAddress(getMode(), address.getText());
	}
}
