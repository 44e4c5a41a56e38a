package dfki.km.simrec.exact;

import de.dfki.inquisitor.text.StringUtils;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.search.Graph;

import java.io.IOException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import org.apache.lucene.index.AtomicReaderContext;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Collector;
import org.apache.lucene.search.Scorer;
import org.apache.lucene.search.TermQuery;
import org.neo4j.graphdb.Direction;
import org.slf4j.LoggerFactory;

/**
 * Recommends the nodes in the cheap neighbourhood of one or several nodes: those reached from every
 * start node, by the sum of their cheapest path costs from the start nodes, smaller is better. A
 * step along a relation, in either direction, costs the relation's and the reached node's weight,
 * as in the path search; hub nodes (weight Integer.MAX_VALUE or more) are not entered. Works on
 * the graph and index of GraphPathExplanationTool, which it only touches when asked, so building
 * it is cheap.
 */
public class Recommender {

	/** at most this many nodes are reached from each start node */
	protected static final int MAX_REACHED_NODES = 700000;

	/** node type => the indices of the nodes of that type, built on first use */
	protected final HashMap<String, BitSet> m_hsNodeType2NodeIds = new HashMap<String, BitSet>();

	public Recommender() {
	}

	public List<Map.Entry<Integer, Double>> recommend(int nodeId,
			String nodeType4Results, int maxResultCount) {
		return recommend(Collections.singleton(nodeId), nodeType4Results,
				maxResultCount);
	}

	/**
	 * Node id and cost of at most maxResultCount nodes of the given type (any type if blank),
	 * cheapest first, the start nodes left out.
	 */
	public List<Map.Entry<Integer, Double>> recommend(Set<Integer> nodeIds,
			String nodeType4Results, int maxResultCount) {
		List<Map.Entry<Integer, Double>> lRecommendations = new ArrayList<Map.Entry<Integer, Double>>();
		try {
			// The tool's static graph and index must already be loaded. Any exception, including a
			// missing graph or an unknown node id, gives an empty list and a logged error.
			Graph graph = GraphPathExplanationTool.m_graph;
			HashMap<Integer, Double> hsNodeId2Cost = null;
			for (Integer iStartNodeId : nodeIds) {
				HashMap<Integer, Double> hsNodeId2Cost4Start = getPathCosts(
						graph.getVertexByIndex(iStartNodeId), graph);
				// The first start node's costs seed the sums, and each later start node narrows
				// and adds to them. Example: A reaches {5:2, 6:3}, B reaches {5:4, 7:1}, so the
				// result is {5:6}.
				if (hsNodeId2Cost == null) {
					hsNodeId2Cost = hsNodeId2Cost4Start;
					continue;
				}
				// only nodes reached from every start node count
				hsNodeId2Cost.keySet().retainAll(hsNodeId2Cost4Start.keySet());
				for (Map.Entry<Integer, Double> nodeId2Cost : hsNodeId2Cost.entrySet())
					nodeId2Cost.setValue(nodeId2Cost.getValue()
							+ hsNodeId2Cost4Start.get(nodeId2Cost.getKey()));
			}
			// Reached only when nodeIds is empty.
			if (hsNodeId2Cost == null)
				return lRecommendations;

			BitSet nodeIds4Type = StringUtils.nullOrWhitespace(nodeType4Results) ? null
					: getNodeIds4Type(nodeType4Results);
			for (Map.Entry<Integer, Double> nodeId2Cost : hsNodeId2Cost.entrySet()) {
				// Start nodes are left out; otherwise a single start node would always lead with
				// cost 0.
				if (nodeIds.contains(nodeId2Cost.getKey()))
					continue;
				if (nodeIds4Type != null && !nodeIds4Type.get(nodeId2Cost.getKey()))
					continue;
				lRecommendations.add(nodeId2Cost);
			}
			Collections.sort(lRecommendations,
					Map.Entry.<Integer, Double> comparingByValue());
			// The sublist is copied so the caller gets no view on the sorted list. A negative
			// maxResultCount makes subList throw, which ends in an empty list.
			return new ArrayList<Map.Entry<Integer, Double>>(lRecommendations.subList(0,
					Math.min(maxResultCount, lRecommendations.size())));
		} catch (Exception e) {
			LoggerFactory.getLogger(Recommender.class.getName()).error("Error", e);
			return new ArrayList<Map.Entry<Integer, Double>>();
		}
	}

	/**
	 * The cheapest path cost from the start node to each node reached (Dijkstra), the start node
	 * with 0.
	 */
	protected HashMap<Integer, Double> getPathCosts(EUVertex startNode, Graph graph) {
		HashMap<Integer, Double> hsNodeId2Cost = new HashMap<Integer, Double>();
		PriorityQueue<Map.Entry<Integer, Double>> queue = new PriorityQueue<Map.Entry<Integer, Double>>(
				11, Map.Entry.<Integer, Double> comparingByValue());
		queue.add(new AbstractMap.SimpleEntry<Integer, Double>(startNode.getIndex(), 0d));
		// The cap counts settled nodes. When it is hit, farther nodes are missing from the map,
		// not listed with a high cost.
		while (!queue.isEmpty() && hsNodeId2Cost.size() < MAX_REACHED_NODES) {
			Map.Entry<Integer, Double> nodeId2Cost = queue.poll();
			// a node is queued once per relation reaching it: its cheapest entry comes first
			if (hsNodeId2Cost.containsKey(nodeId2Cost.getKey()))
				continue;
			hsNodeId2Cost.put(nodeId2Cost.getKey(), nodeId2Cost.getValue());

			EUVertex node = graph.getVertexByIndex(nodeId2Cost.getKey());
			for (EUEdge relation : ExactUtilz.getNodeNeighbours(node, Direction.BOTH, graph)) {
				EUVertex otherNode = ExactUtilz.getOtherNode(relation, node);
				// Hubs are never entered, but a start node is settled whatever its weight.
				if (otherNode.getWeight() >= Integer.MAX_VALUE
						|| hsNodeId2Cost.containsKey(otherNode.getIndex()))
					continue;
				queue.add(new AbstractMap.SimpleEntry<Integer, Double>(otherNode.getIndex(),
						nodeId2Cost.getValue() + relation.getWeight() + otherNode.getWeight()));
			}
		}
		return hsNodeId2Cost;
	}

	/**
	 * The indices of the nodes whose "nodeType" is the given one, from the index's nodeIndex doc
	 * values.
	 */
	protected synchronized BitSet getNodeIds4Type(String strNodeType) throws IOException {
		// synchronized because the cache is a plain HashMap. Each type is looked up in the index
		// once, then kept for the life of this object.
		BitSet nodeIds4Type = m_hsNodeType2NodeIds.get(strNodeType);
		if (nodeIds4Type != null)
			return nodeIds4Type;

		final BitSet nodeIds = new BitSet();
		GraphPathExplanationTool.m_indexSearcher.search(new TermQuery(new Term(
				"nodeType", strNodeType)), new Collector() {
			int iDocBase = 0;

			@Override
			public boolean acceptsDocsOutOfOrder() {
				// A bit set does not care in which order documents arrive.
				return true;
			}

			@Override
			public void collect(int docNo) throws IOException {
				// Adding docBase turns the segment-local docNo into an index-wide document number.
				nodeIds.set((int) GraphPathExplanationTool.m_nodeIndexDocValues.get()
						.get(iDocBase + docNo));
			}

			@Override
			public void setNextReader(AtomicReaderContext context) throws IOException {
				iDocBase = context.docBase;
			}

			@Override
			public void setScorer(Scorer scorer) throws IOException {
			}
		});
		m_hsNodeType2NodeIds.put(strNodeType, nodeIds);
		return nodeIds;
	}
}
