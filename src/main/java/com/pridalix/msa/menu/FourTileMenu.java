/*
 * Shows a horizontal row of equal tiles under an optional title, with a text panel below for the
 * selected tile. When there are more than four tiles the row can be panned and flung, and it
 * springs back once dragged past either end. Subclasses supply the count, the tile drawing and the
 * texts. The shared offset field holds the x of tile 0 and is written by pan, fling, the
 * spring-back in act and the fly-in animation; getLeftMostIndex and getLeftMostX read it to decide
 * which tiles are drawn and hit. initialize must run before drawing and addInputProcessors before
 * act, because act uses the gesture detector.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.FloatAction;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Widget;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.utils.Utils;

/**
 * This menu is built so that the user either sees four items horizontally fully or as much items which can be scrolled by gesture
 */
public abstract class FourTileMenu extends BaseMenu {

    protected float buttonWidth;
    protected float buttonHeight;
    private Animation<TextureRegion> waitAnimation;
    private float iconWidth = Gdx.graphics.getPpcX() / 4;
    private float iconHeight = Gdx.graphics.getPpcY() / 4;
    /**
     * Index of the selected tile, or -1 when none is selected.
     */
    private int touched = -1;
    protected float space;
    private float border;
    protected Widget fourTile;
    private GestureDetector gesture;
    private float w;
    /**
     * Horizontal fling speed in pixels per second; zero when no fling is running.
     */
    private float flingVelocity;
    private Vector2 tmp = new Vector2();
    /**
     * X of tile 0 relative to the row; it decreases as the user scrolls toward later tiles.
     */
    protected float offset;
    private FloatAction flyInAction;
    protected Table table;
    protected Cell<?> elementCell;
    private float h;
    protected Label helpField;
    protected String title;
    /**
     * Offset the fly-in ends at, so the visible index range stays fixed while the animation runs.
     */
    private float animationFinishedOffset;

    public FourTileMenu(MsaGame msaGame, boolean showBottomMenu) {
        super(msaGame, showBottomMenu);
    }

    public void setOffset(float offset) {
        // Clamps to the minimum first and then to the maximum, so when the minimum is larger the
        // maximum wins. With four tiles, w 1300 gives a minimum of 75 and a maximum of 50, and any
        // value becomes 50.
        this.offset = Math.min(Math.max(offset, getMinimalOffset()), getMaximalOffset());
    }

    /**
     *
     * @return the offset of the first item when the user swipes to the very right
     */
    public float getMaximalOffset() {
        return space;
    }

    /**
     * @return the offset of the first item when the user swipes to the very left
     */
    public float getMinimalOffset() {
        if (getCount() < 4) {
            // Fewer than four tiles are centered. With w 1300, tile width 250, space 50 and three
            // tiles: 650 - (750 + 100) / 2 = 225.
            return w /2 - (getCount() * buttonWidth + (getCount() - 1) * space) / 2;
        } else {
            // Places the last tile's right edge at w/2 + 1.5 space + 2 tile widths. With w 1300,
            // tile width 250, space 50 and six tiles the offset is 1275 - 1800 = -525, so the last
            // tile ends at 1225.
            return w /2 + 2.5f * space + buttonWidth * 2 - getCount() * (buttonWidth + space);
        }
    }

    /**
     *
     * @return the index of the cell which is leftmost or visible at all (because the user scrolled until the end far left)
     */
    protected int getLeftMostIndex() {
        float offset = this.offset;
        if (isFlyingIn()) {
            offset = animationFinishedOffset;
        }
        // With space 50, tile width 250 and offset -525: (50 + 525) / 300 = 1.92, giving index 1.
        return offset > space ? 0 : (int) (-(offset - space) / (buttonWidth + space));
    }

    /**
     *
     * @return the index of the cell which is rightmost or visible at all
     */
    protected int getRightMostIndex() {
        // Draws at most six tiles, starting at the leftmost index.
        return Math.min(getCount(), getLeftMostIndex() + 6) - 1;
    }

    /**
     *
     * @return the coordinates to draw the leftmost item
     */
    private float getLeftMostX() {
        return offset + getLeftMostIndex() * (buttonWidth + space);
    }

    /**
     *
     * @return how often the elements should be drawn. Overwrite this method to add functionality
     */
    protected int getCount() {
        return 4;
    }

    /**
     * Draws the element number _index_ in the cell area around x,y with size width, height.
     */
    protected void drawElement(int index, Batch batch, float x, float y, float width, float height, boolean touched) {
        // The animation is fetched on first use.
        if (waitAnimation == null) {
            waitAnimation = Utils.getInstance().getWaitAnimation();
        }
        batch.draw(Utils.getInstance().getTexture(Color.GRAY), x, y, width, height);
        // Placeholder: a gray tile with the wait animation centered at a quarter centimeter in
        // each direction.
        batch.draw(waitAnimation.getKeyFrame(getTotalTime(), true), x + (width - iconWidth) / 2, y + (height - iconHeight) / 2, iconWidth, iconHeight);
    }

    public boolean isScrollingOrAnimated() {
        return isScrolling() || isFlyingIn();
    }

    public boolean isScrolling() {
        // Uses the gesture detector, so this needs addInputProcessors to have run first.
        return gesture.isPanning() || flingVelocity != 0;
    }

    public boolean isFlyingIn() {
        return flyInAction != null && flyInAction.getTime() < flyInAction.getDuration();
    }

    public void setBorder(float border) {
        this.border = border;
    }

    /**
     * Called if the user touched the cell for the first time
     */
    protected void firstTouch(int index) {
        if (index == -1) {
            // -1 empties the panel below the row.
            elementCell.setActor(null);
        } else {
            elementCell.setActor(getElementFirstTouchActor(index));
        }
    }

    /**
     * call this in the render() method if you need up to date content
     */
    public void updateFirstTouch() {
        if (touched != -1) {
            // Clearing the cell and then refilling it rebuilds the panel for the current
            // selection.
            firstTouch(-1);
            firstTouch(touched);
        }
    }

    protected Actor getElementFirstTouchActor(int index) {
        // One label is reused; adding it to the new table takes it out of any previous parent.
        helpField.setText(getElementFirstTouchText(index));
        Table tab = new Table(getSkin());
        tab.add(helpField).pad(Gdx.graphics.getPpcX() * 0.15f).fill().expand();
        return new ScrollPane(tab, getSkin());
    }

    protected String getElementFirstTouchText(int index) {
        return "element " + index;
    }

    /**
     * Called if the user touched the already selected cell a second time
     */
    protected boolean secondTouch(int index) {
        return true;
    }

    public void scrollToLeft() {
        offset = getMaximalOffset();
    }

    public void scrollToRight() {
        offset = getMinimalOffset();
    }

    @Override
    public boolean addInputProcessors(InputMultiplexer multiplexer) {
        super.addInputProcessors(multiplexer);
        // Added after the base menu's processors, so the multiplexer offers each event to those
        // first.
        multiplexer.addProcessor(gesture = new GestureDetector(new GestureDetector.GestureAdapter() {
            private boolean panning = false;
            @Override
            public boolean tap(float x, float y, int count, int button) {
                final boolean eaten;
                if (inFourTile(x, y)) {
                    // Moves x into row space from the leftmost tile's x; a tap left of that tile
                    // is ignored.
                    x = x - getLeftMostX();
                    if (x < 0) {
                        return false;
                    }
                    float el = (x / (space + buttonWidth));
                    // A hit needs the fractional part to fall inside the tile's share of the step.
                    // With tile width 250 and space 50 the limit is 0.833: x 320 gives 1.067, a
                    // hit on tile 1 past the leftmost, while x 280 gives 0.933, a gap.
                    if (el - (int)el < buttonWidth/(space+buttonWidth)) {
                        int index = (int) el + getLeftMostIndex();
                        if (index < 0 || index >= getCount()) {
                            return false;
                        }
                        if (touched == index) {
                            // If secondTouch returns false the tile is deselected, but the panel
                            // keeps its content.
                            if (!secondTouch(touched)) {
                                touched = -1;
                            } else {
                                Management.getInstance().getSounds().playClick2();
                            }
                        } else {
                            touched = index;
                            firstTouch(index);
                            Management.getInstance().getSounds().playClick1();
                        }
                    }
                    // A tap anywhere in the row's height is consumed, even one on a gap.
                    eaten = true;
                } else {
                    eaten = false;
                }
                return eaten;
            }

            @Override
            public boolean touchDown(float x, float y, int pointer, int button) {
                if (flyInAction != null) {
                    // A touch cuts the fly-in short so that it does not fight the user's drag.
                    flyInAction.finish();
                }
                // Panning is only armed when there is something to scroll and the touch began in
                // the row. Returning false lets other processors see the touch too.
                panning = getCount() > 4 && inFourTile(x, y);
                flingVelocity = 0;
                return false;
            }

            @Override
            public boolean pan(float x, float y, float deltaX, float deltaY) {
                final boolean eaten;
                if (panning) {
                    eaten = true;
                    offset += deltaX;
                    // The drag may overshoot either limit by one space; updateScroll then pulls it
                    // back.
                    offset = MathUtils.clamp(offset, getMinimalOffset() - space, getMaximalOffset() + space);
                } else {
                    eaten = false;
                }
                return eaten;
            }

            @Override
            public boolean fling(float velocityX, float velocityY, int button) {
                if (panning) {
                    // Only flings that follow an armed pan are recorded.
                    flingVelocity = velocityX;
                }
                return false;
            }
        }));
        return false;
    }

    @Override
    protected void initialize(Table table, float w, float h, float xcm, float ycm, float cm) {
        super.initialize(table, w, h, xcm, ycm, cm);
        this.table = table;
        table.bottom();
        this.h = h;
        this.w = w;
        // For w 1300: space 100, tile width 250, and then space is halved to 50. Four tiles plus
        // three gaps take 1150.
        space = w / 13;
        buttonWidth = space * 2.5f;
        space /= 2;
        // Height equals width scaled by xcm / ycm.
        buttonHeight = buttonWidth / ycm * xcm;
        border = buttonWidth / 20;
        // Shrinks everything so that two tile heights plus three spaces fit exactly into h; border
        // keeps its unscaled value.
        if (buttonHeight * 2 + space * 3 > h) {
            float factor = h / (buttonHeight * 2 + space * 3);
            space *= factor;
            buttonHeight *= factor;
            buttonWidth *= factor;
        }
        // The row starts scrolled to its last position.
        offset = getMinimalOffset();
        table.add(fourTile = new Widget() {
            @Override
            public void act(float delta) {
                // Scrolling is only updated when there are more than four tiles, matching the pan
                // condition.
                if (getCount() > 4) {
                    updateScroll(delta);
                }
            }
            @Override
            public void draw(Batch batch, float parentAlpha) {
                batch.setColor(Color.WHITE);
                if (title != null) {
                    // The title fills the area from the row's top edge up to the top of the
                    // screen.
                    drawStringWrappedCentered(title, batch, FourTileMenu.this.game.getSkin().getFont("default-font"), Color.WHITE, Align.left, space, getHeight() + getY(), Gdx.graphics.getWidth(), Gdx.graphics.getHeight() - getY() - getHeight());
                }
                float x = getLeftMostX();
                for (int i = getLeftMostIndex(), end = getRightMostIndex() + 1; i < end; i++) {
                    if (touched == i) {
                        // The selected tile gets a highlight drawable extended by border on every
                        // side.
                        Drawable bigButton = FourTileMenu.this.game.getBigButton("aktiv");
                        bigButton.draw(batch, x - border, getY() - border, buttonWidth + 2 * border, getHeight() + 2 * border);
                    }
                    drawElement(i, batch, x, getY(), buttonWidth, getHeight(), touched == i);
                    x += space + buttonWidth;
                }
            }

            @Override
            public float getPrefHeight() {
                return buttonHeight;
            }
        }).prefHeight(buttonHeight).expandX().fillX().top().row();
        helpField = new Label("", getSkin());
        helpField.setWrap(true);
        // Panel below the row: two thirds of the width, one tile high.
        elementCell = table.add().size(w / 3 * 2, buttonHeight).spaceTop(ycm / 4);
    }

    @Override
    public void resume() {
        // Returning to the menu clears the selection and empties the panel.
        touched = -1;
        firstTouch(-1);
    }

    @Override
    protected void animate() {
        super.animate();
        // The tiles fly in from one screen width away: from the right when the offset is at its
        // maximum, otherwise from the left.
        float from = offset == getMaximalOffset() ? offset + w: offset - w;
        float to = offset;
        animationFinishedOffset = offset;
        if (flyInAction != null) {
            flyInAction.finish();
        }
        flyInAction = new FloatAction(from, to){
            @Override
            protected void update(float percent) {
                super.update(percent);
                // Each animation step writes the interpolated value straight into offset.
                offset = getValue();
            }
        };
        flyInAction.setDuration(2);
        flyInAction.setInterpolation(Interpolation.exp10Out);
        stage.addAction(flyInAction);
    }

    private void updateScroll(float delta) {
        // Spring-back and fling only run while no finger is dragging.
        if (!gesture.isPanning()) {
            if (offset < getMinimalOffset()) {
                // Closes 40% of the gap per 1/60 s. At 60 fps a gap of 100 becomes 60, then 36,
                // and it snaps to the limit once under one pixel.
                offset += (getMinimalOffset() - offset) * 0.4f * delta * 60;
                if (getMinimalOffset() - offset< 1) {
                    offset = getMinimalOffset();
                }
            }
            if (offset > getMaximalOffset()) {
                offset -= (offset - getMaximalOffset()) * 0.4f * delta * 60;
                if (offset - getMaximalOffset() < 1) {
                    offset = getMaximalOffset();
                }
            }
            if (flingVelocity != 0) {
                // At 60 fps the speed is divided by 1.01 per frame when faster than five screen
                // widths per second, otherwise by 1.1.
                float factor = Math.abs(flingVelocity / w) > 5 ? 1.01f : 1.1f;
                offset += flingVelocity * delta;
                flingVelocity /= factor * delta * 60;
                // The fling stops below a tenth of a centimeter per second or once it is more than
                // one space past a limit.
                if (Math.abs(flingVelocity) < Gdx.graphics.getPpcX() / 10 || offset < getMinimalOffset() - space || offset > getMaximalOffset() + space) {
                    flingVelocity = 0;
                }
            }
        }
    }

    private boolean inFourTile(float x, float y) {
        stage.screenToStageCoordinates(tmp.set(x, y));
        fourTile.stageToLocalCoordinates(tmp);
        // Only the vertical position is checked: a touch counts as in the row at any x within the
        // row's height.
        return tmp.y >= 0 && tmp.y < fourTile.getHeight();
    }
}
