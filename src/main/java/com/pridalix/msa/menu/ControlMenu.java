/*
 * Shows a screen for placing two on-screen control markers: a thin black bar one centimeter wide
 * at the left edge and a matching one at the right edge, both at a shared height. The starting
 * height is read from the "CONTROLY" config entry. Tapping the table near either side moves both
 * bars to the tap height. OK stores the left bar's height and returns, Cancel returns without
 * storing, and Reset puts both bars back at the default height. The bars are drawn with a separate
 * batch after the base menu has rendered.
 */
package com.pridalix.msa.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.I18NBundle;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.utils.Utils;

public class ControlMenu extends BaseMenu {

    /**
     * Left marker, ppcX wide at the screen's left edge; its y is the value OK stores.
     */
    private Rectangle lrect;
    private Rectangle rrect;
    /**
     * Opaque black, used for both markers.
     */
    private Color touchColor = new Color(0,0,0,1);
    /**
     * Separate batch that draws the markers on top of the stage after super.render; it is released
     * in dispose.
     */
    private SpriteBatch batch = new SpriteBatch();

    public ControlMenu(MsaGame msaGame) {
        super(msaGame, false);
    }

    @Override
    public void dispose() {
        super.dispose();
        batch.dispose();
    }

    @Override
    protected void updateContent() {

    }

    @Override
    protected void initialize(Table table, float w, float h, float xcm, float ycm, float cm) {
        super.initialize(table, w, h, xcm, ycm, cm);
        I18NBundle t = Management.getInstance().getTexts();
        final TextButton ok = new TextButton(t.get("ok"), getSkin());
        final TextButton cancel = new TextButton(t.get("cancel"), getSkin());
        final TextButton reset = new TextButton("Reset", getSkin());
        Label descr = new Label(t.get("taptomove"), getSkin());
        table.setBackground(Utils.getInstance().getBackground(new Color(1,1,0, 0.2f)));
        table.add(descr).colspan(3).align(Align.center).expand().row();
        // The buttons share the second row: OK is right-aligned and Reset left-aligned, and both
        // expand, so Cancel stays centered between them.
        table.add(ok).right().padRight(cm / 8).expandX().padBottom(cm * 1/2);
        table.add(cancel).center().padLeft(cm / 8).padRight(cm / 8).padBottom(cm * 1/2);
        table.add(reset).left().padLeft(cm / 8).expandX().padBottom(cm * 1/2);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Only the left marker's y is stored; the right one always has the same y because
                // every handler sets both together.
                Management.getInstance().getDatabaseHelper().setConfig("CONTROLY", lrect.y);
                game.back();
                // Cancelling stops the click from bubbling up to the table's listener, so pressing
                // a button never also moves the markers.
                event.cancel();
            }
        });
        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                game.back();
                event.cancel();
            }
        });
        reset.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Reset only changes the markers on screen; nothing is stored unless OK is pressed
                // afterwards.
                lrect.y = Gdx.graphics.getPpcY();
                rrect.y = Gdx.graphics.getPpcY();
                event.cancel();
            }
        });
        // Marker height is a tenth of a centimeter.
        float height = Gdx.graphics.getPpcY() * 0.1f;
        // With no stored value the markers start one centimeter (ppcY) above the bottom.
        float y = Management.getInstance().getDatabaseHelper().getFloatConfig("CONTROLY", Gdx.graphics.getPpcY());
        lrect = new Rectangle(0,y,Gdx.graphics.getPpcX(), height);
        // Right marker sits flush against the right edge of the screen.
        rrect = new Rectangle(Gdx.graphics.getWidth() - Gdx.graphics.getPpcX(),y,Gdx.graphics.getPpcX(), height);
        table.setTouchable(Touchable.enabled);
        table.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Each marker is tested against its own y, which lies inside the inclusive bounds,
                // so only the tap's x decides. With ppcX 100 on a 1080-wide screen, x 50 or 1000
                // moves both markers and x 500 does nothing.
                if (lrect.contains(x, lrect.y) || rrect.contains(x, lrect.y)) {
                    lrect.y = y;
                    rrect.y = y;
                }
            }
        });
    }

    @Override
    public void render(float delta) {
        super.render(delta);
        batch.begin();
        // The rectangles are only created in initialize, so render skips them until then.
        if (rrect != null) {
            batch.draw(Utils.getInstance().getTexture(touchColor), rrect.x, rrect.y, rrect.width, rrect.height);
        }
        if (lrect != null) {
            batch.draw(Utils.getInstance().getTexture(touchColor), lrect.x, lrect.y, lrect.width, lrect.height);
        }
        batch.end();
    }
}
