/*
 * Builds a tunnel centreline as a chain of equally spaced points, each with a unit direction and
 * an up vector, and maps between tunnel coordinates and world space. The constructors fill the
 * parallel arrays p, d and up in one of three ways: by bending a path with noise, by a fixed bend
 * over a fractional range, or from given points. displace turns (x along 0..1, radius, angle) into
 * a world position, and getTunnelCoordinates goes back from a world position. updateSegment tracks
 * which segment a moving position is in. The methods share the scratch vectors tmp1 to tmp3, so
 * two calls on one instance at the same time would overwrite each other's intermediates.
 */
package com.pridalix.msa.game;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.game.mode.Difficulty;
import com.pridalix.msa.utils.SimplexNoise;
import com.pridalix.msa.utils.Utils;

import java.util.Random;

public class TunnelDeformation {

	/**
	 * Scratch vectors reused by the geometry methods to avoid allocation; their contents only hold
	 * within one call.
	 */
	private Vector3 tmp1 = new Vector3(), tmp2 = new Vector3(),  tmp3 = new Vector3();
	private Quaternion tmpq = new Quaternion();

	private float tunnelLength;
	/**
	 * p, d and up are parallel arrays indexed by point, and segment i runs from p[i] to p[i+1].
	 */
	private Vector3[] p;
	private Vector3[] d;
	private Vector3[] up;
	/**
	 * World length of one segment, tunnelLength/count; with count = (int)tunnelLength it is about
	 * 1, e.g. 300.5/300 ≈ 1.0017.
	 */
	private float segLength;

	public TunnelDeformation(long hash, Difficulty difficulty, float tunnelLength) {
		// Uses one point per world unit, samples noise along x from 0 to tunnelLength/30, and
		// keeps the first 5 world units straight.
		this((int)tunnelLength, 0, tunnelLength/30, randomOffset(hash), difficulty, tunnelLength, 5);
	}

	/**
	 * Seeding Random with the hash makes the same hash give the same noise row, and so the same
	 * tunnel.
	 */
	private static float randomOffset(long hash) {
		return new Random(hash).nextFloat()*1000000;
	}

	public TunnelDeformation(int count, float xfrom, float xto, float yOffset, Difficulty difficulty, float tunnelLength, float initialNoCurve) {
		this.tunnelLength = tunnelLength;
		p = new Vector3[count];
		p[0] = new Vector3();
		d = new Vector3[count];
		d[0] = new Vector3(1,0,0);
		up = new Vector3[count];
		up[0] = new Vector3(0,1,0);
		
		Vector3 side = new Vector3();
		segLength = tunnelLength/count;

		// Segments with an index below this get no bend; with initialNoCurve 5 and segLength 1
		// that is i = 1..4.
		int segNoCurve = (int) (initialNoCurve/segLength);

		// x advances on every iteration and is never rewound, so after a backtrack the rebuilt
		// segments read new noise and take a different path.
		int x = 1;
		for (int i=1; i<count; i++) {
			// side of tunnel:
			side.set(up[i-1]);
			side = side.crs(d[i-1]);

			// Maps x linearly onto xfrom..xto; e.g. count 300, xfrom 0, xto 10 and x 30 give 1.0.
			float inNoise = (float)x/count*(xto-xfrom)+xfrom;
			x++;
			// Difficulty gives its limits as a function of the fraction of the tunnel built so
			// far.
			float maxAngle = difficulty.getMaxCurveAngle((float) i / count);
			float irregularity = difficulty.getIrregularity((float)i/count);
			
			// Both angles come from the same noise field with swapped coordinates, which gives
			// independent values for the upward and the sideways bend.
			float aangle = i<segNoCurve?0:noise(inNoise, yOffset, irregularity)*maxAngle; 
			float bangle = i<segNoCurve?0:noise(yOffset, inNoise, irregularity)*maxAngle;
			// Tilts the previous direction by aangle toward up and by bangle toward side, then
			// renormalises.
			d[i] = new Vector3(d[i-1]).add(up[i-1].x*aangle, up[i-1].y*aangle, up[i-1].z*aangle).add(side.x*bangle, side.y*bangle, side.z*bangle).nor();

			// Tilts up back against the new direction by the same amount so that it follows the
			// bend.
			up[i] = new Vector3(up[i-1]).sub(d[i].x*aangle, d[i].y*aangle, d[i].z*aangle).nor();
			// The new point steps along the previous direction; side is only reused here as
			// scratch.
			p[i] = new Vector3(p[i-1]).add(side.set(d[i-1]).scl(segLength));

			// if an earlier point (apart from the last 2 meters) is close to p[i], go back by 10 meters and retry.
			for (int j=(int)Math.floor(i-2/segLength)-1; j>=0; j--)
				if (p[i].dst2(p[j])<4) {
					// The float result is truncated back to int; with segLength 1 this steps back
					// 10 points, and the outer i++ rebuilds from there.
					i -= 10/segLength;
					break;
				}
		}
	}

	public TunnelDeformation(float tunnelLength, float curveStart, float curveEnd) {
		int count = (int) tunnelLength;
		this.tunnelLength = tunnelLength;
		p = new Vector3[count];
		p[0] = new Vector3();
		d = new Vector3[count];
		d[0] = new Vector3(1,0,0);
		up = new Vector3[count];
		up[0] = new Vector3(0,1,0);
		
		Vector3 side = new Vector3();
		segLength = tunnelLength/count;
		
		// Fixed angles apply only to segments whose index lies between these fractions of count;
		// e.g. count 200 with 0.25..0.5 bends segments 50 to 100.
		int curveStartSegment=(int) (count*curveStart);
		int curveEndSegment=(int) (count*curveEnd);

		float aangle = 0.05f, bangle=-0.02f;
		
		for (int i=1; i<count; i++) {
			// side of tunnel:
			side.set(up[i-1]);
			side = side.crs(d[i-1]);

			float a = i>=curveStartSegment&&i<=curveEndSegment?aangle:0; 
			float b = i>=curveStartSegment&&i<=curveEndSegment?bangle:0;
			
			d[i] = new Vector3(d[i-1]).add(up[i-1].x*a, up[i-1].y*a, up[i-1].z*a).add(side.x*b, side.y*b, side.z*b).nor();

			up[i] = new Vector3(up[i-1]).sub(d[i].x*a, d[i].y*a, d[i].z*a).nor();
			p[i] = new Vector3(p[i-1]).add(side.set(d[i-1]).scl(segLength));
		}
	}

	public TunnelDeformation(Vector3[] points) {
		// Points are taken as one world unit apart, so tunnelLength is the point count and
		// segLength is 1; the array is stored as given.
		tunnelLength = points.length;
		int count = points.length;
		segLength = tunnelLength/count;
		p = points;
		d = new Vector3[count];
		up =new Vector3[count];
		for (int i=0; i<count; i++) {
			// Each direction points to the next point; the last point has no successor and repeats
			// the previous direction.
			d[i] = i==count-1?new Vector3(d[i-1]):new Vector3(p[i+1]).sub(p[i]).nor();
			if (i==0)
				up[i] = firstUp(new Vector3(d[i]));
			else
				up[i] = nextUp(up[i-1], new Vector3(d[i]));
		}
	}

	private Vector3 nextUp(Vector3 last, Vector3 v) {
		// For unit v, -(last × v) × v equals last minus its component along v, so up is carried
		// along the path while staying perpendicular to it; this overwrites tmp1 and v.
		return v.set(tmp1.set(last).crs(v).crs(v).scl(-1).nor());
	}

	private Vector3 firstUp(Vector3 v) {
		return new Vector3(0,1,0);
	}

	/**
	 * Sums three octaves at doubling frequency, the second weighted by irregularity and the third
	 * by half of it, so irregularity 0 gives plain single-octave noise.
	 */
	private float noise(float x, float y, float irregularity) {
		double re=0;
		re += (float) SimplexNoise.noise(x, y);
		re += (float) SimplexNoise.noise(x*2, y*2)*irregularity;
		re += (float) SimplexNoise.noise(x*4, y*4)*irregularity/2;
		return (float) re;
	}

	public Vector3 displace(Vector3 v, Vector3 re) {
		// x past the end is pinned to the end.
		if (v.x>1)
			return displace(new Vector3(1, v.y, v.z), re);
		// x in 0..1 maps to a fractional point index; e.g. with 301 points, x 0.501 gives 150.3,
		// and the position is blended 30% of the way from point 150 to 151.
		float ind = v.x*(p.length -1);
		if (ind<0)
			ind = 0;
		Vector3 p;
		if ((int)ind==ind)
			p = tmp1.set(this.p[(int)ind]);
		else
			p = tmp1.set(this.p[(int)ind]).lerp(this.p[(int)ind +1], ind -(int)ind);

		ind = (int) ind;
		Vector3 d;
		if ((int)ind==ind)
			d = tmp2.set(this.d[(int)ind]);
		else
			d = tmp2.set(this.d[(int)ind]).lerp(this.d[(int)ind +1], ind -(int)ind);
		Vector3 upVec;
		if ((int)ind==ind)
			upVec = tmp3.set(up[(int)ind]);
		else
			upVec = tmp3.set(up[(int)ind]).lerp(up[(int)ind +1], ind -(int)ind);
		// r is d × up, the sideways axis; computing it overwrites tmp2, so d is not used after
		// this.
		Vector3 r = d.crs(upVec);

		// v.y is the radius and v.z the angle in radians from up toward r, so angle 0 lies along
		// up and π/2 lies along r.
		float cosPart = (float)(Math.cos(v.z)*v.y);
		float sinPart = (float)(Math.sin(v.z)*v.y);
		return re.set(p).add(r.nor().scl(sinPart)).add(upVec.nor().scl(cosPart));
	}

	public Quaternion displaceOrientation(float x, Quaternion q, Quaternion re) {
		// x = 1 gives the last point index, which is still valid for d.
		int segment = (int) (getNumSegments()*x);

		// FIXME: no interpolation between segments, unlike displace.
		tmpq.setFromCross(Vector3.Z, getDirection(segment));

		return re.set((tmpq).mul(q));
	}

	public Texture createTexture(boolean overview) {
		// create a texture in which x indexes into attribute values(px,py,pz,dx,dy,dz,ux,uy,uz) and y is the segment index.
		Pixmap pixmap = new Pixmap(overview?3:10,p.length,Pixmap.Format.RGBA8888);

		// With blending off, drawPixel stores the encoded RGBA values exactly, instead of mixing
		// them by alpha with the pixel already there.
		Pixmap.Blending oldBlending = pixmap.getBlending();
		pixmap.setBlending(Pixmap.Blending.None);

		for (int i=0; i<p.length; i++) {
			pixmap.drawPixel(0, i,  Utils.encodeFixedPointFloat(p[i].x));
			pixmap.drawPixel(1, i,  Utils.encodeFixedPointFloat(p[i].y));
			pixmap.drawPixel(2, i,  Utils.encodeFixedPointFloat(p[i].z));
			if (!overview) {
				pixmap.drawPixel(3, i, Utils.encodeFixedPointFloat(d[i].x));
				pixmap.drawPixel(4, i, Utils.encodeFixedPointFloat(d[i].y));
				pixmap.drawPixel(5, i, Utils.encodeFixedPointFloat(d[i].z));
				pixmap.drawPixel(6, i, Utils.encodeFixedPointFloat(up[i].x));
				pixmap.drawPixel(7, i, Utils.encodeFixedPointFloat(up[i].y));
				pixmap.drawPixel(8, i, Utils.encodeFixedPointFloat(up[i].z));
			}
		}
		pixmap.setBlending(oldBlending);

		Texture re = new Texture(pixmap);
		// Nearest filtering and edge clamping keep each lookup on one exact texel, so encoded
		// values are never mixed by filtering.
		re.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		re.setWrap(Texture.TextureWrap.ClampToEdge, Texture.TextureWrap.ClampToEdge);
		// The Texture holds its own copy of the pixel data, so the pixmap can be freed here.
		pixmap.dispose();
		return re;
	}

	public float getTunnelLength() {
		return tunnelLength;
	}

	public int getNumSegments() {
		return p.length-1;
	}
	
	public float getSegmentLengthInTunnelX() {
		return 1f/getNumSegments(); 
	}
	
	public float getSegmentLengthInWorld() {
		return tunnelLength/getNumSegments();
	}

	public Vector3 getPosition(int segment) {
		// Returns the stored vector itself, so changing it changes the tunnel.
		return p[segment];
	}

	public Vector3 getDirection(int segment) {
		return d[segment];
	}

	public Vector3 getUp(int segment) {
		return up[segment];
	}

	/**
	 * Compares distance to the previous, current and next segment and moves at most one step per
	 * call. segment must be below getNumSegments().
	 */
	public int updateSegment(int segment, Vector3 pos) {
		float prevDist = Float.POSITIVE_INFINITY, nextDist = Float.POSITIVE_INFINITY;
		if (segment>0) {
			// Each of the three distances is the perpendicular distance to the segment axis when
			// pos projects within the segment's length, and a distance to an end point otherwise.
			float proj = tmp1.set(pos).sub(p[segment-1]).dot(d[segment-1]);
			if (proj<0) // before front of segement
				prevDist = p[segment].dst(pos);
			else if (proj>segLength) //after back of segment
				prevDist = p[segment-1].dst(pos);
			else // inside segment
				prevDist = tmp1.set(d[segment-1]).crs(tmp2.set(p[segment-1]).sub(pos)).len();
		}
		float proj = tmp1.set(pos).sub(p[segment]).dot(d[segment]);
		float curDist;
		if (proj<0) // before front of segement
			curDist = p[segment+1].dst(pos);
		else if (proj>segLength) //after back of segment
			curDist = p[segment].dst(pos);
		else // inside segment
			curDist = tmp1.set(d[segment]).crs(tmp2.set(p[segment]).sub(pos)).len();
		if (segment<getNumSegments()-1) {
			proj = tmp1.set(pos).sub(p[segment+1]).dot(d[segment+1]);
			if (proj<0) // before front of segement
				nextDist = p[segment+2].dst(pos);
			else if (proj>segLength) //after back of segment
				nextDist = p[segment+1].dst(pos);
			else // inside segment
				nextDist = tmp1.set(d[segment+1]).crs(tmp2.set(p[segment+1]).sub(pos)).len();
		}
		
		// If the current segment is not strictly nearest, steps toward the nearer neighbour; a tie
		// moves forward, and a missing neighbour (infinite distance) is never chosen over a
		// present one.
		if (!(curDist<prevDist&&curDist<nextDist)){
			if (prevDist<nextDist)
				segment--;
			else
				segment++;
		}
		return segment;
	}

	/** @return 1: before or after the segment, 0: inside, 2: within the segment's length but too far from its axis */
	public int isInSegment(int segment, Vector3 pos) {
		float proj = tmp1.set(pos).sub(p[segment]).dot(d[segment]);
		if (proj<0 || proj>segLength) // outside the segment along its direction
			return 1;
		else { // inside segment
			// This is the distance from pos to its foot point on the axis; the radius tested here
			// is 1 world unit.
			float dist = tmp1.set(d[segment]).scl(proj).add(p[segment]).dst(pos);
			return dist<1?0:2;
		}

	}
	
	public Vector3 getCenter(int segment, Vector3 pos, Vector3 re) {
		// The projection is not clamped, so the result can lie beyond either end of the segment.
		float proj = tmp1.set(pos).sub(p[segment]).dot(d[segment]);
		return re.set(p[segment]).add(tmp1.set(d[segment]).scl(proj));
	}
	
	public Vector3 getTunnelCoordinates(int segment, Vector3 pos, Vector3 re) {
		float proj = tmp1.set(pos).sub(p[segment]).dot(d[segment]);

		// Clamping maps a position past either end onto that end of the segment.
		proj = Math.max(0,  proj);
		proj = Math.min(segLength, proj);
		// e.g. segment 10 of 100 with proj equal to half of segLength gives x = 10.5/100 = 0.105.
		re.x = (segment+proj/segLength)/getNumSegments();
		re.y = tmp1.set(d[segment]).scl(proj).add(p[segment]).dst(pos);
		// tmp1 still holds the axis point and becomes the unit vector from it to pos; acos gives
		// the angle from up in 0..π.
		re.z = (float) Math.acos(tmp1.sub(pos).nor().scl(-1).dot( up[segment] ) );
		// The sign along d × up tells which half-turn applies, so the angle runs over 0..2π in the
		// same sense that displace uses.
		if (tmp2.set(d[segment]).crs(up[segment]).dot(tmp1)<0) {
			re.z =(float) (2*Math.PI-re.z);
		}
		return re;
	}

}
