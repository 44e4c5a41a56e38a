package dfki.km.simrec.exact;

import dfki.km.simrec.exact.graph.search.CostCauserImpl;

/**
 * The cost hook of the searches over the SimRec graph. A step already costs its relation's and
 * node's weights (relation weights from the relation relevancies, hub nodes weigh
 * Double.MAX_VALUE), in either direction alike, so it adds nothing.
 */
public class SimRecPathCostEstimator extends CostCauserImpl {
}
