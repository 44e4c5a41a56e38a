/*
 * Represents a graph vertex with a URI, a value string, an optional label, a weight, an index and
 * a META kind, and answers the entity-kind queries as a vertex. Identity rests on the URI alone.
 * equals and hashCode read only mURI, so two vertices with the same URI but different weights or
 * labels are equal in hash maps such as a weighter's special-weight map. The index and label are
 * set after construction through their setters.
 */
package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraph;
import dfki.km.simrec.exact.graph.api.EUGraphConstant;
import dfki.km.simrec.exact.graph.api.EUVertex;

/**
 * 
 * default implementation
 *
 */
public class EUVertexImpl implements EUVertex, EUGraphConstant {
	/**
	 * Stays 0 until setIndex is called; toString prints it for unlabelled resource vertices.
	 */
	private int mIndex;
	private String mValue;
	private String mLabel;
	private double mWeight;
	private META mMeta;
	private final String mURI;
	
	public EUVertexImpl(String uri, String value, double weight, META type) {
		mURI = uri;
		mValue = value;
		mWeight = weight;
		mMeta = type;
	}

	private static final long serialVersionUID = -4868956654937221064L;

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The hash is 31 plus the URI's hash, or 31 for a null URI, which matches equals treating
		// two null-URI vertices as equal.
		result = prime * result + ((mURI == null) ? 0 : mURI.hashCode());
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
		EUVertexImpl other = (EUVertexImpl) obj;
		if (mURI == null) {
			if (other.mURI != null)
				return false;
		} else if (!mURI.equals(other.mURI)) {
			return false;
		}
		return true;
	}

	@Override
	public String getLabel() {
		return mLabel;
	}

	@Override
	public double getWeight() {
		return mWeight;
	}

	@Override
	public int getIndex() {
		return mIndex;
	}

	@Override
	public boolean isEdge() {
		return false;
	}

	@Override
	public boolean isVertex() {
		return true;
	}

	@Override
	public EUVertex asVertex() {
		return this;
	}

	@Override
	public EUEdge asEdge() {
		return null;
	}

	@Override
	public void setLabel(String label) {
		mLabel = label;
	}

	@Override
	public void setWeight(double weight) {
		mWeight = weight;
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
	public String toString() {
		// The label comes first; without one, resource vertices print their index and all other
		// kinds print their value, e.g. an unlabelled resource with index 7 prints "7".
		if(mLabel==null){
			if(mMeta != META.resource){
				return mValue;
			}else{
				return String.valueOf(mIndex);
			}
		}else{
			return mLabel;
		}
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
	public META getMeta() {
		return mMeta;
	}

	@Override
	public EUVertex duplicate() {
		// The copy keeps the URI, value, weight, kind and index but not the label, so its toString
		// can differ even though it equals the original.
		EUVertexImpl toReturn = new EUVertexImpl(mURI, mValue, mWeight, mMeta);
		toReturn.setIndex(mIndex);
		return toReturn;
	}

	@Override
	public void setValue(String value) {
		mValue = value;
	}

	@Override
	public void setMeta(META meta) {
		mMeta = meta;
	}
}
