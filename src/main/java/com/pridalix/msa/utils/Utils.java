/*
 * Bundles rendering and math helpers behind one lazily created instance. The instance methods
 * share one immediate-mode renderer and cache generated textures (solid colors, circles,
 * gradients) plus lazily loaded atlas and animation assets, all released together by dispose,
 * which also drops the instance so the next getInstance builds a fresh one. The static methods are
 * stateless conversions on vectors, quaternions, matrices, fixed-point floats and byte arrays;
 * preMul alone reuses a shared scratch matrix.
 */
package com.pridalix.msa.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.HashMap;
import java.util.Random;

import static com.badlogic.gdx.math.Matrix4.*;

/**
 * Singleton class for helper functions
 */
public class Utils {
    /**
     * Evaluates to 16383, the bound for the fixed-point encoding below; shifting by it keeps the
     * integer part within 0..32766.
     */
    static final float max = (1 << 14) - 1;

    private static Utils instance;
    private static Matrix4 tmpm4 = new Matrix4();
    private static Random random = new Random();

    /**
     * Loaded on first request by either the success or fail getter and shared by both.
     */
    private TextureAtlas successFail;

    private Animation<TextureRegion> waitAni;
    private Texture waitTex;
    /**
     * Screen size that twoDProj was last built for, so the projection is rebuilt only after a
     * resize.
     */
    private Vector2 size = new Vector2(0, 0);
    private Matrix4 twoDProj = new Matrix4();

    /**
     * Keyed by Color.toIntBits, so equal colors share one cached texture.
     */
    private HashMap<Integer, Texture> colors = new HashMap<Integer, Texture>();
    private Array<Texture> gradients = new Array<Texture>();
    private HashMap<Integer, Texture> circles = new HashMap<Integer, Texture>();
    private static final int MAX_VERTICES = 6;

    /**
     * Capacity 6 matches the largest draw here, the three two-vertex lines of renderAxes; no
     * normals, per-vertex colors, no texture coordinates.
     */
    private ImmediateModeRenderer renderer = new ImmediateModeRenderer20(MAX_VERTICES, false, true, 0);

    public static Utils getInstance() {
        if (instance == null) instance = new Utils();
        return instance;
    }

    private Utils() {
    }

    public void renderAxes(Matrix4 projView, float length) {
        // Draws the X axis in red, Z in blue and Y in green, each fading to black at its far end.
        Gdx.gl.glEnable(GL20.GL_VERTEX_PROGRAM_POINT_SIZE);
        renderer.begin(projView, GL20.GL_LINES);
        Gdx.gl.glLineWidth(2);
        renderer.color(1, 0, 0, 1);
        renderer.vertex(0, 0, 0);
        renderer.color(0, 0, 0, 1);
        renderer.vertex(length, 0, 0);
        renderer.color(0, 0, 1, 1);
        renderer.vertex(0, 0, 0);
        renderer.color(0, 0, 0, 1);
        renderer.vertex(0, 0, length);
        renderer.color(0, 1, 0, 1);
        renderer.vertex(0, 0, 0);
        renderer.color(0, 0, 0, 1);
        renderer.vertex(0, length, 0);
        renderer.end();
        Gdx.gl.glLineWidth(1);
    }

    public void renderLine(Vector2 from, Vector2 to, float width, Color color) {
        // Starting from identity, scales by 2/size and shifts by -1 so pixel coordinates map to
        // clip space; with width 800, x = 400 gives 400 * 2 / 800 - 1 = 0, the screen center.
        if (size.x != Gdx.graphics.getWidth() || size.y != Gdx.graphics.getHeight()) {
            size.set(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            twoDProj.val[M00] = 2f / Gdx.graphics.getWidth();
            twoDProj.val[M11] = 2f / Gdx.graphics.getHeight();
            twoDProj.val[M03] = -1;
            twoDProj.val[M13] = -1;
        }
        renderer.begin(twoDProj, GL20.GL_LINES);
        // Width is scaled by pixels per centimeter, so a line keeps roughly the same physical
        // thickness across screen densities.
        Gdx.gl.glLineWidth(width * Gdx.graphics.getPpcX() / 40f);
        renderer.color(color);
        renderer.vertex(from.x, from.y, 0);
        renderer.color(color);
        renderer.vertex(to.x, to.y, 0);
        renderer.end();
        Gdx.gl.glLineWidth(1f);
    }

    public void dispose() {
        for (Texture t : colors.values()) t.dispose();
        for (Texture t : circles.values()) t.dispose();
        for (Texture t : gradients) t.dispose();
        if (successFail != null) successFail.dispose();
        if (waitTex != null) waitTex.dispose();
        renderer.dispose();
        instance = null;
    }

    public TextureRegion getSuccessTexture() {
        if (successFail == null) successFail = new TextureAtlas(Gdx.files.internal("textures/successfail.atlas"));
        return successFail.findRegion("success");
    }

    public TextureRegion getFailTexture() {
        if (successFail == null) successFail = new TextureAtlas(Gdx.files.internal("textures/successfail.atlas"));
        return successFail.findRegion("fail");
    }

    public Animation<TextureRegion> getWaitAnimation() {
        if (waitAni == null) {
            waitTex = new Texture(Gdx.files.internal("textures/wait.png"));
            Array<TextureRegion> regs = new Array<TextureRegion>();
            // Cuts the strip into square frames whose side is the texture height; a 256×32 strip
            // gives 8 frames.
            for (int x = 0; x < waitTex.getWidth(); x += waitTex.getHeight())
                regs.add(new TextureRegion(waitTex, x, 0, waitTex.getHeight(), waitTex.getHeight()));
            // Frame duration is 0.5 s divided by the frame count, so one full loop always lasts
            // half a second; 8 frames give 0.0625 s each.
            waitAni = new Animation<TextureRegion>(0.5f / regs.size, regs, Animation.PlayMode.LOOP);
        }
        return waitAni;
    }

    public static String prependLineNumbers(String s) {
        // String.split drops trailing empty strings, so a final newline adds no extra numbered
        // line.
        String[] lines = s.split("\n");
        // digit count of the highest line number
        int t = (int) Math.log10(lines.length) + 1;
        StringBuilder sb = new StringBuilder();
        for (int l = 0; l < lines.length; l++) {
            String ln = (l + 1) + "";
            for (int i = 0; i < t - ln.length(); i++) sb.append(" ");
            sb.append(ln);
            sb.append(" ");
            sb.append(lines[l]);
            if (l < lines.length - 1) sb.append("\n");
        }
        return sb.toString();
    }

    public Texture getTexture(Color color) {
        Texture re = this.colors.get(color.toIntBits());
        if (re == null) {
            // RGBA4444 keeps four bits per channel, so the stored color is a coarser version of
            // the requested one.
            Pixmap pm = new Pixmap(1, 1, Format.RGBA4444);
            pm.setColor(color);
            pm.fill();
            re = new Texture(pm);
            pm.dispose();
            this.colors.put(color.toIntBits(), re);
        }
        return re;
    }

    /**
     * Unlike the other textures, gradients are not cached: every call creates a new texture,
     * tracked only so dispose can free it.
     */
    public Texture getVerticalGradientTexture(Color top, Color bottom, int height, Interpolation interpolation) {
        Color c = new Color();
        Pixmap pm = new Pixmap(1, height, Format.RGBA4444);
        for (int i = 0; i < height; i++) {
            // Row 0 is the top color and the last row the bottom; with height 5, rows use
            // interpolation inputs 0, 0.25, 0.5, 0.75 and 1.
            pm.setColor(c.set(top).lerp(bottom, interpolation.apply(i / (height - 1f))));
            pm.drawPixel(0, i);
        }
        Texture re = new Texture(pm);
        pm.dispose();
        gradients.add(re);
        return re;
    }

    public Texture getCircle(Color color) {
        Texture re = this.circles.get(color.toIntBits());
        if (re == null) {
            Pixmap pm = new Pixmap(128, 128, Format.RGBA4444);
            pm.setColor(color);
            pm.fillCircle(64, 64, 64);
            re = new Texture(pm);
            pm.dispose();
            circles.put(color.toIntBits(), re);
            // Linear filtering smooths the circle's edge when it is drawn larger or smaller than
            // 128 pixels.
            re.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        }
        return re;
    }

    /**
     * Overriding the preferred size to the screen size makes pack cover the whole screen; the
     * image starts transparent, fades to the color, then runs finish.
     */
    public Image createFadeOut(Color color, float duration, final Runnable finish) {
        Image img = new Image(getTexture(color)) {
            @Override
            public float getPrefHeight() {
                return Gdx.graphics.getHeight();
            }

            @Override
            public float getPrefWidth() {
                return Gdx.graphics.getWidth();
            }
        };
        img.setColor(color.r, color.g, color.b, 0);
        img.addAction(Actions.sequence(Actions.fadeIn(duration, Interpolation.fade), Actions.run(finish)));
        img.pack();
        return img;
    }

    /**
     * Starts opaque and fades away, then removes itself from its stage.
     */
    public Image createFadeIn(Color color, float duration) {
        Image img = new Image(getTexture(color)) {
            @Override
            public float getPrefHeight() {
                return Gdx.graphics.getHeight();
            }

            @Override
            public float getPrefWidth() {
                return Gdx.graphics.getWidth();
            }
        };
        img.setColor(color.r, color.g, color.b, 1);
        img.addAction(Actions.sequence(Actions.fadeOut(duration, Interpolation.fade), Actions.removeActor()));
        img.pack();
        return img;
    }

    public Drawable getBackground(Color color) {
        return new TextureRegionDrawable(new TextureRegion(getTexture(color)));
    }

    public Drawable getVerticalGradient(Color top, Color bottom, int height, Interpolation interpolation) {
        return new TextureRegionDrawable(new TextureRegion(getVerticalGradientTexture(top, bottom, height, interpolation)));
    }

    /**
     * Moves v onto the plane in place by subtracting the normal times the signed distance; the
     * result is the foot point only for a unit-length normal.
     */
    public static Vector3 project(Plane plane, Vector3 v) {
        float d = plane.distance(v);
        return v.sub(plane.normal.cpy().scl(d));
    }

    /**
     * For a unit quaternion (cos a, sin a · n) returns (0, a · n); w must lie in [-1, 1] for acos,
     * and the identity gives the zero vector.
     */
    public static Quaternion log(Quaternion in, Quaternion out) {
        final float a = (float) Math.acos(in.w);
        final float sina = (float) Math.sin(a);
        out.w = 0;
        if (sina > 0) {
            out.x = in.x * a / sina;
            out.y = in.y * a / sina;
            out.z = in.z * a / sina;
        } else {
            out.z = out.y = out.x = 0;
        }
        return out;
    }

    /**
     * Inverse of log: (0, v) becomes (cos|v|, sin|v| · v/|v|); len() includes w, so the input
     * should have w = 0 as log produces.
     */
    public static Quaternion exp(Quaternion in, Quaternion out) {
        final float a = in.len();
        final float sina = (float) Math.sin(a);
        final float cosa = (float) Math.cos(a);
        out.w = cosa;
        if (a > 0) {
            out.x = in.x * sina / a;
            out.y = in.y * sina / a;
            out.z = in.z * sina / a;
        } else {
            out.z = out.y = out.x = 0;
        }
        return out;
    }

    public static float getRoll(Quaternion q) {
        // asin returns values in [-π/2, π/2], for a unit quaternion.
        return (float) Math.asin(q.x * 2 * q.y + q.z * 2 * q.w);
    }

    public static float getPitch(Quaternion q) {
        // atan2 returns values in (-π, π].
        return (float) Math.atan2(q.x * 2 * q.w - q.y * 2 * q.z, 1 - q.x * 2 * q.x - q.z * 2 * q.z);
    }

    public static Vector3 getRandomVector(Vector3 re) {
        return getRandomVector(random, re);
    }

    public static Vector3 getRandomVector(Random random, Vector3 re) {
        // Each component is uniform in [-1, 1), so the vector lies in a cube and is not
        // normalized.
        return re.set(random.nextFloat() * 2 - 1f, random.nextFloat() * 2 - 1f, random.nextFloat() * 2 - 1f);
    }

    /**
     * Stores a · b into b through a static scratch matrix, so b may also be passed as a without
     * corrupting the product.
     */
    public static Matrix4 preMul(Matrix4 a, Matrix4 b) {
        tmpm4.set(a);
        tmpm4.mul(b);
        b.set(tmpm4);
        return b;
    }

    /**
     * Local axes here: forward is +X, up is +Y and right is +Z, each rotated by the orientation.
     */
    public static Vector3 computeRight(Quaternion orientation, Vector3 re) {
        return re.set(0, 0, 1).mul(orientation);
    }

    public static Vector3 computeUp(Quaternion orientation, Vector3 re) {
        return re.set(0, 1, 0).mul(orientation);
    }

    public static Vector3 computeForward(Quaternion orientation, Vector3 re) {
        return re.set(1, 0, 0).mul(orientation);
    }

    /**
     * Inverts only the upper-left 3×3 block via adjugate over determinant; the other entries of re
     * are left as they were, and re must differ from in because entries are written while others
     * are still read. Example: diag(2, 4, 1) has det 8, and M00 = (4·1 − 0)/8 = 0.5, giving
     * diag(0.5, 0.25, 1).
     */
    public static Matrix4 inv3(Matrix4 in, Matrix4 re) {
        float[] val = in.val;
        float[] tmp = re.val;
        float det = val[M00] * val[M11] * val[M22] + val[M01] * val[M12] * val[M20] + val[M02] * val[M10] * val[M21] -
                val[M00] * val[M12] * val[M21] - val[M01] * val[M10] * val[M22] - val[M02] * val[M11] * val[M20];
        if (det == 0) throw new GdxRuntimeException("Can't invert a singular matrix");
        final float inv_det = 1.0f / det;
        tmp[M00] = val[M11] * val[M22] - val[M12] * val[M21];
        tmp[M01] = val[M02] * val[M21] - val[M01] * val[M22];
        tmp[M02] = val[M01] * val[M12] - val[M02] * val[M11];
        tmp[M10] = val[M12] * val[M20] - val[M10] * val[M22];
        tmp[M11] = val[M00] * val[M22] - val[M02] * val[M20];
        tmp[M12] = val[M02] * val[M10] - val[M00] * val[M12];
        tmp[M20] = val[M10] * val[M21] - val[M11] * val[M20];
        tmp[M21] = val[M01] * val[M20] - val[M00] * val[M21];
        tmp[M22] = val[M00] * val[M11] - val[M01] * val[M10];
        tmp[M00] *= inv_det;
        tmp[M01] *= inv_det;
        tmp[M02] *= inv_det;
        tmp[M10] *= inv_det;
        tmp[M11] *= inv_det;
        tmp[M12] *= inv_det;
        tmp[M20] *= inv_det;
        tmp[M21] *= inv_det;
        tmp[M22] *= inv_det;
        return re;
    }

    /**
     * Flips v in place so its first non-zero component is positive, making v and -v map to the
     * same vector; (0, -2, 3) becomes (0, 2, -3) and the zero vector is unchanged.
     */
    public static Vector3 makePositive(Vector3 v) {
        if (v.x != 0) {
            if (v.x < 0) v = v.scl(-1);
        } else if (v.y != 0) {
            if (v.y < 0) v = v.scl(-1);
        } else if (v.z != 0) {
            if (v.z < 0) v = v.scl(-1);
        }
        return v;
    }

    /**
     * Switch from:
     * <p/>
     * x ... straight faced
     * y ... right
     * z ... UP
     * <p/>
     * to:
     * <p/>
     * x ... straight
     * y ... distance
     * z ... angle, atan2(z, y)
     */
    public static Vector3 cartesianToTunnel(Vector3 v, Vector3 re) {
        // Example: (5, 0, 2) gives distance 2 and angle π/2, so the result is (5, 2, 1.5708); both
        // values are computed before writing, so v and re may be the same vector.
        float dist = (float) Math.sqrt(v.y * v.y + v.z * v.z);
        float angle = (float) Math.atan2(v.z, v.y);
        re.set(v.x, dist, angle);
        return re;
    }

    public static Vector3 cartesianToTunnel(Vector3 re) {
        return cartesianToTunnel(re, re);
    }

    /**
     * see #cartesianToTunnel
     */
    public static Vector3 tunnelToCartesian(Vector3 v, Vector3 re) {
        // Angle in radians; both results are computed into locals first, which lets the
        // one-argument overload convert in place.
        float y = (float) (Math.cos(v.z) * v.y);
        float z = (float) (Math.sin(v.z) * v.y);
        re.set(v.x, y, z);
        return re;
    }

    /**
     * see #cartesianToTunnel
     */
    public static Vector3 tunnelToCartesian(Vector3 re) {
        return tunnelToCartesian(re, re);
    }

    /**
     * values have to be within -max, +max (max = 16383)
     * <p/>
     * result = integer part of (x + max) << 16 | fraction * 0xffff
     */
    public static int encodeFixedPointFloat(float x) {
        // Example: 1.5 + 16383 = 16384.5, integer part 16384 << 16 = 0x40000000, fraction 0.5 ·
        // 65535 truncates to 32767, result 0x40007FFF.
        if (x > max || x < -max) throw new RuntimeException();
        x += max;
        int i = (int) x;
        x -= i;
        i <<= 16;
        return i | ((int) (x * (0xffff)));
    }

    public static float decodeFixedPointFloat(float r, float g, float b, float a) {
        // Reads the four bytes of an encoded int, highest first, as normalized channels in [0, 1];
        // for 0x40007FFF: 64·256 + 0 + 32767/65535 − 16383 ≈ 1.49999.
        return r * 255 * (1 << 8) + g * 255 + (b * 255 * (1 << 8) + a * 255) / ((1 << 16) - 1) - max;
    }

    public static long getAddressHash(String address) {
        // String.hashCode widened to long, so results only span the 32-bit int range.
        return address.hashCode();
    }

    public static int sum(int[] a) {
        int re = 0;
        // Int addition wraps on overflow without raising an error.
        for (int e : a) re += e;
        return re;
    }

    public static byte[] xorWithKey(byte[] a, byte[] key) {
        byte[] out = new byte[a.length];
        for (int i = 0; i < a.length; i++) {
            // The key repeats cyclically, so with a 3-byte key byte 4 uses key[1]; the key must be
            // non-empty or the modulo throws ArithmeticException, and applying the same key twice
            // restores the input.
            out[i] = (byte) (a[i] ^ key[i % key.length]);
        }
        return out;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // For a byte, %02x formats its unsigned value, so every byte, negative ones included,
            // becomes exactly two lowercase hex digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

}
