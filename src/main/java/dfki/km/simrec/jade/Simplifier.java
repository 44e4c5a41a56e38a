package dfki.km.simrec.jade;

import de.dfki.inquisitor.collections.MultiValueHashMap;
import de.dfki.km.horst.graph.search.SubGraph;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.TopDocs;

/**
 * Nodes, relations and paths of the jade graph as the tool returns them: MultiValueHashMap<String,String> (field name --> values)
 * of their documents in the index the graph was written with.
 */
public class Simplifier
{
	/** the stored fields of the node's document; null for a null vertex or one without a document */
	public static MultiValueHashMap<String, String> node2SimpleStrings(TypedVertex vertex, IndexSearcher indexSearcher) throws IOException
	{
		if (vertex == null)
			return null;
		// Looks up the document whose nodeIndex equals the vertex index.
		return doc2SimpleStrings("nodeIndex", vertex.getIndex(), indexSearcher);
	}



	/** the stored fields of the relation's document, plus the node indices of its ends as sourceNode and targetNode */
	public static MultiValueHashMap<String, String> relation2SimpleStrings(TypedWeightedEdge relation, IndexSearcher indexSearcher) throws IOException
	{
		MultiValueHashMap<String, String> hsSimpleDoc = doc2SimpleStrings("relationIndex", relation.getIndex(), indexSearcher);
		hsSimpleDoc.add("sourceNode", String.valueOf(relation.getSource().getIndex()));
		hsSimpleDoc.add("targetNode", String.valueOf(relation.getTarget().getIndex()));
		return hsSimpleDoc;
	}



	/** node, relation, node, ... from the start node along the path's edges; an empty list for no path */
	public static LinkedList<MultiValueHashMap<String, String>> path2SimpleStrings(SubGraph<TypedVertex, TypedWeightedEdge> path,
			TypedVertex startNode, IndexSearcher indexSearcher) throws IOException
	{
		LinkedList<MultiValueHashMap<String, String>> llNodesAndRelations = new LinkedList<MultiValueHashMap<String, String>>();
		if (path == null)
			return llNodesAndRelations;
		// Copying the edges means removing walked edges leaves the path's own edge set untouched.
		LinkedList<TypedWeightedEdge> llEdges = new LinkedList<TypedWeightedEdge>(path.getEdges());
		TypedVertex currentNode = startNode;
		llNodesAndRelations.add(node2SimpleStrings(currentNode, indexSearcher));
		// each step takes the edge at the current node that is not walked yet, whichever its direction
		for (int i = 0; i < llEdges.size(); i++)
		{
			TypedWeightedEdge edge = llEdges.get(i);
			if (!edge.getSource().equals(currentNode) && !edge.getTarget().equals(currentNode))
				continue;
			// Each edge is used once; after the loop's increment, i = -1 restarts the scan at the
			// front, because the next edge may lie earlier in the list.
			llEdges.remove(i);
			i = -1;
			// getOtherVertex steps across the edge from either end, so the edge's direction does
			// not matter.
			currentNode = edge.getOtherVertex(currentNode);
			llNodesAndRelations.add(relation2SimpleStrings(edge, indexSearcher));
			llNodesAndRelations.add(node2SimpleStrings(currentNode, indexSearcher));
		}
		// The walk stops once no remaining edge touches the current node, and such edges are left
		// out.
		return llNodesAndRelations;
	}



	protected static MultiValueHashMap<String, String> doc2SimpleStrings(String strIndexField, int iIndex, IndexSearcher indexSearcher)
			throws IOException
	{
		// This is an exact match on the int field; if several documents share the index, only the
		// first hit is used.
		TopDocs topDocs = indexSearcher.search(NumericRangeQuery.newIntRange(strIndexField, iIndex, iIndex, true, true), 1);
		if (topDocs.totalHits < 1)
			return null;
		Document doc = indexSearcher.doc(topDocs.scoreDocs[0].doc);
		// LinkedList values keep a multi-valued field's values in stored order.
		MultiValueHashMap<String, String> hsSimpleDoc = new MultiValueHashMap<String, String>(LinkedList.class);
		for (IndexableField field : doc.getFields())
			hsSimpleDoc.add(field.name(), field.stringValue());
		return hsSimpleDoc;
	}
}
