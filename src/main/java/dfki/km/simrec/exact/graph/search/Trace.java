/*
 * A search result rooted at one vertex, comparable so traces sort in a set, with a weight set by
 * adaptWeight and convertible to a graph.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraph;
import dfki.km.simrec.exact.graph.api.EUVertex;

import java.util.List;

public interface Trace extends Comparable<Trace> {

	public double getCursorWeight();
	
	public double getWeight();

	public EUVertex getRoot();

	public List<EUEdge> getEdges();

	public void adaptWeight();

	public EUGraph toEUGraph();

	public void setCursorMode(boolean cursorMode);
}
