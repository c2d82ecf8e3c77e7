/*
 * Builds and drives one tunnel: a mesh bent by a TunnelDeformation, a shader setup fed with
 * textures and uniforms, and a list of entities (enemies, goodies, tutorial triggers and a finish)
 * sorted by tunnel position x. Each frame update slides the visible window in range, advances
 * colour fades, plays a sound every two seconds and tests the player against objects still ahead.
 * The same range, colours and highlight fields are read by the shader modifier when it runs and by
 * the render methods for culling. The deformation must be assigned before setShader, because
 * setShader takes its texture from it.
 */
package com.pridalix.msa.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.ColorAction;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.GameEvent;
import com.pridalix.msa.core.TunnelEntity;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.Difficulty;
import com.pridalix.msa.graphics.camera.TunnelFollowingCamera;
import com.pridalix.msa.graphics.models.MeshObject;
import com.pridalix.msa.graphics.models.builder.TunnelBuilder;
import com.pridalix.msa.graphics.models.shader.DefaultShaderSetup;
import com.pridalix.msa.graphics.models.shader.ShaderSetup;
import com.pridalix.msa.graphics.textures.TextureFromFrameBufferBuilder;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Random;

public class Tunnel extends MeshObject {

    /**
     * Visible window as x = start and y = end in tunnel x units; sent to the shader as u_fromTo
     * and used to cull objects in the render methods.
     */
    private Vector2 range = new Vector2(0, 0.1f);
    private Color startMainColor = new Color(1f, 1f, 0f, 1f);
    private Color startLineColor = new Color(0f, 0.5f, 0f, 1f);
    private Color mainColor = new Color(startMainColor);
    private Color lineColor = new Color(startLineColor);
    /**
     * Sorted ascending by tunnel x after construction; renderTunnelObjects and renderFinish treat
     * the last element as the finish.
     */
    private TunnelEntity[] tunnelObjects = new TunnelEntity[0];
    private float highlight = 0;
    private boolean whoosh = true;
    private float fractionToShow;
    private TunnelDeformation deform;
    private int enemies;
    private int goodies;
    private Finish finish;

    public Tunnel(long seed, TunnelDeformation deform, Difficulty difficulty, float fractionToShow, int primitiveType, String shaderName) {
        // The "tunnel" shader gets a line mesh, others a TunnelBuilder.create mesh with 24 as
        // first argument; only ceil(numSegments * fractionToShow) segments are built, e.g. 200
        // segments at 0.25 gives 50, and update later slides that short piece along via range.
        super(null, shaderName.equals("tunnel")? TunnelBuilder.getInstance().createLine((int)Math.ceil(deform.getNumSegments()*fractionToShow)):
                TunnelBuilder.getInstance().create(24, (int) Math.ceil(deform.getNumSegments() *fractionToShow)), true, true);
        this.range.y = fractionToShow;
        this.fractionToShow = fractionToShow;
        this.deform = deform;
        // Must stay after deform is assigned, since setShader calls deform.createTexture.
        setShader(shaderName, primitiveType);
        Random rnd = new Random(seed);
        // Counts are density times tunnel length, truncated toward zero, e.g. 0.35 * 10 = 3.5
        // gives 3.
        enemies = (int) (difficulty.getEnemyDensity() * deform.getTunnelLength());
        goodies = (int) (difficulty.getGoodieDensity() * deform.getTunnelLength());
        // The extra slot holds the finish.
        tunnelObjects = new TunnelEntity[enemies + goodies + 1];
        int i;
        for(i = 0; i<enemies; ++i) {
            // x and y are uniform in [0, 1) and z is an angle in [0, 2π).
            tunnelObjects[i] = new Enemy(this, difficulty, new Vector3(rnd.nextFloat(), rnd.nextFloat(), (float)(rnd.nextFloat() * Math.PI * 2)));
        }
        for(i=0; i<goodies; ++i) {
            // Goodies use half the y range of enemies, [0, 0.5).
            tunnelObjects[enemies + i] = new Goodie(this, new Vector3(rnd.nextFloat(), rnd.nextFloat()/2f, (float)(rnd.nextFloat() * Math.PI * 2)),
                    Goodie.GoodieType.values()[rnd.nextInt(Goodie.GoodieType.values().length)]);
        }
        finish = new Finish(this);
        tunnelObjects[tunnelObjects.length - 1] = finish;
        // Sorting by x keeps the spreading loop below in tunnel order.
        Arrays.sort(tunnelObjects, new Comparator<TunnelEntity>() {
            @Override
            public int compare(TunnelEntity o1, TunnelEntity o2) {
                return Float.compare(o1.getTunnelPosition().x, o2.getTunnelPosition().x);
            }
        });
        //spread the objects out by averaging each position with an even distribution
        for(i=0; i<tunnelObjects.length - 1; ++i) {
            // Worked example: with 5 entries the target for index 0 is 1/6 ≈ 0.167, so a raw x of
            // 0.1 becomes (0.1 + 0.167) / 2 ≈ 0.133; the last entry is left out of this loop.
            tunnelObjects[i].getTunnelPosition().x = (tunnelObjects[i].getTunnelPosition().x + (i+1f)/(tunnelObjects.length+1f))/2f;
            // Recomputes the object's position from its adjusted tunnel position through the
            // deformation.
            getDeformation().displace(tunnelObjects[i].getTunnelPosition(), tunnelObjects[i].getPosition());
        }
    }

    public Tunnel(boolean tutorial, float length, float enemyPos, float goodiePos, float curveStart, float curveEnd, Callback<Integer> trigger, float... triggers) {
        // Window is 25 / length of the tunnel; for length 100 that is 0.25, and the mesh gets
        // ceil(0.25 * 99) = 25 segments.
        super(null, TunnelBuilder.getInstance().create(24, (int) Math.ceil(25 / length * (length - 1))), true, true);
        this.deform = new TunnelDeformation(length, curveStart, curveEnd);
        this.range.y = 25 / length;
        this.fractionToShow = 25 / length;
        // Called after deform is set on the line above, as setShader requires.
        setShader("flying_test", GL20.GL_TRIANGLE_STRIP);
        enemies = 1;
        goodies = 1;
        // Layout before sorting: index 0 enemy, index 1 goodie, 2 onward one Trigger per value in
        // triggers, last the finish.
        tunnelObjects = new TunnelEntity[enemies + goodies + 1 + triggers.length];
        int i;
        tunnelObjects[0] = new Enemy(this, new Difficulty(0, 0, false), new Vector3(enemyPos, 0, 0));
        tunnelObjects[enemies + 0] = new Goodie(this, new Vector3(goodiePos, 0, 0),
                Goodie.GoodieType.Encrypter);
        for(i=0; i<triggers.length; ++i) {
            // Each trigger gets its index i, and all share the one callback.
            tunnelObjects[i+2] = new Trigger(this, triggers[i], trigger, i);
        }
        finish = new Finish(this);
        tunnelObjects[tunnelObjects.length - 1] = finish;
        Arrays.sort(tunnelObjects, new Comparator<TunnelEntity>() {
            @Override
            public int compare(TunnelEntity o1, TunnelEntity o2) {
                return Float.compare(o1.getTunnelPosition().x, o2.getTunnelPosition().x);
            }
        });
        // Unlike the random constructor, positions are kept as given and only displaced into world
        // space.
        for(i=0; i<tunnelObjects.length - 1; ++i) {
            getDeformation().displace(tunnelObjects[i].getTunnelPosition(), tunnelObjects[i].getPosition());
        }
    }

    /**
     * Whole-tunnel view from explicit points: range covers 0 to 1 and fractionToShow is 1, so
     * update never moves the window; no entities are created.
     */
    public Tunnel(Vector3[] points) {
        super(null, TunnelBuilder.getInstance().create(24, points.length), true, true);
        deform = new TunnelDeformation(points);
        range.y = 1;
        fractionToShow = 1;
        setShader("outside", GL20.GL_TRIANGLE_STRIP);
    }

    public Tunnel(long seed, Difficulty difficulty, float length) {
        // Shows the full tunnel as a line strip.
        this(seed, new TunnelDeformation(seed, difficulty, length), difficulty, 1f, GL20.GL_LINE_STRIP, "tunnel");
    }

    public Tunnel(long seed, Difficulty difficulty, float length, float lengthToShow) {
        // Shows a sliding part of the tunnel, e.g. lengthToShow 25 on length 100 gives fraction
        // 0.25.
        this(seed, new TunnelDeformation(seed, difficulty, length), difficulty, lengthToShow/length, GL20.GL_TRIANGLE_STRIP, "flying_test");
    }

    public void setHighlight(float highlight) {
        this.highlight = highlight;
    }

    public Finish getFinish() {
        return finish;
    }

    public int getNumGoodies() {
        return goodies;
    }

    public int getNumEnemies() {
        return enemies;
    }

    /**
     * Disposes the current setup, then builds two textures: one from the deformation (flagged when
     * the shader is "tunnel") and one rendered from the tunnel_structure shader into a frame
     * buffer, whose temporary setup is disposed once the texture exists.
     */
    public void setShader(String shaderName, int primitiveType) {
        if(shader != null) {
            shader.dispose();
        }
        Texture tex = deform.createTexture("tunnel".equals(shaderName));
        DefaultShaderSetup structure = new DefaultShaderSetup("shaders/tunnel_structure", GL20.GL_TRIANGLE_STRIP);
        Texture tex2 = new TextureFromFrameBufferBuilder().generateFromShader(structure);
        structure.dispose();
        shader = new DefaultShaderSetup("shaders/" + shaderName, primitiveType)
                .addModifier(new DefaultShaderSetup.TextureShaderModifier(tex))
                .addModifier(new DefaultShaderSetup.TextureShaderModifier(tex2, 1))
                .addModifier(new DefaultShaderSetup.ShaderModifierAdapter() {
                    @Override
                    public void modify(ShaderProgram shader) {
                        // Each uniform is set only if the program declares it, so one modifier
                        // serves every tunnel shader; values are read when modify runs, so later
                        // changes to range, colours or highlight show up.
                        if(shader.hasUniform("u_fromTo")) shader.setUniformf("u_fromTo", range);
                        if(shader.hasUniform("u_len")) shader.setUniformf("u_len", getDeformation().getTunnelLength());
                        if(shader.hasUniform("u_maincolor")) shader.setUniformf("u_maincolor", mainColor);
                        if(shader.hasUniform("u_linecolor")) shader.setUniformf("u_linecolor", lineColor);
                        if(shader.hasUniform("u_highlight")) shader.setUniformf("u_highlight", highlight);
                    }
                });
    }

    /**
     * Disposes the current setup before taking ownership of the given one.
     */
    public void setShader(DefaultShaderSetup shader) {
        if(this.shader != null) {
            this.shader.dispose();
        }
        this.shader = shader;
    }

    public ShaderSetup getShader() {
        return shader;
    }

    /**
     * Builds the same setup as setShader without installing it or disposing anything and without
     * the u_highlight uniform; the caller owns the result, e.g. to pass it to
     * setShader(DefaultShaderSetup).
     */
    public DefaultShaderSetup prepareShader(String shaderName, int primitiveType) {
        Texture tex = deform.createTexture("tunnel".equals(shaderName));
        DefaultShaderSetup structure = new DefaultShaderSetup("shaders/tunnel_structure", GL20.GL_TRIANGLE_STRIP);
        Texture tex2 = new TextureFromFrameBufferBuilder().generateFromShader(structure);
        structure.dispose();
        DefaultShaderSetup shaderSetup = new DefaultShaderSetup("shaders/" + shaderName, primitiveType)
                .addModifier(new DefaultShaderSetup.TextureShaderModifier(tex))
                .addModifier(new DefaultShaderSetup.TextureShaderModifier(tex2, 1))
                .addModifier(new DefaultShaderSetup.ShaderModifierAdapter() {
                    @Override
                    public void modify(ShaderProgram shader) {
                        if(shader.hasUniform("u_fromTo")) shader.setUniformf("u_fromTo", range);
                        if(shader.hasUniform("u_len")) shader.setUniformf("u_len", getDeformation().getTunnelLength());
                        if(shader.hasUniform("u_maincolor")) shader.setUniformf("u_maincolor", mainColor);
                        if(shader.hasUniform("u_linecolor")) shader.setUniformf("u_linecolor", lineColor);
                    }
                });
        return shaderSetup;
    }

    public void setWhoosh(boolean whoosh) {
        this.whoosh = whoosh;
    }

    @Override
    public void update(GameContext context) {
        // Plays when real time crosses a multiple of 2 seconds: total 4.01 and delta 0.02 give
        // floor(2.005) = 2 against floor(1.995) = 1.
        if(whoosh && Math.floor(context.getRealTimeTotal() / 2) > Math.floor((context.getRealTimeTotal() - context.getRealTimeDelta()) / 2) ) {
            Management.getInstance().getSounds().playWhoosh();
        }
        // Only a partial tunnel needs its window moved.
        if(fractionToShow < 1) {
            Vector3 tunnelPosition = context.getPlayer().getTunnelPosition();
            float front = tunnelPosition.x;
            if(context.getCamera() instanceof TunnelFollowingCamera) {
                float x = tunnelPosition.x;
                float segmentLengthInTunnelX = deform.getSegmentLengthInTunnelX();
                // Moves the window start back by the camera's world distance in segments, so
                // segments between camera and player stay drawn.
                front = x - ((TunnelFollowingCamera) context.getCamera()).getWorldDistance() * segmentLengthInTunnelX;
            }
            // Snaps to a segment boundary minus half a segment, e.g. segment length 0.01 and front
            // 0.237 give 0.23 - 0.005 = 0.225.
            front = (float)(Math.floor(front / deform.getSegmentLengthInTunnelX()) * deform.getSegmentLengthInTunnelX()) - deform.getSegmentLengthInTunnelX()/2f;
            front = Math.max(0, front);
            float back = front + fractionToShow;
            this.range.set(front, back);
        }

        // Fades run on game time and are cleared once act reports them finished.
        if(maincolorAction != null && maincolorAction.act(context.getGameTimeDelta())) maincolorAction = null;
        if(linecolorAction != null && linecolorAction.act(context.getGameTimeDelta())) linecolorAction = null;

        for(int i=0; i<tunnelObjects.length; ++i) {
            // Only objects still ahead of the player are updated and tested; passed ones are
            // frozen.
            if(context.getPlayer().getTunnelPosition().x < tunnelObjects[i].getTunnelPosition().x) {
                tunnelObjects[i].update(context);
                float distance = Math.abs(context.getPlayer().getTunnelPosition().x - tunnelObjects[i].getTunnelPosition().x);
                // Hit distance is one unit of tunnel length in x, e.g. 0.02 for length 50; if the
                // goal's handleEvent returns true, the default hit handling below is skipped.
                if (distance < 1f / getDeformation().getTunnelLength() &&
                        (!context.getPlayer().isInvincible() || tunnelObjects[i].isInvincibleHitOk()) &&
                        tunnelObjects[i].isActive() &&
                        tunnelObjects[i].testCollision(context.getPlayer()) &&
                        !context.getMode().getGoal().handleEvent(context, new GameEvent(tunnelObjects[i], GameEvent.GameEventType.HIT_OBJECT)))
                {
                    // A handled hit deactivates the object, so it is neither tested nor rendered
                    // again, and flashes the tunnel in its colour.
                    if(tunnelObjects[i].playerHit(context)) {
                        tunnelObjects[i].setActive(false);
                        highlight(tunnelObjects[i].getColor());
                    }
                }
            }
        }
    }

    @Override
    public int render(GameContext context) {
        // Width scales with pixels per centimetre, e.g. ppcX 40 gives 2; resetting to 1 afterwards
        // keeps other drawing unaffected.
        Gdx.gl.glLineWidth(2*Gdx.graphics.getPpcX()/40f);
        int re = super.render(context);
        Gdx.gl.glLineWidth(1);
        return re;
    }

    public int renderTunnelObjects(GameContext context) {
        int re = 0;
        for(int i=0; i<tunnelObjects.length - 1; ++i) { //last is Finish, rendered by renderFinish
            // Culls inactive objects and those outside the current window.
            if(!tunnelObjects[i].isActive() ||
                !(tunnelObjects[i].getTunnelPosition().x >= range.x
                        && tunnelObjects[i].getTunnelPosition().x <= range.y))
                continue;
            re += tunnelObjects[i].render(context);
        }
        return re;
    }

    public int renderFinish(GameContext context) {
        int re = 0;
        int i = tunnelObjects.length - 1;
        if(tunnelObjects[i].isActive() &&
                tunnelObjects[i].getTunnelPosition().x >= range.x
                && tunnelObjects[i].getTunnelPosition().x <= range.y) {
            re += tunnelObjects[i].render(context);
        }
        return re;
    }

    public TunnelDeformation getDeformation() {
        return deform;
    }

    /**
     * Pending colour fades; null when none is running.
     */
    Action maincolorAction;
    Action linecolorAction;

    /**
     * A null colour is ignored; otherwise mainColor jumps to the colour and fades back to
     * startMainColor over 0.5 s, replacing any running fade.
     */
    public void highlight(Color color) {
        if(color != null) {
            final Color endColor = new Color(startMainColor);
            ColorAction action = new ColorAction();
            action.setColor(mainColor.set(color));
            action.setEndColor(endColor);
            action.setDuration(.5f);
            maincolorAction = action;
        }
    }

    public Color getMainColor() {
        return mainColor;
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void highlightLine(Color color, float time) {
        // A non-positive time leaves lineColor untouched; otherwise it jumps to the colour and
        // returns to startLineColor with exp10In easing, changing slowly at first and quickly near
        // the end.
        if(time > 0) {
            final Color endColor = new Color(startLineColor);
            ColorAction action = new ColorAction();
            action.setColor(lineColor.set(color));
            action.setEndColor(endColor);
            action.setDuration(time);
            action.setInterpolation(Interpolation.exp10In);
            linecolorAction = action;
        }
    }

    /**
     * Returns the array the tunnel itself uses, so changes made through it affect update and
     * rendering.
     */
    public TunnelEntity[] getTunnelObjects() {
        return tunnelObjects;
    }
}
