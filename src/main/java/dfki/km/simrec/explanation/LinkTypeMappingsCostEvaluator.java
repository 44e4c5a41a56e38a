package dfki.km.simrec.explanation;

import dfki.km.simrec.GlobalConstants;

import org.neo4j.graphalgo.CostEvaluator;
import org.neo4j.graphdb.Direction;
import org.neo4j.graphdb.Relationship;

/**
 * Cost of a relationship from the relevancy (0..100) of its link type in
 * config/relationRelevancies.conf: 1 - relevancy/100, so more relevant link types are cheaper to
 * walk. A link type with no relevancy defined counts as relevancy 0 and so costs 1, as the other
 * back-ends weigh their edges.
 */
public class LinkTypeMappingsCostEvaluator implements CostEvaluator< Double >
{
    /**
     * The evaluator holds no state, so one shared instance serves every search.
     */
    protected static final LinkTypeMappingsCostEvaluator m_instance = new LinkTypeMappingsCostEvaluator();

    public static LinkTypeMappingsCostEvaluator instance()
    {
        return m_instance;
    }

    @Override
    public Double getCost( Relationship relationship, Direction direction )
    {
        // A relevancy of 80 gives cost 0.2, and a relevancy of 0 gives cost 1.
        return 1d - getRelevancy( relationship ) / 100d;
    }

    static double getRelevancy( Relationship relationship )
    {
        // The id is looked up as text, so a numeric property matches its decimal string.
        return GlobalConstants.staticRelationTypeId2RelationRelevancy.getFirstAsDouble( String.valueOf( relationship.getProperty( "linkTypeId" ) ), 0d );
    }
}
