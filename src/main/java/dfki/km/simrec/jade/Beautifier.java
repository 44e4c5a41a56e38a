package dfki.km.simrec.jade;

import de.dfki.inquisitor.collections.MultiValueHashMap;
import de.dfki.km.horst.graph.core.CoreBiGraph;
import de.dfki.km.horst.graph.search.SubGraph;

import java.io.IOException;

import org.apache.lucene.search.IndexSearcher;

/**
 * Strings of the jade graph's nodes, relations and paths for the GraphWalker console: name(type,mb musicBrainzId) for a node,
 * shortLinkPhrase(linkTypeId) for a relation; with bWithIndices also the node's index and relation count or the relation's
 * index.
 */
public class Beautifier
{
	public static String node2String(TypedVertex node, boolean bWithIndices, IndexSearcher indexSearcher,
			CoreBiGraph<TypedVertex, TypedWeightedEdge> graph) throws IOException
	{
		return nodeOrRelation2String(Simplifier.node2SimpleStrings(node, indexSearcher), bWithIndices, graph);
	}



	/** "Length n, cost w: [#node#] <=> relation <=> [#node#] ..." from the start node, or "no path" */
	public static String path2String(SubGraph<TypedVertex, TypedWeightedEdge> path, TypedVertex startNode, IndexSearcher indexSearcher,
			CoreBiGraph<TypedVertex, TypedWeightedEdge> graph) throws IOException
	{
		if (path == null)
			return "no path";
		StringBuilder strbStringRep = new StringBuilder();
		// Length counts edges, not nodes, so 3 edges join 4 nodes.
		strbStringRep.append("Length ").append(path.getEdges().size()).append(", cost ").append(path.getWeight()).append(": ");
		int i = 0;
		// Entries alternate node, relation, node, in walk order from startNode.
		for (MultiValueHashMap<String, String> nodeOrRelation : Simplifier.path2SimpleStrings(path, startNode, indexSearcher))
		{
			if (i != 0)
				strbStringRep.append(" <=> ");
			// even entries are nodes, odd entries are relations
			boolean bNode = i++ % 2 == 0;
			// Indices are always shown inside a path; nodes are wrapped in [# and #].
			strbStringRep.append(bNode ? "[#" : "").append(nodeOrRelation2String(nodeOrRelation, true, graph)).append(bNode ? "#]" : "");
		}
		return strbStringRep.toString();
	}



	/** a node (it has a nodeIndex) or a relation as Simplifier gives them */
	public static String nodeOrRelation2String(MultiValueHashMap<String, String> nodeOrRelation, boolean bWithIndices,
			CoreBiGraph<TypedVertex, TypedWeightedEdge> graph)
	{
		StringBuilder strbStringRep = new StringBuilder();
		String strNodeIndex = nodeOrRelation.getFirst("nodeIndex");
		// Only node entries carry nodeIndex, and anything else is treated as a relation.
		if (strNodeIndex != null)
		{
			strbStringRep.append(nodeOrRelation.getFirst("name")).append('(').append(nodeOrRelation.getFirst("nodeType"));
			strbStringRep.append(",mb ").append(nodeOrRelation.getFirst("musicBrainzId"));
			// Throws NumberFormatException if the stored nodeIndex is not an integer.
			int iNodeIndex = Integer.parseInt(strNodeIndex);
			// The relation count is the number of outgoing edges plus incoming edges.
			if (bWithIndices)
				strbStringRep.append(",n ").append(iNodeIndex).append(',')
						.append(graph.getEdgesWithSource(iNodeIndex).size() + graph.getEdgesWithTarget(iNodeIndex).size()).append(" relations");
		}
		else
		{
			strbStringRep.append(nodeOrRelation.getFirst("shortLinkPhrase")).append('(').append(nodeOrRelation.getFirst("linkTypeId"));
			if (bWithIndices)
				strbStringRep.append(",r ").append(nodeOrRelation.getFirst("relationIndex"));
		}
		return strbStringRep.append(')').toString();
	}
}
