/*
 * Checks the exact back-end end to end. The class setup runs the MusicBrainzDB2ExactGraph
 * converter twice into one data folder, each run in a JVM of its own, then starts LastFmStandIn on
 * a free port and sets the system properties the tool reads, so all of this must happen before the
 * first tool() call. Every test then shares the GraphPathExplanationTool singleton over that data.
 * The tests turn MusicBrainz ids into node ids and assert on names, paths, recommendations,
 * Last.fm and cover URLs, and EvaluationDataCreator's CSV.
 */
package dfki.km.simrec.exact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dfki.km.simrec.JobRunner;
import dfki.km.simrec.exact.graph.api.EUEdge;
import dfki.km.simrec.exact.graph.api.EUEntity;
import dfki.km.simrec.musicbrainz.MusicBrainzDB2ExactGraph;
import dfki.km.simrec.standins.LastFmStandIn;
import dfki.km.simrec.util.EvaluationDataCreator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The exact converter on the stand-in database (run twice), the tool over what it wrote (in this
 * JVM, pointed at that data before the tool loads) and EvaluationDataCreator, both asking the
 * Last.fm stand-in.
 */
public class ExactJobsTest
{
	/**
	 * MusicBrainz id of the node the path test expects to end at Jonas Reed; several tests look it
	 * up.
	 */
	static final String JONAS_REED = "aaaaaaaa-0000-4000-8000-000000000004";
	static File m_fWorkDir;
	static File m_fData;
	/**
	 * Printed output of the second converter run, kept so a test can check that it reused the
	 * first run's data folder.
	 */
	static String m_strSecondRunOutput;
	static LastFmStandIn m_standIn;
	/**
	 * Base URL of the LastFmStandIn server, used as both the Last.fm and the cover art address, so
	 * the expected URLs below begin with it.
	 */
	static String m_strStandInUrl;

	@BeforeClass
	public static void convertTwiceAndStartTheStandIn() throws Exception
	{
		m_fWorkDir = JobRunner.freshDir("exact");
		m_fData = new File(m_fWorkDir, "data");
		// Both runs use the same working directory and data path, so the second one meets the
		// folder the first one wrote.
		JobRunner.run(m_fWorkDir, null, MusicBrainzDB2ExactGraph.class.getName(), "-DsimrecDataPath=" + m_fData);
		m_strSecondRunOutput = JobRunner.run(m_fWorkDir, null, MusicBrainzDB2ExactGraph.class.getName(), "-DsimrecDataPath=" + m_fData);

		m_standIn = new LastFmStandIn("stubs/lastfm.tsv");
		// Port 0 lets start choose a free port, and the port it returns is put into the URL.
		m_strStandInUrl = "http://127.0.0.1:" + m_standIn.start(0);
		// Set only after the converter JVMs have run, since those got theirs as arguments; these
		// point this JVM's tool at the same data and server.
		System.setProperty("simrecDataPath", m_fData.getPath());
		System.setProperty("simrecConfigPath", new File("config").getAbsolutePath());
		System.setProperty("lastFmUrl", m_strStandInUrl);
		System.setProperty("coverArtArchiveUrl", m_strStandInUrl);
	}

	@AfterClass
	public static void stopTheStandIn()
	{
		m_standIn.stop();
	}

	static GraphPathExplanationTool tool()
	{
		// Every test goes through this one singleton, so the graph and index load once for the
		// whole class.
		return GraphPathExplanationTool.getSingleton();
	}

	@Test
	public void converterWritesGraphAndIndexWithTheSameIndicesAndASecondRunKeepsThem() throws Exception
	{
		assertTrue(m_strSecondRunOutput.contains("Found an existing data directory"));

		// every edge of the graph file is its relation document, with the link type as edge type
		int iEdges = 0;
		// Reads the tool's static graph directly and skips vertices; each edge is checked against
		// its relation entry, found by source node index and edge index.
		for (EUEntity nodeOrRelation : GraphPathExplanationTool.m_graph)
		{
			if( !nodeOrRelation.isEdge() )
				continue;
			EUEdge edge = (EUEdge) nodeOrRelation;
			Map<String, Collection<String>> relation = tool().getRelation4RelationId(edge.getSource().getIndex(), edge.getIndex());
			// linkTypeId comes back as a one-element collection holding the edge type as text.
			assertEquals(Arrays.asList(String.valueOf(edge.getType())), relation.get("linkTypeId"));
			iEdges++;
		}
		assertEquals(52, iEdges);

		// work 1 got recording 1's id (folded into it) and later its artists: both are kept
		Map<String, Collection<String>> work = tool().getNode4MusicBrainzId("cccccccc-0000-4000-8000-000000000001");
		assertEquals(Arrays.asList("Paper Lanterns"), work.get("name"));
		// Values are collections, so one node can keep several artist names at once.
		assertTrue(work.get("artistName").contains("Clara Hume"));
		// release group 1, which got metadata too, is still found as its own node
		int iReleaseGroupId = tool().getNodeId4MusicBrainzId("eeeeeeee-0000-4000-8000-000000000008");
		Map<String, Collection<String>> releaseGroup = tool().getNode4NodeId(iReleaseGroupId);
		assertEquals(Arrays.asList("Lanterns"), releaseGroup.get("name"));
		// nodeIndex holds the same number that the id lookup returned.
		assertEquals(Arrays.asList(String.valueOf(iReleaseGroupId)), releaseGroup.get("nodeIndex"));
	}

	@Test
	public void toolFindsPathsNodesAndRecommendations() throws Exception
	{
		int iJonasId = tool().getNodeId4MusicBrainzId(JONAS_REED);
		int iEddieId = tool().getNodeId4MusicBrainzId("aaaaaaaa-0000-4000-8000-000000000006");
		// Nodes and relations are told apart by the nodeIndex key: a node adds its name and a
		// relation its shortLinkPhrase, so the labels read in order from Eddie Brandt to Jonas
		// Reed.
		List<String> lPath = new LinkedList<String>();
		for (Map<String, Collection<String>> nodeOrRelation : tool().getCheapestPathBetween(iEddieId, iJonasId))
			lPath.addAll(nodeOrRelation.containsKey("nodeIndex") ? nodeOrRelation.get("name") : nodeOrRelation.get("shortLinkPhrase"));
		assertEquals(Arrays.asList("Eddie Brandt", "guest guitar musician for", "The Copper Owls", "member of", "Jonas Reed"), lPath);

		int iOwlsId = tool().getNodeId4MusicBrainzId("aaaaaaaa-0000-4000-8000-000000000002");
		// The lower-case name with type group gives only the Owls node; the result is copied into
		// a list so it compares equal with Arrays.asList whatever collection type comes back.
		assertEquals(Arrays.asList(iOwlsId), new LinkedList<Integer>(tool().getNodeIds4Name("copper owls", "group")));

		// Each entry holds the node id first and its cost second; no entry may be Jonas himself,
		// and each must be a person.
		List<LinkedList<Number>> llRecommendation = tool().recommend(iJonasId, "person", 10);
		assertFalse(llRecommendation.isEmpty());
		for (LinkedList<Number> nodeIdAndCost : llRecommendation)
		{
			assertTrue(nodeIdAndCost.get(0).intValue() != iJonasId);
			assertEquals(Arrays.asList("person"), tool().getNode4NodeId(nodeIdAndCost.get(0).intValue()).get("nodeType"));
		}

		// An unknown MusicBrainz id gives -1 rather than an exception.
		assertEquals(-1, tool().getNodeId4MusicBrainzId("00000000-0000-4000-8000-000000000000"));
	}

	@Test
	public void twoClientsSearchingNodesByNameAtTheSameTimeGetTheirOwnNodes() throws Exception
	{
		List<Integer> lOwlsIds = Arrays.asList(tool().getNodeId4MusicBrainzId("aaaaaaaa-0000-4000-8000-000000000002"));
		List<Integer> lJonasIds = Arrays.asList(tool().getNodeId4MusicBrainzId(JONAS_REED));
		// Two threads run 2000 interleaved name searches; any state shared between concurrent
		// searches would show up as a wrong id in some answer.
		ExecutorService clients = Executors.newFixedThreadPool(2);
		List<Future<Collection<Integer>>> lOwlsAnswers = new LinkedList<Future<Collection<Integer>>>();
		List<Future<Collection<Integer>>> lJonasAnswers = new LinkedList<Future<Collection<Integer>>>();
		for (int i = 0; i < 1000; i++)
		{
			lOwlsAnswers.add(clients.submit(() -> tool().getNodeIds4Name("copper owls", "group")));
			lJonasAnswers.add(clients.submit(() -> tool().getNodeIds4Name("jonas reed", "person")));
		}
		// shutdown still lets the queued tasks run, and each get below waits for its answer.
		clients.shutdown();
		for (Future<Collection<Integer>> owlsAnswer : lOwlsAnswers)
			assertEquals(lOwlsIds, new LinkedList<Integer>(owlsAnswer.get()));
		for (Future<Collection<Integer>> jonasAnswer : lJonasAnswers)
			assertEquals(lJonasIds, new LinkedList<Integer>(jonasAnswer.get()));
	}

	@Test
	public void toolFindsLastFmPagesAndCoverPicturesTheStandInHolds() throws Exception
	{
		// The page URL is the server URL plus /mbid/ and the id; the id asked for with type
		// orchestra gives null.
		assertEquals(m_strStandInUrl + "/mbid/" + JONAS_REED, tool().getLastFmUrl4MusicBrainzId(JONAS_REED, "person"));
		assertNull(tool().getLastFmUrl4MusicBrainzId("aaaaaaaa-0000-4000-8000-000000000003", "orchestra"));
		// release group 'Lanterns' has one, Jonas Reed none
		int iLanternsId = tool().getNodeId4MusicBrainzId("bbbbbbbb-0000-4000-8000-000000000001");
		// The cover URL is built from the release group's MusicBrainz id with /front appended; a
		// person node gives null.
		assertEquals(m_strStandInUrl + "/release-group/bbbbbbbb-0000-4000-8000-000000000001/front", tool().getPictureArtUrl4NodeId(iLanternsId));
		assertNull(tool().getPictureArtUrl4NodeId(tool().getNodeId4MusicBrainzId(JONAS_REED)));
	}

	@Test
	public void evaluationDataCreatorWritesThePairsOfArtistsTheGraphHolds() throws Exception
	{
		// Uses a working directory of its own but reads the converter's data folder; lastFmApiUrl
		// sends its chart and similar-artist calls to the server's /2.0/ path.
		File fWorkDir = JobRunner.freshDir("evaluation");
		JobRunner.run(fWorkDir, null, EvaluationDataCreator.class.getName(), "-DsimrecDataPath=" + m_fData,
				"-DlastFmApiUrl=" + m_strStandInUrl + "/2.0/");

		// the hyped artists without mbid or not in the graph, and similar artists not in the graph,
		// are skipped; the chart's second page is empty and ends the paging
		int iJonasId = tool().getNodeId4MusicBrainzId(JONAS_REED);
		int iMiraId = tool().getNodeId4MusicBrainzId("aaaaaaaa-0000-4000-8000-000000000005");
		// The file must hold the header line, then the node id pairs in exactly this order; the
		// ids are resolved through this JVM's tool because both read the same data.
		assertEquals(Arrays.asList("nodeId1,nodeId2", iJonasId + "," + tool().getNodeId4MusicBrainzId("aaaaaaaa-0000-4000-8000-000000000002"),
				iJonasId + "," + tool().getNodeId4MusicBrainzId("aaaaaaaa-0000-4000-8000-000000000001"),
				iMiraId + "," + tool().getNodeId4MusicBrainzId("aaaaaaaa-0000-4000-8000-000000000007")),
				Files.readAllLines(new File(fWorkDir, "evaluationData4JMeter.csv").toPath()));
	}
}
