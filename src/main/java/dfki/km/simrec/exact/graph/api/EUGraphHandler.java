package dfki.km.simrec.exact.graph.api;

import java.util.Map;

/**
 * Collects vertices by URI and edges, then builds list, matrix or graph views from them; building
 * a view may renumber vertex and edge indices.
 */
public interface EUGraphHandler {
	
	/**
	 * Reset all entries in the handler
	 * 
	 */
	public void reset();
	
	/**
	 * Return all vertices registered in the handler
	 * 
	 * @return EUVertex array
	 */
	public EUVertex[] getVertices();
	
	/**
	 * Return the graph matrix representation
	 * 
	 * @param directed true or false
	 * @return matrix
	 */
	public EUGraphMatrix getEdgeMatrix(boolean directed);
	
	/**
	 * Integrate an existing graph into the handler
	 * 
	 * @param toAdd existing graph to handler
	 */
	public void integrate(EUGraph toAdd);
	
	/**
	 * Add a vertex and set its uri and adapt the label
	 * 
	 * @param uri vertex uri
	 * @return added vertex
	 */
	public EUVertex addVertex(String uri);
	
	/**
	 * Add an edge and returns it
	 * 
	 * @param subject of the edge
	 * @param object of the edge
	 * @return the added edge
	 */
	public EUEdge addEdge(EUVertex subject, EUVertex object);
		
	/**
	 * Return a vertex identified by a given uri. If the vertex was
	 * not registered, a new vertex is created.
	 * 
	 * @param uri vertex uri
	 * @return registered vertex
	 */
	public EUVertex getVertex(String uri);
	
	/**
	 * Return the entries from the graph as vertex list. The vertices are encoded in a map
	 * using their URI's as keys.
	 * 
	 * @return EUVertex map
	 */
	public Map<String, EUVertex> getVertexMap();
	
	/**
	 * Return the registered entries of the handler as list
	 * 
	 * @param directed true if the list is directed, otherwise false
	 * @return EUGraphList entry
	 */
	public EUGraphList getGraphList(boolean directed);
	
	/**
	 * Set the weighter for the handler
	 * 
	 * @param weighter new weighter
	 */
	public void setWeighter(EUWeighter weighter);

}
