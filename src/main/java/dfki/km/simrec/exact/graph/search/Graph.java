package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUEntity;
import dfki.km.simrec.exact.graph.api.EUGraphList;
import dfki.km.simrec.exact.graph.api.EUVertex;

import java.util.Collection;

/**
 * Resolves URIs to entities and lists all entities whose weights a context initialises. Iterating
 * it gives these entities, vertices and edges.
 */
public interface Graph extends Iterable<EUEntity> {
	
	EUEntity getEntity(String resURI);
	
	Collection<EUEntity> getElements();

	EUVertex getVertexByIndex(int index);

	/**
	 * Edges arriving at the vertex, as in EUGraphList
	 */
	EUEdge[] getSourceEdges(EUVertex vertex);

	/**
	 * Edges leaving the vertex, as in EUGraphList
	 */
	EUEdge[] getTargetEdges(EUVertex vertex);

	EUGraphList getGraphList();

}
