/*
 * Collects the edges reached from a root vertex, along with a running weight and a running cursor
 * weight. Edges come in either by walking a Cursor's parent chain or by merging another TraceImpl.
 * An index set keeps each edge once, while the list keeps the order edges were first seen.
 * compareTo orders traces by these weights and by edge-set equality, and setCursorMode chooses
 * whether cursor weight is compared first.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraph;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.impl.EUGraphImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class TraceImpl implements Trace {
	/**
	 * Field mCursorMode
	 */
	private boolean mCursorMode;
	/**
	 * Field mCursorWeight
	 */
	private double  mCursorWeight;
	/**
	 * Field mWeight
	 */
	private double   mWeight;
	/**
	 * Field mRoot
	 */
	private EUVertex mRoot;
	/**
	 * Field mEdges
	 */
	private LinkedList<EUEdge>  mEdges;
	/**
	 * Field mEdgeIndexSet
	 */
	private HashSet<Integer> mEdgeIndexSet;
	
	/**
	 * Constructor for TraceImpl.
	 * @param root EUVertex
	 */
	public TraceImpl(EUVertex root) {
		mRoot        = root;
		mCursorWeight=0;
		// Weight starts at the root's weight, so a trace with no edges weighs the same as its
		// root.
		mWeight	     = root.getWeight();
		mEdges       = new LinkedList<EUEdge>();
		mEdgeIndexSet= new HashSet<Integer>();
	}

	
	/**
	 * Method add.
	 * @param cursor Cursor
	 */
	public final void add(Cursor cursor) {
		
		mCursorWeight+=cursor.getWeight();
		mWeight+=cursor.getWeight();
		// Root weight is subtracted once for each part added. Example: root 2, starting weight 2,
		// adding a cursor of weight 5 gives 2+5-2 = 5.
		mWeight-=mRoot.getWeight();
	
		EUEdge	edge;
		Cursor	tempCursor = cursor;
		// Climbs from the cursor through its parents until getParent returns null; a cursor
		// without an edge adds nothing.
		while (tempCursor!=null) {
			
			edge=tempCursor.getEdge();
			
			// mEdgeIndexSet must stay in step with mEdges, because this check and isEqual look
			// only at edge indices.
			if (edge!=null && !mEdgeIndexSet.contains(edge.getIndex())) {
				mEdges.add(edge);
				mEdgeIndexSet.add(edge.getIndex());
			}
			
			tempCursor=tempCursor.getParent();
			
		}
		
	}
	
	/**
	 * Method add.
	 * @param trace TraceImpl
	 */
	public final void add(TraceImpl trace) {
		
		mCursorWeight+=trace.getCursorWeight();
		mWeight+=trace.getWeight();
		// The merged trace's root weight is subtracted here in the same way as in add(Cursor).
		mWeight-=mRoot.getWeight();
		
		for (EUEdge edge: trace.getEdges()) {

			if (!mEdgeIndexSet.contains(edge.getIndex())) {
				mEdges.add(edge);
				mEdgeIndexSet.add(edge.getIndex());
			}

		}
		
	}

	/**
	 * Method compareTo.
	 * @param trace Trace
	 * @return int
	 */
	@Override
	public final int compareTo(Trace trace) {
		
		// In cursor mode, a lower cursor weight sorts first. On a tie, equal edge sets give 0,
		// otherwise a lower weight gives -1, and every remaining case returns 1.
		if (mCursorMode) {
			
			double currentCursorWeight= trace.getCursorWeight();
			
			if (mCursorWeight < currentCursorWeight)  {
				return -1;
			} else {
				if (mCursorWeight == currentCursorWeight) {
					if (isEqual(trace)) {
						return 0;
					} else {
						if (mWeight < trace.getWeight()) 
							return -1;
					}
				}
			}
			
		} else {
			// Without cursor mode, only edge-set equality and weight decide.
			if (isEqual(trace))
				   return 0;
			else { 
				if (mWeight < trace.getWeight()) return -1;
			}
		}
		
		return 1;
	
	}
	
	
	public boolean isEqual(Trace trace)  {
		
		List<EUEdge> edges = trace.getEdges();
		
		// Traces are equal when they have the same edge count and each edge index of the other
		// trace is in this one. Two empty traces are equal only when their roots share an index.
		if (mEdges.size()==edges.size()) {
			
			if (mEdges.size()==0) {
					
				
				if (mRoot.getIndex()==trace.getRoot().getIndex())
					return true;
				else
					return false;
				
				
			}
			
			for (EUEdge edge: edges ) {
				if (!mEdgeIndexSet.contains(edge.getIndex()))
					return false;
				
			}
				
		} else
			return false;				
		
		
		return true;
		
	}

	@Override
	public final double getWeight() {
		return mWeight;
	}
	
	
	

	@Override
	public List<EUEdge> getEdges() {
		return mEdges;	
	}


	@Override
	public EUVertex getRoot() {
		return mRoot;
	}
	
	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		
		sb.append("Root: "+mRoot.getIndex()+"\n");
		
		for (EUEdge edge: mEdges) {
			sb.append(edge.getSource().getIndex());
			sb.append(" "); 
			sb.append(edge.getLabel());
			sb.append(" "); 
			sb.append(edge.getTarget().getIndex());
			sb.append("\n");
		}

		return sb.toString();
	
	}

	@Override
	public void adaptWeight() {
		
		double weight    = 0.0; 
		HashSet<Integer> vertex= new HashSet<Integer>(); 
				
		// Adds every edge weight, and each vertex weight only once by index. Example: edges a-b
		// and b-c of weight 1 with vertices of weight 2 give 1+2+2+1+2 = 8.
		for (EUEdge edge: mEdges) { 
			
			weight += edge.getWeight();

			if (!vertex.contains(edge.getSource().getIndex())){
				weight += edge.getSource().getWeight();
				vertex.add(edge.getSource().getIndex());
			}
			
			if (!vertex.contains(edge.getTarget().getIndex())){
				weight += edge.getTarget().getWeight();
				vertex.add(edge.getTarget().getIndex());
			}
			
		}
		
		// An empty trace falls back to the root weight, as the constructor does.
		if (mEdges.size()==0)
			weight = mRoot.getWeight();

		mWeight= weight;		
	}
	
	@Override
	public EUGraph toEUGraph() {
		
		//get vertices of the EUGraph
		HashMap<Integer,EUVertex> vertices= new HashMap<Integer,EUVertex>();
		
		// Keying by index keeps a shared vertex once; the root is included only if it lies on an
		// edge.
		for (EUEdge e: mEdges) {
			vertices.put(e.getSource().getIndex(),e.getSource());
			vertices.put(e.getTarget().getIndex(),e.getTarget());
		}
		
		return new EUGraphImpl(-1,mWeight,vertices.values(),mEdges);			
		
	}

	@Override
	public void setCursorMode(boolean cursorMode) {
		// Read only by compareTo.
		this.mCursorMode=cursorMode;
	}

	@Override
	public double getCursorWeight() {
		return mCursorWeight;
	}
	
	
	
}
