/*
 * Contract for a search context: it keeps per-search weight overrides on top of a base weighter
 * and can reset them, resolves entities by URI, collects a set of elements, and passes cursors to
 * a CostCauser for costing.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUEntity;
import dfki.km.simrec.exact.graph.api.EUWeighter;

import java.util.Collection;
import java.util.Set;

public interface Context {
	
	public EUWeighter getWeighter();
	
	public void setCostCauser(CostCauser costCauser);
	
	public void putWeight(double weight, EUEntity entity);
	
	public void setWeight(EUEntity entity);
	
	/**
	 * Same as putWeight(weight, entity)
	 */
	public default void setWeight(double weight, EUEntity entity) {
		putWeight(weight, entity);
	}
	
	public void resetWeight(EUEntity entity);
	
	public void setWeights(Collection<EUEntity> weights);
	
	public void setWeighter(EUWeighter weighter);

	public void putWeight(double weight, String resURI);
	
	public void resetWeight(String resURI);
	
	public void putElement(String resURI);
	
	public void setCost(Cursor cursor);
	
	public Set<EUEntity> getElements();
	
	public void resetAll();

}
