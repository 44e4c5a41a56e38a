/*
 * Minimal vertex holding only an index and a weight, whose identity is the index: equals and
 * hashCode read mIndex alone, and toString prints it. The URI, label, value and META getters
 * return null, and their setters do nothing. Because setIndex changes the hash, the index should
 * not change while the vertex sits in a hash-based collection.
 */
package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraph;
import dfki.km.simrec.exact.graph.api.EUGraphConstant;
import dfki.km.simrec.exact.graph.api.EUVertex;

public class EUVertexLight implements EUVertex {
	
	private int mIndex;
	private double mWeight;
	
	public EUVertexLight(int index, double weight) {
		mIndex = index;
		mWeight = weight;
	}
	
	private static final long serialVersionUID = 6272376903414530491L;

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// The hash is 31 plus the index, e.g. index 4 gives 35.
			result = prime * result + mIndex;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			// Classes must match exactly, so an EUVertexImpl never equals an EUVertexLight, even
			// with the same index.
			if (getClass() != obj.getClass())
				return false;
			EUVertexLight other = (EUVertexLight) obj;
			if (mIndex != other.mIndex)
				return false;
			return true;
		}

		@Override
		public int getIndex() {
			return mIndex;
		}

		@Override
		public String toString() {
			return String.valueOf(mIndex);
		}

		@Override
		public String getURI() {
			return null;
		}

		@Override
		public String getLabel() {
			return null;
		}

		@Override
		public double getWeight() {
			return mWeight;
		}

		@Override
		public boolean isEdge() {
			return false;
		}

		@Override
		public boolean isGraph() {
			return false;
		}

		@Override
		public boolean isVertex() {
			return true;
		}

		@Override
		public EUEdge asEdge() {
			return null;
		}

		@Override
		public EUGraph asGraph() {
			return null;
		}

		@Override
		public EUVertex asVertex() {
			return this;
		}

		@Override
		public void setIndex(int index) {
			mIndex = index;
		}

		@Override
		public void setLabel(String label) {
		}

		@Override
		public void setWeight(double weight) {
			mWeight = weight;
		}

		@Override
		public String getValue() {
			return null;
		}

		@Override
		public void setValue(String value) {
		}

		@Override
		public EUGraphConstant.META getMeta() {
			return null;
		}

		@Override
		public void setMeta(EUGraphConstant.META meta) {
		}

		@Override
		public EUVertex duplicate() {
			// The copy equals the original because both carry the same index.
			return new EUVertexLight(mIndex, mWeight);
		}
}
