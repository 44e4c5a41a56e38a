/*
 * Adapts a graph list plus a URI-to-vertex map to the Graph interface. Edge lookups go to the list
 * and URI lookups go to the map. An index-to-vertex array is built from the map's values on the
 * first getVertexByIndex call. getElements walks every mapped vertex and adds the vertex, then its
 * source edges, then its target edges.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUEntity;
import dfki.km.simrec.exact.graph.api.EUGraphList;
import dfki.km.simrec.exact.graph.api.EUVertex;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GraphImpl implements Graph {

	private EUGraphList mList;
	private Map<String, EUVertex> mMap;
	/** The mapped vertices at their index, built on first use */
	private EUVertex[] mVertices;

	public GraphImpl(EUGraphList list, Map<String, EUVertex> map) {
		this.mMap = map;
		this.mList = list;
	}

	@Override
	public EUGraphList getGraphList() {
		return this.mList;
	}

	@Override
	public EUVertex getVertexByIndex(int index) {
		// The array is sized by the list's vertex count and filled only once, each vertex at the
		// slot of its own index. An index must be below that count, slots with no mapped vertex
		// stay null, and vertices added to the map later are not seen.
		if (this.mVertices == null) {
			this.mVertices = new EUVertex[this.mList.getVertexNumber()];
			for (EUVertex vertex : this.mMap.values())
				this.mVertices[vertex.getIndex()] = vertex;
		}
		return this.mVertices[index];
	}

	@Override
	public EUEdge[] getSourceEdges(EUVertex vertex) {
		return this.mList.getSourceEdges(vertex);
	}

	@Override
	public EUEdge[] getTargetEdges(EUVertex vertex) {
		return this.mList.getTargetEdges(vertex);
	}

	@Override
	public Iterator<EUEntity> iterator() {
		return getElements().iterator();
	}

	@Override
	public Collection<EUEntity> getElements() {
		// No deduplication is done, so an edge returned for more than one vertex appears more than
		// once. A fresh list is built on every call, so iterator() walks the whole map again each
		// time.
		List<EUEntity> toReturn = new LinkedList<EUEntity>();

		Set<String> keys = this.mMap.keySet();
		for (String key : keys) {
			EUVertex vertex = this.mMap.get(key);
			toReturn.add(vertex);
			EUEdge[] edges = this.mList.getSourceEdges(vertex);
			for (EUEdge edge : edges)
				toReturn.add(edge);
			edges = this.mList.getTargetEdges(vertex);
			for (EUEdge edge : edges)
				toReturn.add(edge);
		}

		return toReturn;
	}

	@Override
	public EUEntity getEntity(String uri) {
		// Null for an unknown URI; setUp calls asVertex on the result without a check.
		return this.mMap.get(uri);
	}
}
