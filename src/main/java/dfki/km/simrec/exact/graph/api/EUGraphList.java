package dfki.km.simrec.exact.graph.api;

import java.io.Serializable;

/**
 * Adjacency-list view of a graph, with edges per vertex looked up through each vertex's index.
 */
public interface EUGraphList extends Serializable {
	
	/**
	 * Check if the entries are directed
	 * 
	 * @return true or false
	 */
	public boolean isDirected();
	
	/**
	 * Return the number of vertices in the list
	 * 
	 * @return number of vertices
	 */
	public int getVertexNumber();
	
	/**
	 * Serialize the list to disk
	 * 
	 * @param path file location
	 */
	public void serialize(String path);
	
	/**
	 * Return the edges, which are targeted at a given vertex
	 * 
	 * @param vertex target vertex for edges
	 * @return EUEdge array
	 */
	public EUEdge[] getTargetEdges(EUVertex vertex);
	
	/**
	 * Return the edges, which have a given vertex as source
	 * 
	 * @param vertex source vertex for edges
	 * @return EUEdge array
	 */
	public EUEdge[] getSourceEdges(EUVertex vertex);
}
