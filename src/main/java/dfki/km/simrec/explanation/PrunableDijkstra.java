package dfki.km.simrec.explanation;

import dfki.km.simrec.util.Beautifier;

import java.util.HashSet;
import java.util.Iterator;

import org.neo4j.graphalgo.CostEvaluator;
import org.neo4j.graphalgo.PathFinder;
import org.neo4j.graphalgo.WeightedPath;
import org.neo4j.graphalgo.impl.util.BestFirstSelectorFactory;
import org.neo4j.graphalgo.impl.util.StopAfterWeightIterator;
import org.neo4j.graphdb.Direction;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Path;
import org.neo4j.graphdb.PathExpander;
import org.neo4j.graphdb.traversal.Evaluation;
import org.neo4j.graphdb.traversal.Evaluator;
import org.neo4j.graphdb.traversal.Evaluators;
import org.neo4j.graphdb.traversal.TraversalBranch;
import org.neo4j.graphdb.traversal.TraversalDescription;
import org.neo4j.graphdb.traversal.TraversalMetadata;
import org.neo4j.graphdb.traversal.Traverser;
import org.neo4j.helpers.collection.IteratorUtil;
import org.neo4j.kernel.Traversal;
import org.neo4j.kernel.Uniqueness;

/**
 * Dijkstra algorithm for graphs with non negative relationship weights
 */
public class PrunableDijkstra implements PathFinder<WeightedPath>
{
    protected boolean m_DebugLogs = false;

    public boolean getDebugLogs()
    {
        return m_DebugLogs;
    }

    public PrunableDijkstra setDebugLogs(boolean debugLogs)
    {
        m_DebugLogs = debugLogs;
        return this;
    }

    /**
     * Orders branches by accumulated cost, so the cheapest partial path is expanded first.
     */
    public class SelectorFactory extends BestFirstSelectorFactory<Double, Double>
    {
        protected final CostEvaluator<Double> evaluator;

        public SelectorFactory(CostEvaluator<Double> evaluator)
        {
            this.evaluator = evaluator;
        }

        /**
         * Accumulates the cost of paths.
         */
        @Override
        protected Double addPriority(final TraversalBranch source, Double currentAggregatedValue,
                                     Double value)
        {
            // A null current total or step cost counts as zero instead of failing the addition.
            return withDefault(currentAggregatedValue, 0d) + withDefault(value, 0d);
        }

        protected long m_lCalculatedValuesCount = 0L;

        @Override
        protected Double calculateValue(final TraversalBranch nextBranch)
        {
            // Will return zero if called on start position, where length == 0.
            Double dValue = (nextBranch.length() == 0) ? 0.0d : evaluator.getCost(nextBranch.lastRelationship(),
                                                                                  Direction.OUTGOING);
            m_lCalculatedValuesCount++;

            // Progress line every 10000 evaluated branches; the counter lives per factory, so it
            // restarts on each findAllPaths call.
            if((m_lCalculatedValuesCount % 10000L) == 0) System.out.println("evaluated " + m_lCalculatedValuesCount + " paths");

            if(m_DebugLogs)
            {
                System.out.print(m_lCalculatedValuesCount + ". branch(" + nextBranch.length() + "," + dValue + "): ");
                System.out.println(Beautifier.path2String(nextBranch));
            }

            return dValue;
        }

        /**
         * {@inheritDoc}
         *
         * @return zero as start value.
         */
        @Override
        protected Double getStartData()
        {
            return 0.0d;
        }
        protected <T> T withDefault(T valueOrNull, T valueIfNull)
        {
            if(valueOrNull == null) System.out.println("default!!!!!!!!");

            return valueOrNull != null ? valueOrNull : valueIfNull;
        }
    }

    /**
     * Uniqueness NONE lets a node be reached by many branches, so the best-first order, not
     * visited-marking, keeps the search finite toward the cheapest path.
     */
    protected final static TraversalDescription m_traversalDescription = Traversal.description().uniqueness(Uniqueness.NONE);
    protected final CostEvaluator<Double>       costEvaluator;
    protected final PathExpander                expander;
    protected Traverser                         lastTraverser;
    /**
     * Zero or below means no depth limit.
     */
    protected int                               m_iMaxDepth = 0;


    /**
     * Create a new Path finder that uses the supplied
     * {@link CostEvaluator} to determine cost.
     *
     * @param costEvaluator implementation of CostEvaluator for weighted paths.
     */
    public PrunableDijkstra(PathExpander expander, CostEvaluator<Double> costEvaluator)
    {
        this.expander      = expander;
        this.costEvaluator = costEvaluator;
    }

    /**
     * Create a new Path finder that uses the supplied
     * {@link CostEvaluator} to determine cost.
     *
     * @param costEvaluator implementation of CostEvaluator for weighted paths.
     * @param iMaxDepth how many hops you want traverse
     */
    public PrunableDijkstra(PathExpander expander, CostEvaluator<Double> costEvaluator, int iMaxDepth)
    {
        this.expander      = expander;
        this.costEvaluator = costEvaluator;
        m_iMaxDepth        = iMaxDepth;
    }

    /**
     * Shared across all instances; entries must be lowercase because names and types are
     * lowercased before lookup.
     */
    public static HashSet<String> m_hsNodeNames2Ignore = new HashSet<String>();
    public static HashSet<String> m_hsNodeTypes2Ignore = new HashSet<String>();

    static
    {
        // Paths through the node named "various artists" are cut, since it would link unrelated
        // artists cheaply.
        m_hsNodeNames2Ignore.add("various artists");
    }

    /**
     * {@inheritDoc}
     */
    public Iterable<WeightedPath> findAllPaths(final Node start, final Node end)
    {
        TraversalDescription localTraversalDescription = m_traversalDescription.expand(expander);
        localTraversalDescription = localTraversalDescription.order(new SelectorFactory(costEvaluator));

        // only include paths that end at the end node
        localTraversalDescription = localTraversalDescription.evaluator(Evaluators.includeWhereEndNodeIs(end));

        // cut off search at given depth
        if(m_iMaxDepth >= 1) localTraversalDescription = localTraversalDescription.evaluator(Evaluators.toDepth(m_iMaxDepth));

        // exclude and prune paths ending at ignored node names or node types
        localTraversalDescription = localTraversalDescription.evaluator(new Evaluator()
        {

            public Evaluation evaluate(Path path)
            {
                Node   endNode = path.endNode();

                // A node without a name or node type reads null there and is not pruned by it.
                Object oName   = endNode.getProperty("name", null);

                if(oName != null)
                {
                    String strName = oName.toString().toLowerCase();
                    // Pruning stops expansion through this node, not just exclusion from results.
                    if(m_hsNodeNames2Ignore.contains(strName)) return Evaluation.EXCLUDE_AND_PRUNE;
                }

                Object oNodeType = endNode.getProperty("nodeType", null);

                if(oNodeType != null)
                {
                    String strNodeType = oNodeType.toString().toLowerCase();
                    if(m_hsNodeTypes2Ignore.contains(strNodeType)) return Evaluation.EXCLUDE_AND_PRUNE;
                }

                return Evaluation.INCLUDE_AND_CONTINUE;
            }
        });

        // The traverser is kept so metadata() reports on the most recent search.
        final Traverser traverser = localTraversalDescription.traverse(start);
        lastTraverser = traverser;

        return new Iterable<WeightedPath>()
        {

            @Override
            public Iterator<WeightedPath> iterator()
            {
                // Yields paths until their weight exceeds the first found path's weight, giving
                // all equally cheap paths.
                return new StopAfterWeightIterator(traverser.iterator(), costEvaluator);
            }
        };
    }

    /**
     * {@inheritDoc}
     */
    public WeightedPath findSinglePath(Node start, Node end)
    {
        // Returns null when no path reaches the end node.
        return IteratorUtil.firstOrNull(findAllPaths(start, end));
    }

    /**
     * This returns metadata and statistics about the traversal that the last
     * call to {@link #findSinglePath(Node, Node)} or
     * {@link #findAllPaths(Node, Node)} made.
     *
     * @return the traversal metadata of the last traversal from this instance.
     */
    public TraversalMetadata metadata()
    {
        // Throws if no search has run yet, since lastTraverser is still null.
        return lastTraverser.metadata();
    }
}
