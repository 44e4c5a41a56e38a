/*
 * Minimal edge that stores only index, weight, type and endpoints; getURI, getValue and getLabel
 * return null, and the label and value setters ignore their input. Identity rests on the index
 * alone, so two edges with the same index count as equal whatever their endpoints. duplicate keeps
 * the index, so the copy equals the original.
 */
package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraph;
import dfki.km.simrec.exact.graph.api.EUGraphConstant;
import dfki.km.simrec.exact.graph.api.EUVertex;

public class EUEdgeLight implements EUEdge, EUGraphConstant {
	
	private static final long serialVersionUID = -5932631180432427361L;
	
	/** Index in the array, where the edge is contained */
	private int mIndex;
	
	/** Weight of edge */
	private double mWeight;

	/** Type of edge */
	private short mType;

	/** Source vertex */
	private EUVertex mSource;
	
	/** Target vertex */
	private EUVertex mTarget;
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Since the hash follows mIndex, calling setIndex on an edge already stored in a
		// hash-based set or map leaves it in its old bucket, and lookups then miss it.
		result = prime * result + mIndex;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		EUEdgeLight other = (EUEdgeLight) obj;
		if (mIndex != other.mIndex)
			return false;
		return true;
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param index edge index
	 * @param weight edge weight
	 * @param source vertex
	 * @param target vertex
	 */
	public EUEdgeLight(int index, double weight, EUVertex source, EUVertex target) {
		mIndex = index;
		mSource = source;
		mTarget = target;
		mWeight = weight;
	}
	
	@Override
	public String getLabel(){
		return null;
	}
	
	@Override
	public double getWeight() {
		return mWeight;
	}

	@Override
	public boolean isEdge() {
		return true;
	}

	@Override
	public boolean isVertex() {
		return false;
	}

	@Override
	public EUVertex asVertex() {
		return null;
	}

	@Override
	public EUEdge asEdge() {
		return this;
	}
		
	@Override
	public final void setLabel(String label){
	}
	
	@Override
	public final void setWeight(double weight){
		mWeight = weight;
	}
	
	@Override
	public EUVertex getSource() {
		return mSource;
	}

	@Override
	public EUVertex getTarget() {
		return mTarget;
	}
	
	@Override
	public boolean hasSource(EUVertex vertex){
		if(mSource.equals(vertex)){
			return true;
		}
		return false;
	}
	
	@Override
	public boolean hasTarget(EUVertex vertex){
		if(mTarget.equals(vertex)){
			return true;
		}
		return false;

	}
		
	@Override
	public int getIndex() {
		return mIndex;
	}

	@Override
	public void setIndex(int index) {
		mIndex = index;
	}
	
	@Override
	public boolean isGraph() {
		return false;
	}

	@Override
	public EUGraph asGraph() {
		return null;
	}

	@Override
	public String getURI() {
		return null;
	}
	
	@Override
	public String getValue() {
		return null;
	}
	
	@Override
	public void setValue(String property){
	}
		
	@Override
	public String toString() {
		// The text is built from the endpoints' own toString, e.g. vertices printing a and b give
		// "a -> b".
		return mSource.toString() + " -> " + mTarget.toString();
	}

	@Override
	public short getType() {
		return mType;
	}

	@Override
	public void setType(short type) {
		mType = type;
	}

	@Override
	public EUEdge duplicate(EUVertex source, EUVertex target) {
		EUEdgeLight edge = new EUEdgeLight(mIndex, mWeight, source, target);
		// The constructor takes no type, so the type is copied separately; without this line the
		// copy would have type 0.
		edge.mType = mType;
		return edge;
	}
}
