package dfki.km.simrec.exact.graph.api;

/**
 * Edge between two vertices; implementations differ in what identifies an edge, which is the URI
 * in the full variant and the array index in the light one.
 */
public interface EUEdge extends EUEntity {
	
	/**
	 * Return the value, represented by this edge
	 * 
	 * @return edge value
	 */
	public String getValue();
	
	/**
	 * Return the source vertex
	 * 
	 * @return source vertex
	 */
	public EUVertex getSource();
	
	/**
	 * Return the target vertex
	 * 
	 * @return target vertex
	 */
	public EUVertex getTarget();
	
	/**
	 * Set the value of this edge
	 * 
	 * @param value new edge value
	 */
	public void setValue(String value);
	
	/**
	 * Return the type of the edge, e.g. a link type id
	 * 
	 * @return edge type
	 */
	public short getType();
	
	/**
	 * Set the type of the edge
	 * 
	 * @param type edge type
	 */
	public void setType(short type);
	
	/**
	 * Check if the edge has a given source vertex
	 * 
	 * @param vertex source vertex
	 * @return true if vertex is the source, otherwise false
	 */
	public boolean hasSource(EUVertex vertex);
	
	/**
	 * Check if the edge has a given target vertex
	 * 
	 * @param vertex target vertex
	 * @return true if vertex is the target, otherwise false
	 */
	public boolean hasTarget(EUVertex vertex);
	
	/**
	 * Duplicate the edge
	 * 
	 * @param source for the new edge
	 * @param target for the new edge
	 * @return EUEdge copy
	 */
	public EUEdge duplicate(EUVertex source, EUVertex target);
}
