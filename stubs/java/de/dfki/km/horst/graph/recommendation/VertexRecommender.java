/* Stand-in for the maker's graph library (de.dfki.km.horst.graph, also known as de.dfki.km.jade.graph): only the members this project calls. */
package de.dfki.km.horst.graph.recommendation;

import de.dfki.km.horst.graph.Vertex;
import de.dfki.km.horst.graph.core.CoreBiGraph;
import de.dfki.km.horst.graph.core.CoreWeightedEdge;
import de.dfki.km.horst.graph.core.WeightedEntityContainer;
import de.dfki.km.horst.graph.search.PathWalker;
import de.dfki.km.horst.graph.search.ShrinkingWeightCalculator;
import de.dfki.km.horst.graph.search.WalkedPathsInterruptConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.SortedSet;

/**
 * The cheapest vertices near all start vertices: a vertex reached from every start vertex weighs the sum of its cheapest
 * paths' weights from them. Start vertices are no results, nor are vertices the weight calculator does not take as results.
 */
public class VertexRecommender<V extends Vertex, E extends CoreWeightedEdge<V>> extends PathWalker<V, E, WeightedEntityContainer<V>>
{
	protected ArrayList<V> m_lStartVertices;

	protected HashMap<V, float[]> m_hsVertex2Weights;



	public VertexRecommender(CoreBiGraph<V, E> graph, ShrinkingWeightCalculator<V, E> weightCalculator, WalkedPathsInterruptConfig interruptConfig)
	{
		super(graph, weightCalculator, interruptConfig);
	}



	/** null start vertices are left out; cheapest first, at most the interrupt config's result count */
	public SortedSet<WeightedEntityContainer<V>> search(V[] startVertices)
	{
		m_lStartVertices = new ArrayList<V>(Arrays.asList(startVertices));
		m_lStartVertices.removeIf(vertex -> vertex == null);
		m_hsVertex2Weights = new HashMap<V, float[]>();
		return walk(m_lStartVertices, 1, m_interruptConfig.getResultCount());
	}



	/** each path is the cheapest from its origin to its vertex; a vertex not yet reached from an origin weighs NaN there */
	@Override
	protected boolean walked(PathWalker.Path<V, E> path)
	{
		float[] faWeights = m_hsVertex2Weights.get(path.vertex);
		if (faWeights == null)
		{
			faWeights = new float[m_lStartVertices.size()];
			Arrays.fill(faWeights, Float.NaN);
			m_hsVertex2Weights.put(path.vertex, faWeights);
		}
		faWeights[path.iOrigin] = path.fWeight;
		float fWeightSum = 0;
		for (float fWeight : faWeights)
			fWeightSum += fWeight;
		if (!Float.isNaN(fWeightSum) && !m_lStartVertices.contains(path.vertex) && m_weightCalculator.isResult(path.vertex))
			m_results.add(new WeightedEntityContainer<V>(path.vertex, fWeightSum));
		return true;
	}
}
