/*
 * One search front over the graph list. The queue starts with a cursor per group vertex, weighted
 * by that vertex's weight. process takes the first cursor, expands it along source edges backwards
 * and target edges forwards, and records it under its vertex in mTrack, which GraphSearchImpl
 * reads as the reached vertices and their paths. A thread stops being processable once its queue
 * is empty or its cheapest cursor reaches the cost limit.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUGraphList;
import dfki.km.simrec.exact.graph.api.EUVertex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public final class ThreadImpl implements Thread {

	/**
	 * Direction flags for explore: backwards follows source edges, forward follows target edges.
	 */
	private static final Boolean forward = new Boolean(true);
	private static final Boolean backwards = new Boolean(false);

	private double mMaxPathCost;
	private double mCurrentCost;

	private boolean mProcessable;

	private List<Thread> mThreads;
	/**
	 * Ordered by Cursor's compareTo, so first() is the next cursor to process; a cursor comparing
	 * equal to a queued one is dropped.
	 */
	private final TreeSet<Cursor> mQueue;
	private final EUGraphList mKoiosGraph;
	private final GraphSearch mGraphSearch;

	private final HashMap<EUVertex, Boolean> mExclusives;
	/**
	 * Every processed cursor, keyed by the vertex it ends at. A key means this thread has reached
	 * that vertex, and the list holds each path to it in processing order.
	 */
	private final HashMap<EUVertex, ArrayList<Cursor>> mTrack;

	public ThreadImpl(List<EUVertex> list, EUGraphList graph, GraphSearch graphSearch) {

		this.mKoiosGraph = graph;
		this.mGraphSearch = graphSearch;

		this.mThreads = new LinkedList<Thread>();

		this.mProcessable = true;
		this.mCurrentCost = 0;
		this.mMaxPathCost = Double.MAX_VALUE;

		this.mQueue = new TreeSet<Cursor>();
		this.mTrack = new HashMap<EUVertex, ArrayList<Cursor>>();
		this.mExclusives = new HashMap<EUVertex, Boolean>();

		init(list);
	}

	private final void init(List<EUVertex> list) {

		for (EUVertex node : list) {
			this.mQueue.add(new CursorImpl(node, node.getWeight()));
		}
	}

	public final Cursor process() {

		// Once false, mProcessable is never set back to true in this class.
		if (this.mQueue.size() > 0) {
			Cursor cursor = this.mQueue.first();
			this.mCurrentCost = cursor.getWeight();
			// Strict comparison: with a limit of 5, a cursor of weight 5 stops the thread and
			// stays queued.
			if (this.mCurrentCost < this.mMaxPathCost) {
				EUVertex vertex = cursor.getVertex();
				this.mQueue.remove(cursor);
				explore(backwards, cursor, this.mKoiosGraph.getSourceEdges(vertex));
				explore(forward, cursor, this.mKoiosGraph.getTargetEdges(vertex));

				ArrayList<Cursor> track = this.mTrack.get(vertex);
				if (track == null) {
					track = new ArrayList<Cursor>();
					this.mTrack.put(vertex, track);
				}
				track.add(cursor);

				return cursor;
			} else {
				this.mProcessable = false;
			}
		} else {
			this.mProcessable = false;
		}

		return null;
	}

	public boolean isProcessable() {

		return this.mProcessable;
	}

	private final void explore(Boolean forward, Cursor cursor, EUEdge[] edges) {

		if (edges != null) {
			if (forward) {
				for (EUEdge edge : edges) {
					EUVertex vertex = edge.getTarget();
					this.mQueue.add(new CursorImpl(vertex, edge, forward, cursor));
				}
			} else {
				for (EUEdge edge : edges) {
					EUVertex vertex = edge.getSource();
					// Only backward steps skip vertices already on the cursor's path and let the
					// context set the new cursor's cost; forward steps are queued as built.
					if (!cursor.contains(vertex)) {
						Cursor toConstr = new CursorImpl(vertex, edge, forward, cursor);
						this.mGraphSearch.getContext().setCost(toConstr);
						this.mQueue.add(toConstr);
					}
				}
			}
		}
	}

	public final boolean isExplored(EUVertex node) {

		return this.mTrack.containsKey(node);
	}

	public final void setMaxPathCost(double cost) {

		this.mMaxPathCost = cost;
	}

	/**
	 * Null for a vertex this thread has not reached; callers check isExplored first.
	 */
	public final ArrayList<Cursor> getAllPaths(EUVertex root) {

		return this.mTrack.get(root);
	}

	public final double getCurrentCost() {

		return this.mCurrentCost;
	}

	/**
	 * A view backed by mTrack, so it grows as process reaches new vertices.
	 */
	public final Set<EUVertex> getRoots() {

		return this.mTrack.keySet();
	}

	@Override
	public boolean isExclusive(EUVertex vertex) {
		// The first query with no stored value marks the vertex exclusive here and informs every
		// registered thread, which marks it non-exclusive. Example: A asks first and gets true; B
		// then gets false, set by A's inform.
		Boolean exclusive = this.mExclusives.get(vertex);
		if (exclusive == null) {
			inform(vertex);
			exclusive = new Boolean(true);
			this.mExclusives.put(vertex, exclusive);
		}
		return exclusive;
	}

	@Override
	public void inform(EUVertex vertex) {

		for (Thread t : this.mThreads)
			t.update(vertex);
	}

	@Override
	public void update(EUVertex vertex) {

		// Overwrites any earlier value, including true.
		this.mExclusives.put(vertex, new Boolean(false));
	}

	@Override
	public void register(Thread thread) {

		this.mThreads.add(thread);
	}
}
