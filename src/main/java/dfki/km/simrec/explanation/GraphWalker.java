/*
 * Runs an interactive console over a graph, reading one command per line from standard input until
 * end of input or "q". Each line is parsed by stripping optional prefix words (look, spw, sp, asp)
 * and then matched by shape. A number with a type suffix is a musicbrainzId, two numbers are a
 * path query, one number is a node id, and anything else is a name. Lookups and path searches go
 * through one shared `GraphPathExplanationTool`, and results are printed with `Beautifier`. The
 * only state kept across lines is the artist pattern flag.
 */
package dfki.km.simrec.explanation;

import dfki.km.simrec.util.Beautifier;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.neo4j.graphdb.Direction;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Path;
import org.neo4j.graphdb.Relationship;

public class GraphWalker
{
    /**
     * Created once when the class loads and shared by every command.
     */
    protected static GraphPathExplanationTool m_explanationTool = new GraphPathExplanationTool();

    public GraphWalker() {}

    public static void main(String[] args) throws Exception
    {
        StringBuilder strbHelpText = new StringBuilder();
        strbHelpText.append("Show this help text:\n");
        strbHelpText.append(" help\n");
        strbHelpText.append("Get node data:\n");
        strbHelpText.append(" look <nodeId or musicbrainzId or name>\n");
        strbHelpText.append(" e.g. look 11350298, look 192131a, look emilie autumn\n");
        strbHelpText.append("Get neighbours:\n");
        strbHelpText.append(" <musicbrainzId><type>, e.g. 192131a Types: (a)rtist, (l)abel, (r)ecording, (re)lease, (rg)releasegroup, (t)rack, (u)rl, (w)ork\n");
        strbHelpText.append(" <nodeId>, e.g. 11350298\n");
        strbHelpText.append("Get cheapest path:\n");
        strbHelpText.append(" <nodeId> <nodeId>, e.g. 11350298 6584081\n");
        strbHelpText.append("Get shortest path:\n");
        strbHelpText.append(" sp <nodeId> <nodeId>, e.g. sp 11350298 6584081\n");
        strbHelpText.append("Get shortest weighted path:\n");
        strbHelpText.append(" spw <nodeId> <nodeId>, e.g. spw 11350298 6584081\n");
        strbHelpText.append("Get all shortest paths:\n");
        strbHelpText.append(" asp <nodeId> <nodeId>, e.g. asp 11350298 6584081\n");
        strbHelpText.append("Set artist pattern mode:\n");
        strbHelpText.append(" artist pattern true, artist pattern false\n");

        System.out.println(strbHelpText.toString());

        BufferedReader reader  = new BufferedReader(new InputStreamReader(System.in));
        // Survives across lines; it is passed to the sp, spw and asp searches but not to the
        // default cheapest-path search.
        boolean bArtistPattern = false;

        while(true)
        {
            try
            {
                // One try per line means a failing command is logged and the loop goes on to the
                // next line.
                String    strLine = reader.readLine();

                // end of input
                if(strLine == null) break;

                if(strLine.equalsIgnoreCase("help"))
                {
                    System.out.println(strbHelpText.toString());
                    continue;
                }
                // The prefix is matched case-insensitively, so it is stripped by its length.
                if(strLine.toLowerCase().startsWith("artist pattern"))
                {
                    // For example, "Artist Pattern TRUE" leaves "TRUE", which turns the mode on.
                    // Any other remainder, including an empty one, turns it off.
                    String strFlag = strLine.substring("artist pattern".length()).trim();

                    if("true".equalsIgnoreCase(strFlag))
                    {
                        bArtistPattern = true;
                        System.out.println("artist pattern mode on");
                    }
                    else
                    {
                        bArtistPattern = false;
                        System.out.println("artist pattern mode off");
                    }
                    continue;
                }

                boolean bSimpleLookup = false;

                // Matched case-sensitively, so "Look 5" is not a lookup and falls through to a
                // name search for "look 5".
                if((strLine + " ").startsWith("look "))
                {
                    bSimpleLookup = true;
                    strLine       = strLine.replaceFirst("look", "").trim();
                }

                boolean bShortestWeightedPath = false;

                // Each prefix counts only as a whole word, so "sp" matches neither "spw" nor a name
                // such as "spoken intro".
                if((strLine + " ").startsWith("spw "))
                {
                    bShortestWeightedPath = true;
                    strLine               = strLine.replaceFirst("spw", "").trim();
                }

                boolean bShortestPath = false;

                // This runs after the spw check on the already-stripped line, so the prefixes are
                // tested in the order spw, sp, asp.
                if((strLine + " ").startsWith("sp "))
                {
                    bShortestPath = true;
                    strLine       = strLine.replaceFirst("sp", "").trim();
                }

                boolean bAllShortestPaths = false;

                if((strLine + " ").startsWith("asp "))
                {
                    bAllShortestPaths = true;
                    strLine           = strLine.replaceFirst("asp", "").trim();
                }
                // Checked after the prefixes are stripped, so "look q" also quits.
                if(strLine.equalsIgnoreCase("q"))
                {
                    System.out.println("quit");
                    break;
                }

                Iterable<Relationship> itNodeNeighbours = null;
                Node                   queryNode        = null;

                // Digits followed by one or two non-digits; for example, "192131a" and "192131rg"
                // match, while "11350298" and "emilie autumn" do not.
                if(strLine.matches("\\d+\\D\\D?"))
                {
                    // All non-digits are removed, so "192131rg" gives 192131. A digit run too
                    // large for a long throws, and the per-line catch logs it.
                    Long lMusicBrainzId = Long.valueOf(strLine.replaceAll("\\D", ""));

                    // The order keeps the two-letter suffixes apart: "re" ends in "e" and "rg" in
                    // "g", so neither is caught by the "r" test.
                    if(strLine.endsWith("t"))
                    {
                        queryNode = m_explanationTool.getNodeObj4MusicBrainzId(lMusicBrainzId, "track");
                    }
                    else if(strLine.endsWith("a"))
                    {
                        queryNode = m_explanationTool.getNodeObj4MusicBrainzId(lMusicBrainzId, "artist");
                    }
                    else if(strLine.endsWith("l"))
                    {
                        queryNode = m_explanationTool.getNodeObj4MusicBrainzId(lMusicBrainzId, "label");
                    }
                    else if(strLine.endsWith("r"))
                    {
                        queryNode = m_explanationTool.getNodeObj4MusicBrainzId(lMusicBrainzId, "recording");
                    }
                    else if(strLine.endsWith("re"))
                    {
                        queryNode = m_explanationTool.getNodeObj4MusicBrainzId(lMusicBrainzId, "release");
                    }
                    else if(strLine.endsWith("rg"))
                    {
                        queryNode = m_explanationTool.getNodeObj4MusicBrainzId(lMusicBrainzId, "releasegroup");
                    }
                    else if(strLine.endsWith("u"))
                    {
                        queryNode = m_explanationTool.getNodeObj4MusicBrainzId(lMusicBrainzId, "url");
                    }
                    else if(strLine.endsWith("w"))
                    {
                        queryNode = m_explanationTool.getNodeObj4MusicBrainzId(lMusicBrainzId, "work");
                    }
                    else
                    {
                        // With no recognised suffix, the lookup runs without a type. If it throws,
                        // the message is printed and `queryNode` stays null, so the not-found
                        // message below follows as well.
                        try
                        {
                            queryNode = m_explanationTool.getNodeObj4MusicBrainzId(lMusicBrainzId, null);
                        }
                        catch(Exception ex)
                        {
                            System.out.println("ambigous musicbrainzId. Specify a type. ((a)rtist, (l)abel, (r)ecording, (re)lease, (rg)releasegroup, (t)rack, (u)rl, (w)ork)");
                        }
                    }

                    if(queryNode == null)
                    {
                        System.out.println("musicbrainzId not found");
                        continue;
                    }
                }
                else if(! strLine.matches("\\d+"))
                {
                    // Two ids separated by whitespace form a path query. This branch always
                    // continues, so the look flag has no effect here.
                    if(strLine.matches("\\d+\\s+\\d+"))
                    {
                        String[] split     = strLine.split("\\s+");
                        Long     lNodeId1  = Long.valueOf(split[0]);
                        Long     lNodeId2  = Long.valueOf(split[1]);
                        Node     node1     = m_explanationTool.getNodeObj4NodeId(lNodeId1);
                        Node     node2     = m_explanationTool.getNodeObj4NodeId(lNodeId2);
                        Iterable<Path> pathsBetween;

                        if(bShortestPath)
                        {
                            // `Collections.singleton` wraps the single path so all four modes
                            // share the printing loop below.
                            pathsBetween = Collections.singleton(m_explanationTool.getShortestPathBetween(node1, node2, bArtistPattern));
                        }
                        else if(bShortestWeightedPath)
                        {
                            pathsBetween = Collections.singleton(m_explanationTool.getShortestWeightedPathBetween(node1, node2, bArtistPattern));
                        }
                        else if(bAllShortestPaths)
                        {
                            pathsBetween = m_explanationTool.getShortestPathsBetween(node1, node2, bArtistPattern);
                        }
                        else
                        {
                            // No prefix means the cheapest path, always searched with the artist
                            // pattern off regardless of the mode.
                            pathsBetween = Collections.singleton(m_explanationTool.getCheapestPathBetween(node1, node2, false));
                        }
                        int i = 0;

                        for(Path pathBetween : pathsBetween)
                        {
                            // Each path is scored by `PathEvaluator` before printing and numbered
                            // from 0.
                            System.out.println(i++ + ": " + Beautifier.path2String(PathEvaluator.getPathWithRelevancy(pathBetween)));
                        }

                        continue;
                    }

                    // Names are trimmed and lowercased before lookup, so "Emilie Autumn" and
                    // "emilie autumn" find the same nodes.
                    Set<Long> sNodeIds4Name = m_explanationTool.getNodeIds4Name(strLine.trim().toLowerCase(), null);

                    // With several hits, every candidate is listed and nothing more is done for
                    // this line.
                    if(sNodeIds4Name.size() > 1)
                    {
                        System.out.println("ambigous name: ");

                        for(Long lNodeId : sNodeIds4Name)
                        {
                            System.out.println(Beautifier.node2String(m_explanationTool.getNodeObj4NodeId(lNodeId)));
                        }

                        continue;
                    }

                    if(sNodeIds4Name.size() > 0)
                    {
                        // At this point the set holds exactly one id, so the loop assigns that
                        // single node.
                        for(Long lNodeId : sNodeIds4Name)
                        {
                            queryNode = m_explanationTool.getNodeObj4NodeId(lNodeId);
                        }
                    }
                    else
                    {
                        System.out.println("name not found");
                        continue;
                    }
                }
                else
                {
                    Long lNodeId = Long.valueOf(strLine);
                    queryNode = m_explanationTool.getNodeObj4NodeId(lNodeId);

                    if(queryNode == null)
                    {
                        System.out.println("nodeId not found");
                        continue;
                    }
                }

                // Reached when a single name hit's id resolves to no node.
                if(queryNode == null) continue;

                System.out.println(Beautifier.node2String(queryNode));

                // look shows only the node itself; without it, the node's relationships are listed
                // as well.
                if(bSimpleLookup) continue;

                // BOTH lists incoming and outgoing relationships. `getOtherNode` then gives the
                // far end whichever way each one points.
                itNodeNeighbours = queryNode.getRelationships(Direction.BOTH);

                int i = 0;

                for(Relationship relation : itNodeNeighbours)
                {
                    Node otherNode = relation.getOtherNode(queryNode);
                    System.out.println("|_ " + (i++) + ": " + Beautifier.node2String(relation) + " => " + Beautifier.node2String(otherNode));
                }

                System.out.println("-------------------------------------------------------------------------------------------------------------");
            }
            catch(Exception ex)
            {
                // Logged through java.util.logging with the stack trace, so the console keeps
                // running after bad input or failed lookups.
                Logger.getLogger(GraphWalker.class.getName()).log(Level.SEVERE, "Error", ex);
            }
        }
    }
}
