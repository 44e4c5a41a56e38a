package dfki.km.simrec.util;

import dfki.km.simrec.exact.graph.impl.EUBiGraphImpl;
import dfki.km.simrec.exact.graph.impl.EUGraphLightIO;
import dfki.km.simrec.exact.graph.search.ContextImpl;
import dfki.km.simrec.exact.graph.search.GraphSearch;
import dfki.km.simrec.exact.graph.search.GraphSearchImpl;
import dfki.km.simrec.exact.graph.search.KoiosConfig;

import java.io.IOException;

/**
 * Builds a graph search over the graph file of a configuration, with its weighter, cost hook and
 * limits.
 */
public class RecKoiosPlainFactory {

	public GraphSearch getGraphSearch(KoiosConfig config) throws IOException {
		// The file is read in EUGraphLightIO's format.
		EUBiGraphImpl graph = EUGraphLightIO.deserialize(config.getGraphLocation());

		// with "init-weighter" false the graph keeps the weights read from the file
		ContextImpl context = new ContextImpl(graph, config.getWeighter(), config.isInitWeighter());
		context.setCostCauser(config.getCostCauser());

		GraphSearchImpl graphSearch = new GraphSearchImpl(graph, context);
		// The defaults are 5 for cursor cost and 10000 for thread time when these keys are not
		// set.
		graphSearch.setMaxPathCost(config.getMaxCursorCost());
		graphSearch.setMaxThreadTime(config.getMaxThreadTime());
		// The query limit comes from "min-trace-number", which defaults to 50.
		graphSearch.setMaxQueryNumber(config.getMinTraceNumber());
		return graphSearch;
	}
}
