/* Stand-in for the maker's graph library (de.dfki.km.horst.graph, also known as de.dfki.km.jade.graph): only the members this project calls. */
package de.dfki.km.horst.graph.search;

import de.dfki.km.horst.graph.Vertex;
import de.dfki.km.horst.graph.core.CoreBiGraph;
import de.dfki.km.horst.graph.core.CoreWeightedEdge;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The walk the searches share: loopless paths from one or more origin vertices over the edges in both directions, taken
 * cheapest first, with the weights of the weight calculator. At most iPathsPerVertex paths of each origin are walked on from
 * one vertex. It stops when it has iResultCount results or has walked the interrupt config's number of paths.
 */
public abstract class PathWalker<V extends Vertex, E extends CoreWeightedEdge<V>, R>
{
	/** a walked path: the index of its origin, its last vertex and edge (null at the origin), the path before and its weight */
	public static class Path<V, E>
	{
		public final int iOrigin;

		public final V vertex;

		public final E edge;

		public final Path<V, E> previous;

		public final float fWeight;

		protected final String m_strFilterLabel;



		Path(int iOrigin, V vertex, E edge, Path<V, E> previous, float fWeight, String strFilterLabel)
		{
			this.iOrigin = iOrigin;
			this.vertex = vertex;
			this.edge = edge;
			this.previous = previous;
			this.fWeight = fWeight;
			m_strFilterLabel = strFilterLabel;
		}
	}

	protected CoreBiGraph<V, E> m_graph;

	protected ShrinkingWeightCalculator<V, E> m_weightCalculator;

	protected WalkedPathsInterruptConfig m_interruptConfig;

	protected SortedSet<R> m_results;



	protected PathWalker(CoreBiGraph<V, E> graph, ShrinkingWeightCalculator<V, E> weightCalculator, WalkedPathsInterruptConfig interruptConfig)
	{
		m_graph = graph;
		m_weightCalculator = weightCalculator;
		m_interruptConfig = interruptConfig;
	}



	/** takes each walked path, cheapest first, and may add results; returns whether to walk on from it */
	protected abstract boolean walked(Path<V, E> path);



	protected SortedSet<R> walk(List<V> lOrigins, int iPathsPerVertex, int iResultCount)
	{
		m_results = new TreeSet<R>();
		PriorityQueue<Path<V, E>> queue = new PriorityQueue<Path<V, E>>(Comparator.comparingDouble(path -> path.fWeight));
		for (int i = 0; i < lOrigins.size(); i++)
			queue.add(new Path<V, E>(i, lOrigins.get(i), null, null, 0, m_weightCalculator.getFilterLabel(lOrigins.get(i))));
		HashMap<V, int[]> hsVertex2WalkedCounts = new HashMap<V, int[]>();
		int iWalked = 0;
		while (!queue.isEmpty() && iWalked < m_interruptConfig.getWalkedPathsCount() && m_results.size() < iResultCount)
		{
			Path<V, E> path = queue.poll();
			if (hsVertex2WalkedCounts.computeIfAbsent(path.vertex, vertex -> new int[lOrigins.size()])[path.iOrigin]++ >= iPathsPerVertex)
				continue;
			iWalked++;
			if (!walked(path))
				continue;
			List<E> lEdges = m_graph.getEdgesWithSource(path.vertex);
			lEdges.addAll(m_graph.getEdgesWithTarget(path.vertex));
			for (E edge : lEdges)
			{
				V next = edge.getOtherVertex(path.vertex);
				float fWeight = m_weightCalculator.calculateWeight(path.fWeight, edge, next);
				if (fWeight == Float.POSITIVE_INFINITY)
					continue;
				String strFilterLabel = m_weightCalculator.getFilterLabel(next);
				boolean bLoopOrDouble = false;
				for (Path<V, E> before = path; before != null && !bLoopOrDouble; before = before.previous)
					bLoopOrDouble = before.vertex.equals(next) || m_weightCalculator.isDoubleEntry(before.m_strFilterLabel, strFilterLabel);
				if (!bLoopOrDouble)
					queue.add(new Path<V, E>(path.iOrigin, next, edge, path, fWeight, strFilterLabel));
			}
		}
		return m_results;
	}
}
