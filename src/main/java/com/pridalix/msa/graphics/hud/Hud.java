/*
 * Draws the in-game 2D overlay each frame in one sprite batch pass: velocity gauge top right,
 * tunnel disc top left, encryption dots along the bottom, touch areas, goal progress bar and text
 * at top centre, a pause or end message box and the flying finished badge. Layout is measured in
 * cmx and cmy, a tenth of screen width and a sixth of height. After the batch ends, the tunnel
 * position marker and the velocity needle are drawn as lines. The animate flags add pulsing white
 * highlights behind single elements, and helpmode moves the message box down.
 */
package com.pridalix.msa.graphics.hud;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.Renderable;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameGoal;
import com.pridalix.msa.game.mode.GoalProgress;
import com.pridalix.msa.utils.ExtendedSkin;
import com.pridalix.msa.utils.Utils;

/**
 * Draws the HUD in the game.
 */
public class Hud implements Renderable {

	private String tutorialMessage;

	private SpriteBatch batch = new SpriteBatch();

	private Color notAchievedColor = new Color(1f, 0.7f, 0.7f, 1f);

	private Color achievedColor = new Color(0.7f, 1f, 0.7f, 1f);

	/**
	 * Reused every frame; the goal fills it in render.
	 */
	private GoalProgress progress = new GoalProgress();

	/**
	 * Scratch endpoints for the two lines drawn after the batch ends.
	 */
	private Vector2 from = new Vector2(), to = new Vector2();

	/**
	 * Scratch color, overwritten several times per frame for the tunnel disc, the dots and the
	 * needle.
	 */
	private Color color = new Color();

	/**
	 * Reused layout for measuring strings before centring them.
	 */
	private GlyphLayout bounds = new GlyphLayout();

	private Color touchColor = new Color(0.4f, 0.4f, 0.4f, 0.4f);

	private boolean animateProgress = false;

	private boolean animateTunnelPos = false;

	private boolean animateVelocity = false;

	private boolean animateEncryption = false;

	private boolean animateControls = false;

	/**
	 * When true the pause message box sits near the bottom instead of the vertical middle.
	 */
	private boolean helpmode = false;

	private Texture finishedTex;
	private Texture gaugeTex;
	private Rectangle lrect, rrect;
	private ExtendedSkin skin;

	/**
	 * lrect and rrect may be null; then that touch area and its highlight are skipped.
	 */
	public Hud(Rectangle lrect, Rectangle rrect, ExtendedSkin skin) {
		gaugeTex = new Texture(Gdx.files.internal("textures/gauge.png"));
		gaugeTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		finishedTex = new Texture(Gdx.files.internal("textures/finished.png"));
		finishedTex.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		this.lrect = lrect;
		this.rrect = rrect;
		this.skin = skin;
	}

	/**
	 * A non-null message replaces whatever pause text render would choose; null restores the
	 * default choice.
	 */
	public void setTutorialMessage(String tutorialMessage) {
		this.tutorialMessage = tutorialMessage;
	}

	@Override
	public int render(GameContext context) {

		// No depth test or face culling for the 2D overlay.
		Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
		Gdx.gl20.glDisable(GL20.GL_CULL_FACE);

		// Integer division happens before widening to float: width 1285 gives cmx 128, height 720
		// gives cmy 120.
		float cmx = Gdx.graphics.getWidth() / 10, cmy = Gdx.graphics.getHeight() / 6;

		batch.begin();

		// Velocity:
		if (animateVelocity) {
			// Highlights are drawn before their element so they sit behind it as a pulsing margin.
			highlightRect(context, batch, Gdx.graphics.getWidth() - 2f * cmx, Gdx.graphics.getHeight() - cmy, cmx * 2f, cmy);
		}
		batch.draw(gaugeTex, Gdx.graphics.getWidth() - 2f * cmx, Gdx.graphics.getHeight() - cmy, cmx * 2f, cmy);

		// Tunnel Position:
		if (animateTunnelPos) {
			highlightCircle(context, batch, 0, Gdx.graphics.getHeight() - 1.5f * cmy, cmx * 1.5f, cmy * 1.5f);
		}
		// Black disc 1.5 cmx by 1.5 cmy in the top-left corner; the tinted disc drawn next is
		// inset 2.5% per side at 95% size, leaving a black rim, e.g. with cmx 128 the outer disc
		// is 192 wide and the inner one 182.4 wide starting at x 4.8.
		batch.draw(Utils.getInstance().getCircle(Color.BLACK), 0, Gdx.graphics.getHeight() - 1.5f * cmy, cmx * 1.5f, cmy * 1.5f);
		color.set(context.getTunnel().getMainColor());
		// Moves the tunnel color 20% of the way toward opaque black.
		color.lerp(0, 0, 0, 1f, 0.2f);
		batch.draw(Utils.getInstance().getCircle(color), 1.5f * cmx * .025f, Gdx.graphics.getHeight() - 1.5f * cmy * .975f, 1.5f * cmx * .95f, 1.5f
				* cmy * .95f);

		// Encryption layer progress:
		GameGoal goal = context.getMode().getGoal();
		if (goal.showEncryption()) {
			float gap = cmx / 10, x, y = gap, width = cmx / 2, height = cmx / 10;
			// Lifts the dot row above a visible ad banner.
			if (Management.getInstance().hasAdHandler() && Management.getInstance().getAdHandler().isBannerVisible())
				y += Management.getInstance().getAdHandler().getBannerHeight();

			// Caps dot width so all dots plus gaps fit in the screen width minus 2 cmx; e.g. width
			// 1280, cmx 128, 8 dots: (1280-256)/8 - 12.8 = 115.2, so cmx/2 = 64 is kept.
			width = Math.min(width, (Gdx.graphics.getWidth() - 2 * cmx) / context.getPlayer().getTotalEncryption() - gap);
			x = cmx + gap;

			if (animateEncryption) {
				highlightRect(context, batch, x, y, (width + gap) * context.getPlayer().getTotalEncryption(), height);
			}
			for (int i = 0; i < context.getPlayer().getTotalEncryption(); i++) {
				// Dots up to the current encryption count are black, the rest gray.
				color.set(i < context.getPlayer().getCurrentEncryption() ? Color.BLACK : Color.GRAY);
				batch.draw(Utils.getInstance().getCircle(color), x, y, width, height);
				x += width + gap;
			}
		}

		if (animateControls && rrect != null)
			highlightRect(context, batch, rrect.x, rrect.y, rrect.width, rrect.height);
		if (animateControls && lrect != null)
			highlightRect(context, batch, lrect.x, lrect.y, lrect.width, lrect.height);

		if (rrect != null)
			batch.draw(Utils.getInstance().getTexture(touchColor), rrect.x, rrect.y, rrect.width, rrect.height);
		if (lrect != null)
			batch.draw(Utils.getInstance().getTexture(touchColor), lrect.x, lrect.y, lrect.width, lrect.height);

		goal.updateGoalProgress(context, progress);

		float length = cmx * 3f;
		if (animateProgress) {
			highlightRect(context, batch, (Gdx.graphics.getWidth() - length) / 2f - (cmy / 20f), Gdx.graphics.getHeight() - (cmy / 4f) - (cmy / 10f),
					length + (cmy / 10f), (cmy / 4f) + (cmy / 10f));
		}

		// Black frame around the bar, reaching cmy/20 past it on every side, since the bar sits at
		// height minus cmy/4 minus cmy/20 with height cmy/4.
		batch.draw(Utils.getInstance().getTexture(Color.BLACK), (Gdx.graphics.getWidth() - length) / 2f - (cmy / 20f), Gdx.graphics.getHeight()
				- (cmy / 4f) - (cmy / 10f), length + (cmy / 10f), (cmy / 4f) + (cmy / 10f));

		float prog, prog2;
		boolean achieved;
		if (!progress.hasCurrentValue2()) {
			// Both values become fractions of the min..max range; e.g. min 0, max 100, should 40
			// and value 60 give 0.4 and 0.6, so the bar shows as achieved.
			prog = (progress.getCurrentShould() - progress.getMin()) / (progress.getMax() - progress.getMin());
			prog2 = (progress.getCurrentValue() - progress.getMin()) / (progress.getMax() - progress.getMin());
			// Strictly greater, so a value equal to the target shows as not achieved.
			if (prog2 > prog)
				achieved = true;
			else
				achieved = false;
			drawProgressBar(Gdx.graphics.getHeight() - (cmy / 4f) - (cmy / 20f), cmy / 4f, length, prog * length, prog2 * length,
					achieved ? achievedColor : notAchievedColor);
		} else {

			prog = (progress.getCurrentShould() - progress.getMin()) / (progress.getMax() - progress.getMin());
			prog2 = (progress.getCurrentValue() - progress.getMin()) / (progress.getMax() - progress.getMin());

			if (prog2 > prog)
				achieved = true;
			else
				achieved = false;
			// With a second value the bar splits into two half-height rows: the first value on
			// top, raised by cmy/8, the second below, both measured against the same target.
			drawProgressBar(Gdx.graphics.getHeight() - (cmy / 4f) - (cmy / 20f) + (cmy / 8f), cmy / 8f, length, prog * length, prog2 * length,
					achieved ? achievedColor : notAchievedColor);

			prog = (progress.getCurrentShould() - progress.getMin()) / (progress.getMax() - progress.getMin());
			prog2 = (progress.getCurrentValue2() - progress.getMin()) / (progress.getMax() - progress.getMin());
			if (prog2 > prog)
				achieved = true;
			else
				achieved = false;
			drawProgressBar(Gdx.graphics.getHeight() - (cmy / 4f) - (cmy / 20f), cmy / 8f, length, prog * length, prog2 * length,
					achieved ? achievedColor : notAchievedColor);

		}

		String text = progress.getText();

		bounds.setText(skin.getFont("default-font"), text);
		// Goal text is green once the success is saved, red before.
		achieved = context.isSuccessSave();
		// x centres the measured width, though drawing uses left alignment within the screen width
		// minus 2 cmx.
		renderText(batch, text, achieved ? Color.GREEN : Color.RED, (Gdx.graphics.getWidth() - bounds.width) / 2f, Gdx.graphics.getHeight() - cmy / 10f,
				cmx);

		if (!context.isRunning()) {

			// Later checks override earlier ones: ready? before any game time has passed, else the
			// mode's end message, else the already-done text, and a tutorial message beats all of
			// them.
			text = Management.getInstance().getTexts().get("paused");
			if (context.getGameTimeTotal() == 0)
				text = Management.getInstance().getTexts().get("ready") + "?";
			else if (context.isEnded()) {
				text = context.getMode().getEndMessage(context);
			} else if (context.isSuccessSave())
				text = Management.getInstance().getTexts().get("diditalready");

			if (tutorialMessage != null)
				text = tutorialMessage;

			// Measured with wrapping at the same width renderText uses, so bounds.height covers
			// every wrapped line.
			bounds.setText(skin.getFont("default-font"), text, Color.WHITE, Gdx.graphics.getWidth() - cmx * 2, Align.left, true);
			float y = bounds.height + .75f * cmx;
			if (!helpmode)
				y = Gdx.graphics.getHeight() / 2;
			// White box padded cmx/2 left and right and cmx/4 above and below; the font draws
			// downward from y, so the box spans y - height - cmx/4 to y + cmx/4.
			batch.draw(Utils.getInstance().getTexture(Color.WHITE), (Gdx.graphics.getWidth() - bounds.width - cmx) / 2, y - bounds.height - cmx * .25f,
					bounds.width + cmx, bounds.height + cmx * 0.5f);
			renderText(batch, text, Color.BLACK, (Gdx.graphics.getWidth() - bounds.width) / 2, y, cmx);
		}

		if (context.isSuccessSave()) {
			float startWidth = (Gdx.graphics.getHeight() * 2);
			float startHeight = (Gdx.graphics.getHeight() * 2);
			float startx = (Gdx.graphics.getWidth() - startWidth) / 2;
			float starty = (Gdx.graphics.getHeight() - startHeight) / 2;
			float finishHeight = cmy / 3;
			float finishWidth = cmx / 3;
			float finishx = (Gdx.graphics.getWidth() - length) / 2 - cmx / 1.5f;
			float finishy = Gdx.graphics.getHeight() - finishHeight;
			float time = 0.3f;
			// The badge flies from a 2H by 2H square centred on screen to a small icon left of the
			// progress bar over 0.3 units of success time; e.g. 0.15 elapsed gives frac 0.5 before
			// easing.
			float frac = context.getSuccessSaveSince() / time;
			if (frac >= 1) {
				batch.draw(finishedTex, finishx, finishy, finishWidth, finishHeight);
			} else if (frac <= 0) {
				batch.draw(finishedTex, startx, starty, startWidth, startHeight);
			} else {
				// exp5Out does most of the shrink early, then settles slowly onto the icon.
				frac = Interpolation.exp5Out.apply(frac);
				batch.draw(finishedTex, MathUtils.lerp(startx, finishx, frac), MathUtils.lerp(starty, finishy, frac), MathUtils
						.lerp(startWidth, finishWidth, frac), MathUtils.lerp(startHeight, finishHeight, frac));
			}
		}

		// The lines below are drawn with renderLine after the batch has ended.
		batch.end();

		// Render player position in tunnel:
		float angle = (float) (Math.PI / 2.0 - context.getPlayer().getTunnelPositionInPlayerSpace().z);
		float x = (float) Math.cos(angle);
		float y = (float) Math.sin(angle);
		float tunnelY = context.getPlayer().getTunnelPositionInPlayerSpace().y;
		// The disc centre is (0.75 cmx, H - 0.75 cmy); the offset is 0.45 of the disc size times
		// tunnelY, so tunnelY 1 reaches 90% of the radius.
		from.set(1.5f * cmx * 0.5f + cmx * 1.5f * x * 0.45f * tunnelY, Gdx.graphics.getHeight() - 1.5f * cmy * 0.5f + cmy * 1.5f * y * 0.45f * tunnelY);
		// Short horizontal dash from 0.1 cmx left to 0.15 cmx right of that point, white where the
		// player accelerates at that radius, red otherwise.
		to.set(from).add(1.5f * cmx * 0.1f, 0f);
		from.add(-cmx * 0.1f, 0f);
		Utils.getInstance().renderLine(from, to, 1f,
				context.getPlayer().isAcceleration(context.getPlayer().getTunnelPositionInPlayerSpace().y) ? Color.WHITE : Color.RED);

		// Render velocity:
		from.set(Gdx.graphics.getWidth() - cmx, Gdx.graphics.getHeight() - cmy * 0.9f);
		float frac = context.getPlayer().getVelocityAsFraction(true, context);
		// frac 0 points the needle left (pi), 0.5 straight up, 1 right (0).
		angle = (float) ((1 - frac) * Math.PI);
		x = (float) Math.cos(angle);
		y = (float) Math.sin(angle);
		to.set(from).add(x * cmx * 0.8f, y * cmy * 0.8f);
		// Gray 0.5 at zero velocity, darkening to black at full velocity.
		Utils.getInstance().renderLine(from, to, 3f, color.set(.5f - .5f * frac, .5f - .5f * frac, .5f - .5f * frac, 1f));

		return 0;
	}

	/**
	 * Gray segment from the left end to target, then fill spans between target and current in
	 * either order; e.g. length 384, target 192, current 288 fills 192..288, while current 100
	 * fills 100..192 over the gray.
	 */
	private void drawProgressBar(float y, float h, float length, float target, float current, Color fill) {

		batch.draw(Utils.getInstance().getTexture(Color.GRAY), (Gdx.graphics.getWidth() - length) / 2f, y, target, h);
		batch.draw(Utils.getInstance().getTexture(fill), (Gdx.graphics.getWidth() - length) / 2f + Math.min(target, current), y, Math.abs(target - current),
				h);
	}

	@Override
	public void dispose() {
		// Disposes what the constructor created; the skin and rectangles come from the caller and
		// are left alone.
		finishedTex.dispose();
		gaugeTex.dispose();
		batch.dispose();
	}

	private void highlightRect(GameContext context, SpriteBatch batch, float x, float y, float w, float h) {
		Color col = new Color(batch.getColor());
		// Alpha pulses between 0 and 1 as sin of real time times 5, a period of 2π/5 time units.
		batch.setColor(1, 1, 1, (float) (Math.sin(context.getRealTimeTotal() * 5) * 0.5 + 0.5));
		// Margin of 0.05 cm per side, converted through pixels per centimetre.
		float mx = Gdx.graphics.getPpcX() * .05f, my = Gdx.graphics.getPpcY() * .05f;
		batch.draw(Utils.getInstance().getTexture(Color.WHITE), x - mx, y - my, w + mx + mx, h + my + my);
		// Restores the color saved above so later draws are not tinted.
		batch.setColor(col);
	}

	private void highlightCircle(GameContext context, SpriteBatch batch, float x, float y, float w, float h) {
		Color col = new Color(batch.getColor());
		batch.setColor(1, 1, 1, (float) (Math.sin(context.getRealTimeTotal() * 5) * 0.5 + 0.5));
		float mx = Gdx.graphics.getPpcX() * .05f, my = Gdx.graphics.getPpcY() * .05f;
		// Same pulse and margin as highlightRect, drawn with the circle texture.
		batch.draw(Utils.getInstance().getCircle(Color.WHITE), x - mx, y - my, w + mx + mx, h + my + my);
		batch.setColor(col);
	}

	private void renderText(SpriteBatch batch, String text, float x, float y, float cmx) {
		renderText(batch, text, Color.WHITE, x, y, cmx);
	}

	private void renderText(SpriteBatch batch, String text, Color color, float x, float y, float cmx) {
		// Saves and restores the font color so the call leaves the skin font as it was.
		Color c = new Color(skin.getFont("default-font").getColor());
		skin.getFont("default-font").setColor(color);
		// Wraps within the screen width minus 2 cmx.
		skin.getFont("default-font").draw(batch, text, x, y, Gdx.graphics.getWidth() - cmx * 2, Align.left, true);
		skin.getFont("default-font").setColor(c);
	}

	public boolean isAnimateProgress() {
		return animateProgress;
	}

	public void setAnimateProgress(boolean animateProgress) {
		this.animateProgress = animateProgress;
	}

	public boolean isAnimateTunnelPos() {
		return animateTunnelPos;
	}

	public void setAnimateTunnelPos(boolean animateTunnelPos) {
		this.animateTunnelPos = animateTunnelPos;
	}

	public boolean isAnimateVelocity() {
		return animateVelocity;
	}

	public void setAnimateVelocity(boolean animateVelocity) {
		this.animateVelocity = animateVelocity;
	}

	public boolean isAnimateEncryption() {
		return animateEncryption;
	}

	public void setAnimateEncryption(boolean animateEncryption) {
		this.animateEncryption = animateEncryption;
	}

	public boolean isAnimateControls() {
		return animateControls;
	}

	public void setAnimateControls(boolean animateControls) {
		this.animateControls = animateControls;
	}

	public void setHelpMode(boolean helpmode) {
		this.helpmode = helpmode;
	}

}
