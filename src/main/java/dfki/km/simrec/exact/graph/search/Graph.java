package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUEntity;

import java.util.Collection;

/**
 * Resolves URIs to entities and lists all entities whose weights a context initialises.
 */
public interface Graph {
	
	EUEntity getEntity(String resURI);
	
	Collection<EUEntity> getElements();

}
