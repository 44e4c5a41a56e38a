/*
 * Tests GraphSearchImpl on tiny graphs built through EUGraphHandlerLight. Each test adds vertices
 * and edges to the handler; search() then wraps the handler's graph list in a new GraphSearchImpl,
 * which searches between two vertices and returns traces sorted by cost. The asserts check the
 * order and weights of the traces, and that setMaxPathCost drops traces above the limit.
 */
package dfki.km.simrec.exact.graph.search;

import static org.junit.Assert.assertEquals;

import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUVertex;
import dfki.km.simrec.exact.graph.impl.EUGraphHandlerLight;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;

import org.junit.Test;

public class GraphSearchImplTest
{
	/**
	 * JUnit creates a new instance for each test, so every test starts with an empty handler.
	 */
	private final EUGraphHandlerLight m_handler = new EUGraphHandlerLight(false, null);

	private GraphSearchImpl search()
	{
		// Called only after the test has built its graph; each call returns a search with default
		// settings.
		return new GraphSearchImpl(m_handler.getGraphList(true), null, new ContextLight());
	}

	/**
	 * A set, so the check ignores the order and direction in which a trace lists its edges.
	 */
	private static Set<Integer> edgeIndices(Trace trace)
	{
		Set<Integer> hsIndices = new HashSet<Integer>();
		for (EUEdge edge : trace.getEdges())
			hsIndices.add(edge.getIndex());
		return hsIndices;
	}

	@Test
	public void tracesComeCheapestFirst()
	{
		EUVertex a = m_handler.addVertex("a"), b = m_handler.addVertex("b"), c = m_handler.addVertex("c"), d = m_handler.addVertex("d");
		EUEdge ab = m_handler.addEdge(0, null, a, b), bc = m_handler.addEdge(0, null, b, c);
		EUEdge ad = m_handler.addEdge(0, null, a, d), dc = m_handler.addEdge(0, null, d, c);
		// Edges without setWeight keep their default weight. The expected costs fit 1 per such
		// edge and 1 per vertex: a-d-c is 0.1 + 0.1 + 3 = 3.2, and a-b-c is 1 + 1 + 3 = 5.0.
		ad.setWeight(0.1);
		dc.setWeight(0.1);

		SortedSet<Trace> traces = search().search(new EUVertex[] { a, c });

		// each path found once, whichever vertex the two threads met at; cost = edges + vertices
		assertEquals(2, traces.size());
		assertEquals(Set.of(ad.getIndex(), dc.getIndex()), edgeIndices(traces.first()));
		assertEquals(3.2, traces.first().getWeight(), 1e-9);
		assertEquals(Set.of(ab.getIndex(), bc.getIndex()), edgeIndices(traces.last()));
		assertEquals(5.0, traces.last().getWeight(), 1e-9);
	}

	@Test
	public void maxPathCostCutsLongerPaths()
	{
		EUVertex a = m_handler.addVertex("a"), b = m_handler.addVertex("b"), c = m_handler.addVertex("c"), d = m_handler.addVertex("d");
		m_handler.addEdge(0, null, a, b);
		m_handler.addEdge(0, null, b, c);
		m_handler.addEdge(0, null, c, d);

		// with the default cost limit of 5 neither thread gets past its first neighbour
		assertEquals(0, search().search(new EUVertex[] { a, d }).size());

		GraphSearchImpl search = search();
		// a-b-c-d costs 3 edges plus 4 vertices, which is 7, so a limit of 7.0 lets exactly that
		// one trace through.
		search.setMaxPathCost(7.0);
		SortedSet<Trace> traces = search.search(new EUVertex[] { a, d });
		assertEquals(1, traces.size());
		assertEquals(3, traces.first().getEdges().size());
	}
}
