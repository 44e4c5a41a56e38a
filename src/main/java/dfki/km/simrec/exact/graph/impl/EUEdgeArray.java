package dfki.km.simrec.exact.graph.impl;

import dfki.km.simrec.exact.graph.api.EUEdge;

import java.io.Serializable;
import java.util.List;

/**
 * Growable holder for the edges on one vertex; each add copies the whole array, so adding n edges
 * one by one costs O(n^2).
 */
public class EUEdgeArray implements Serializable {
	
	private static final long serialVersionUID = -5944368589753947308L;

	/** Edges on this vertex */
	private EUEdge[] mEdges;
	
	/**
	 * Constructor
	 * 
	 */
	public EUEdgeArray (EUEdge entry){
		// One-element array; the entry may be null, as nothing checks it.
		mEdges = new EUEdge[]{entry};
	}
	
	/**
	 * Constructor
	 * 
	 */
	public EUEdgeArray (List<EUEdge> entries){
		// Keeps the list order; an empty list gives an empty array, not null.
		mEdges = new EUEdge[entries.size()];
		for(int i = 0; i < entries.size(); i++){
			mEdges[i] = entries.get(i);
		}
	}
	
	/**
	 * Add an edge to the array
	 * 
	 * @param edge edge position to add
	 */
	public void add(EUEdge edge){
		EUEdge[] temp = new EUEdge[mEdges.length+1];
		System.arraycopy(mEdges, 0, temp, 0, mEdges.length);
		temp[temp.length-1] = edge;
		mEdges = temp;
	}
	
	/**
	 * Return the edges
	 * 
	 * @return EUEdge array
	 */
	public EUEdge[] getEdges(){
		// Returns the live array, so changes by the caller show up here until the next add
		// replaces it.
		return mEdges;
	}
}
