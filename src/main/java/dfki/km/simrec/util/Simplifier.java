package dfki.km.simrec.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Path;
import org.neo4j.graphdb.PropertyContainer;
import org.neo4j.graphdb.Relationship;

/**
 * Plain string maps of Neo4j nodes, relationships and paths, the form the explanation tool hands
 * on: every property as a string, plus the Neo4j id under "nodeIndex" for a node and
 * "relationIndex" for a relationship, the keys the other back-ends use.
 */
public class Simplifier
{
	/** null for null */
	public static Map<String, String> nodeOrRelation2SimpleStrings(PropertyContainer nodeOrRelation)
	{
		// A missing entity stays null rather than becoming an empty map.
		if (nodeOrRelation == null)
			return null;

		Map<String, String> hsSimpleStrings = new HashMap<String, String>();
		// Every value is turned into text with String.valueOf, whatever its stored type.
		for (String strKey : nodeOrRelation.getPropertyKeys())
			hsSimpleStrings.put(strKey, String.valueOf(nodeOrRelation.getProperty(strKey)));

		// The id key is put after the properties, so a stored property of the same name is
		// overwritten. Any other PropertyContainer gets no id key.
		if (nodeOrRelation instanceof Node)
			hsSimpleStrings.put("nodeIndex", String.valueOf(((Node) nodeOrRelation).getId()));
		else if (nodeOrRelation instanceof Relationship)
			hsSimpleStrings.put("relationIndex", String.valueOf(((Relationship) nodeOrRelation).getId()));

		return hsSimpleStrings;
	}



	/** node, relation, node, ... along the path; empty for null (no path) */
	public static LinkedList<Map<String, String>> path2SimpleStrings(Path path)
	{
		LinkedList<Map<String, String>> llSimplePath = new LinkedList<Map<String, String>>();
		if (path == null)
			return llSimplePath;

		// A Neo4j Path iterates node, relationship, node and so on, starting and ending with a
		// node. For example, 2 relationships give 5 maps.
		for (PropertyContainer nodeOrRelation : path)
			llSimplePath.add(nodeOrRelation2SimpleStrings(nodeOrRelation));

		return llSimplePath;
	}
}
