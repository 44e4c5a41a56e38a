package dfki.km.simrec.explanation;

import org.neo4j.graphdb.Path;
import org.neo4j.graphdb.Relationship;

/**
 * Relevancy of a path: the mean relevancy (0..100) of the link types along it, from the same table
 * the edge costs come from. A path without relationships has relevancy 0.
 */
public class PathEvaluator
{
    public static Double getPathRelevancy( Path path )
    {
        // This keeps the division below from dividing by zero.
        if( path.length() == 0 ) return 0d;

        double dRelevancySum = 0d;
        for ( Relationship relationship : path.relationships() )
            dRelevancySum += LinkTypeMappingsCostEvaluator.getRelevancy( relationship );

        // Relevancies of 60 and 80 over two relationships give 70.
        return dRelevancySum / path.length();
    }

    /**
     * The path as a WeightedPath carrying its relevancy, so that it is printed with it. Null stays
     * null, a WeightedPath is returned as it is.
     */
    public static Path getPathWithRelevancy( Path path )
    {
        if( path == null || path instanceof WeightedPath ) return path;

        return new WeightedPath( path, getPathRelevancy( path ) );
    }
}
