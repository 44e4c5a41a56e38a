package dfki.km.simrec.exact.graph.api;

/**
 * Graph seen as an entity itself, so a whole graph can be weighted or indexed like a vertex or
 * edge.
 */
public interface EUGraph extends EUEntity {
	
	/**
	 * Return the contained edges
	 * 
	 * @return EUEdge
	 */
	public EUEdge[] getEdges();
	
	/**
	 * Check if the graph is directed
	 * 
	 * @return true or false
	 */
	public boolean isDirected();
	
	/**
	 * Return the contains vertices
	 * 
	 * @return EUVertex
	 */
	public EUVertex[] getVertices();
	
	/**
	 * Create a copy of this graph
	 * 
	 * @return graph copy
	 */
	public EUGraph duplicate();
		
}
