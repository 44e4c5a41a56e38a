package dfki.km.simrec.explanation;

import dfki.km.simrec.GlobalConstants;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.jdbm.DB;
import org.apache.jdbm.DBMaker;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Node;
import org.neo4j.graphdb.Relationship;
import org.neo4j.graphdb.Transaction;
import org.neo4j.graphdb.factory.GraphDatabaseFactory;
import org.neo4j.graphdb.index.Index;
import org.neo4j.helpers.collection.MapUtil;

/**
 * Builds the small store the Neo4j jobs read, in the shape the README gives, below a fresh data
 * folder: artists Nina Vale, Tom Reed, Ada Stone and Various Artists, recording Salt Road (mb 10)
 * and release group Blue Hours (mb 20); in the JDBM maps track 500 is Salt Road and release 600 is
 * Blue Hours. Nina Vale to Tom Reed: directly by tribute (65, relevancy 40, cost 0.6), over Ada
 * Stone (103 and 149: cost 0.3), over Salt Road (149 and 148: cost 0.5) and over Various Artists
 * (103 and 103: cost 0.2, pruned). Ada Stone also links to a url node with no name and to Spoken
 * Intro, which has no node type.
 */
public class Neo4jTestStore
{
	/** node id by name; the store lies where GlobalConstants looks for it with -DsimrecDataPath=fDataDir */
	public static Map<String, Long> build(File fDataDir)
	{
		// The embedded store goes to neo4j/graph.db below the data folder, where the jobs open it.
		GraphDatabaseService graphDB = new GraphDatabaseFactory().newEmbeddedDatabase(new File(fDataDir, "neo4j/graph.db").getPath());
		// The index is an exact Lucene index named "nodes". Names are added in lower case, so
		// lookups must lower-case their input.
		Index<Node> index = graphDB.index().forNodes("nodes", MapUtil.stringMap("provider", "lucene", "type", "exact"));
		Map<String, Long> hsName2NodeId = new HashMap<String, Long>();
		// The transaction commits only if success() was called before finish(). An exception that
		// skips success() rolls everything back.
		Transaction tx = graphDB.beginTx();
		try
		{
			Node nina = node(graphDB, index, hsName2NodeId, "Nina Vale", "artist", 1);
			Node tom = node(graphDB, index, hsName2NodeId, "Tom Reed", "artist", 2);
			Node ada = node(graphDB, index, hsName2NodeId, "Ada Stone", "artist", 3);
			Node various = node(graphDB, index, hsName2NodeId, "Various Artists", "artist", 4);
			Node saltRoad = node(graphDB, index, hsName2NodeId, "Salt Road", "recording", 10);
			Node blueHours = node(graphDB, index, hsName2NodeId, "Blue Hours", "releasegroup", 20);
			relation(nina, tom, 65, "tribute to");
			relation(nina, ada, 103, "member of");
			relation(ada, tom, 149, "vocals on");
			relation(nina, saltRoad, 149, "sang lead vocals on");
			relation(tom, saltRoad, 148, "played on");
			relation(nina, various, 103, "member of");
			relation(various, tom, 103, "member of");
			relation(saltRoad, blueHours, -3, "is on release");
			// reached from Ada Stone: a url without a name, and Spoken Intro without a node type
			Node url = graphDB.createNode();
			url.setProperty("nodeType", "url");
			relation(ada, url, 183, "has homepage");
			Node spokenIntro = graphDB.createNode();
			spokenIntro.setProperty("name", "Spoken Intro");
			// Only the name is indexed, so a name search finds this node although it has no
			// nodeType.
			index.add(spokenIntro, "name", "spoken intro");
			relation(ada, spokenIntro, 149, "vocals on");
			tx.success();
		}
		finally
		{
			tx.finish();
		}
		// The store must be shut down here, because the jobs open it afterwards, in JVMs of their
		// own.
		graphDB.shutdown();

		new File(fDataDir, "jdbm").mkdirs();
		// written with RandomAccessFile: JDBM's mapped writer fails on Java 17
		DB jdbmDB = DBMaker.openFile(new File(fDataDir, "jdbm/simrec").getPath()).useRandomAccessFile().make();
		// The values 10 and 20 are the musicBrainzId values set on Salt Road and Blue Hours.
		jdbmDB.<Long, Long> createTreeMap("trackId2RecordingId").put(500L, 10L);
		jdbmDB.<Long, Long> createTreeMap("releaseId2ReleaseGroupId").put(600L, 20L);
		// The maps are committed before close so they are stored.
		jdbmDB.commit();
		jdbmDB.close();

		return hsName2NodeId;
	}



	/**
	 * Sets name, nodeType and musicBrainzId, and indexes the lower-cased name and the id. Names
	 * must be unique, because a repeated name replaces the earlier id in the map.
	 */
	static Node node(GraphDatabaseService graphDB, Index<Node> index, Map<String, Long> hsName2NodeId, String strName, String strNodeType,
			long lMusicBrainzId)
	{
		Node node = graphDB.createNode();
		node.setProperty("name", strName);
		node.setProperty("nodeType", strNodeType);
		node.setProperty("musicBrainzId", lMusicBrainzId);
		index.add(node, "name", strName.toLowerCase());
		index.add(node, "musicBrainzId", lMusicBrainzId);
		hsName2NodeId.put(strName, node.getId());
		return node;
	}



	/**
	 * The relationship is always MB_RELATION, outgoing from node1. The link type id and the phrase
	 * are the properties the tests read back.
	 */
	static void relation(Node node1, Node node2, int iLinkTypeId, String strShortLinkPhrase)
	{
		Relationship relation = node1.createRelationshipTo(node2, GlobalConstants.MusicBrainzTypes.MB_RELATION);
		relation.setProperty("linkTypeId", iLinkTypeId);
		relation.setProperty("shortLinkPhrase", strShortLinkPhrase);
	}
}
