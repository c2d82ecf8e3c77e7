package com.pridalix.msa.graphics.models.triangulation;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.pridalix.msa.graphics.models.lod.CompositeLodMesh;

public class Triangulation {

	private PositionComputer pos;
	private NormalComputer norm;
	private TextureCoordinateComputer texture;

	public Triangulation setPositionComputer (PositionComputer pos) {
		this.pos = pos;
		return this;
	}

	public Triangulation setNormalComputer (NormalComputer norm) {
		this.norm = norm;
		return this;
	}

	public Triangulation setTextureCoordinatesComputer (TextureCoordinateComputer texture) {
		this.texture = texture;
		return this;
	}

	/**
	 * 2^divisions + 1 vertices per edge, e.g. divisions 2 gives 5.
	 */
	private int getVerticesPerSide (int divisions) {
		return (int)Math.pow(2, divisions) + 1;
	}

	private int getTriangleCount (int divisions) {
		int vps = getVerticesPerSide(divisions) - 1;
		return vps * vps;
	}

	public Mesh createMesh (int divisions) {
		int verticesPerSide = getVerticesPerSide(divisions);
		// Triangular number of grid points: 5 per side gives 15.
		int vertexCount = (verticesPerSide + 1) * verticesPerSide / 2;
		int normCount = norm != null ? vertexCount : 0;
		int textureCount = texture != null ? vertexCount : 0;
		// One strip: each row adds one joining index plus two per step; 5 per side gives 16 + 8 =
		// 24.
		int indexCount = getTriangleCount(divisions) + 2 * (verticesPerSide - 1);

		Array<VertexAttribute> attr = new Array<VertexAttribute>();
		attr.add(VertexAttribute.Position());
		if (norm != null) attr.add(VertexAttribute.Normal());
		// This attribute order must match the interleaving written by fillBuffers.
		if (texture != null) attr.add(VertexAttribute.TexCoords(0));
		VertexAttributes va = new VertexAttributes(attr.toArray(VertexAttribute.class));
		Mesh mesh = new Mesh(true, vertexCount + normCount + textureCount, indexCount, va);
		float[] vb = new float[vertexCount * 3 + normCount * 3 + textureCount * 2];
		short[] ib = new short[indexCount];
		fillBuffers(divisions, vb, ib);
		mesh.setVertices(vb);
		mesh.setIndices(ib);
		return mesh;
	}

	public void fillBuffers (int divisions, float[] vb, short[] ib) {
		int vi = 0, ii = 0;
		int verticesPerSide = getVerticesPerSide(divisions);
		float incr = (float)(1.0 / (verticesPerSide - 1));
		Vector3 b = new Vector3();
		Vector3 tmp = new Vector3();
		Vector2 tmp2 = new Vector2();
		// Row r holds verticesPerSide - r vertices; b.z makes the weights sum to 1.
		for (int row = 0; row < verticesPerSide; row++) {
			b.x = row * incr;
			for (int col = 0; row + col < verticesPerSide; col++) {
				b.y = col * incr;
				b.z = 1 - b.x - b.y;
				Vector3 v = pos.computePosition(b, tmp);
				vb[vi++] = v.x;
				vb[vi++] = v.y;
				vb[vi++] = v.z;
				if (norm != null) {
					v = norm.computeNormal(b, tmp);
					vb[vi++] = v.x;
					vb[vi++] = v.y;
					vb[vi++] = v.z;
				}
				if (texture != null) {
					Vector2 uv = texture.computeTextureCoordinates(b, tmp2);
					vb[vi++] = uv.x;
					vb[vi++] = uv.y;
				}
			}
		}
		// Rows alternate direction so one strip covers the whole triangle. The first index of each
		// later row repeats the last "up" index of the previous row, so the join adds only
		// zero-area triangles.
		short firstInRowOffset = 0;
		for (int row = 0; row < verticesPerSide - 1; row++) {
			if ((row & 1) == 0) { // this row starts on the left
				ib[ii++] = firstInRowOffset; // first step down
				// Iterate from left to right. The col variable is relative to the beginning of the row.
				for (int col = 0; row + col < verticesPerSide - 1; col++) {
					// up
					ib[ii++] = (short)(firstInRowOffset + col + verticesPerSide - row);
					// down
					ib[ii++] = (short)(firstInRowOffset + col + 1);
				}
			}
			else { // this row starts on the right
				ib[ii++] = (short)(firstInRowOffset + verticesPerSide - 1 - row); // first step down
				for (int col = verticesPerSide - 2 - row; col >= 0; col--) {
					// up
					ib[ii++] = (short)(firstInRowOffset + col + verticesPerSide - row);
					// down
					ib[ii++] = (short)(firstInRowOffset + col);
				}
			}
			// Skips the verticesPerSide - row vertices of the finished row.
			firstInRowOffset = (short)(firstInRowOffset + verticesPerSide - row);
		}
	}

	/**
	 * Creates a mesh with the given mesh indicating the maximum level of detail. The mesh might have multiple levels of detail
	 * depending on the maximal level of detail defined in the given mesh. The vertices are added to the given mesh as well as
	 * the indices.
	 * 
	 * @param mesh The mesh to add the vertices and indices to.
	 * @return The mesh given as parameter. Use this return value to create a model.
	 */
	public CompositeLodMesh createMesh (CompositeLodMesh mesh) {
		return createMesh(mesh, false);
	}

	/**
	 * Creates a mesh with the given mesh indicating the maximum level of detail. The mesh might have multiple levels of detail
	 * depending on the maximal level of detail defined in the given mesh. The vertices are added to the given mesh as well as
	 * the indices.
	 * 
	 * @param mesh The mesh to add the vertices and indices to.
	 * @param reverseNextTriangleStrip If the next triangle strip should result in triangles with inverted winding order.
	 * @return The mesh given as parameter. Use this return value to create a model.
	 */
	public CompositeLodMesh createMesh (CompositeLodMesh mesh, boolean reverseNextTriangleStrip) {
		// A patch after existing vertices starts a new strip; on an empty mesh the flag applies to
		// the first strip instead.
		if (mesh.getNumVertices() > 0)
			mesh.newStrip(reverseNextTriangleStrip);
		else if (reverseNextTriangleStrip) mesh.invertNextStrip();
		// Vertices are always generated at the maximal detail; coarser levels only index a subset.
		int verticesPerSide = getVerticesPerSide(mesh.getMaximalLevelOfDetail());
		float incr = (float)(1.0 / (verticesPerSide - 1));
		Vector3 b = new Vector3();
		Vector3 tmp = new Vector3();
		Vector2 tmp2 = new Vector2();
		for (int row = 0; row < verticesPerSide; row++) {
			b.x = row * incr;
			for (int col = 0; row + col < verticesPerSide; col++) {
				b.y = col * incr;
				b.z = 1 - b.x - b.y;
				mesh.addVertex(pos.computePosition(b, tmp));
				if (norm != null) mesh.addNormal(norm.computeNormal(b, tmp));
				if (texture != null) mesh.addTextureCoordinates(texture.computeTextureCoordinates(b, tmp2));
			}
		}
		for (int lod = 0; lod <= mesh.getMaximalLevelOfDetail(); lod++) {
			// Grid step for this level; the maximal level uses every vertex.
			int lincr = (int)Math.pow(2, mesh.getMaximalLevelOfDetail() - lod);
			short firstInRowOffset = 0;
			for (int row = 0; row < verticesPerSide - 1; row += lincr) { // the for loop iterates by lincr if lincr > 1
				// Index distance to the vertex lincr rows up, e.g. 5 per side, lincr 2, row 0: 5 +
				// 4 = 9.
				int rowSpan = 0;
				for (int k = 0; k < lincr; k++)
					rowSpan += verticesPerSide - row - k;
				if ((row / lincr & 1) == 0) { // the row index at this level of detail is even
					// the resulting triangle strip begins at the left top vertex
					mesh.addIndex(firstInRowOffset, lod);
					// Iterate through the row at the corresponding level of detail. If lincr = 1 then col is incremented
					// every step. If lincr > 1 then the loop skips some of the vertices but the expression (row + col <
					// verticesPerSide -1) still works for finding out if a vertex exists above or below the current vertex.
					for (int col = 0; row + col < verticesPerSide - 1; col += lincr) {
						// up
						mesh.addIndex((short)(firstInRowOffset + col + rowSpan), lod);
						// down
						mesh.addIndex((short)(firstInRowOffset + col + lincr), lod);
					}
				}
				else { // this row starts on the right
					// the resulting triangle strip begins at the right top vertex
					mesh.addIndex((short)(firstInRowOffset + verticesPerSide - row - 1), lod);
					// Starts at the last column that still has a vertex lincr rows up.
					for (int col = verticesPerSide - lincr - 1 - row; col >= 0; col -= lincr) {
						// up
						mesh.addIndex((short)(firstInRowOffset + col + rowSpan), lod);
						// down
						mesh.addIndex((short)(firstInRowOffset + col), lod);
					}
				}
				firstInRowOffset = (short)(firstInRowOffset + rowSpan);
			}
		}
		return mesh;
	}
}
