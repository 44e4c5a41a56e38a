/*
 * Resolves entity weights the same way as EUWeighterImpl: a special weight from the per-entity map
 * when present, otherwise a default by kind (vertex, edge, or otherwise graph). duplicate returns
 * another EUWeighterLight with the same defaults and its own copy of the entry map.
 */
package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEntity;
import dfki.km.simrec.exact.graph.api.EUGraphConstant;
import dfki.km.simrec.exact.graph.api.EUWeighter;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EUWeighterLight implements EUWeighter, EUGraphConstant {
	
	private double mDefaultEdgeWeight;
	private double mDefaultGraphWeight;
	private double mDefaultVertexWeight;
	private final Map<EUEntity, Double> mWeightMap = new HashMap<EUEntity, Double>();
	private final Map<Long, Double> mTypeIDWeightMap = new HashMap<Long, Double>();
	
	public EUWeighterLight() {
		this(VERTEX_WEIGHT, EDGE_WEIGHT, GRAPH_WEIGHT);
	}
	
	public EUWeighterLight(double vWeight, double eWeight, double gWeight) {
		mDefaultEdgeWeight = eWeight;
		mDefaultGraphWeight = gWeight;
		mDefaultVertexWeight = vWeight;
	}
	
	@Override
	public void clear() {
		// Only special weights are removed and the defaults remain, so afterwards every entity
		// resolves to its kind's default.
		mWeightMap.clear();
	}

	@Override
	public void putWeight(double weight, EUEntity entity) {
		mWeightMap.put(entity, weight);
	}
	
	@Override
	public void setDefaultWeights(double vWeight, double eWeight, double gWeight) {
		// Affects only later resolutions; weights already written onto entities stay until
		// setWeight runs for them again.
		mDefaultEdgeWeight = eWeight;
		mDefaultGraphWeight = gWeight;
		mDefaultVertexWeight = vWeight;
	}
	
	public void setWeight(Long typeID, EUEntity entity) {
	}


	@Override
	public void setWeight(EUEntity entity) {
		entity.setWeight(getWeight(entity));
	}

	@Override
	public void setWeights() {
		for(EUEntity entity : mWeightMap.keySet()){
			setWeight(entity);
		}
	}
	
	@Override
	public EUWeighter duplicate() {
		EUWeighterLight toReturn = new EUWeighterLight(mDefaultVertexWeight, mDefaultEdgeWeight, mDefaultGraphWeight);
		for(EUEntity entity : mWeightMap.keySet()){
			toReturn.putWeight(mWeightMap.get(entity), entity);
		}
		return toReturn;
	}

	@Override
	public double getWeight(EUEntity entity) {
		// putWeight always stores a boxed primitive, so null here means no entry. E.g. with
		// defaults vertex 1, edge 2, graph 3, an unmapped vertex gets 1.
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
		// True for any mapped entity, even one mapped to the same value as its default.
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
		return mWeightMap.keySet();
	}

}
