package dfki.km.simrec.exact;

import de.dfki.inquisitor.collections.MultiValueHashMap;

import dfki.km.simrec.exact.graph.search.Graph;

import org.neo4j.graphdb.Direction;

public class Beautifier {

	/**
	 * Adds "relationCount", the number of relations of the node (by its "nodeIndex") in both
	 * directions.
	 */
	public static void addRelationCountEntry2Node(
			MultiValueHashMap<String, String> node, Graph graph) {
		// The node must carry a numeric "nodeIndex": a missing or non-numeric value makes parseInt
		// throw NumberFormatException.
		int iNodeIndex = Integer.parseInt(node.getFirst("nodeIndex"));
		node.add("relationCount", String.valueOf(ExactUtilz.getNodeNeighbours(
				graph.getVertexByIndex(iNodeIndex), Direction.BOTH, graph)
				.size()));
	}
}
