/*
 * Finds traces that join several vertex groups in a graph by running one ThreadImpl per non-empty
 * group, each registered with all the others. proceed steps the threads in rounds until a limit is
 * reached. It then takes each vertex that the first thread reached and that every other thread
 * also reached, and builds one trace for every combination of the threads' paths to that vertex.
 * Traces go into a sorted set that is cleared at the start of each search.
 */
package dfki.km.simrec.exact.graph.search;

import dfki.km.simrec.exact.graph.api.EUEntity;
import dfki.km.simrec.exact.graph.api.EUGraphList;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.util.EULogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public final class GraphSearchImpl implements GraphSearch {

	private EUGraphList mGraphList;
	private Graph mGraph;
	private Context mContext;

	private boolean mCursorMode;
	/**
	 * proceed stops once getMinTraceNumber reaches this value; setMaxQueryNumber sets it.
	 */
	private int mMinTraceNumber;
	private long mMaxThreadTime;
	private double m_MaxPathCost;
	private SearchControl mSearchControl;

	/**
	 * Ordered by Trace's compareTo, so a trace comparing equal to one already present is dropped.
	 * search returns this same object, so the next search empties the set an earlier caller holds.
	 */
	private final TreeSet<Trace> mTraces;
	private final List<ThreadImpl> mThreads;

	public GraphSearchImpl(EUGraphList graphList, Graph graph, Context context) {

		this.mGraphList = graphList;
		this.mGraph = graph;

		this.mTraces = new TreeSet<Trace>();
		this.mThreads = new ArrayList<ThreadImpl>();

		// Defaults: path cost 5, time limit 10000 ms, stop at 50 traces.
		this.m_MaxPathCost = 5;
		this.mMaxThreadTime = 10000;
		this.mMinTraceNumber = 50;

		this.mCursorMode = false;

		this.mContext = context;
	}

	public GraphSearchImpl(Graph graph, Context context) {

		this(graph.getGraphList(), graph, context);
	}

	/**
	 * The search also stops once the control says so.
	 */
	public void setSearchControl(SearchControl searchControl) {

		this.mSearchControl = searchControl;
	}

	/**
	 * Each round advances every processable thread by one step. The loop stops when no thread can
	 * move, enough traces exist, the time limit passes or the search control stops it.
	 */
	private final void proceed() {

		EULogger.info("search graph...");

		boolean processable = true;
		long startTime = System.currentTimeMillis();

		// The condition is checked before each round, and getMinTraceNumber is recomputed every
		// time. elapsedTime starts at 0, so a first round runs whenever the other conditions hold.
		// The time limit is checked only between rounds.
		for (long elapsedTime = 0; processable && getMinTraceNumber() < this.mMinTraceNumber && elapsedTime < this.mMaxThreadTime
				&& (this.mSearchControl == null || this.mSearchControl.proceed()); elapsedTime = System
				.currentTimeMillis()
				- startTime) {

			// A round in which no thread could move leaves this false and ends the loop.
			processable = false;
			for (int i = 0; i < this.mThreads.size(); i++) {
				ThreadImpl thread = this.mThreads.get(i);
				if (thread.isProcessable()) {
					thread.process();
					processable = true;
				}
			}
		}

		// Only the first thread's reached vertices are candidate roots; track keeps those that
		// every other thread has also reached.
		if (this.mThreads.size() >= 1) {
			ThreadImpl first = this.mThreads.get(0);
			Set<EUVertex> roots = first.getRoots();
			for (EUVertex root : roots) {
				List<Cursor> cursors = first.getAllPaths(root);
				for (Cursor cImpl : cursors)
					track(cImpl);
			}
		}
	}

	private void track(Cursor cursor) {
		EUVertex root = cursor.getVertex();
		if (isExplored(root)) {
			if (this.mThreads.size() > 1) {
				// Builds the cartesian product one thread at a time. Example: the first thread
				// gives 1 cursor, thread 1 has 2 paths and thread 2 has 3, so there are 1×2 = 2
				// traces, then 2×3 = 6, each holding one cursor per thread.
				ArrayList<TraceImpl> permutations = permute(root, cursor, this.mThreads.get(1).getAllPaths(root));
				for (int i = 2; i < this.mThreads.size(); i++)
					permutations = permute(root, permutations, this.mThreads.get(i).getAllPaths(root));

				for (TraceImpl permutation : permutations) {
					permutation.adaptWeight();
					this.mTraces.add(permutation);
				}
			} else {
				TraceImpl trace = new TraceImpl(root);
				trace.setCursorMode(this.mCursorMode);
				trace.add(cursor);
				trace.adaptWeight();
				this.mTraces.add(trace);
			}
		}
	}

	private boolean isExplored(EUVertex root) {
		// Starts at 1 because roots come from thread 0's track; with a single thread any root
		// counts as explored.
		for (int i = 1; i < this.mThreads.size(); i++) {
			if (!this.mThreads.get(i).isExplored(root)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Pairs the fixed cursor with each cursor in the list, giving one two-cursor trace per list
	 * entry.
	 */
	private final ArrayList<TraceImpl> permute(EUVertex node, Cursor cursor, ArrayList<Cursor> cursors) {

		int size = cursors.size();
		ArrayList<TraceImpl> toReturn = new ArrayList<TraceImpl>(size);

		for (int i = 0; i < size; i++) {
			TraceImpl toAdd = new TraceImpl(node);
			toAdd.setCursorMode(this.mCursorMode);
			toAdd.add(cursor);
			toAdd.add(cursors.get(i));
			toReturn.add(toAdd);
		}

		return toReturn;
	}

	/**
	 * Copies each partial trace and adds one cursor from the list, so the result has list size ×
	 * permutations size traces.
	 */
	private final ArrayList<TraceImpl> permute(EUVertex root, ArrayList<TraceImpl> permutations, ArrayList<Cursor> list) {

		int size = list.size();
		ArrayList<TraceImpl> toReturn = new ArrayList<TraceImpl>(size + permutations.size());
		for (int i = 0; i < size; i++) {
			for (TraceImpl permutation : permutations) {
				TraceImpl toAdd = new TraceImpl(root);
				toAdd.setCursorMode(this.mCursorMode);
				toAdd.add(permutation);
				toAdd.add(list.get(i));
				toReturn.add(toAdd);
			}
		}

		return toReturn;
	}

	public final TreeSet<Trace> getTraces() {

		return this.mTraces;
	}

	@Override
	public List<List<EUVertex>> setUp(List<List<String>> results) {

		// Vertices that belong to the context are removed from the term groups, and each context
		// element is appended as a group of its own after the term groups. A term group left empty
		// stays in the result, and search skips it. Every URI must resolve through getEntity.
		Set<EUEntity> elements = this.mContext.getElements();
		List<List<EUVertex>> toSearch = new LinkedList<List<EUVertex>>();
		for (List<String> list : results) {
			List<EUVertex> toAdd = new LinkedList<EUVertex>();
			for (String uri : list) {
				EUVertex vertex = this.mGraph.getEntity(uri).asVertex();
				if (!elements.contains(vertex)) {
					toAdd.add(vertex);
				}
			}
			toSearch.add(toAdd);
		}

		for (EUEntity entity : elements) {
			List<EUVertex> toAdd = new LinkedList<EUVertex>();
			toAdd.add(entity.asVertex());
			toSearch.add(toAdd);
		}

		return toSearch;
	}

	@Override
	public TreeSet<Trace> search(List<List<EUVertex>> nodes) {

		this.mThreads.clear();
		this.mTraces.clear();

		for (List<EUVertex> list : nodes) {
			// Empty groups create no thread. With no threads the first round finds nothing
			// processable, so no traces come back.
			if (list.size() > 0) {
				ThreadImpl thread = new ThreadImpl(list, this.mGraphList, this);
				thread.setMaxPathCost(this.m_MaxPathCost);
				this.mThreads.add(thread);
			}
		}

		// Registers every thread with every other one, so n threads make n(n-1) registrations, and
		// a thread's inform reaches all the others.
		for (ThreadImpl t1 : this.mThreads) {
			for (ThreadImpl t2 : this.mThreads) {
				if (t1 != t2)
					t1.register(t2);
			}
		}

		proceed();

		return this.mTraces;
	}

	@Override
	public SortedSet<Trace> search(EUVertex[] nodes) {

		List<List<EUVertex>> toSearch = new LinkedList<List<EUVertex>>();
		// Each vertex becomes its own group and so the start of a separate thread.
		for (EUVertex vertex : nodes) {
			List<EUVertex> toAdd = new LinkedList<EUVertex>();
			toAdd.add(vertex);
			toSearch.add(toAdd);
		}

		return search(toSearch);
	}

	/**
	 * Counts the traces track would build. It sums, over roots reached by every thread, the
	 * product of each thread's path counts; for a root with 2, 3 and 1 paths that adds 6.
	 * getAllPaths is non-null here because thread 0 owns the root and isExplored has checked the
	 * rest.
	 */
	public final int getMinTraceNumber() {

		int toReturn = 0;

		if (this.mThreads.size() >= 1) {
			ThreadImpl thread = this.mThreads.get(0);
			Set<EUVertex> roots = thread.getRoots();
			for (EUVertex root : roots) {
				if (isExplored(root)) {
					int temp = 1;
					for (ThreadImpl thrd : this.mThreads) {
						temp = temp * thrd.getAllPaths(root).size();
					}
					toReturn += temp;
				}
			}
		}

		return toReturn;
	}

	@Override
	public final void setMaxPathCost(Double maxPathCost) {

		// Unboxed, so null throws; it only affects threads created by the next search.
		this.m_MaxPathCost = maxPathCost;
	}

	@Override
	public final void setMaxThreadTime(Long maxThreadTime) {

	}

	@Override
	public final void setMaxQueryNumber(Integer maxQueryNumber) {

		this.mMinTraceNumber = maxQueryNumber;
	}

	@Override
	public void setCursorMode(boolean cursorMode) {

		// Copied into every trace built afterwards.
		this.mCursorMode = cursorMode;
	}

	@Override
	public Context getContext() {

		return this.mContext;
	}

	@Override
	public Graph getGraph() {

		return this.mGraph;
	}

	@Override
	public void cleanUp() {

	}
}
