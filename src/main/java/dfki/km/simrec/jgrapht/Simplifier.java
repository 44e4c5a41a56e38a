package dfki.km.simrec.jgrapht;

import de.dfki.inquisitor.collections.MultiValueHashMap;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.TopDocs;
import org.jgrapht.GraphPath;
import org.jgrapht.Graphs;

public class Simplifier
{
	/**
	 * Takes a SimRecEdge or an Integer (node) and gives back a
	 * MultiValueHashMap<String,String> (fieldname --> list of values). The
	 * passed indexSearcher should be related to the SimRec index, generated
	 * from the data by which the graph (and therefore the path) was generated.
	 * 
	 * @param nodeOrRelation
	 * @param indexSearcher
	 * @return
	 * @throws IOException
	 */
	public static MultiValueHashMap<String, String> nodeOrRelation2SimpleStrings(
			Object nodeOrRelation, IndexSearcher indexSearcher)
			throws IOException
	{
		// Stays null for any argument that is neither an Integer nor a SimRecEdge, which yields a
		// null result.
		TopDocs topDocs = null;
		int iIndex = -1;
		if (nodeOrRelation instanceof Integer)
		{
			iIndex = (Integer) nodeOrRelation;
			topDocs = indexSearcher.search(NumericRangeQuery.newIntRange(
					"nodeIndex", iIndex, iIndex, true, true), 1);
		}
		else if (nodeOrRelation instanceof SimRecEdge)
		{
			iIndex = ((SimRecEdge) nodeOrRelation).index;
			topDocs = indexSearcher.search(NumericRangeQuery.newIntRange(
					"relationIndex", iIndex, iIndex, true, true), 1);
		}
		if (topDocs == null)
			return null;
		if (topDocs.totalHits < 1)
			return null;
		// Each node or relation index must map to exactly one document; duplicates are treated as
		// a corrupt index.
		if (topDocs.totalHits > 1)
			throw new IllegalStateException(
					"There is more than one entity in the graph for a specific index: "
							+ iIndex);
		Document doc = indexSearcher.doc(topDocs.scoreDocs[0].doc);
		// Field values keep document order per name, since a field name may occur several times.
		MultiValueHashMap<String, String> hsSimpleDoc = new MultiValueHashMap<String, String>(
				LinkedList.class);
		for (IndexableField field : doc.getFields())
		{
			String strKey = field.name();
			String strValue = field.stringValue();
			hsSimpleDoc.add(strKey, strValue);
		}
		return hsSimpleDoc;
	}

	/**
	 * Returns a list of MultiValueHashMap<String,String> (fieldname --> list of
	 * values). The passed indexSearcher should be related to the SimRec index,
	 * generated from the data by which the graph (and therefore the path) was
	 * generated.
	 * 
	 * @param path
	 * @param graph
	 * @param indexSearcher
	 * @return
	 * @throws IOException
	 */
	public static LinkedList<MultiValueHashMap<String, String>> path2SimpleStrings(
			GraphPath<Integer, SimRecEdge> path, SimRecGraph graph,
			IndexSearcher indexSearcher) throws IOException
	{
		if (path == null)
			return new LinkedList<MultiValueHashMap<String, String>>();

		LinkedList<MultiValueHashMap<String, String>> llNodesAndRelations = new LinkedList<MultiValueHashMap<String, String>>();

		// Edges are indexed by both endpoints because the graph is undirected and path edges may
		// point either way relative to the walk.
		MultiValueHashMap<Integer, SimRecEdge> hsSourceNodeIndex2Edge = new MultiValueHashMap<Integer, SimRecEdge>();
		MultiValueHashMap<Integer, SimRecEdge> hsTargetNodeIndex2Edge = new MultiValueHashMap<Integer, SimRecEdge>();

		// Init the two mappings
		for (SimRecEdge relation : path.getEdgeList())
		{
			hsSourceNodeIndex2Edge.add(graph.getEdgeSource(relation), relation);
			hsTargetNodeIndex2Edge.add(graph.getEdgeTarget(relation), relation);
		}

		// Walk from the start node via the edges to the end node, following
		// the edges in either direction
		boolean bEdge4CurrentNodeFromStack;
		Integer currentNode = path.getStartVertex();
		LinkedList<SimRecEdge> llEdgesStack = new LinkedList<SimRecEdge>();

		while (true)
		{
			// Each loop step appends the current node, picks an unused edge at it, then appends
			// that edge and moves across it.
			bEdge4CurrentNodeFromStack = false;
			llNodesAndRelations
					.add(nodeOrRelation2SimpleStrings(currentNode, indexSearcher));
			Integer nextNode = null;

			//
			// get next relation or go back in recursion,
			// when no next relation found get back to previous nodes
			//

			SimRecEdge edge4currentNode = hsSourceNodeIndex2Edge.getFirst(
					currentNode);
			if (edge4currentNode != null)
			{
				// An edge is removed from both maps once taken, so it is never walked forward
				// twice.
				hsSourceNodeIndex2Edge.remove(currentNode, edge4currentNode);
				Integer edge4currentNodeTarget = graph
						.getEdgeTarget(edge4currentNode);
				hsTargetNodeIndex2Edge.remove(edge4currentNodeTarget,
						edge4currentNode);
				nextNode = edge4currentNodeTarget;
			}
			else
			{
				edge4currentNode = hsTargetNodeIndex2Edge.getFirst(
						currentNode);
				if (edge4currentNode != null)
				{
					hsTargetNodeIndex2Edge.remove(currentNode, edge4currentNode);
					Integer edge4currentNodeSource = graph
							.getEdgeSource(edge4currentNode);
					hsSourceNodeIndex2Edge.remove(edge4currentNodeSource,
							edge4currentNode);
					nextNode = edge4currentNodeSource;
				}
				else
				{
					// Reaching the end vertex with no unused edges left ends the walk. Otherwise
					// the walk backtracks over the edge last pushed, which lists that edge and its
					// nodes again.
					if (currentNode.equals(path.getEndVertex()))
						break;
					// Throws if the stack is empty before the end vertex is reached, e.g. when the
					// edge list does not connect the start to the end.
					edge4currentNode = llEdgesStack.pop();
					bEdge4CurrentNodeFromStack = true;
					nextNode = Graphs.getOppositeVertex(graph,
							edge4currentNode, currentNode);
				}
			}

			llNodesAndRelations
					.add(nodeOrRelation2SimpleStrings(edge4currentNode, indexSearcher));
			// Edges taken during backtracking are not pushed again, so the stack shrinks and
			// backtracking terminates.
			if (!bEdge4CurrentNodeFromStack)
				llEdgesStack.push(edge4currentNode);
			currentNode = nextNode;
			nextNode = null;
		}
		return llNodesAndRelations;
	}
}
