/*
 * Full edge implementation whose identity is a URI: each new instance draws a unique URI from
 * EUString, and equals and hashCode compare only that URI. The value starts as the URI and the
 * weight as EDGE_WEIGHT, while label and type stay unset until assigned. duplicate rebinds the
 * edge to new endpoints but keeps the URI, so the copy equals the original.
 */
package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraph;
import dfki.km.simrec.exact.graph.api.EUGraphConstant;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.util.EUString;

public class EUEdgeImpl implements EUEdge, EUGraphConstant {
	
private static final long serialVersionUID = 7157678122866369644L;

	/** Index in the array, where the edge is contained */
	private int mIndex;
	
	/** Value represented */
	private String mValue;
	
	/** Label of edge */
	private String mLabel;
	
	/** Weight of edge */
	private double mWeight;

	/** Type of edge */
	private short mType;
	
	/** URI for the edge */
	private String mURI = EUString.newUniqueString(PREFIX, SUFFIX);

	/** Source vertex */
	private EUVertex mSource;
	
	/** Target vertex */
	private EUVertex mTarget;
	

	/**
	 * Constructor
	 * 
	 * @param source vertex
	 * @param target vertex
	 */
	public EUEdgeImpl(EUVertex source, EUVertex target) {
		// Field initializers run before this body, so mURI already holds the generated URI here
		// and the value defaults to it.
		mValue = mURI;
		mSource = source;
		mTarget = target;
		mWeight = EDGE_WEIGHT;
	}
	
	@Override
	public String getLabel(){
		return mLabel;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashing only the URI keeps hashCode consistent with equals; endpoints, weight and value
		// have no effect on either.
		result = prime * result + ((mURI == null) ? 0 : mURI.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class check means an EUEdgeLight never equals an EUEdgeImpl, even when both
		// join the same vertices.
		if (getClass() != obj.getClass())
			return false;
		EUEdgeImpl other = (EUEdgeImpl) obj;
		if (mURI == null) {
			if (other.mURI != null)
				return false;
		} else if (!mURI.equals(other.mURI))
			return false;
		return true;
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
		mLabel = label;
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
		return mURI;
	}
	
	@Override
	public String getValue() {
		return mValue;
	}
	
	@Override
	public void setValue(String property){
		mValue = property;
	}
	
	@Override
	public String toString() {
		// Prefers the label, then the value, then the URI; since the constructor sets the value to
		// the URI, the last branch is reached only after setValue(null).
		if(mLabel == null){
			if(mValue != null){
				return mValue;	
			}
			return mURI;	
		}
		return mLabel;	
	}

	@Override
	public EUEdge duplicate(EUVertex source, EUVertex target) {

		EUEdgeImpl edge = new EUEdgeImpl(source, target);
		// The new edge generated its own URI in its initializer; overwriting it with this URI
		// makes the copy equal to, and hash like, the original.
		edge.mURI = mURI;
		edge.setWeight(mWeight);
		edge.setIndex(mIndex);
		edge.setValue(mValue);
		edge.setLabel(mLabel);
		edge.setType(mType);
		
		return edge;
	}

	@Override
	public short getType() {
		return mType;
	}

	@Override
	public void setType(short type) {
		mType = type;
	}
}
