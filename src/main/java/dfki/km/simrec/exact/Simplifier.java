package dfki.km.simrec.exact;

import de.dfki.inquisitor.collections.MultiValueHashMap;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUEntity;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.search.GraphResult;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;

public class Simplifier {

	/**
	 * Takes a vertex or an edge and gives back the stored fields of its Lucene document (field
	 * name --> list of values): a vertex's document by "nodeIndex", an edge's by "relationIndex".
	 * Null for null or when the index holds no such document.
	 */
	public static MultiValueHashMap<String, String> nodeOrRelation2SimpleStrings(
			EUEntity nodeOrRelation, IndexSearcher indexSearcher)
			throws IOException {
		if (nodeOrRelation == null)
			return null;
		String strIndexField = nodeOrRelation.isVertex() ? "nodeIndex"
				: "relationIndex";
		// Only the top hit is used: if several documents share an index, one of them is taken.
		TopDocs topDocs = indexSearcher.search(new TermQuery(new Term(
				strIndexField, String.valueOf(nodeOrRelation.getIndex()))), 1);
		if (topDocs.totalHits < 1)
			return null;
		Document doc = indexSearcher.doc(topDocs.scoreDocs[0].doc);
		// LinkedList keeps each field's values in the order the document holds them.
		MultiValueHashMap<String, String> hsSimpleDoc = new MultiValueHashMap<String, String>(
				LinkedList.class);
		for (IndexableField field : doc.getFields())
			hsSimpleDoc.add(field.name(), field.stringValue());
		return hsSimpleDoc;
	}

	/**
	 * The path as node, relation, node, ..., from the start node to the end node, following its
	 * relations in either direction. Where the path branches off, the walk comes back the same
	 * way, listing those relations and nodes again. A null path gives an empty list.
	 */
	public static LinkedList<MultiValueHashMap<String, String>> path2SimpleStrings(
			GraphResult path, EUVertex startNode, EUVertex endNode,
			IndexSearcher indexSearcher) throws IOException {
		LinkedList<MultiValueHashMap<String, String>> llNodesAndRelations = new LinkedList<MultiValueHashMap<String, String>>();
		if (path == null)
			return llNodesAndRelations;

		// Edges are found by either end. A taken relation is removed from both maps, so each
		// relation is walked forward only once.
		MultiValueHashMap<Integer, EUEdge> hsSourceNodeIndex2Edge = new MultiValueHashMap<Integer, EUEdge>();
		MultiValueHashMap<Integer, EUEdge> hsTargetNodeIndex2Edge = new MultiValueHashMap<Integer, EUEdge>();
		for (EUEdge relation : path.getEdges()) {
			hsSourceNodeIndex2Edge.add(relation.getSource().getIndex(), relation);
			hsTargetNodeIndex2Edge.add(relation.getTarget().getIndex(), relation);
		}

		// each step appends the current node, takes an unused relation at it (or goes back over
		// the one last taken), appends that relation and moves across it
		EUVertex currentNode = startNode;
		LinkedList<EUEdge> llRelationsStack = new LinkedList<EUEdge>();
		while (true) {
			// A node or relation without a document adds a null entry to the list.
			llNodesAndRelations.add(nodeOrRelation2SimpleStrings(currentNode,
					indexSearcher));
			boolean bRelationFromStack = false;
			EUVertex nextNode;

			// At each node, relations leaving it are tried before relations arriving at it.
			EUEdge relation = hsSourceNodeIndex2Edge.getFirst(currentNode.getIndex());
			if (relation == null)
				relation = hsTargetNodeIndex2Edge.getFirst(currentNode.getIndex());
			if (relation != null) {
				hsSourceNodeIndex2Edge.remove(relation.getSource().getIndex(), relation);
				hsTargetNodeIndex2Edge.remove(relation.getTarget().getIndex(), relation);
				nextNode = ExactUtilz.getOtherNode(relation, currentNode);
			} else {
				// The walk ends at the end node only once no unused relation is left there, so
				// branches at the end node are walked first. If the stack is empty at any other
				// node, pop throws NoSuchElementException.
				if (currentNode.getIndex() == endNode.getIndex())
					break;
				relation = llRelationsStack.pop();
				bRelationFromStack = true;
				nextNode = ExactUtilz.getOtherNode(relation, currentNode);
			}

			llNodesAndRelations.add(nodeOrRelation2SimpleStrings(relation,
					indexSearcher));
			// Steps back are not pushed again, so the stack shrinks as the walk returns.
			if (!bRelationFromStack)
				llRelationsStack.push(relation);
			currentNode = nextNode;
		}
		return llNodesAndRelations;
	}
}
