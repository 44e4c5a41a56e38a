/*
 * Assigns weights to graph entities. A per-entity map holds special weights, and any entity
 * without an entry falls back to a default chosen by kind: vertex, edge, or otherwise graph.
 * getWeight resolves a weight, setWeight writes it onto the entity, and setWeights does this only
 * for mapped entities. Map keys follow the entities' own equals and hashCode, so for EUVertexImpl
 * all vertices with one URI share a single entry.
 */
package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEntity;
import dfki.km.simrec.exact.graph.api.EUGraphConstant;
import dfki.km.simrec.exact.graph.api.EUWeighter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EUWeighterImpl implements EUWeighter, EUGraphConstant {

	private double mDefaultEdgeWeight;
	private double mDefaultGraphWeight;
	private double mDefaultVertexWeight;
	private final Map<EUEntity, Double> mWeightMap = new HashMap<EUEntity, Double>();
	
	public EUWeighterImpl() {
		// The defaults come from the EUGraphConstant constants, passed in vertex, edge, graph
		// order.
		this(VERTEX_WEIGHT, EDGE_WEIGHT, GRAPH_WEIGHT);
	}
	
	public EUWeighterImpl(double vWeight, double eWeight, double gWeight) {
		mDefaultEdgeWeight = eWeight;
		mDefaultGraphWeight = gWeight;
		mDefaultVertexWeight = vWeight;
	}
	
	@Override
	public void clear() {
		mWeightMap.clear();
	}

	@Override
	public void putWeight(double weight, EUEntity entity) {
		mWeightMap.put(entity, weight);
	}
	
	@Override
	public void setDefaultWeights(double vWeight, double eWeight, double gWeight) {
		mDefaultEdgeWeight = eWeight;
		mDefaultGraphWeight = gWeight;
		mDefaultVertexWeight = vWeight;
	}

	@Override
	public void setWeight(EUEntity entity) {
		entity.setWeight(getWeight(entity));
	}

	@Override
	public void setWeights() {
		// Only entities with a special weight are touched; entities relying on defaults keep
		// whatever weight they already carry.
		for(EUEntity entity : mWeightMap.keySet()){
			setWeight(entity);
		}
	}
	
	@Override
	public EUWeighter duplicate() {
		// Entries are copied into a new map, so later puts or removals on either weighter leave
		// the other unchanged; the entity objects themselves are shared.
		EUWeighterImpl toReturn = new EUWeighterImpl(mDefaultVertexWeight, mDefaultEdgeWeight, mDefaultGraphWeight);
		for(EUEntity entity : mWeightMap.keySet()){
			toReturn.putWeight(mWeightMap.get(entity), entity);
		}
		return toReturn;
	}

	@Override
	public double getWeight(EUEntity entity) {
		// A mapped weight wins; otherwise vertex is checked first, then edge, and anything else
		// gets the graph default. E.g. with defaults vertex 1, edge 2, graph 3 and no entry, an
		// edge resolves to 2.
		if(mWeightMap.get(entity) != null){
			return mWeightMap.get(entity);
		}else{
			if(entity.isVertex()){
				return mDefaultVertexWeight;
			}else if(entity.isEdge()){
				return mDefaultEdgeWeight;
			}else{
				return mDefaultGraphWeight;
			}
		}
	}

	@Override
	public boolean isSpecialWeight(EUEntity entity) {
		if(mWeightMap.containsKey(entity)){
			return true;
		}
		return false;
	}

	@Override
	public void removeWeight(EUEntity entity) {
		mWeightMap.remove(entity);
	}
	
	@Override
	public Set<EUEntity> getSpecialWeights() {
		// This is the live key set, so iterate over a copy when removing weights in the loop.
		return mWeightMap.keySet();
	}
}
