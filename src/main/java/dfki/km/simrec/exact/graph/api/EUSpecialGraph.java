package dfki.km.simrec.exact.graph.api;

/**
 * Graph that also offers list lookups plus root and leaf queries; vertex access by index depends
 * on the internal array order.
 */
public interface EUSpecialGraph extends EUGraph, EUGraphList {
	
	/**
	 * Return the root nodes of the graph
	 * 
	 * @return EUVertex[] with the root nodes
	 */
	public EUVertex[] getRoots();
	
	/**
	 * Return all graph leafs
	 * 
	 * @return EUVertex[] with all leaf nodes
	 */
	public EUVertex[] getLeafs();
	
	/**
	 * Return the vertex identified by its index in the internal array
	 * 
	 * @param index the index
	 * @return EUVertex
	 */
	public EUVertex getVertex(int index);
	
	/**
	 * Check if the given vertex is a root node
	 * 
	 * @param vertex to check for
	 * 
	 * @return true if vertex is root
	 */
	public boolean isRoot (EUVertex vertex);
	
	/**
	 * Check if the given vertex is a leaf node
	 * 
	 * @param vertex to check for
	 * 
	 * @return true if vertex is leaf
	 */
	public boolean isLeaf (EUVertex vertex);
	
	/**
	 * Adjacence function for two given vertices to print out
	 * whether they are adjacent or not
	 * 
	 * @param subject vertex
	 * @param object vertex
	 * @return true if both are linked, otherwise false
	 */
	public boolean isAdjacent(EUVertex subject, EUVertex object);
	
	/**
	 * Get the vertices which are linked from the subject
	 * 
	 * @param subject for links
	 * @return linked vertices
	 */
	public EUVertex[] getTargetVertices(EUVertex subject);
	
	/**
	 * Get the vertices, which have a link to subject
	 * 
	 * @param object for links
	 * @return linking vertices
	 */
	public EUVertex[] getSourceVertices(EUVertex object);
}
