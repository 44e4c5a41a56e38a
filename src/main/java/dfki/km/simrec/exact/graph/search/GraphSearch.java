/*
 * Contract for a graph search: set limits and cursor mode, turn per-term URI lists into vertex
 * groups with setUp, then run search on those groups to get sorted traces.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUVertex;

import java.util.List;
import java.util.SortedSet;

public interface GraphSearch {

	public Context getContext();

	public Graph getGraph();

	public void setCursorMode(boolean cursorMode);

	public void setMaxPathCost(Double maxCost);

	public void setMaxThreadTime(Long maxThreadTime);

	public void setMaxQueryNumber(Integer maxQueryNumber);

	public List<List<EUVertex>> setUp(List<List<String>> results);

	public SortedSet<Trace> search(EUVertex[] nodes);

	public SortedSet<Trace> search(List<List<EUVertex>> nodes);

	public void cleanUp();
}
