package dfki.km.simrec.exact.graph.api;

/**
 * Adjacency-matrix view; lookups go through vertex indices, so those must match the numbering used
 * to build the matrix.
 */
public interface EUGraphMatrix {
	
	/**
	 * Return the edge between the given subject and object vertex
	 * 
	 * @param subject vertex
	 * @param object vertex
	 * @return EUEdge
	 */
	public EUEdge getEdge(EUVertex subject, EUVertex object);
	
	/**
	 * Check if the subject and object vertex are adjacent
	 * 
	 * @param subject vertex
	 * @param object vertex
	 * @return true or false
	 */
	public boolean isAdjacent(EUVertex subject, EUVertex object);

}
