/* Stand-in for the maker's graph library (de.dfki.km.horst.graph, also known as de.dfki.km.jade.graph): only the members this project calls. */
package de.dfki.km.horst.graph.multisteinertree;

import de.dfki.km.horst.graph.Vertex;
import de.dfki.km.horst.graph.core.CoreBiGraph;
import de.dfki.km.horst.graph.core.CoreWeightedEdge;
import de.dfki.km.horst.graph.search.PathWalker;
import de.dfki.km.horst.graph.search.ShrinkingWeightCalculator;
import de.dfki.km.horst.graph.search.SubGraph;
import de.dfki.km.horst.graph.search.WalkedPathsInterruptConfig;

import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * The cheapest subgraphs joining the given vertices. For two vertices these are the cheapest loopless paths between them,
 * cheapest first, as many as the interrupt config's result count; each further vertex is joined to each of them by the
 * cheapest path from the first vertex.
 */
public class MultiSteinerTree<V extends Vertex, E extends CoreWeightedEdge<V>> extends PathWalker<V, E, SubGraph<V, E>>
{
	protected V m_target;



	public MultiSteinerTree(CoreBiGraph<V, E> graph, ShrinkingWeightCalculator<V, E> weightCalculator, WalkedPathsInterruptConfig interruptConfig)
	{
		super(graph, weightCalculator, interruptConfig);
	}



	/** empty when a vertex is null or nothing joins them */
	public SortedSet<SubGraph<V, E>> search(V[] vertices)
	{
		for (V vertex : vertices)
			if (vertex == null)
				return new TreeSet<SubGraph<V, E>>();
		SortedSet<SubGraph<V, E>> subGraphs = paths(vertices[0], vertices[1], m_interruptConfig.getResultCount());
		for (int i = 2; i < vertices.length; i++)
		{
			SortedSet<SubGraph<V, E>> cheapestPath = paths(vertices[0], vertices[i], 1);
			SortedSet<SubGraph<V, E>> joined = new TreeSet<SubGraph<V, E>>();
			for (SubGraph<V, E> subGraph : subGraphs)
				if (!cheapestPath.isEmpty())
					joined.add(new SubGraph<V, E>(subGraph, cheapestPath.first()));
			subGraphs = joined;
		}
		return subGraphs;
	}



	protected SortedSet<SubGraph<V, E>> paths(V start, V target, int iResultCount)
	{
		m_target = target;
		return walk(Collections.singletonList(start), iResultCount, iResultCount);
	}



	/** a path reaching the target is a result and goes no further */
	@Override
	protected boolean walked(PathWalker.Path<V, E> path)
	{
		if (!path.vertex.equals(m_target))
			return true;
		m_results.add(new SubGraph<V, E>(path));
		return false;
	}
}
