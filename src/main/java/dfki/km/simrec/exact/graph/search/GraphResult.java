/*
 * A result graph that also exposes the vertex it is rooted at.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUGraph;
import dfki.km.simrec.exact.graph.api.EUVertex;

public interface GraphResult extends EUGraph {

	public EUVertex getRoot();
}
