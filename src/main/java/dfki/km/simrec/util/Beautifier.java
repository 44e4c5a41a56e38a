/*
 * Builds one-line display strings for graph elements and paths. Both node2String overloads take a
 * label from "name" or else "shortLinkPhrase", then a parenthesised type from "nodeType" or else
 * "linkTypeId", plus an optional MusicBrainz id. The path2String overloads feed each element
 * through node2String, join the results with " <=> ", wrap nodes in "[#...#]" and prefix the text
 * with a length counted from the nodes.
 */
package dfki.km.simrec.util;

import dfki.km.simrec.explanation.WeightedPath;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Path;
import org.neo4j.graphdb.PropertyContainer;
import org.neo4j.graphdb.Relationship;

/**
 * A class for generating nice Strings of nodes, relations and paths.
 */
public class Beautifier
{
    /**
     * Plain property maps carry no element id, so only the properties are printed. Missing keys
     * leave parts empty: {name=X, nodeType=artist} gives "X(artist)", and an empty map gives "()".
     */
    public static <T> String node2String(Map<String, T> simpleNodeOrRelation)
    {
        String strStringRep = "";
        
        if(simpleNodeOrRelation.containsKey("name"))
            strStringRep += simpleNodeOrRelation.get("name");
        else if(simpleNodeOrRelation.containsKey("shortLinkPhrase"))
            strStringRep += simpleNodeOrRelation.get("shortLinkPhrase");
        
        strStringRep += "(";
        
        if(simpleNodeOrRelation.containsKey("nodeType"))
            strStringRep += simpleNodeOrRelation.get("nodeType");
        else if(simpleNodeOrRelation.containsKey("linkTypeId"))
            strStringRep += simpleNodeOrRelation.get("linkTypeId");
        
        if(simpleNodeOrRelation.containsKey("musicBrainzId"))
            strStringRep += ",mb " + simpleNodeOrRelation.get("musicBrainzId");
        strStringRep += ")";
        
        return strStringRep;
    }
    
    public static String node2String(PropertyContainer nodeOrRelation)
    {
        String strStringRep = "";
        
        if(nodeOrRelation.hasProperty("name"))
            strStringRep += nodeOrRelation.getProperty("name");
        else if(nodeOrRelation.hasProperty("shortLinkPhrase"))
            strStringRep += nodeOrRelation.getProperty("shortLinkPhrase");
        
        strStringRep += "(";
        
        if(nodeOrRelation.hasProperty("nodeType"))
            strStringRep += nodeOrRelation.getProperty("nodeType");
        else if(nodeOrRelation.hasProperty("linkTypeId"))
            strStringRep += nodeOrRelation.getProperty("linkTypeId");
        
        if(nodeOrRelation.hasProperty("musicBrainzId"))
            strStringRep += ",mb " + nodeOrRelation.getProperty("musicBrainzId");
        
        // Nodes and relationships both get the same ",n " tag, so the id alone does not show which
        // kind it is.
        if(nodeOrRelation instanceof Node)
            strStringRep += ",n " + ((Node)nodeOrRelation).getId();
        else if(nodeOrRelation instanceof Relationship)
            strStringRep += ",n " + ((Relationship)nodeOrRelation).getId();
        
        strStringRep += ")";
        
        return strStringRep;
    }
    
    /**
     * Maps carry no type, so the position in the list decides what is a node: index 0, 2, 4 and so
     * on are bracketed and counted as nodes.
     */
    public static <T> String path2String(List<Map<String, T>> simplePath)
    {
        if(simplePath == null)
            return "null";
        
        StringBuilder strbStringRep = new StringBuilder();
        
        int i = 0;
        // Starting at -1 makes the printed length the number of nodes minus one. For node,
        // relation, node the count ends at 1, giving "Length 1: [#A(..)#] <=> r(..) <=>
        // [#B(..)#]". An empty list prints "Length -1: ".
        int iNodeCount = -1;
        for(Map<String, T> nodeOrRelation : simplePath)
        {
            if(i != 0)
            {
               strbStringRep.append(" <=> ");
            }
            
            // even entries are nodes, odd entries are relations
            if((i % 2) == 0)
            {
                strbStringRep.append("[#");
            }
            
            strbStringRep.append(node2String(nodeOrRelation));
            
            if((i % 2) == 0)
            {
                strbStringRep.append("#]");
                iNodeCount++;
            }
            
            i++;
        }
        
        // Each insert goes at index 0, so the pieces are added in reverse order to read "Length N:
        // " at the front.
        strbStringRep.insert(0, ": ");
        strbStringRep.insert(0, iNodeCount);
        strbStringRep.insert(0, "Length ");
        return strbStringRep.toString();
    }
    
    /**
     * Here nodes are recognised by instanceof rather than by position. A collection of
     * relationships only is therefore left unbracketed and reports "Length -1".
     */
    public static String path2String(Collection<? extends PropertyContainer> path)
    {
        if(path == null)
            return "null";
        
        StringBuilder strbStringRep = new StringBuilder();
        
        int i = 0;
        int iNodeCount = -1;
        for(PropertyContainer nodeOrRelation : path)
        {
            if(i != 0)
            {
               strbStringRep.append(" <=> ");
            }
            
            if(nodeOrRelation instanceof Node)
            {
                strbStringRep.append("[#");
            }
            
            strbStringRep.append(node2String(nodeOrRelation));
            
            if(nodeOrRelation instanceof Node)
            {
                strbStringRep.append("#]");
                iNodeCount++;
            }
            
            i++;
        }
        
        strbStringRep.insert(0, ": ");
        strbStringRep.insert(0, iNodeCount);
        strbStringRep.insert(0, "Length ");
        return strbStringRep.toString();
    }
    
    /**
     * Iterating the Path visits its nodes and relationships in order. Nodes are detected by type,
     * just as in the collection overload.
     */
    public static String path2String(Path path)
    {
        if(path == null)
            return "null";
        
        StringBuilder strbStringRep = new StringBuilder();
        
        int i = 0;
        int iNodeCount = -1;
        for(PropertyContainer nodeOrRelation : path)
        {
            if(i != 0)
            {
               strbStringRep.append(" <=> ");
            }
            
            if(nodeOrRelation instanceof Node)
            {
                strbStringRep.append("[#");
            }
            
            strbStringRep.append(node2String(nodeOrRelation));
            
            if(nodeOrRelation instanceof Node)
            {
                strbStringRep.append("#]");
                iNodeCount++;
            }
            
            i++;
        }
        
        strbStringRep.insert(0, ": ");
        // The weight is inserted before the count so the prefix reads "Length N, Relevancy W: ".
        // Paths that are not WeightedPath get no relevancy part.
        if(path instanceof WeightedPath)
        {
            strbStringRep.insert(0, ((WeightedPath)path).getPathWeight());
            strbStringRep.insert(0, ", Relevancy ");
        }
        strbStringRep.insert(0, iNodeCount);
        strbStringRep.insert(0, "Length ");
        return strbStringRep.toString();
    }
}
