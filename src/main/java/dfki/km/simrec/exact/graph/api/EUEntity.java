package dfki.km.simrec.exact.graph.api;

import java.io.Serializable;

/**
 * This interface defines an object to represent either vertices or edges
 *
 */
public interface EUEntity extends Serializable {
	
	/**
	 * Return the index the entry has in an array
	 * 
	 * @return index in the array
	 */
	public int getIndex();
	
	/**
	 * Get URI representing the entity
	 * 
	 * @return the URI as string
	 */
	public String getURI();
	
	/**
	 * Get the label representing the entity
	 * 
	 * @return the label as string
	 */
	public String getLabel();
	
	/**
	 * Get the weight for this entity
	 * 
	 * @return weight
	 */
	public double getWeight();
	
	/**
	 * Return true if entity is edge
	 * 
	 * @return true or false
	 */
	public boolean isEdge();
	
	/**
	 * Return true if entity is a graph
	 * 
	 * @return true or false
	 */
	public boolean isGraph();
	
	/**
	 * Return true if entity is a vertex
	 * 
	 * @return true or false
	 */
	public boolean isVertex();
	
	/**
	 * Cast entity to edge
	 * 
	 * @return edge
	 */
	public EUEdge asEdge();
	
	/**
	 * Cast entity to graph
	 * 
	 * @return graph
	 */
	public EUGraph asGraph();
	
	/**
	 * Cast entity to vertex
	 * 
	 * @return vertex
	 */
	public EUVertex asVertex();
	
	/**
	 * Set the index of this entity
	 * 
	 * @param value index value
	 */
	public void setIndex(int value);
	
	/**
	 * Set the label of this entity
	 * 
	 * @param value label value
	 */
	public void setLabel(String value);
		
	/**
	 * Set the weight for this entity
	 * 
	 * @param value weight value
	 */
	public void setWeight(double value);
}
