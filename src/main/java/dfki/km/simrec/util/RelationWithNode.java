package dfki.km.simrec.util;

/**
 * A relation together with the node at its other end, e.g. a neighbour of a node.
 */
public class RelationWithNode<R, N> {

	/**
	 * Both fields are final and stored as passed, without null checks, so a pair never changes
	 * after construction.
	 */
	public final R relation;
	public final N node;

	public RelationWithNode(R relation, N node) {
		this.relation = relation;
		this.node = node;
	}
}
