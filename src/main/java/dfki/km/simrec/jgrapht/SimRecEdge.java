package dfki.km.simrec.jgrapht;

import org.jgrapht.graph.DefaultWeightedEdge;

/**
 * An edge of the {@link SimRecGraph}: besides its weight it carries the relation index (the
 * relationIndex of its Lucene document) and the relation type (the link type id). Equality stays
 * identity, since index and type are set after the graph has added the edge.
 */
public class SimRecEdge extends DefaultWeightedEdge
{
	private static final long serialVersionUID = -4380545917453411823L;

	/**
	 * Both fields stay 0 until they are set after the edge is added.
	 */
	public int index;

	public short type;
}
