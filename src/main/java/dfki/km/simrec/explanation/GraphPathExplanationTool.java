/*
 * Finds and explains connections between music entities stored in an embedded Neo4j graph. A
 * static initializer opens the graph database, its exact-match "nodes" index and a JDBM file whose
 * two tree maps turn track ids into recording ids and release ids into release-group ids; every
 * instance uses these static handles. Nodes are looked up by graph id, by lowercased name or by
 * MusicBrainz id plus type, where track and release ids are first swapped for their reference id.
 * Path queries build a FilteringPathExpander over MB_RELATION edges and pass it to a Neo4j
 * shortest-path finder or to PrunableDijkstra, and Simplifier turns the resulting paths and nodes
 * into maps of strings for callers.
 */
package dfki.km.simrec.explanation;

import de.dfki.inquisitor.collections.FilteringIteratorWrapper;
import de.dfki.inquisitor.collections.TwoValuesHolder;
import de.dfki.inquisitor.processes.StopWatch;
import de.dfki.inquisitor.text.StringUtils;

import dfki.km.simrec.GlobalConstants;
import dfki.km.simrec.remote.DelightHandler;
import dfki.km.simrec.util.Beautifier;
import dfki.km.simrec.util.CheckSimfyMusicbrainzDBs;
import dfki.km.simrec.util.Simplifier;

import java.util.AbstractMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.jdbm.DB;
import org.apache.jdbm.DBMaker;
import org.neo4j.graphalgo.CostEvaluator;
import org.neo4j.graphalgo.GraphAlgoFactory;
import org.neo4j.graphalgo.PathFinder;
import org.neo4j.graphdb.Direction;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.NotFoundException;
import org.neo4j.graphdb.Path;
import org.neo4j.graphdb.PathExpander;
import org.neo4j.graphdb.Relationship;
import org.neo4j.graphdb.factory.GraphDatabaseFactory;
import org.neo4j.graphdb.index.Index;
import org.neo4j.graphdb.index.IndexHits;
import org.neo4j.graphdb.traversal.BranchState;
import org.neo4j.helpers.collection.MapUtil;
import org.neo4j.kernel.Traversal;

@DelightHandler(name = "Neo4jGraphPathExplanationTool")
public class GraphPathExplanationTool
{
    /**
     * Shared index of graph nodes, queried by the "name" key with lowercased text and by the
     * "musicBrainzId" key; it is assigned in the static initializer and stays null if that
     * initializer fails first.
     */
    protected static Index<Node> m_graphDBNodeIndex;
    protected static GraphDatabaseService m_graphDB;
    protected static DB jdbmDB;
    /**
     * Persistent map from a MusicBrainz track id to its recording id, read only by
     * getReferenceMusicBrainzId; the release map below plays the same role for release groups.
     */
    public static Map<Long, Long> hsTrackId2RecordingId;
    public static Map<Long, Long> hsReleaseId2ReleaseGroupId;

    /**
     * Runs once when the class loads, before any instance exists. globalInit comes first because
     * the database, traversal config and JDBM paths are all read from GlobalConstants. Any
     * Throwable is logged and swallowed, so the class still loads and the fields not yet assigned
     * stay null, making later lookups fail at the point of use.
     */
    static
    {
        try
        {
            GlobalConstants.globalInit();

            m_graphDB = new GraphDatabaseFactory().newEmbeddedDatabaseBuilder( GlobalConstants.strNeo4JPath )
                    .loadPropertiesFromFile( GlobalConstants.strNeo4JTraversalConfigPath )
                    .newGraphDatabase();
            // An exact Lucene index matches whole values only, so lookups below pass names already
            // lowercased and only find entries stored that way.
            m_graphDBNodeIndex = m_graphDB.index().forNodes( "nodes", MapUtil.stringMap( "provider", "lucene", "type", "exact" ) );

            // Registered right after the graph opens, so the graph is shut down at VM exit even if
            // opening the JDBM file below then fails.
            registerShutdownHook();

            // Transactions and locking are switched off and closeOnExit closes the file when the
            // VM exits; this class only reads the two maps.
            jdbmDB = DBMaker.openFile( GlobalConstants.strJDBMPath ).disableTransactions().disableLocking().closeOnExit().make();
            hsTrackId2RecordingId = jdbmDB.getTreeMap( "trackId2RecordingId" );
            hsReleaseId2ReleaseGroupId = jdbmDB.getTreeMap( "releaseId2ReleaseGroupId" );
        }
        catch ( Throwable ex ) { Logger.getLogger( GraphPathExplanationTool.class.getName() ).log( Level.SEVERE, "Error", ex ); }
    }

    /**
     * Wraps another expander and removes relationships whose far node must not appear in a path.
     * It is an inner class, so it can only be created from an instance of the enclosing tool.
     */
    protected class FilteringPathExpander< T > implements PathExpander< T >
    {
        /**
         * Both sets are checked against the far node's name and type after lowercasing, so their
         * entries must be lowercase to match; they start empty and stay empty when the constructor
         * receives null.
         */
        protected HashSet< String >                 m_hsNodeNames2Ignore          = new HashSet< String >();
        protected HashSet< String >                 m_hsNodeTypes2Ignore          = new HashSet< String >();

        /**
         * Default expansion: only MB_RELATION edges, followed in both directions.
         */
        PathExpander< T >                           m_wrappedPathExpander         = Traversal.pathExpanderForTypes( GlobalConstants.MusicBrainzTypes.MB_RELATION, Direction.BOTH );
        /**
         * When true, a node that is not an artist may only be followed by an artist, so no path
         * can hold two non-artist nodes in a row; artists themselves may be followed by anything.
         */
        public boolean                              m_bUseArtistPatternFlag       = false;                                                                                                     // per default,
                                                                                                                                                                                    // don't use
                                                                                                                                                                                    // artist pattern

        public FilteringPathExpander( HashSet< String > hsNodeNames2Ignore, HashSet< String > hsNodeTypes2Ignore )
        {
            // The given sets are kept by reference, not copied, so later changes by the caller
            // also change what this expander filters.
            if( hsNodeNames2Ignore != null ) m_hsNodeNames2Ignore = hsNodeNames2Ignore;
            if( hsNodeTypes2Ignore != null ) m_hsNodeTypes2Ignore = hsNodeTypes2Ignore;
        }

        public FilteringPathExpander( HashSet< String > hsNodeNames2Ignore, HashSet< String > hsNodeTypes2Ignore, PathExpander< T > wrappedPathExpander )
        {
            if( hsNodeNames2Ignore != null ) m_hsNodeNames2Ignore = hsNodeNames2Ignore;
            if( hsNodeTypes2Ignore != null ) m_hsNodeTypes2Ignore = hsNodeTypes2Ignore;
            // Replaces the default MB_RELATION expander; reverse() relies on this constructor to
            // carry the reversed wrapped expander.
            m_wrappedPathExpander = wrappedPathExpander;
        }

        @Override
        public Iterable< Relationship > expand( final Path path, BranchState< T > state )
        {
            // Read once per expansion; a node without a nodeType counts as "", which is not an
            // artist and so demands an artist next when the pattern is on.
            final String strEndNodeType = path.endNode().getProperty( "nodeType", "" ).toString();
            final boolean bNextMustBeArtist = ! "artist".equals( strEndNodeType ); // true, if the end node is no artist, so the next node
                                                                                   // has to be one (when the artist pattern is used)
            final Iterator< Relationship > itExpandedRelations = m_wrappedPathExpander.expand( path, state ).iterator();

            return new Iterable< Relationship >()
            {
                public Iterator< Relationship > iterator()
                {
                    return new FilteringIteratorWrapper< Relationship >( itExpandedRelations )
                    {
                        // Returning true drops the relationship. The checks run in order: artist
                        // pattern, ignored name, ignored type. Example with the pattern on and a
                        // non-artist end node: a neighbour of type "recording" is dropped at the
                        // first check, while an artist named "Various Artists" passes it and is
                        // dropped by name when "various artists" is in the ignore set.
                        public boolean filterEntry( Relationship relationship2check )
                        {
                            Node possibleNextNode = relationship2check.getOtherNode( path.endNode() );

                            if( bNextMustBeArtist && m_bUseArtistPatternFlag )
                            {
                                // Compared case-sensitively, unlike the ignore checks below, so
                                // only the exact value "artist" satisfies the pattern.
                                String strEndNodeType = possibleNextNode.getProperty( "nodeType", "" ).toString();
                                if( ! "artist".equals( strEndNodeType ) ) return true; // filter
                            }

                            // A node without a name skips this check and can only be dropped by
                            // the pattern or its type.
                            Object oName = possibleNextNode.getProperty( "name", null );
                            if( oName != null )
                            {
                                String strName = oName.toString().toLowerCase();
                                if( m_hsNodeNames2Ignore.contains( strName ) ) return true; // filter
                            }

                            Object oNodeType = possibleNextNode.getProperty( "nodeType", null );
                            if( oNodeType != null )
                            {
                                String strNodeType = oNodeType.toString().toLowerCase();
                                if( m_hsNodeTypes2Ignore.contains( strNodeType ) ) return true; // filter
                            }

                            return false;
                        }
                    };
                }
            };
        }

        /**
         * Gives the reverse direction the same ignore sets and pattern flag, so a search that also
         * expands from the target end filters both sides in the same way.
         */
        @Override
        public PathExpander< T > reverse()
        {
            FilteringPathExpander< T > filteringPathExpander = new FilteringPathExpander< T >( m_hsNodeNames2Ignore, m_hsNodeTypes2Ignore,
                                                                                               m_wrappedPathExpander.reverse() );
            filteringPathExpander.m_bUseArtistPatternFlag = m_bUseArtistPatternFlag;
            return filteringPathExpander;
        }
    }

    /**
     * Demonstration run: prints the nodes found for a series of names and two MusicBrainz ids,
     * times the lookups, then computes two cheapest paths and prints them. Each iterator().next()
     * below throws if its name has no matching node.
     */
    public static void main( String[] args )
    {
        GraphPathExplanationTool explanationTool = new GraphPathExplanationTool();

        long startTime = StopWatch.startAndPrintTime();

        String strName = "Emilie Autumn";
        Set< Node > nodeIds = explanationTool.getNodes4Name( strName, "artist" );
        System.out.println( strName + ": " + Beautifier.path2String( nodeIds ) );

        strName = "Thank God I\'m Pretty";
        nodeIds = explanationTool.getNodes4Name( strName, null );
        System.out.println( strName + ": " + Beautifier.path2String( nodeIds ) );

        strName = "Spiritual Front";
        nodeIds = explanationTool.getNodes4Name( strName, null );
        System.out.println( strName + ": " + Beautifier.path2String( nodeIds ) );

        strName = "Your Sex Is the Scar (feat. Spiritual Front)";
        nodeIds = explanationTool.getNodes4Name( strName, null );
        System.out.println( strName + ": " + Beautifier.path2String( nodeIds ) );

        strName = "Ordo Rosarius Equilibrio";
        nodeIds = explanationTool.getNodes4Name( strName, null );
        System.out.println( strName + ": " + Beautifier.path2String( nodeIds ) );

        strName = "Dream II";
        nodeIds = explanationTool.getNodes4Name( strName, null );
        System.out.println( strName + ": " + Beautifier.path2String( nodeIds ) );

        strName = "Grendel";
        nodeIds = explanationTool.getNodes4Name( strName, "artist" );
        System.out.println( strName + ": " + Beautifier.path2String( nodeIds ) );

        strName = "Shortwired (The Synthetic Dream Foundation remix)";
        nodeIds = explanationTool.getNodes4Name( strName, null );
        System.out.println( strName + ": " + Beautifier.path2String( nodeIds ) );

        strName = "The Synthetic Dream Foundation";
        nodeIds = explanationTool.getNodes4Name( strName, null );
        System.out.println( strName + ": " + Beautifier.path2String( nodeIds ) );

        strName = "Hannah Fury";
        nodeIds = explanationTool.getNodes4Name( strName, null );
        System.out.println( strName + ": " + Beautifier.path2String( nodeIds ) );

        strName = "Satyriasis: Somewhere Between Equilibrium and Nihilism";
        nodeIds = explanationTool.getNodes4Name( strName, null );
        System.out.println( strName + ": " + Beautifier.path2String( nodeIds ) );

        Long lMbId = 174596l;
        nodeIds = explanationTool.getNodes4MusicbrainzId( lMbId );
        System.out.println( lMbId + " mbId SpritualFront: " + Beautifier.path2String( nodeIds ) );

        lMbId = 4911584l;
        nodeIds = explanationTool.getNodes4MusicbrainzId( lMbId );
        System.out.println( lMbId + " mbId Your Sex Is the Scar (feat. Spiritual Front): " + Beautifier.path2String( nodeIds ) );

        // The returned value is reused as the start time of the next measured section.
        startTime = StopWatch.stopAndPrintDistance( startTime );
        Node node4Emilie = explanationTool.getNodes4Name( "Emilie Autumn", "artist" ).iterator().next();
        System.out.println( node4Emilie.getId() );
        Node node2Hannah = explanationTool.getNodes4Name( "Ordo Rosarius Equilibrio", null ).iterator().next();
        System.out.println( node2Hannah.getId() );
        startTime = StopWatch.stopAndPrintDistance( startTime );

        Path cheapestPath = explanationTool.getCheapestPathBetween( node4Emilie, node2Hannah, false );
        // Same search through the public id-based overload, ending at a fixed graph node id and
        // returning the simplified form instead of a Path.
        LinkedList< Map< String, String > > cheapestPathSimple = explanationTool.getCheapestPathBetween( node4Emilie.getId(), 9110645l );
        StopWatch.stopAndPrintDistance( startTime );

        System.out.println( "RESULT PATH:)" );
        System.out.println( Beautifier.path2String( cheapestPath ) );

        System.out.println( "RESULT PathSimple:)" );
        System.out.println( Beautifier.path2String( cheapestPathSimple ) );

        System.out.println( "finished" );
    }

    /**
     * Only the graph database is shut down here; the JDBM file relies on its own closeOnExit
     * setting from the static initializer.
     */
    protected static void registerShutdownHook()
    {
        // Registers a shutdown hook for the Neo4j instance so that it
        // shuts down nicely when the VM exits (even if you "Ctrl-C" the
        // running example before it's completed)
        Runtime.getRuntime().addShutdownHook( new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    if( m_graphDB != null ) m_graphDB.shutdown();
                }
                catch ( Exception ex )
                {
                    // Failures while shutting down are logged and not rethrown, so other shutdown
                    // hooks still run.
                    Logger.getLogger( CheckSimfyMusicbrainzDBs.class.getName() ).log( Level.SEVERE, "Error", ex );
                }
            }
        } );
    }

    /**
     * getNodeById throws NotFoundException for an unknown id, unlike getNodeObj4NodeId, which
     * returns null.
     */
    public LinkedList< Map< String, String > > getCheapestPathBetween( Long lNodeId1, Long lNodeId2 )
    {
        Node node1 = m_graphDB.getNodeById( lNodeId1 );
        Node node2 = m_graphDB.getNodeById( lNodeId2 );
        Path cheapestPathBetween = getCheapestPathBetween( node1, node2, false );
        return Simplifier.path2SimpleStrings( cheapestPathBetween );
    }

    /**
     * Ids are resolved through getNodeObj4MusicBrainzId, so "track" and "release" ids are first
     * mapped to recording and release-group nodes; an id with no matching node gives a null node
     * here.
     */
    public LinkedList< Map< String, String > > getCheapestPathBetween( Long lMusicBrainzId1, String strNodeType1, Long lMusicBrainzId2, String strNodeType2 )
    {
        Node node1 = getNodeObj4MusicBrainzId( lMusicBrainzId1, strNodeType1 );
        Node node2 = getNodeObj4MusicBrainzId( lMusicBrainzId2, strNodeType2 );
        Path cheapestPathBetween = getCheapestPathBetween( node1, node2, false );
        return Simplifier.path2SimpleStrings( cheapestPathBetween );
    }

    /**
     * Weighted search: PrunableDijkstra with costs from LinkTypeMappingsCostEvaluator and the
     * ignore sets held as static fields of PrunableDijkstra. The artist pattern keeps its default
     * of off here, unlike the shortest-path methods below. bDebugLogs only switches the finder's
     * debug output.
     */
    Path getCheapestPathBetween( Node node1, Node node2, boolean bDebugLogs )
    {
        PathExpander pathExpander = new FilteringPathExpander( PrunableDijkstra.m_hsNodeNames2Ignore, PrunableDijkstra.m_hsNodeTypes2Ignore );
        CostEvaluator< Double > costEvaluator = LinkTypeMappingsCostEvaluator.instance();
        PathFinder< org.neo4j.graphalgo.WeightedPath > pathFinder = new PrunableDijkstra( pathExpander, costEvaluator, 60 );
        if( pathFinder instanceof PrunableDijkstra ) ( (PrunableDijkstra) pathFinder ).setDebugLogs( bDebugLogs );

        boolean bAllPaths4Debugging = false;
        if( bAllPaths4Debugging == false ) return pathFinder.findSinglePath( node1, node2 );
        else
        {
            int i = 0;
            Iterable< org.neo4j.graphalgo.WeightedPath > allPaths = pathFinder.findAllPaths( node1, node2 );
            for ( Path path : allPaths )
            {

                System.out.println( i++ + ": " + Beautifier.path2String( path ) );
            }

            return null;
        }
    }

    /**
     * Flattens the node found by MusicBrainz id and type into a string map via Simplifier.
     */
    public Map< String, String > getNode4MusicBrainzId( Long lMusicBrainzId, String strNodeType )
    {
        return Simplifier.nodeOrRelation2SimpleStrings( getNodeObj4MusicBrainzId( lMusicBrainzId, strNodeType ) );
    }

    /**
     * Returns null for a null or unknown id instead of throwing.
     */
    public Map< String, String > getNode4NodeId( Long lNodeId )
    {
        Node nodeById = getNodeObj4NodeId( lNodeId );
        if( nodeById == null ) return null;
        return Simplifier.nodeOrRelation2SimpleStrings( nodeById );
    }

    /**
     * Returns the internal graph id, or null when no node matches the MusicBrainz id and type.
     */
    public Long getNodeId4MusicBrainzId( Long lMusicBrainzId, String strNodeType )
    {
        Node node = getNodeObj4MusicBrainzId( lMusicBrainzId, strNodeType );
        if( node == null ) return null;
        return node.getId();
    }

    /**
     * Returns null for a null name and an empty set when nothing matches. Unlike getNodes4Name, a
     * blank or whitespace-only type also disables type filtering; otherwise the stored nodeType
     * must equal the given type exactly, including case.
     */
    public Set< Long > getNodeIds4Name( String strName, String strNodeType )
    {
        if( strName == null ) return null;

        IndexHits< Node > nodesWithId = m_graphDBNodeIndex.get( "name", strName.toLowerCase() );
        HashSet< Long > hsNodeIds = new HashSet< Long >();
        for ( Node nodeWithId : nodesWithId )
        {
            if( StringUtils.nullOrWhitespace( strNodeType ) == false ) if( strNodeType.equals( nodeWithId.getProperty( "nodeType", null ) ) == false ) continue;
            hsNodeIds.add( nodeWithId.getId() );
        }

        return hsNodeIds;
    }

    /**
     * Throws NotFoundException when no node has the given id.
     */
    public List< Map.Entry< Map< String, String >, Map< String, String >>> getNodeNeighbours( Long lStartNodeId )
    {
        Node node = m_graphDB.getNodeById( lStartNodeId );
        return getNodeNeighbours( node );
    }

    /**
     * Resolves the node through the same MusicBrainz id mapping as the path queries.
     */
    public List< Map.Entry< Map< String, String >, Map< String, String >>> getNodeNeighbours( Long lMusicBrainzId, String strNodeType )
    {
        Node node = getNodeObj4MusicBrainzId( lMusicBrainzId, strNodeType );
        return getNodeNeighbours( node );
    }

    List< Map.Entry< Map< String, String >, Map< String, String >>> getNodeNeighbours( Node startNode )
    {
        return getNodeNeighbours( startNode, Direction.BOTH );
    }

    /**
     * One entry per relationship of the start node in the given direction: the key is the
     * flattened relationship, the value the flattened node at its other end, in the order Neo4j
     * returns the relationships.
     */
    List< Map.Entry< Map< String, String >, Map< String, String >>> getNodeNeighbours( Node startNode, Direction direction )
    {
        List< Map.Entry< Map< String, String >, Map< String, String >>> llRelation2NodeTuples = new LinkedList< Map.Entry< Map< String, String >, Map< String, String >>>();
        for ( Relationship relation : startNode.getRelationships( direction ) )
        {
            Map< String, String > hsRelation = Simplifier.nodeOrRelation2SimpleStrings( relation );
            Map< String, String > hsNode = Simplifier.nodeOrRelation2SimpleStrings( relation.getOtherNode( startNode ) );
            llRelation2NodeTuples.add( new AbstractMap.SimpleEntry< Map< String, String >, Map< String, String >>( hsRelation, hsNode ) );
        }

        return llRelation2NodeTuples;
    }

    /**
     * Maps the id first, then queries the index. Example: type "track" and id 100 with 100 → 555
     * in the track map gives a search for musicBrainzId 555 that keeps the first node of type
     * "recording". A null type leaves the id unchanged and accepts any node type.
     */
    Node getNodeObj4MusicBrainzId( Long lMusicBrainzId, String strNodeType )
    {
        if( lMusicBrainzId == null ) return null;

        TwoValuesHolder< Long, String > referenceId2Type = getReferenceMusicBrainzId( lMusicBrainzId, strNodeType );

        // get nodes with this musicBrainzId
        IndexHits< Node > nodesWithId = m_graphDBNodeIndex.get( "musicBrainzId", referenceId2Type.getFirst() );

        // With a type, the first hit whose nodeType equals the mapped type wins, and the hits are
        // closed early because the loop stops there; if none matches, the result is null.
        if( strNodeType != null )
        {
            for ( Node nodeWithId : nodesWithId )
            {
                if( referenceId2Type.getSecond().equals( nodeWithId.getProperty( "nodeType", null ) ) )
                {
                    nodesWithId.close();
                    return nodeWithId;
                }
            }

            return null;
        }

        // Without a type, getSingle returns null for no hit and throws if several nodes share the
        // id.
        return nodesWithId.getSingle();
    }

    /**
     * Turns Neo4j's NotFoundException into null, so callers can test for absence.
     */
    Node getNodeObj4NodeId( Long nodeId )
    {
        if( nodeId == null ) return null;

        try
        {
            return m_graphDB.getNodeById( nodeId );
        }
        catch( NotFoundException e )
        {
            return null;
        }
    }

    /**
     * Returns every node with this MusicBrainz id, whatever its type and without the track or
     * release mapping; the id is queried as its decimal string.
     */
    Set< Node > getNodes4MusicbrainzId( Long lMusicBrainzId )
    {
        if( lMusicBrainzId == null ) return null;

        // get nodes with this musicBrainzId
        IndexHits< Node > nodesWithId = m_graphDBNodeIndex.get( "musicBrainzId", String.valueOf( lMusicBrainzId ) );

        HashSet< Node > hsNodeIds = new HashSet< Node >();
        for ( Node nodeWithId : nodesWithId )
            hsNodeIds.add( nodeWithId );

        return hsNodeIds;
    }

    /**
     * Same name lookup as getNodeIds4Name but returns nodes; here only a null type disables
     * filtering, so an empty string filters by an empty type.
     */
    Set< Node > getNodes4Name( String strName, String strNodeType )
    {
        if( strName == null ) return null;

        IndexHits< Node > nodesWithId = m_graphDBNodeIndex.get( "name", strName.toLowerCase() );
        HashSet< Node > hsNodeIds = new HashSet< Node >();
        for ( Node nodeWithId : nodesWithId )
        {
            if( strNodeType != null && strNodeType.equals( nodeWithId.getProperty( "nodeType", null ) ) == false ) continue;
            hsNodeIds.add( nodeWithId );
        }

        return hsNodeIds;
    }

    /**
     * Type comparison ignores case. Example: ("Release", 8) with 8 absent from the release map
     * returns (8, "releasegroup"); a mapped id replaces 8. Any other type, including null, is
     * returned unchanged with the original id.
     */
    protected TwoValuesHolder< Long, String > getReferenceMusicBrainzId( Long lMusicBrainzId, String strNodeType )
    {
        if( "track".equalsIgnoreCase( strNodeType ) )
        {
            Long lRefId = hsTrackId2RecordingId.get( lMusicBrainzId );
            if( lRefId == null ) lRefId = lMusicBrainzId;
            return new TwoValuesHolder< Long, String >( lRefId, "recording" );
        }
        else if( "release".equalsIgnoreCase( strNodeType ) )
        {
            Long lRefId = hsReleaseId2ReleaseGroupId.get( lMusicBrainzId );
            if( lRefId == null ) lRefId = lMusicBrainzId;
            return new TwoValuesHolder< Long, String >( lRefId, "releasegroup" );
        }
        else return new TwoValuesHolder< Long, String >( lMusicBrainzId, strNodeType ); // nothing to replace
    }

    /**
     * Unweighted variant: it counts hops, turns the artist pattern on and ignores only nodes named
     * "various artists".
     */
    public LinkedList< Map< String, String > > getShortestPathBetween( Long lNodeId1, Long lNodeId2 )
    {
        Node node1 = m_graphDB.getNodeById( lNodeId1 );
        Node node2 = m_graphDB.getNodeById( lNodeId2 );
        Path shortestPathBetween = getShortestPathBetween( node1, node2, true );
        return Simplifier.path2SimpleStrings( shortestPathBetween );
    }

    public LinkedList< Map< String, String > > getShortestPathBetween( Long lMusicBrainzId1, String strNodeType1, Long lMusicBrainzId2, String strNodeType2 )
    {
        Node node1 = getNodeObj4MusicBrainzId( lMusicBrainzId1, strNodeType1 );
        Node node2 = getNodeObj4MusicBrainzId( lMusicBrainzId2, strNodeType2 );
        Path shortestPathBetween = getShortestPathBetween( node1, node2, true );
        return Simplifier.path2SimpleStrings( shortestPathBetween );
    }

    /**
     * Each shortest path is simplified into a list of maps; paths whose simplified lists are equal
     * collapse into one entry of the set.
     */
    public Set< LinkedList< Map< String, String >>> getShortestPathsBetween( Long lNodeId1, Long lNodeId2 )
    {
        Node node1 = m_graphDB.getNodeById( lNodeId1 );
        Node node2 = m_graphDB.getNodeById( lNodeId2 );
        HashSet< LinkedList< Map< String, String >>> hsPaths = new HashSet< LinkedList< Map< String, String >>>();
        for ( Path shortestPath : getShortestPathsBetween( node1, node2, true ) )
        {
            hsPaths.add( Simplifier.path2SimpleStrings( shortestPath ) );
        }

        return hsPaths;
    }

    public Set< LinkedList< Map< String, String >>> getShortestPathsBetween( Long lMusicBrainzId1, String strNodeType1, Long lMusicBrainzId2, String strNodeType2 )
    {
        Node node1 = getNodeObj4MusicBrainzId( lMusicBrainzId1, strNodeType1 );
        Node node2 = getNodeObj4MusicBrainzId( lMusicBrainzId2, strNodeType2 );
        HashSet< LinkedList< Map< String, String >>> hsPaths = new HashSet< LinkedList< Map< String, String >>>();
        for ( Path shortestPath : getShortestPathsBetween( node1, node2, true ) )
        {
            hsPaths.add( Simplifier.path2SimpleStrings( shortestPath ) );
        }

        return hsPaths;
    }

    /**
     * Neo4j's shortestPath finder with a maximum depth of 60 relationships, returning every path
     * of the minimal length; the expander ignores "various artists" and applies the artist pattern
     * when requested.
     */
    Iterable< Path > getShortestPathsBetween( Node node1, Node node2, boolean bUseArtistPattern )
    {
        HashSet< String > hsNodeNames2Ignore = new HashSet< String >();
        hsNodeNames2Ignore.add( "various artists" );
        FilteringPathExpander pathExpander = new FilteringPathExpander( hsNodeNames2Ignore, null );
        pathExpander.m_bUseArtistPatternFlag = bUseArtistPattern;
        PathFinder< Path > pathFinder = GraphAlgoFactory.shortestPath( pathExpander, 60 );
        return pathFinder.findAllPaths( node1, node2 );
    }

    /**
     * Same setup as above, but only one shortest path is returned, or null when none exists within
     * the depth limit.
     */
    Path getShortestPathBetween( Node node1, Node node2, boolean bUseArtistPattern )
    {
        HashSet< String > hsNodeNames2Ignore = new HashSet< String >();
        hsNodeNames2Ignore.add( "various artists" );
        FilteringPathExpander pathExpander = new FilteringPathExpander( hsNodeNames2Ignore, null );
        pathExpander.m_bUseArtistPatternFlag = bUseArtistPattern;
        PathFinder< Path > pathFinder = GraphAlgoFactory.shortestPath( pathExpander, 60 );
        return pathFinder.findSinglePath( node1, node2 );
    }

    public LinkedList< Map< String, String > > getShortestWeightedPathBetween( Long lNodeId1, Long lNodeId2 )
    {
        Node node1 = m_graphDB.getNodeById( lNodeId1 );
        Node node2 = m_graphDB.getNodeById( lNodeId2 );
        Path shortestPathBetween = getShortestWeightedPathBetween( node1, node2, true );
        return Simplifier.path2SimpleStrings( shortestPathBetween );
    }

    public LinkedList< Map< String, String > > getShortestWeightedPathBetween( Long lMusicBrainzId1, String strNodeType1, Long lMusicBrainzId2, String strNodeType2 )
    {
        Node node1 = getNodeObj4MusicBrainzId( lMusicBrainzId1, strNodeType1 );
        Node node2 = getNodeObj4MusicBrainzId( lMusicBrainzId2, strNodeType2 );
        Path shortestPathBetween = getShortestWeightedPathBetween( node1, node2, true );
        return Simplifier.path2SimpleStrings( shortestPathBetween );
    }

    /**
     * Takes all shortest paths by hop count and keeps the one that PathEvaluator rates most
     * relevant.
     */
    Path getShortestWeightedPathBetween( Node node1, Node node2, boolean bUseArtistPattern )
    {
        HashSet< String > hsNodeNames2Ignore = new HashSet< String >();
        hsNodeNames2Ignore.add( "various artists" );
        FilteringPathExpander pathExpander = new FilteringPathExpander( hsNodeNames2Ignore, null );
        pathExpander.m_bUseArtistPatternFlag = bUseArtistPattern;

        // all shortest paths between both nodes are retrieved, the most relevant one is kept
        PathFinder< Path > pathFinder = GraphAlgoFactory.shortestPath( pathExpander, 60 );
        Iterable< Path > allPaths = pathFinder.findAllPaths( node1, node2 );

        Double dBestRelevancy = 0.0d;
        Path bestPath = null;

        for( Path path : allPaths )
        {
            Double dRelevancyOfPath = PathEvaluator.getPathRelevancy( path );

            // Strictly greater, so ties keep the earlier path. Example: relevancies 0.3, 0.7, 0.7
            // keep the second path. If no path exists or none scores above 0.0, bestPath stays
            // null.
            if( dRelevancyOfPath > dBestRelevancy )
            {
                dBestRelevancy = dRelevancyOfPath;
                bestPath = path;
            }
        }

        // This WeightedPath is the class from this package, not org.neo4j.graphalgo.WeightedPath,
        // and carries the relevancy as its weight; it is built even when bestPath is null.
        return new WeightedPath( bestPath, dBestRelevancy );
    }
}
