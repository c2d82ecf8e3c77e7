/*
 * Base for menu screens drawn with a scene2d Stage, which subclasses fill through initialize and
 * refresh through updateContent. With showBottom set, show splits the screen into a main area, a
 * gradient strip and a bottom bar. The bar holds account, shop, statistics, tutorial and options
 * buttons that open modal dialogs or switch screens. Web requests report progress through the
 * listener factories: sending shows a spinner in the top-right refresh corner or a blocking
 * overlay, and the response swaps in a success or failure icon and runs the matching callback.
 * invalidate only sets a flag, and render rebuilds the stage on the next frame.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.TemporalAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.pridalix.msa.HelpScreen;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.Cancelable;
import com.pridalix.msa.core.MsaScreen;
import com.pridalix.msa.game.Login;
import com.pridalix.msa.game.challenge.Challenge;
import com.pridalix.msa.game.challenge.ChallengeGame;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.management.WebHelper;
import com.pridalix.msa.game.management.WebHelper.Request;
import com.pridalix.msa.game.management.WebHelper.WebResponseListener;
import com.pridalix.msa.input.AppropriateKeyboard;
import com.pridalix.msa.utils.ExtendedSkin;
import com.pridalix.msa.utils.MyDialog;
import com.pridalix.msa.utils.Utils;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Subclasses must implement updateContent, which runs from the refresh icons, resume and finished
 * challenges. They may override initialize to fill the main table and update to run per-frame
 * logic after the stage acts.
 */
public abstract class BaseMenu implements MsaScreen {

	/**
	 * Emptied and rebuilt by show on resize and validate; the refresh corner, overlays and most
	 * dialogs live here, so a rebuild drops them.
	 */
	protected final Stage stage;

	/**
	 * One cache per font, made on first use by getFontCache; in this class it is only used to
	 * measure wrapped text, never drawn.
	 */
	private HashMap<BitmapFont, BitmapFontCache> boundsMeasures = new HashMap<BitmapFont, BitmapFontCache>();
	/**
	 * Loaded on first call to getFont from the skin entry "bigbutton-font".
	 */
	private BitmapFont font;
	protected MsaGame game;

	/**
	 * Translucent yellow (alpha 0.2) tint for the bottom bar, read by getBottomBackground each
	 * time the bar is built.
	 */
	protected Color bottomColor = new Color(1f, 1f, 0f, 0.2f);

	/**
	 * Fixed at construction; decides whether show builds the bottom bar and so whether bottomCell
	 * is ever set.
	 */
	private boolean showBottom;

	/**
	 * Only set when showBottom is true; initializeBottom, updateBottom and animate use it, so they
	 * need show to have run in that mode first.
	 */
	private Cell bottomCell;

	/**
	 * Re-read from the database every time the bar is built; an id of -1 means nobody is logged
	 * in, which picks login/register over logout and blocks the statistics screen.
	 */
	protected Login login;

	/**
	 * Last size seen by resize; starting at -1 makes the first resize always rebuild.
	 */
	private int width = -1;
	private int height = -1;
	/**
	 * invalidate sets these; uptodatebeforeInvalid records whether the refresh corner had been
	 * created, so validate can recreate it after clearing the stage.
	 */
	private boolean invalid = false;
	private boolean uptodatebeforeInvalid = false;
	/**
	 * Seconds summed over all render calls, exposed through getTotalTime.
	 */
	private float totalTime = 0;

	/**
	 * Cell in the top-right corner table whose actor is the status icon (success, fail, spinner or
	 * none); null until showRefresh first runs.
	 */
	private Cell<Actor> refresh = null;

	/**
	 * Status text beside the icon, created together with refresh.
	 */
	private Label refreshMessage;

	/**
	 * Images shared across rebuilds and swapped into refresh as the status changes; clicking
	 * either reruns updateContent.
	 */
	private Image fail = new Image(Utils.getInstance().getFailTexture());
	private Image success = new Image(Utils.getInstance().getSuccessTexture());

	private ClickListener refreshListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {
			updateContent();
		}
	};

	/**
	 * A quarter centimetre in pixels from the screen density, fixed at construction; preferred
	 * size of the status icon and spinners.
	 */
	private float iconWidth;

	private float iconHeight;

	/**
	 * Latest blocking overlay from setWaitForRequestBlock; each blocking wait replaces the
	 * reference.
	 */
	private Table fullscreenWait;

	/**
	 * When true render still acts and updates the stage but skips drawing it.
	 */
	private boolean hidden;

	/**
	 * Request last handed to setWaitForRequest; hide cancels it when the screen is left.
	 */
	private Cancelable currentCancelable;

	/**
	 * Listeners are attached once here because the icon images outlive stage rebuilds; the stage
	 * stays empty until show runs.
	 */
	public BaseMenu(MsaGame game, boolean showBottom) {
		fail.addListener(refreshListener);
		success.addListener(refreshListener);
		iconWidth = Gdx.graphics.getPpcX() / 4;
		iconHeight = Gdx.graphics.getPpcY() / 4;
		this.game = game;
		stage = new Stage();
		this.showBottom = showBottom;
	}

	/**
	 * Creates and stores a cache on the first request for a font; the assignment inside put both
	 * stores the new cache and keeps it in re for the return.
	 */
	private BitmapFontCache getFontCache(BitmapFont font) {
		BitmapFontCache re = boundsMeasures.get(font);
		if (re == null) {
			boundsMeasures.put(font, re = new BitmapFontCache(font));
		}
		return re;
	}

	@Override
	public boolean needsBackground() {
		return true;
	}

	protected ExtendedSkin getSkin() {
		return game.getSkin();
	}

	protected BitmapFont getFont() {
		if (font == null)
			font = getSkin().getFont("bigbutton-font");
		return font;
	}

	protected void drawStringWrappedCentered(String text, Batch batch,
			BitmapFont font, Color col, float x, float y, float w, float h) {
		drawStringWrappedCentered(text, batch, font, col, Align.center, x,
				y, w, h);
	}

	/**
	 * Centers wrapped text vertically in the box: the cache measures the wrapped height and the
	 * top line goes at y + h/2 + height/2. For h = 100 and a measured height of 40, the top sits
	 * at y + 70, so the block spans y + 30 to y + 70.
	 */
	protected void drawStringWrappedCentered(String text, Batch batch,
			BitmapFont font, Color col, int ali, float x, float y,
			float w, float h) {
		// Breaks lines after a hyphen followed by a space; measuring and drawing both use s so the
		// height matches what is drawn.
		String s = text.replace("- ", "-\n");
		GlyphLayout bounds = getFontCache(font)
				.setText(s, x, y, w, ali, true);
		// Copies the current color because getColor returns the font's own mutable object, and
		// other users of this shared font must get it back unchanged.
		Color c = new Color(font.getColor());
		font.setColor(col);
		font.draw(batch, s, x, h / 2 + y + bounds.height / 2, w, ali, true);
		font.setColor(c);

	}

	/**
	 * Same as the other overloads but with the skin's big button font.
	 */
	protected void drawStringWrappedCentered(String text, Batch batch,
			Color col, float x, float y, float w, float h) {
		drawStringWrappedCentered(text, batch, getFont(), col, x, y, w, h);
	}

	/**
	 * Subclasses can override this to give the bar another background.
	 */
	protected Drawable getBottomBackground() {
		return Utils.getInstance().getBackground(bottomColor);
	}

	/**
	 * Clears and rebuilds the whole stage; cm is the larger of the two pixels-per-centimetre
	 * values. Without the bar, the subclass table fills the screen at full height.
	 */
	@Override
	public void show() {
		stage.clear();
		float xcm = Gdx.graphics.getPpcX();
		float ycm = Gdx.graphics.getPpcY();
		float cm = Math.max(xcm, ycm);
		float w = Gdx.graphics.getWidth();

		if (!showBottom) {
			float h = Gdx.graphics.getHeight();

			Table table = new Table(getSkin());
			table.setFillParent(true);

			stage.addActor(table);

			initialize(table, w, h, xcm, ycm, cm);
		} else {
			// The bar is one centimetre tall and the strip a quarter of that; h given to
			// initialize subtracts only the bar, so 1920 pixels high at 60 per cm gives 1860.
			float bottomHeight = ycm;
			float gradHeight = ycm / 4;
			float h = Gdx.graphics.getHeight() - bottomHeight;

			Table table = new Table(getSkin());
			table.setFillParent(true);
			stage.addActor(table);

			Table main = new Table(getSkin());
			Table gradient = new Table(getSkin());

			table.add(main).fill().expand().row();
			table.add(gradient).fill().expandX().prefHeight(gradHeight).row();
			// bottomCell must exist before initializeBottom fills it. The bar is built before
			// initialize, so login is already loaded when the subclass lays out.
			bottomCell = table.add();
			bottomCell.fill().expandX().prefHeight(bottomHeight).row();

			initializeBottom(w, bottomHeight, xcm, ycm, cm);
			initialize(main, w, h, xcm, ycm, cm);
		}
	}

	@Override
	public boolean addInputProcessors(InputMultiplexer multiplexer) {
		multiplexer.addProcessor(stage);
		return false;
	}

	/**
	 * Empty hook; subclasses add their widgets to table, which is w by h pixels with the given
	 * per-centimetre measures.
	 */
	protected void initialize(Table table, float w, float h, float xcm,
			float ycm, float cm) {
	}

	/**
	 * Rebuilds only the bar, at the same one-centimetre height show uses, for example after the
	 * login changes; needs bottomCell from an earlier show.
	 */
	public void updateBottom() {
		float xcm = Gdx.graphics.getPpcX();
		float ycm = Gdx.graphics.getPpcY();
		float cm = Math.max(xcm, ycm);
		float w = Gdx.graphics.getWidth();
		initializeBottom(w, ycm, xcm, ycm, cm);
	}

	/**
	 * Grows the bar from zero to its preferred height over two seconds. update receives the
	 * already eased percent, so the height is ph times that value.
	 */
	protected void animate() {
		final Table tab = (Table) bottomCell.getActor();
		final float ph = tab.getPrefHeight();
		if (tab != null) {
			tab.addAction(new TemporalAction(2f, Interpolation.exp10Out) {

				protected void update(float percent) {
					tab.setHeight(ph * percent);
				}
			});
		}
	}

	/**
	 * Builds a fresh bar table and puts it in bottomCell, replacing the previous one. Shop appears
	 * only when billing is supported; statistics, tutorial and options always follow the account
	 * buttons.
	 */
	protected void initializeBottom(float w, float h, float xcm, float ycm,
			float cm) {
		Table table = new Table(getSkin());
		bottomCell.setActor(table);

		table.setBackground(getBottomBackground());
		login = Management.getInstance().getDatabaseHelper().getLogin();
		// Padding is a twelfth of a centimetre, e.g. 5 pixels at 60 per cm.
		float pad = cm / 12;
		if (login.getId() != -1) {
			// logout
			final ImageButton logoutButton = new ImageButton(
					game.getSmallButton("LogOUT"));
			table.add(logoutButton).pad(pad);

			table.add(login.getName()).pad(pad).left().expandX();

			logoutButton.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					// Lists the id and PIN before unlinking. OK passes true and starts the unlink
					// behind a blocking overlay; cancel, BACK and BACKSPACE pass false.
					Dialog dia = new MyDialog("", game.getBlackSkin()) {
						protected void result(Object object) {
							// The value comes from the button or key mapping, and only Boolean
							// values are registered here, so the unboxing cast holds.
							if ((boolean) object) {
								Callback<Request> action = Management
										.getInstance().getWebHelper()
										.getUnlinkAction(login, game);
								// On success the unlink action from WebHelper runs; on error or
								// cancellation the generic error dialog appears.
								Management
										.getInstance()
										.getWebHelper()
										.unlink(login,
												createSimpleWaiter(action,
														getErrorMessageCallback(),
														true));
							}
						}
					}.key(Keys.BACK, false).key(Keys.BACKSPACE, false);
					dia.setModal(true);
					dia.getContentTable()
							.add(Management.getInstance().getTexts()
									.get("reallylogout")).expandX().row();
					dia.getContentTable()
							.add(Management.getInstance().getTexts()
									.get("loginagain")).expandX().row();
					dia.getContentTable().add("Id: " + login.getId()).expandX()
							.row();
					dia.getContentTable().add("PIN: " + login.getPin())
							.expandX().row();
					dia.button(
							Management.getInstance().getTexts().get("ok"),
							true);
					dia.button(
							Management.getInstance().getTexts().get("cancel"),
							false);
					Management.getInstance().getSounds().playClick2();
					dia.show(stage);

				}
			});
		} else {
			final ImageButton loginButton = new ImageButton(
					game.getSmallButton("LogIN"));
			table.add(loginButton).pad(pad);
			final ImageButton registerButton = new ImageButton(
					game.getSmallButton("LevelGeschafft"));
			table.add(registerButton).pad(pad).left().expandX();
			loginButton.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					// Preferred width is forced to a quarter of the screen so the dialog keeps its
					// size whatever the skin says.
					final TextField tfId = new TextField("", getSkin()) {
						public float getPrefWidth() {
							return Gdx.graphics.getWidth() / 4;
						}
					};
					final TextField tfPin = new TextField("", getSkin()) {
						public float getPrefWidth() {
							return Gdx.graphics.getWidth() / 4;
						}
					};
					// Both fields accept up to nine digits only, because they are parsed as ints
					// when the dialog is confirmed.
					tfId.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
					tfPin.setTextFieldFilter(new TextField.TextFieldFilter.DigitsOnlyFilter());
					tfId.setMaxLength(9);
					tfPin.setMaxLength(9);
					tfId.setOnscreenKeyboard(new AppropriateKeyboard(tfId));
					tfPin.setOnscreenKeyboard(new AppropriateKeyboard(tfPin));
					Dialog dia = new MyDialog("", game.getBlackSkin()) {

						protected void result(Object object) {
							if ((boolean) object) {
								// With an empty field no request is sent; scene2d Dialog's
								// cancel() called inside result keeps the dialog from hiding.
								if (tfId.getText().isEmpty()
										|| tfPin.getText().isEmpty()) {
									cancel();
								} else {
									WebHelper webHelper = Management
											.getInstance().getWebHelper();
									// The link action built for the current login runs only after
									// a successful response.
									webHelper.link(
											Integer.parseInt(tfId.getText()),
											Integer.parseInt(tfPin.getText()),
											createSimpleWaiter(
													Management
															.getInstance()
															.getWebHelper()
															.getLinkAction(
																	login,
																	game),
													getErrorMessageCallback(),
													true));
								}
							}
						}
					}.key(Keys.BACK, false).key(Keys.BACKSPACE, false);
					dia.setModal(true);
					// The title spans both columns; each following row pairs a label with its
					// field.
					dia.getContentTable().add("Log in").center().expandX()
							.colspan(2).row();
					dia.getContentTable().add("Id").expandX();
					dia.getContentTable().add(tfId).expandX().row();
					dia.getContentTable().add("PIN").expandX();
					dia.getContentTable().add(tfPin).expandX().row();
					dia.button(
							Management.getInstance().getTexts().get("ok"),
							true);
					dia.button(
							Management.getInstance().getTexts().get("cancel"),
							false);
					Management.getInstance().getSounds().playClick2();
					dia.show(stage);

				}
			});
			registerButton.addListener(new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					// The name field has no filter or length limit, unlike the login fields.
					final TextField tf = new TextField("", getSkin()) {
						public float getPrefWidth() {
							return Gdx.graphics.getWidth() / 4;
						}
					};
					tf.setOnscreenKeyboard(new AppropriateKeyboard(tf));
					Dialog dia = new MyDialog("", game.getBlackSkin()) {
						protected void result(Object object) {
							if ((boolean) object) {
								// An empty name sends nothing and keeps the dialog open, as in the
								// login dialog.
								if (tf.getText().isEmpty()) {
									cancel();
								} else {
									Management
											.getInstance()
											.getWebHelper()
											.register(
													tf.getText(),
													createSimpleWaiter(
															Management
																	.getInstance()
																	.getWebHelper()
																	.getRegistrationAction(
																			login,
																			game),
															getErrorMessageCallback(),
															true));
								}
							}
						}
					}.key(Keys.BACK, false).key(Keys.BACKSPACE, false);
					dia.setModal(true);
					dia.getContentTable()
							.add(Management.getInstance().getTexts()
									.get("register")).center().expandX().colspan(2).row();
					dia.getContentTable().add(Management.getInstance().getTexts().get("name"))
							.expandX();
					dia.getContentTable().add(tf).expandX().row();
					dia.button(Management.getInstance().getTexts().get("ok"), true);
					dia.button(Management.getInstance().getTexts().get("cancel"),
							false);
					Management.getInstance().getSounds().playClick2();
					dia.show(stage);

				}
			});
		}

		// The shop button is added only on platforms where billing is supported.
		if (Management.getInstance().getBilling().isBillingSupported()) {
			final ImageButton buyButton = new ImageButton(
					game.getSmallButton("Shop"));
			table.add(buyButton).pad(pad);
			buyButton.addListener(new ClickListener() {

				public void clicked(InputEvent event, float x, float y) {
					Management.getInstance().getSounds().playClick2();
					game.setScreen(new BillingMenu(game));

				}
			});
		}

		final ImageButton statsButton = new ImageButton(
				game.getSmallButton("Statistiken"));
		table.add(statsButton).pad(pad);
		statsButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				// login is the value read when the bar was last built, so it reflects that moment;
				// logged-out users get a notice dialog instead.
				if (login.getId() != -1) {
					Management.getInstance().getSounds().playClick2();
					game.setScreen(new StatisticsMenu(game));
				} else {
					Dialog dia = new Dialog("", game.getBlackSkin());
					dia.text(Management.getInstance().getTexts()
							.get("mustbeloggedin"));
					dia.setModal(true);
					dia.button("Ok");
					dia.show(stage);
				}
			}
		});
		final ImageButton helpButton = new ImageButton(
				game.getSmallButton("Tutorial"));
		table.add(helpButton).pad(pad);
		helpButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				Management.getInstance().getSounds().playClick2();
				// The tutorial opens through game.play rather than setScreen.
				game.play(new HelpScreen(game), null);
			}
		});
		final ImageButton optionsButton = new ImageButton(
				game.getSmallButton("Optionen"));
		table.add(optionsButton).pad(pad);
		optionsButton.addListener(new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				Management.getInstance().getSounds().playClick2();
				game.setScreen(new OptionsMenu(game));
			}
		});
	}

	/**
	 * Rebuilds only on a real size change; the first call always rebuilds because the stored size
	 * starts at -1.
	 */
	@Override
	public void resize(int width, int height) {
		if (width != this.width || height != this.height) {
			stage.clear();
			show();
		}
		this.width = width;
		this.height = height;
	}

	/**
	 * Only flags the screen; the rebuild happens at the start of the next render frame.
	 */
	public void invalidate() {
		invalid = true;
		uptodatebeforeInvalid = refresh != null;
	}

	/**
	 * show clears the stage and with it the refresh corner, so a corner that existed before is
	 * recreated with the success icon and "up to date", whatever it showed then.
	 */
	public void validate() {
		stage.clear();
		show();
		if (uptodatebeforeInvalid) {
			setRefreshSuccess("up to date");
		}
		invalid = false;
		uptodatebeforeInvalid = false;
	}

	protected float getTotalTime() {
		return totalTime;
	}

	/**
	 * Per frame: add delta to totalTime, apply any pending rebuild, let actors act, run the
	 * subclass hook, then draw unless hidden.
	 */
	@Override
	public void render(float delta) {
		totalTime += delta;
		if (invalid) {
			validate();
		}
		stage.act(delta);
		update();
		// Depth test and face culling are switched off so the 2D stage draws whatever GL state
		// came before.
		Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
		Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
		if (!hidden) {
			stage.draw();
		}
	}

	@Override
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isHidden() {
		return hidden;
	}

	protected void update() {
	}

	/**
	 * Leaving the screen cancels the recorded request and clears the icon and any overlay.
	 */
	@Override
	public void hide() {
		if (currentCancelable != null) {
			currentCancelable.cancel();
			finishWaitForRequest();
		}
	}

	@Override
	public void pause() {
	}

	/**
	 * Coming back from pause reloads the content.
	 */
	@Override
	public void resume() {
		updateContent();
	}

	@Override
	public void dispose() {
		stage.dispose();
	}

	/**
	 * Shows the wait state while sending. A canceled request gets no dialog; an error shows
	 * errorMessage plus the server's error text; success runs successRunnable first, then shows
	 * successMessage. A null message skips its dialog.
	 */
	protected WebResponseListener createWaiter(
			final Callback<Request> successRunnable, final String title,
			final String successMessage, final String errorMessage,
			final boolean block) {
		return new WebResponseListener() {
			@Override
			public void sending(Request request) {
				setWaitForRequest(request, block);
			}

			@Override
			public void response(Request request) {
				finishWaitForRequest();
				if (!request.isCanceled()) {
					if (request.hasError()) {
						if (errorMessage != null) {
							new MyDialog("", game.getBlackSkin())
									.key(Keys.BACK, false)
									.key(Keys.BACKSPACE, false)
									.text(replace(errorMessage, request) + "\n"
											+ request.getError())
									.button(Management.getInstance().getTexts()
											.get("ok")).show(stage);
						}
					} else {
						if (successRunnable != null)
							successRunnable.callback(request);
						if (successMessage != null) {
							new MyDialog("", game.getBlackSkin())
									.key(Keys.BACK, false)
									.key(Keys.BACKSPACE, false)
									.text(replace(successMessage, request))
									.button(Management.getInstance().getTexts()
											.get("ok")).show(stage);
						}
					}
				}
			}

			// Fills ${key} placeholders from the response, e.g. with key "points" holding "12",
			// "Won ${points}" becomes "Won 12"; keys missing from the response stay untouched.
			private String replace(String msg, Request request) {
				for (String k : request.getResponse().keySet()) {
					msg = msg.replace("${" + k + "}", request.getString(k));
				}
				return msg;
			}
		};
	}

	/**
	 * Failures only update the refresh icon; no callback runs for them.
	 */
	protected WebResponseListener createSimpleWaiter(
			final Callback<Request> successRunnable, final boolean block) {
		return createSimpleWaiter(successRunnable, null, block);
	}

	/**
	 * Shows no dialog of its own: the icon turns to fail (the error text, or "Canceled" when there
	 * is none) or success, any overlay fades, then exactly one callback runs.
	 */
	protected WebResponseListener createSimpleWaiter(
			final Callback<Request> successRunnable,
			final Callback<Request> failureRunnable, final boolean block) {
		return new WebResponseListener() {
			@Override
			public void sending(Request request) {
				setWaitForRequest(request, block);
			}

			@Override
			public void response(Request request) {
				// An error wins over cancellation for the message; both count as failure for the
				// callbacks below.
				if (request.isCanceled() || request.hasError()) {
					if (request.hasError()) {
						finishWaitForRequestFail(request.getError());
					} else {
						finishWaitForRequestFail("Canceled");
					}
				} else {
					finishWaitForRequestSuccess();
				}
				if (request.isCanceled() || request.hasError()) {
					if (failureRunnable != null) {
						failureRunnable.callback(request);
					}
				} else {
					if (successRunnable != null)
						successRunnable.callback(request);
				}

			}
		};
	}

	/**
	 * Formats the "unknownerror" text with the request's error; as a failure callback it also runs
	 * for canceled requests.
	 */
	protected Callback<Request> getErrorMessageCallback() {
		return new Callback<Request>() {
			@Override
			public void callback(Request para) {
				new MyDialog("", game.getBlackSkin()).key(Keys.BACK, false)
						.key(Keys.BACKSPACE, false)
						.text(Management.getInstance().getTexts()
								.format("unknownerror", para.getError()))
						.button(Management.getInstance().getTexts().get("ok"))
						.show(stage);
			}
		};
	}

	/**
	 * para holds challenge ids. Each challenge's result is recomputed from its stored games and
	 * saved when it changed, but only the newest challenge per enemy announces its result. The
	 * announcement offers a rematch only when the last game has the enemy first.
	 */
	protected Callback<HashSet<Integer>> getChallengeFinishedCallback(
			final boolean resume) {
		return new Callback<HashSet<Integer>>() {
			@Override
			public void callback(HashSet<Integer> para) {
				// newest challenge id per enemy
				HashMap<Integer, Integer> last = new HashMap<Integer, Integer>();
				// For ids {5, 9, 12}, with 5 and 12 against one enemy and 9 against another, last
				// keeps 12 and 9, so 5 is saved silently.
				for (Integer cid : para) {
					Challenge ch = Management.getInstance()
							.getDatabaseHelper().getChallenge(cid);
					Integer p = last.get(ch.getEnemyid());
					if (p == null || ch.getCid() > p) {
						last.put(ch.getEnemyid(), ch.getCid());
					}
				}
				final HashSet<Integer> lastIds = new HashSet<Integer>(
						last.values());

				for (Integer cid : para) {
					final Challenge ch = Management.getInstance()
							.getDatabaseHelper().getChallenge(cid);
					ChallengeGame[] games = Management.getInstance()
							.getDatabaseHelper().getGamesForChallenge(ch);
					// Only challenges whose result changed are saved and may be announced.
					if (ch.updateResult(games)) {
						Management.getInstance().getDatabaseHelper()
								.updateChallenge(ch);
						if (lastIds.contains(cid)) {
							final double delta = MsaGame
									.computeDeltaHandicap(ch);
							// The handicap change scaled by 1000, sign dropped and truncated:
							// delta -0.0347 gives 34.
							final int points = (int) Math.abs(1000 * delta);
							// The rematch choice depends only on the last game in the array.
							if (games[games.length - 1].isEnemyFirst()) {
								// These dialogs go to the game's stage, so stage.clear in this
								// menu's show or validate leaves them in place.
								new MyDialog("", game.getBlackSkin()) {
									@Override
									protected void result(Object object) {
										// Reference comparison works because the yes button passes
										// autoboxed true, which is Boolean.TRUE; no and the keys
										// pass false.
										if (object == Boolean.TRUE) {
											Management
													.getInstance()
													.getWebHelper()
													.createChallenge(
															Management
																	.getInstance()
																	.getDatabaseHelper()
																	.getLogin(),
															ch.getEnemyid(),
															createSimpleWaiter(
																	Management
																			.getInstance()
																			.getWebHelper()
																			.getUpdateChallengesAction(
																					new Callback<HashSet<Integer>>() {
																						@Override
																						public void callback(
																								HashSet<Integer> para) {
																							// oc holds the finished challenge because the local
																							// ch declared next hides it; after the update, the
																							// current challenge for the same enemy is looked up
																							// and its games menu opened, then game.popScreens(1)
																							// is called.
																							Challenge oc = ch;
																							Challenge ch = Management
																									.getInstance()
																									.getDatabaseHelper()
																									.getChallengeForEnemy(
																											oc.getEnemyid());
																							game.setScreen(new ChallengeGamesMenu(
																									game,
																									ch.getCid(),
																									true));
																							game.popScreens(1);
																						}
																					}),
																	getErrorMessageCallback(),
																	true));
										}
									}
								}.key(Keys.BACK, false)
										.key(Keys.BACKSPACE, false)
										.text(ch.getResult()
												+ " vs "
												+ ch.getEnemyname()
												+ ": \n"
												+ Management
														.getInstance()
														.getTexts()
														.format("playagain",
																delta, points))
										.button(
												Management.getInstance()
														.getTexts().get("yes"),
												true)
										.button(
												Management.getInstance()
														.getTexts().get("no"),
												false).show(game.getStage());
							} else {
								new MyDialog("", game.getBlackSkin())
										.key(Keys.BACK, false)
										.key(Keys.BACKSPACE, false)
										.text(ch.getResult()
												+ " vs "
												+ ch.getEnemyname()
												+ ": \n"
												+ Management
														.getInstance()
														.getTexts()
														.format("noplayagain",
																delta, points))
										.button(
												Management.getInstance()
														.getTexts().get("ok"))
										.show(game.getStage());
							}
						}
					}
				}
				// Reloads content once, after every challenge has been processed.
				if (resume) {
					updateContent();
				}
			}
		};
	}

	/**
	 * Creates the corner only if it never existed or its table has left the stage, as after show
	 * or validate; otherwise the existing one is reused. The table fills the stage and aligns
	 * right and top, with the message before the icon.
	 */
	public void showRefresh() {
		if (refresh == null || refresh.getTable().getStage() == null) {
			Table tab = new Table(getSkin());
			tab.setFillParent(true);
			tab.right().top();
			tab.add(refreshMessage = new Label("", getSkin(), "refresh"));
			// The icon cell is padded by 0.15 cm and sized to a quarter centimetre in each
			// direction.
			refresh = tab.add().pad(Gdx.graphics.getPpcX() * 0.15f)
					.prefWidth(iconWidth).prefHeight(iconHeight);
			stage.addActor(tab);
		}
	}

	protected abstract void updateContent();

	public void setRefreshSuccess(String message) {
		showRefresh();
		refresh.setActor(success);
		refreshMessage.setText(message);
	}

	public void setRefreshFail(String message) {
		showRefresh();
		refresh.setActor(fail);
		refreshMessage.setText(message);
	}

	/**
	 * Shows an animated spinner; clicking it runs listener, which the caller uses to cancel.
	 */
	public void setRefreshing(String message, ClickListener listener) {
		showRefresh();
		final Animation<TextureRegion> waitAnimation = Utils.getInstance().getWaitAnimation();
		final TextureRegionDrawable waitDrawable = new TextureRegionDrawable(
				waitAnimation.getKeyFrame(0f));
		Image waitImage = new Image(waitDrawable);
		waitImage.addListener(listener);
		refreshMessage.setText(message);
		// Swaps the drawable's region to the frame for the elapsed time; act returns false, so the
		// action never finishes and runs while the image is on the stage.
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
		refresh.setActor(waitImage);
	}

	/**
	 * Uses the default text "Contacting server ".
	 */
	public void setWaitForRequest(Cancelable cancelable, boolean block) {
		setWaitForRequest("Contacting server ", cancelable, block);
	}

	/**
	 * Records cancelable for hide, then shows either the blocking overlay or the corner spinner.
	 */
	public void setWaitForRequest(String msg, Cancelable cancelable,
			boolean block) {
		this.currentCancelable = cancelable;
		if (block) {
			setWaitForRequestBlock(msg, cancelable);
		} else {
			setWaitForRequestDontBlock(msg, cancelable);
		}
	}

	/**
	 * Clicking the spinner cancels the request and shows "Canceled"; a null cancelable just clears
	 * any wait state.
	 */
	private void setWaitForRequestDontBlock(String msg,
			final Cancelable cancelable) {
		if (cancelable != null) {
			setRefreshing(msg, new ClickListener() {
				public void clicked(InputEvent event, float x, float y) {
					cancelable.cancel();
					setRefreshFail("Canceled");
				}
			});
		} else {
			finishWaitForRequest();
		}
	}

	/**
	 * Empties the icon cell and text but keeps the corner table, so showRefresh reuses it next
	 * time.
	 */
	public void finishWaitForRequest() {
		if (refresh != null) {
			refresh.setActor(null);
		}
		if (refreshMessage != null) {
			refreshMessage.setText("");
		}
		hideFullscreenWait();
	}

	/**
	 * Shows the success icon with "up to date" and fades the overlay.
	 */
	public void finishWaitForRequestSuccess() {
		setRefreshSuccess("up to date");
		hideFullscreenWait();
	}

	public void finishWaitForRequestFail(String msg) {
		setRefreshFail(msg);
		hideFullscreenWait();
	}

	/**
	 * Pending actions are cleared first so an earlier fade cannot finish the new one early. A
	 * visible overlay fades for 0.3 s and then removes itself; an invisible one is removed at
	 * once.
	 */
	private void hideFullscreenWait() {
		if (fullscreenWait != null) {
			fullscreenWait.clearActions();
			if (fullscreenWait.isVisible()) {
				fullscreenWait.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
			} else {
				fullscreenWait.remove();
			}
		}
	}

	/**
	 * A touchable layer filling the stage, 80% white, with a centered spinner. Because it is
	 * touchable and on top, touches never reach the widgets below.
	 */
	private void setWaitForRequestBlock(String msg, final Cancelable cancelable) {
		if (cancelable != null) {
			fullscreenWait = new Table();
			fullscreenWait.setTouchable(Touchable.enabled);
			fullscreenWait.setFillParent(true);
			fullscreenWait.setBackground(Utils.getInstance().getBackground(
					new Color(1f, 1f, 1f, 0.8f)));
			stage.addActor(fullscreenWait);

			// any touch on the overlay cancels the pending request
			fullscreenWait.addCaptureListener(new InputListener() {
				public boolean touchDown(InputEvent event, float x, float y,
						int pointer, int button) {
					// Cancelling the event in the capture phase stops the touch before any actor
					// below it sees it.
					event.cancel();
					cancelable.cancel();
					return true;
				}
			});

			// Same per-frame spinner as setRefreshing, but not clickable itself; the overlay's
			// listener handles cancelling.
			final Animation<TextureRegion> waitAnimation = Utils.getInstance()
					.getWaitAnimation();
			final TextureRegionDrawable waitDrawable = new TextureRegionDrawable(
					waitAnimation.getKeyFrame(0f));
			Image waitImage = new Image(waitDrawable);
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
			fullscreenWait.add(waitImage).prefWidth(iconWidth)
					.prefHeight(iconHeight).center();
		} else {
			finishWaitForRequest();
		}

	}
}
