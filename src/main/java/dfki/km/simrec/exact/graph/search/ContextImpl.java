/*
 * Keeps two weighters. mCurrentWeighter is the base, given at construction or through setWeighter,
 * and mTemporalWeighter is its duplicate, which absorbs per-search overrides. putWeight records an
 * override and writes it onto the entity at once. resetWeight restores one entity from the base,
 * and resetAll does this for every override, so these calls never change the base. The URI-based
 * methods resolve entities through the Graph and skip URIs it does not know.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUEntity;
import dfki.km.simrec.exact.graph.api.EUWeighter;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ContextImpl implements Context {
	
	private Graph mGraph;
	private CostCauser mCostCauser;
	private HashSet<EUEntity> mElements;
	private EUWeighter mCurrentWeighter;
	private EUWeighter mTemporalWeighter;
	
	public ContextImpl(Graph graph, EUWeighter weighter) {
		this(graph, weighter, true);
	}

	/**
	 * With initWeighter false the weighter's weights are not written onto the graph's elements,
	 * which keep the weights they have (e.g. those read with the graph).
	 */
	public ContextImpl(Graph graph, EUWeighter weighter, boolean initWeighter) {
		mGraph = graph;
		if (initWeighter) {
			// Writes the base weights onto every graph element before duplicating, so entities
			// start out matching the base.
			setWeighter(weighter);
		} else {
			mCurrentWeighter = weighter;
			mTemporalWeighter = weighter.duplicate();
		}
		// The default CostCauserImpl leaves cursors unchanged until setCostCauser installs
		// another.
		mCostCauser = new CostCauserImpl();
		mElements = new HashSet<EUEntity>();
	}

	@Override
	public void putWeight(double weight, EUEntity entity) {
		mTemporalWeighter.putWeight(weight, entity);
		setWeight(entity);
	}

	@Override
	public void setWeight(EUEntity entity) {
		mTemporalWeighter.setWeight(entity);
	}

	@Override
	public void setWeights(Collection<EUEntity> entities) {
		for(EUEntity entity : entities){
			setWeight(entity);
		}
	}

	@Override
	public void resetAll() {
		// iterate over a copy, resetWeight may remove entries from the weighter
		for(EUEntity entity : new HashSet<EUEntity>(mTemporalWeighter.getSpecialWeights())){
			resetWeight(entity);
		}
	}

	@Override
	public void resetWeight(EUEntity entity) {
		// If the base has a special weight, that weight becomes the override again and is written
		// onto the entity. Otherwise the override is dropped and the entity gets its kind's
		// default. E.g. an override of 5 on a vertex with default 1 and no base entry leaves the
		// vertex at 1.
		if(mCurrentWeighter.isSpecialWeight(entity)){
			putWeight(mCurrentWeighter.getWeight(entity), entity);
		}else{
			mTemporalWeighter.removeWeight(entity);
			mTemporalWeighter.setWeight(entity);
		}
	}

	@Override
	public void setWeighter(EUWeighter weighter) {
		// Every element is rewritten from the new weighter, and the old temporary weighter, with
		// its overrides, is discarded.
		for(EUEntity entity : mGraph.getElements()){
			weighter.setWeight(entity);
		}
		mCurrentWeighter = weighter;
		mTemporalWeighter = weighter.duplicate();
	}

	@Override
	public EUWeighter getWeighter() {
		return mTemporalWeighter;
	}

	@Override
	public void putWeight(double weight, String resURI) {
		EUEntity entity = mGraph.getEntity(resURI);
		if(entity != null){
			putWeight(weight, entity);
		}
	}

	@Override
	public void resetWeight(String resURI) {
		EUEntity entity = mGraph.getEntity(resURI);
		if(entity != null){
			resetWeight(entity);
		}
	}

	@Override
	public void putElement(String resURI) {
			mElements.add(mGraph.getEntity(resURI));
	}

	@Override
	public Set<EUEntity> getElements() {
		// Returns the live set, so changes a caller makes show up in later calls.
		return mElements;
	}

	@Override
	public void setCost(Cursor cursor) {
		mCostCauser.setCost(cursor);
	}

	@Override
	public void setCostCauser(CostCauser costCauser) {
		mCostCauser = costCauser;
	}

}
