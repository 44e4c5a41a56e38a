/*
 * Computes, once per JVM, the absolute locations of each graph store and its Lucene index below
 * one data folder and of a traversal settings file below a config folder, and loads link-type
 * relevancies from a properties file. The static initializer calls globalInit, whose null check on
 * strDataPath turns later calls into no-ops, so every path field is filled on the class's first
 * use. NodeTypes separately gives each node type name a short id taken from its position in a
 * fixed list.
 */
package dfki.km.simrec;

import de.dfki.inquisitor.collections.MultiValueHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.neo4j.graphdb.RelationshipType;
import org.slf4j.LoggerFactory;

/**
 * Paths and settings shared by the converters and the tools. Every data path lies below one base
 * folder, the System Property 'simrecDataPath' (default 'data'); the shipped configuration files lie
 * below 'simrecConfigPath' (default 'config'). Both are made absolute.
 */
public class GlobalConstants
{
	/**
	 * Besides holding the data folder, a non-null value marks globalInit as done.
	 */
	public static String strDataPath;
	public static String strConfigPath;

	public static String strExactPath;
	public static String strExactLuceneIndexPath;
	public static String strJadePath;
	public static String strJadeLuceneIndexPath;
	public static String strHorstGraphPath;
	public static String strHorstGraphLuceneIndexPath;
	public static String strJGraphTPath;
	public static String strJGraphTLuceneIndexPath;
	public static String strNeo4JPath;
	public static String strNeo4JTraversalConfigPath;
	/** base name of the JDBM3 store files */
	public static String strJDBMPath;
	public static String strFeedbackCSVPath;

	/** link type id => relevancy 0..100, from config/relationRelevancies.conf */
	public static MultiValueHashMap<String, String> staticRelationTypeId2RelationRelevancy;

	public static class NodeTypes
	{
		/** every node type the loaders create: lower-cased artist_type names and the entity types */
		public static Map<String, Short> hsNodeTypeName2Id = new HashMap<String, Short>();

		static
		{
			// Each id is the name's position here: "artist" is 0, "person" 1 and "work" 12, so
			// inserting or reordering names shifts every later id.
			String[] straNodeTypes = { "artist", "person", "group", "other", "character", "orchestra", "choir", "label", "recording",
					"release", "releasegroup", "url", "work" };
			for (short i = 0; i < straNodeTypes.length; i++)
				hsNodeTypeName2Id.put(straNodeTypes[i], i);
		}
	}

	public static enum MusicBrainzTypes implements RelationshipType
	{
		MB_RELATION
	}

	static
	{
		// Running globalInit here means any read of a path field already sees the computed values.
		globalInit();
	}

	public static synchronized void globalInit()
	{
		// Second and later calls return at once, so System Properties changed after the first load
		// have no effect.
		if( strDataPath != null )
			return;

		// A relative value resolves against the working directory: the default "data" started from
		// /opt/app gives /opt/app/data.
		strDataPath = new File(System.getProperty("simrecDataPath", "data")).getAbsolutePath();
		strConfigPath = new File(System.getProperty("simrecConfigPath", "config")).getAbsolutePath();

		strExactPath = strDataPath + "/exact/graph.ser";
		strExactLuceneIndexPath = strDataPath + "/exact/index";
		strJadePath = strDataPath + "/jade/graph.bin";
		strJadeLuceneIndexPath = strDataPath + "/jade/index";
		strHorstGraphPath = strDataPath + "/horst/graph.bin";
		strHorstGraphLuceneIndexPath = strDataPath + "/horst/index";
		strJGraphTPath = strDataPath + "/jgrapht/graph.json";
		strJGraphTLuceneIndexPath = strDataPath + "/jgrapht/index";
		strNeo4JPath = strDataPath + "/neo4j/graph.db";
		strJDBMPath = strDataPath + "/jdbm/simrec";
		strFeedbackCSVPath = strDataPath + "/feedback.csv";
		strNeo4JTraversalConfigPath = strConfigPath + "/neo4j.properties";

		// The map is created before the file is read, so a missing or unreadable file leaves it
		// empty rather than null.
		staticRelationTypeId2RelationRelevancy = new MultiValueHashMap<String, String>();
		File fRelevancies = new File(strConfigPath, "relationRelevancies.conf");
		// Try-with-resources closes the stream whether or not loading succeeds.
		try (InputStream in = new FileInputStream(fRelevancies))
		{
			Properties relevancies = new Properties();
			relevancies.load(in);
			// Properties holds one value per key, so each link type id gets a single trimmed
			// relevancy.
			for (String strLinkTypeId : relevancies.stringPropertyNames())
				staticRelationTypeId2RelationRelevancy.add(strLinkTypeId, relevancies.getProperty(strLinkTypeId).trim());
		}
		catch (Exception e)
		{
			// Any failure, including a missing file, is only logged; the paths set above stay in
			// place.
			LoggerFactory.getLogger(GlobalConstants.class.getName()).warn("Could not read relation relevancies from {}: {}", fRelevancies,
					e.toString());
		}
	}
}
