package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraphConstant;
import dfki.km.simrec.exact.graph.api.EUGraphList;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.search.Graph;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.jdbm.DB;

/**
 * Handler of light vertices and edges: each gets its creation order as index, which is never
 * renumbered, so the index can be written elsewhere (e.g. into a Lucene index) at creation time.
 * The URIs, if kept, map to their vertices in the jdbm map "koios-uri-vertex-map", which outlives
 * the handler.
 */
public class EUGraphHandlerLight implements EUGraphConstant {

	/** Vertices, at their index */
	private final List<EUVertex> mVertices = new ArrayList<EUVertex>();

	/** Edges, at their index */
	private final List<EUEdge> mEdges = new ArrayList<EUEdge>();

	/** URI to vertex, or null if the URIs are not kept */
	private Map<String, EUVertex> mVertexMap;

	/**
	 * Constructor of a handler that keeps no URIs
	 */
	public EUGraphHandlerLight() {
		this(false, null);
	}

	/**
	 * Constructor
	 * 
	 * @param keepURIs true to map the URIs of the vertices to them
	 * @param jdbmDB disk database holding that map
	 */
	public EUGraphHandlerLight(boolean keepURIs, DB jdbmDB) {
		if (keepURIs) {
			// jdbmDB must be non-null when keepURIs is true.
			mVertexMap = jdbmDB.createHashMap("koios-uri-vertex-map");
		}
	}

	/**
	 * Clears vertices and edges; the URI map stays, as the search reads it later.
	 */
	public void reset() {
		mVertices.clear();
		mEdges.clear();
	}

	/**
	 * Add a vertex with the next index, without URI
	 * 
	 * @return added vertex
	 */
	public EUVertex addVertex() {
		return addVertex(null);
	}

	/**
	 * Add a vertex with the next index and register it under its URI
	 * 
	 * @param uri vertex uri
	 * @return added vertex
	 */
	public EUVertex addVertex(String uri) {
		// The index is the count before adding: 0, 1, 2, ... After reset the count starts at 0
		// again, while the URI map keeps its earlier entries.
		EUVertex toReturn = new EUVertexLight(mVertices.size(), VERTEX_WEIGHT);
		mVertices.add(toReturn);
		if (mVertexMap != null) {
			mVertexMap.put(uri, toReturn);
		}
		return toReturn;
	}

	/**
	 * Return the vertex registered under a given uri
	 * 
	 * @param uri vertex uri
	 * @return vertex or null, if unknown
	 */
	public EUVertex getVertex(String uri) {
		// Only valid in a handler that keeps URIs; otherwise mVertexMap is null and this throws
		// NullPointerException.
		EUVertex stored = mVertexMap.get(uri);
		// the map holds copies: the handler's own instance is the one the edges share
		return stored == null ? null : mVertices.get(stored.getIndex());
	}

	public Map<String, EUVertex> getVertexMap() {
		return mVertexMap;
	}

	public EUVertex getVertexByIndex(int index) {
		return mVertices.get(index);
	}

	/**
	 * Add an edge with the next index
	 * 
	 * @param source vertex
	 * @param target vertex
	 * @return added edge
	 */
	public EUEdge addEdge(EUVertex source, EUVertex target) {
		return addEdge(0, null, source, target);
	}

	/**
	 * Add an edge with the next index; light edges keep no label, and the caller sets the type (setType)
	 * 
	 * @param type link type
	 * @param label edge label
	 * @param source vertex
	 * @param target vertex
	 * @return added edge
	 */
	public EUEdge addEdge(long type, String label, EUVertex source, EUVertex target) {
		// type and label are not stored; the index is the number of edges before this one.
		EUEdge toReturn = new EUEdgeLight(mEdges.size(), EDGE_WEIGHT, source, target);
		mEdges.add(toReturn);
		return toReturn;
	}

	/**
	 * Return the registered vertices and edges as a graph, each at its index
	 * 
	 * @return EUBiGraphImpl entry
	 */
	public Graph getBiGraph() {
		// toArray copies the lists as they are now: later vertices and edges are not in the
		// returned graph, though the vertex and edge objects are shared.
		return new EUBiGraphImpl(mVertices.toArray(new EUVertex[mVertices.size()]), mEdges.toArray(new EUEdge[mEdges.size()]));
	}

	/**
	 * Return the registered entries as adjacency lists, indexed by vertex index
	 * 
	 * @param directed true if the list is directed, otherwise false
	 * @return EUGraphList entry
	 */
	public EUGraphList getGraphList(boolean directed) {
		// One list per vertex first, so edges can be appended by index in creation order.
		List<List<EUEdge>> leaving = new ArrayList<List<EUEdge>>(mVertices.size());
		List<List<EUEdge>> arriving = new ArrayList<List<EUEdge>>(mVertices.size());
		for (int i = 0; i < mVertices.size(); i++) {
			leaving.add(new ArrayList<EUEdge>());
			arriving.add(new ArrayList<EUEdge>());
		}
		for (EUEdge edge : mEdges) {
			leaving.get(edge.getSource().getIndex()).add(edge);
			arriving.get(edge.getTarget().getIndex()).add(edge);
		}

		EUEdgeArray[] targetArray = new EUEdgeArray[mVertices.size()];
		EUEdgeArray[] sourceArray = new EUEdgeArray[mVertices.size()];
		for (int i = 0; i < mVertices.size(); i++) {
			targetArray[i] = new EUEdgeArray(leaving.get(i));
			sourceArray[i] = new EUEdgeArray(arriving.get(i));
		}

		// The directed flag is only passed on; both the leaving and the arriving lists are filled
		// either way.
		EUGraphListImpl toReturn = new EUGraphListImpl(directed);
		toReturn.setTargetEdges(targetArray);
		toReturn.setSourceEdges(sourceArray);
		return toReturn;
	}
}
