/*
 * Collects one interleaved vertex array and, for each level of detail, its own list of
 * triangle-strip indices, then packs them into a single libGDX Mesh on demand. Callers add each
 * vertex's position, then optionally its normal and texture coordinates, and feed indices per LOD
 * value; newStrip joins separate strips with repeated indices. Every change sets dirty, and
 * getMesh, render, getCenterOfGravity and getRadius rebuild the mesh, the per-LOD index ranges,
 * the centre and the radius lazily through checkMesh. render then draws only the slice of the
 * shared index buffer that belongs to the requested LOD.
 */
package com.pridalix.msa.graphics.models.lod;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.pridalix.msa.utils.DynamicFloatArray;
import com.pridalix.msa.utils.DynamicShortArray;

import java.util.Arrays;

public class CompositeLodMesh {
	/**
	 * LOD values, sorted ascending by the constructor; a value's position here selects its index
	 * list.
	 */
	private int[] lods;
	/**
	 * Maps a LOD value to its position in lods, or -1 for values not listed; sized by the largest
	 * LOD, so a larger or negative value throws when looked up.
	 */
	private int[] ilods;

	private DynamicFloatArray vertices;
	private DynamicShortArray[] indices;

	private int numNormals;
	private int numTex;
	private int numVertices;
	/**
	 * Prefix sums of index-list sizes: entry i is where list i starts in the combined index buffer
	 * and entry i+1 is where it ends.
	 */
	private int[] meshLodRanges;
	private Mesh mesh;

	private boolean dirty = true;

	private Vector3 cog = new Vector3();
	private float radius = -1;

	/**
	 * Added to every incoming index so each strip can number its vertices from zero; newStrip sets
	 * it to the current vertex count.
	 */
	private int indexOffset = 0;
	/**
	 * Per-LOD flag: the next index added to that list is repeated once or twice, then the flag
	 * clears.
	 */
	private boolean[] doubleIt;

	public CompositeLodMesh(int[] lods) {
		this.lods = lods;
		this.doubleIt = new boolean[lods.length];
		// this.lods is the caller's array, so the caller's array is sorted as well; with duplicate
		// values the later position wins in ilods, and the earlier list never receives indices.
		Arrays.sort(this.lods);
		this.ilods = new int[this.lods[lods.length - 1] + 1];
		Arrays.fill(this.ilods, -1);
		for (int i = 0; i < lods.length; i++) {
			this.ilods[lods[i]] = i;
		}
		this.vertices = new DynamicFloatArray();
		this.indices = new DynamicShortArray[lods.length];
		for (int i = 0; i < indices.length; i++) {
			this.indices[i] = new DynamicShortArray();
		}
		this.meshLodRanges = new int[indices.length + 1];
	}

	public int getNumLods() {
		return this.lods.length;
	}

	public int getLod(int index) {
		return this.lods[index];
	}

	public int getMaximalLevelOfDetail() {
		return this.lods[this.lods.length - 1];
	}

	public int getNumVertices() {
		return numVertices;
	}

	/**
	 * Repeats each list's last index so the previous strip ends in a degenerate triangle, and
	 * starts vertex numbering for the next strip at the current vertex count; with inverted false,
	 * every list also repeats the next index it receives (see addIndex).
	 */
	public void newStrip(boolean inverted) {
		for (int l = 0; l < indices.length; l++) {
			indices[l].add(indices[l].getLast());
		}
		this.indexOffset = (short) getNumVertices();
		if (!inverted) {
			invertNextStrip();
		}
	}

	public void invertNextStrip() {
		Arrays.fill(doubleIt, true);
	}

	public void clear() {
		vertices.clear();
		for (int l = lods.length - 1; l >= 0; l--) {
			indices[l].clear();
		}
		numVertices = numNormals = numTex = indexOffset = 0;
		dirty = true;
	}

	public int addVertex(Vector3 v) {
		return addVertex(v.x, v.y, v.z);
	}

	/**
	 * Positions must come before that vertex's normal and texture coordinates; the returned value
	 * is a float offset into vertices, not a vertex number.
	 */
	public int addVertex(float x, float y, float z) {
		dirty = true;
		vertices.add(x);
		vertices.add(y);
		vertices.add(z);
		this.numVertices++;
		return vertices.size() - 3;
	}

	public int addNormal(Vector3 v) {
		return addNormal(v.x, v.y, v.z);
	}

	public int addNormal(float x, float y, float z) {
		dirty = true;
		vertices.add(x);
		vertices.add(y);
		vertices.add(z);
		this.numNormals++;
		// Each normal must directly follow its vertex's position, so the normal count must equal
		// the vertex count.
		if (this.numNormals != this.numVertices) {
			throw new RuntimeException("Take care of order!");
		}
		return this.vertices.size() - 3;
	}

	public int addTextureCoordinates(Vector2 v) {
		return addTextureCoordinates(v.x, v.y);
	}

	public int addTextureCoordinates(float t, float s) {
		dirty = true;
		vertices.add(t);
		vertices.add(s);
		this.numTex++;
		// Texture coordinates come last for each vertex and must match the vertex count and, when
		// normals are used, the normal count.
		if (this.numTex != this.numVertices) {
			throw new RuntimeException("Take care of order!");
		}
		if (this.numTex != this.numNormals && this.numNormals != 0) {
			throw new RuntimeException("Take care of order!");
		}
		return vertices.size() - 2;
	}

	public DynamicFloatArray getVertices() {
		return vertices;
	}

	public DynamicShortArray[] getIndices() {
		return indices;
	}

	/**
	 * Floats per vertex: 3 for position, plus 3 with normals and 2 with texture coordinates,
	 * giving 8 when both are present.
	 */
	public int getVertexSize() {
		int size = 3;
		if (this.numNormals > 0) {
			size += 3;
		}
		if (this.numTex > 0) {
			size += 2;
		}
		return size;
	}

	/**
	 * index is relative to the current strip; LOD values that are not in lods are ignored without
	 * error.
	 */
	public void addIndex(short index, int lod) {
		if (this.ilods[lod] != -1) {
			dirty = true;
			short sindex = (short) (this.indexOffset + index);
			// A sum above 32767 wraps negative in the short cast and is rejected here.
			if (sindex < 0) {
				throw new RuntimeException("Overflow detected!");
			}
			if (sindex >= getNumVertices() * getVertexSize()) {
				throw new RuntimeException("Index points outside of vertices!");
			}
			indices[this.ilods[lod]].add(sindex);
			// Example: list [a,b,c] becomes [a,b,c,c] at newStrip; adding d gives five entries,
			// the repeat makes six, and because six is even d is added again, so the list always
			// ends at an odd length.
			if (this.doubleIt[ilods[lod]]) {
				int l = ilods[lod];
				indices[l].add(indices[l].getLast());
				if (indices[l].size() % 2 == 0) {
					indices[l].add(indices[l].getLast());
				}
				this.doubleIt[ilods[lod]] = false;
			}
		}
	}

	private void checkMesh() {
		if (dirty) {
			// Example: index lists of sizes 4 and 6 give ranges [0, 4, 10], so list 1 occupies
			// buffer entries 4 to 9.
			this.meshLodRanges[0] = 0;
			for (int i = 0; i < this.indices.length; i++) {
				this.meshLodRanges[i + 1] = this.meshLodRanges[i] + this.indices[i].size();
			}
			short[] indices = new short[this.meshLodRanges[meshLodRanges.length - 1]];
			for (int i = 0; i < this.indices.length; i++) {
				this.indices[i].copyTo(indices, this.meshLodRanges[i]);
			}

			if (mesh != null) {
				mesh.dispose();
			}

			Array<VertexAttribute> attr = new Array<>();
			attr.add(VertexAttribute.Position());
			if (this.numNormals > 0) {
				attr.add(VertexAttribute.Normal());
			}
			if (this.numTex > 0) {
				attr.add(VertexAttribute.TexCoords(0));
			}
			VertexAttributes va = new VertexAttributes(attr.toArray(VertexAttribute.class));
			mesh = new Mesh(true, this.vertices.size(), this.meshLodRanges[meshLodRanges.length - 1], va);
			mesh.setVertices(this.vertices.toArray());
			mesh.setIndices(indices);
			// Centre and radius come only from the last index list, the one for the largest LOD.
			this.cog = computeCenterOfGravity(cog, this.lods.length - 1);
			this.radius = computeRadius(cog, this.lods.length - 1);
			dirty = false;
		}
	}

	public void dispose() {
		if (mesh != null) {
			this.mesh.dispose();
		}
		// Marking dirty makes the next getMesh or render build a fresh mesh.
		dirty = true;
		this.mesh = null;
	}

	public Mesh getMesh() {
		checkMesh();
		return mesh;
	}

	/**
	 * lod is a lod value, as a LodComputer gives it, and is drawn with the index list at its
	 * position in the sorted lods. Returns the index count minus 2, which is the strip's triangle
	 * count including degenerate ones.
	 */
	public int render(ShaderProgram sh, int primitiveType, int lod) {
		checkMesh();
		// A LOD that is not in lods maps to -1 here, and the range lookup then throws.
		int lodIndex = this.ilods[lod];
		this.mesh.render(sh, primitiveType, this.meshLodRanges[lodIndex], this.meshLodRanges[lodIndex + 1] - this.meshLodRanges[lodIndex]);
		return (this.meshLodRanges[lodIndex + 1] - this.meshLodRanges[lodIndex]) - 2;
	}

	public Vector3 getCenterOfGravity(Vector3 result) {
		checkMesh();
		return result.set(cog);
	}

	public float getRadius() {
		checkMesh();
		return radius;
	}

	/**
	 * Averages the position of every list entry, so a vertex referenced three times counts three
	 * times; the divisor equals that list's size after checkMesh, and an empty list gives NaN.
	 */
	private Vector3 computeCenterOfGravity(Vector3 result, int lodIndex) {
		result.set(0, 0, 0);
		for (int i = 0; i < indices[lodIndex].size(); i++) {
			short index = indices[lodIndex].get(i);
			result.add(vertices.get(getVertexSize() * index + 0), vertices.get(getVertexSize() * index + 1), vertices.get(getVertexSize() * index + 2));
		}
		result.scl(1f / (meshLodRanges[lodIndex + 1] - meshLodRanges[lodIndex]));
		return result;
	}

	/**
	 * Keeps the largest squared distance from position to any referenced vertex and takes the
	 * square root once at the end; an empty list gives 0.
	 */
	private float computeRadius(Vector3 position, int lodIndex) {
		float result = 0;
		for (int i = 0; i < indices[lodIndex].size(); i++) {
			short index = indices[lodIndex].get(i);
			result = Math.max(result, position.dst2(vertices.get(getVertexSize() * index + 0), vertices.get(getVertexSize() * index + 1), vertices.get(getVertexSize() * index + 2)));
		}
		return (float) Math.sqrt(result);
	}

}
