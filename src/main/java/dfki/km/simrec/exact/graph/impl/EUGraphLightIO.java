package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUVertex;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes and reads a graph of light vertices and edges: the number of vertices, each vertex's
 * weight, the number of edges, then each edge's source index, target index, type and weight. The
 * indices are the positions, so they stay as they were written.
 */
public class EUGraphLightIO {

	/**
	 * Vertices are written in array order and edges point to them by getIndex(), so each vertex's
	 * index must equal its position in the array for the file to read back correctly.
	 */
	public static void serialize(String path, EUBiGraphImpl graph) throws IOException {
		File file = new File(path);
		// getAbsoluteFile lets this work for a bare file name, whose own parent would be null;
		// missing directories are created.
		file.getAbsoluteFile().getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			out.writeInt(graph.getVertices().length);
			for (EUVertex vertex : graph.getVertices()) {
				out.writeDouble(vertex.getWeight());
			}
			out.writeInt(graph.getEdges().length);
			for (EUEdge edge : graph.getEdges()) {
				out.writeInt(edge.getSource().getIndex());
				out.writeInt(edge.getTarget().getIndex());
				out.writeShort(edge.getType());
				out.writeDouble(edge.getWeight());
			}
		}
	}

	/**
	 * The edges share the vertex objects of the returned graph.
	 */
	public static EUBiGraphImpl deserialize(String path) throws IOException {
		try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(path)))) {
			// Each count comes before its items so the array can be sized first, and reading must
			// follow the exact field order of serialize.
			EUVertex[] vertices = new EUVertex[in.readInt()];
			for (int i = 0; i < vertices.length; i++) {
				vertices[i] = new EUVertexLight(i, in.readDouble());
			}
			EUEdge[] edges = new EUEdge[in.readInt()];
			for (int i = 0; i < edges.length; i++) {
				// An index outside the vertex count throws ArrayIndexOutOfBoundsException.
				EUVertex source = vertices[in.readInt()];
				EUVertex target = vertices[in.readInt()];
				// The type is read before the weight because serialize writes it first.
				short type = in.readShort();
				// The edge's index becomes its position in the file.
				edges[i] = new EUEdgeLight(i, in.readDouble(), source, target);
				edges[i].setType(type);
			}
			return new EUBiGraphImpl(vertices, edges);
		}
	}
}
