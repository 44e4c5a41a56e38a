/*
 * Runs an interactive console over the music graph: it prints a help text, then reads commands
 * from standard input line by line until end of input or "q". Each line is stripped of its command
 * prefixes (look, ap, reco) and its node-type prefixes. The rest is dispatched by its shape:
 * recommendation ids, a MusicBrainz id, one node id, two node ids for a path, or otherwise a name
 * search. A lookup of one node prints it and, unless "look" was given, its neighbour relations.
 * All queries go through the shared explanation tool, and printing uses that tool's static graph
 * and index searcher.
 */
package dfki.km.simrec.jade;

import de.dfki.inquisitor.collections.MultiValueHashMap;
import de.dfki.inquisitor.processes.StopWatch;
import de.dfki.inquisitor.text.StringUtils;
import de.dfki.km.horst.graph.search.SubGraph;

import dfki.km.simrec.GlobalConstants;
import dfki.km.simrec.util.RelationWithNode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GraphWalker
{
  /**
   * Shared singleton obtained once at class load; every query in main goes through it, while
   * printing reads the tool's static graph and index searcher directly.
   */
  protected static GraphPathExplanationTool  m_explanationTool = GraphPathExplanationTool.getSingleton();

  public static void main( String[] args ) throws Exception
  {
    // The help text is built once and printed at start and on every "help" line.
    StringBuilder strbHelpText = new StringBuilder();
    strbHelpText.append( "Show this help text:\n" );
    strbHelpText.append( " help\n" );
    strbHelpText.append( "Get node data:\n" );
    strbHelpText.append( " look <optional: nodeType> <nodeId or musicbrainzId or name>\n" );
    strbHelpText.append( " e.g. look 11350298, look c8bc9ad3-1df2-4c9b-9cf7-cf6fc60441dc, look emilie autumn, look person emilie autumn, look group ärzte\n" );
    strbHelpText.append( "Get neighbours:\n" );
    strbHelpText.append( " <musicbrainzId>, e.g. c8bc9ad3-1df2-4c9b-9cf7-cf6fc60441dc Can be ids from a: artist, label, recording, release, releasegroup, url, work\n" );
    strbHelpText.append( " <nodeId>, e.g. 11350298\n" );
    strbHelpText.append( "Get cheapest path:\n" );
    strbHelpText.append( " <nodeId> <nodeId>, e.g. 11350298 6584081\n" );
    strbHelpText.append( "Get all cheapest paths:\n" );
    strbHelpText.append( " ap <nodeId> <nodeId>, e.g. ap 11350298 6584081\n" );
    strbHelpText.append( "Get recommendation\n" );
    strbHelpText.append( " reco <optional: nodeType> <nodeId1> <nodeId2> ... <nodeIdN>, e.g. reco 11350298 6584081 1234567\n" );

    System.out.println( strbHelpText.toString() );

    BufferedReader reader = new BufferedReader( new InputStreamReader( System.in ) );

    String strLine;
    String[] strSplit;
    TypedVertex queryNode;
    Integer iNodeId;
    String strMusicBrainzId;
    // Each pass handles one line. Any exception from parsing or a query is logged by the catch at
    // the bottom and the loop goes on with the next line, so a bad id such as "12a" in a reco line
    // does not end the session.
    while( true )
    {
      try
      {
        String strReadLine = reader.readLine();
        // end of input
        if( strReadLine == null ) return;
        strLine = strReadLine.trim();

        if( StringUtils.nullOrWhitespace( strLine ) ) continue;
        if( strLine.equalsIgnoreCase( "help" ) )
        {
          System.out.println( strbHelpText.toString() );
          continue;
        }

        boolean bLookupWithoutNeighbours = false;
        // The prefixes are stripped in the fixed order look, ap, reco, so "look ap 1 2" sets both
        // flags, while "ap look 1 2" leaves "look" in the line and falls through to the name
        // search. Like the type prefixes below, each counts only as a whole word.
        if( ( strLine + " " ).startsWith( "look " ) )
        {
          bLookupWithoutNeighbours = true;
          strLine = strLine.replaceFirst( "look", "" ).trim();
        }

        boolean bAllPaths = false;
        if( ( strLine + " " ).startsWith( "ap " ) )
        {
          bAllPaths = true;
          strLine = strLine.replaceFirst( "ap", "" ).trim();
        }

        boolean bRecommendation = false;
        if( ( strLine + " " ).startsWith( "reco " ) )
        {
          bRecommendation = true;
          strLine = strLine.replaceFirst( "reco", "" ).trim();
        }

        // Types collected here restrict the recommendation results, and the name search uses one
        // of them. The loop repeats until no further prefix is found, so "person group emilie"
        // strips both types, while a repeated type such as the second "person" in "person person
        // x" stays in the line.
        HashSet<String> hsNodeTypes4Results = new HashSet<String>();
        boolean bNodeTypePrefixFound = true;
        while( bNodeTypePrefixFound )
        {
          bNodeTypePrefixFound = false;
          // A type name counts only as a whole word, so a name beginning with one keeps it.
          for( String strNodeTypePrefix : GlobalConstants.NodeTypes.hsNodeTypeName2Id.keySet() )
            if( ( strLine + " " ).startsWith( strNodeTypePrefix + " " ) && !hsNodeTypes4Results.contains( strNodeTypePrefix ) )
            {
              hsNodeTypes4Results.add( strNodeTypePrefix );
              strLine = strLine.replaceFirst( strNodeTypePrefix, "" ).trim();
              bNodeTypePrefixFound = true;
            }
        }

        // Quit is checked only after all prefixes are removed, so "look q" also ends the session.
        if( strLine.equalsIgnoreCase( "q" ) )
        {
          System.out.println( "quit" );
          return;
        }

        queryNode = null;
        if( bRecommendation )
        {
          // The line is empty here when only prefixes were given ("".split would give one empty
          // element).
          strSplit = strLine.split( "\\s+" );
          if( strLine.isEmpty() )
          {
            System.out.println( "you must specify at least one node id" );
            continue;
          }
          // A set, so a repeated id counts once; a non-numeric token throws in the loop below and
          // ends this line in the catch.
          HashSet<Integer> hsNodeIds = new HashSet<Integer>();
          for( int z = 0; z < strSplit.length; z++ )
            hsNodeIds.add( new Integer( strSplit[z] ) );
          List<LinkedList<Number>> recommendation = null;
          if( hsNodeIds.size() == 0 )
          {
            System.out.println( "you must specify at least one node id" );
            continue;
          }
          // The tool receives the ids, the type filter (possibly empty) and the fixed argument 7;
          // a null result prints nothing.
          recommendation = m_explanationTool.recommend( hsNodeIds, hsNodeTypes4Results, 7 );

          if( recommendation == null ) continue;
          int i = 0;
          TypedVertex node;
          Float fScore;
          // Each entry holds the node id first and its score last, cast to Integer and Float;
          // entries are printed numbered from 0.
          for( LinkedList<Number> recoNode : recommendation )
          {
            node = GraphPathExplanationTool.m_graph.getVertex( (Integer)recoNode.getFirst() );
            fScore = (Float)recoNode.getLast();
            System
                      .out.println( i++ + " (" + fScore + "): "
                                    + Beautifier.node2String( node, true, GraphPathExplanationTool.m_indexSearcher, GraphPathExplanationTool.m_graph ) );
          }
        }
        else if( strLine.matches( "(\\w+-){4}?\\w+" ) )
        {
          // Reached when the line is five word groups joined by four hyphens, as in
          // c8bc9ad3-1df2-4c9b-9cf7-cf6fc60441dc; a digits-only line has no hyphen and goes on to
          // the node id branch.
          strMusicBrainzId = strLine;
          queryNode = m_explanationTool.getNodeObj4MusicBrainzId( strMusicBrainzId );
          if( queryNode == null )
          {
            System.out.println( "musicbrainzId not found" );
            continue;
          }
        }
        else if( strLine.matches( "\\d+" ) )
        {
          iNodeId = new Integer( strLine );
          queryNode = m_explanationTool.getNodeObj4NodeId( iNodeId );
          if( queryNode == null )
          {
            System.out.println( "nodeId not found" );
            continue;
          }
        }
        else if( strLine.matches( "\\d+\\s+\\d+" ) )
        {
          // Two ids separated by whitespace ask for the cheapest path between them; the ap prefix
          // asks for all cheapest paths instead.
          String[] split = strLine.split( "\\s+" );
          Integer iNodeId1 = new Integer( split[0] );
          Integer iNodeId2 = new Integer( split[1] );
          TypedVertex node1 = m_explanationTool.getNodeObj4NodeId( iNodeId1 );
          TypedVertex node2 = m_explanationTool.getNodeObj4NodeId( iNodeId2 );
          long lStart = System.currentTimeMillis();
          Set<SubGraph<TypedVertex, TypedWeightedEdge>> pathsBetween;
          // A single path is wrapped in a one-element set, so both cases print through the same
          // loop below.
          if( bAllPaths ) pathsBetween = m_explanationTool.getCheapestPathsBetween( node1, node2 );
          else
            pathsBetween = Collections.singleton( m_explanationTool.getCheapestPathBetween( node1, node2 ) );
          // Logs the time taken by the path search, measured from lStart, at INFO level.
          StopWatch.stopAndLogDistance( lStart, Level.INFO );
          int i = 0;
          // Each path is rendered starting from the first node; the continue below skips the
          // single-node printing that ends the other branches.
          for( SubGraph<TypedVertex, TypedWeightedEdge> pathBetween : pathsBetween )
            System.out.println( i++ + ": "
                                + Beautifier
                                          .path2String( pathBetween, node1, GraphPathExplanationTool.m_indexSearcher, GraphPathExplanationTool.m_graph ) );
          continue;
        }
        else
        {
          // Names are matched lower-cased. When several type prefixes were given, only the one the
          // set's iterator yields first is passed; with none, null is passed.
          Collection<Integer> sNodeIds4Name = m_explanationTool.getNodeIds4Name( strLine.trim().toLowerCase(),
                                                                                 hsNodeTypes4Results.size() > 0 ? hsNodeTypes4Results.iterator().next() : null,
                                                                                 Integer.MAX_VALUE );
          // More than one hit lists every candidate and ends the command, so the user can retry
          // with a node id or a type prefix.
          if( sNodeIds4Name != null && sNodeIds4Name.size() > 1 )
          {
            System.out.println( "ambigous name: " );
            for( Integer iTmpNodeId : sNodeIds4Name )
              System.out
                        .println( Beautifier.node2String( m_explanationTool.getNodeObj4NodeId( iTmpNodeId.intValue() ),
                                                          true,
                                                          GraphPathExplanationTool.m_indexSearcher,
                                                          GraphPathExplanationTool.m_graph ) );
            continue;
          }
          else if( sNodeIds4Name == null || sNodeIds4Name.size() <= 0 )
          {
            System.out.println( "name/id not found" );
            continue;
          }
          // Exactly one id is left here, so the loop just takes that node.
          for( Integer iTmpNodeId : sNodeIds4Name )
            queryNode = m_explanationTool.getNodeObj4NodeId( iTmpNodeId );
        }
        // Reached by the MusicBrainz id, node id and name branches; the recommendation branch
        // leaves queryNode null and stops here.
        if( queryNode == null ) continue;

        // The node is printed in every lookup; with look the command ends right after, without
        // neighbours.
        System.out.println( Beautifier.node2String( queryNode,
                                                    true,
                                                    GraphPathExplanationTool.m_indexSearcher,
                                                    GraphPathExplanationTool.m_graph ) );
        if( bLookupWithoutNeighbours ) continue;

        // Each entry pairs a relation's attribute map with the neighbour node's attribute map.
        List<RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>>> nodeNeighbours = m_explanationTool
                  .getNodeNeighbours( queryNode );

        int i = 0;
        Map<String, Collection<String>> relation;
        Map<String, Collection<String>> node;
        String strTargetNodeIndex;
        String strNodeIndex;
        String strArrow;

        for( RelationWithNode<Map<String, Collection<String>>, Map<String, Collection<String>>> relation2Node : nodeNeighbours )
        {
          relation = relation2Node.relation;
          node = relation2Node.node;
          // When the relation's targetNode equals the neighbour's nodeIndex, the neighbour is the
          // edge's target and "=>" is shown, otherwise "<=". Both maps are read by their first
          // value, so a missing key throws and ends this line in the catch.
          strTargetNodeIndex = relation.get( "targetNode" ).iterator().next();
          strNodeIndex = node.get( "nodeIndex" ).iterator().next();

          if( strTargetNodeIndex.equals( strNodeIndex ) ) strArrow = " => ";
          else
            strArrow = " <= ";
          // The maps are wrapped in MultiValueHashMap with LinkedList value lists for the
          // Beautifier.
          System.out
                    .println( "|_ "
                              + i++
                              + ": "
                              + Beautifier.nodeOrRelation2String( new MultiValueHashMap<String, String>( relation, LinkedList.class ),
                                                                  true,
                                                                  GraphPathExplanationTool.m_graph )
                              + strArrow
                              + Beautifier.nodeOrRelation2String( new MultiValueHashMap<String, String>( node, LinkedList.class ),
                                                                  true,
                                                                  GraphPathExplanationTool.m_graph ) );
        }
        // A separator closes each single-node answer.
        System.out
                  .println( "-------------------------------------------------------------------------------------------------------------" );
      }
      catch( Exception e )
      {
        // Logged at SEVERE with the stack trace, after which the while loop reads the next line.
        Logger.getLogger( GraphWalker.class.getName() ).log( Level.SEVERE, "Error", e );
      }
    }
  }
}
