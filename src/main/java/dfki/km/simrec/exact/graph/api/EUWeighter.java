package dfki.km.simrec.exact.graph.api;

import java.util.Set;

/**
 * Holds per-entity weights with defaults per kind; special weights override the defaults for
 * single entities.
 */
public interface EUWeighter extends EUMarker {
	
	/**
	 * Reset the weighter
	 * 
	 */
	public void clear();
	
	/** 
	 * Set the weighs for all entries
	 * 
	 */
	public void setWeights();
	
	/**
	 * Return a copy of the weighter
	 * 
	 * @return EUWeighter
	 */
	public EUWeighter duplicate();
	
	/**
	 * Set the weighs for a given entity
	 * 
	 * @param entity to set weighs for
	 */
	public void setWeight(EUEntity entity);
	
	/**
	 * Return the weight for a given entity
	 * 
	 * @param entity for weight
	 * @return weight of the entity
	 */
	public double getWeight(EUEntity entity);
	
	/**
	 * Remove a weight from the weighter
	 * 
	 * @param entity for weight
	 */
	public void removeWeight(EUEntity entity);
	
	/**
	 * Check if an entity has a special weight
	 * 
	 * @param entity to check special weight for
	 * @return true if entity has a special weight
	 */
	public boolean isSpecialWeight(EUEntity entity);
	
	/**
	 * Return all special weighs
	 * 
	 * @return special weighs (set)
	 */
	public Set<EUEntity> getSpecialWeights();
	
	/**
	 * Put a weight to the weighter
	 * 
	 * @param weight to be added
	 * @param entity weight applies to
	 */
	public void putWeight(double weight, EUEntity entity);
	
	/**
	 * Set the default weighs for the weighter (e.g. if no weight is
	 * defined for a specific entry)
	 * 
	 * @param vertices weight for vertices
	 * @param edges weight for edges
	 * @param graphs weight for graph
	 */
	public void setDefaultWeights(double vertices, double edges, double graphs);
	
}
