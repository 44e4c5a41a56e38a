package dfki.km.simrec.exact;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraph;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.search.Graph;
import dfki.km.simrec.exact.graph.search.GraphResult;
import dfki.km.simrec.exact.graph.search.GraphResultImpl;
import dfki.km.simrec.exact.graph.search.GraphSearch;
import dfki.km.simrec.exact.graph.search.Trace;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.neo4j.graphdb.Direction;

public class ExactUtilz {

	/**
	 * Searches the paths joining the nodes. Each trace found becomes a graph result with its
	 * edges, their nodes, its weight and its root (where the paths meet), cheapest first.
	 */
	public static List<GraphResult> getCheapestPathsBetween(
			Collection<EUVertex> colNodes, GraphSearch graphSearch) {
		List<GraphResult> lResults = new LinkedList<GraphResult>();
		// Results keep the order in which the search returns its traces.
		for (Trace trace : graphSearch.search(colNodes
				.toArray(new EUVertex[colNodes.size()]))) {
			EUGraph traceGraph = trace.toEUGraph();
			// Every result gets index -1 here.
			GraphResultImpl result = new GraphResultImpl(-1,
					trace.getWeight(), traceGraph.getVertices(),
					traceGraph.getEdges());
			result.setRoot(trace.getRoot());
			lResults.add(result);
		}
		return lResults;
	}

	/**
	 * The relations of the node: OUTGOING those leaving it, INCOMING those arriving at it, BOTH
	 * all of them. Only the node's index is used.
	 */
	public static List<EUEdge> getNodeNeighbours(EUVertex node,
			Direction direction, Graph graph) {
		List<EUEdge> llRelations = new LinkedList<EUEdge>();
		// Target edges are the ones leaving the node. With BOTH, a relation from the node to
		// itself is listed twice.
		if (direction != Direction.INCOMING)
			llRelations.addAll(Arrays.asList(graph.getTargetEdges(node)));
		if (direction != Direction.OUTGOING)
			llRelations.addAll(Arrays.asList(graph.getSourceEdges(node)));
		return llRelations;
	}

	/**
	 * The node at the relation's other end, nodes compared by index.
	 */
	public static EUVertex getOtherNode(EUEdge relation, EUVertex node) {
		// Returns the target only when the node is the source, and the source in every other case.
		// A relation from a node to itself gives that node back.
		if (relation.getSource().getIndex() == node.getIndex())
			return relation.getTarget();
		return relation.getSource();
	}
}
