package dfki.km.simrec.jade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dfki.km.simrec.GlobalConstants;
import dfki.km.simrec.JobRunner;
import dfki.km.simrec.musicbrainz.MusicBrainzDB2JadeGraph;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.Gson;

/** the tool over the Jade converter's output from the stand-in database (this class runs in a JVM of its own) */
public class GraphPathExplanationToolTest
{
	static final String NINA_VALE = "aaaaaaaa-0000-4000-8000-000000000001", JONAS_REED = "aaaaaaaa-0000-4000-8000-000000000004",
			MIRA_SOLIS = "aaaaaaaa-0000-4000-8000-000000000005", CLARA_HUME = "aaaaaaaa-0000-4000-8000-000000000007";

	static GraphPathExplanationTool m_tool;



	@BeforeClass
	public static void convertAndLoad() throws Exception
	{
		File fData = new File(JobRunner.freshDir("jadetool"), "data");
		// The converter runs in a JVM of its own, writing below a fresh working directory.
		JobRunner.run(fData.getParentFile(), null, MusicBrainzDB2JadeGraph.class.getName(), "-DsimrecDataPath=" + fData);
		// before GlobalConstants loads
		System.setProperty("simrecDataPath", fData.getPath());
		// The singleton is created only here, after the property has been set.
		m_tool = GraphPathExplanationTool.getSingleton();
	}



	@Test
	public void cheapestPathsBetweenTwoArtistsAndPathFeedback() throws Exception
	{
		LinkedList<Map<String, Collection<String>>> llPath = m_tool.getCheapestPathBetween(MIRA_SOLIS, JONAS_REED);
		// Mira Solis sang lead vocals on Salt Road, which is on Jonas Reed's release 'Dawn Duets'
		assertEquals("[[Mira Solis], [sang lead vocals on], [Salt Road], [created the release 'Dawn Duets' with the track], [Jonas Reed]]",
				llPath.stream().map(nodeOrRelation -> String.valueOf(nodeOrRelation.containsKey("name") ? nodeOrRelation.get("name")
						: nodeOrRelation.get("shortLinkPhrase"))).collect(Collectors.toList()).toString());
		// The first of the three cheapest paths equals the single cheapest path.
		assertEquals(llPath, m_tool.getCheapestPathsBetween(MIRA_SOLIS, JONAS_REED, 3).get(0));
		// an unknown MusicBrainz id has no paths
		assertEquals(0, m_tool.getCheapestPathsBetween("00000000-0000-4000-8000-000000000000", JONAS_REED, 3).size());

		// Nina Vale performed (-2) the recording folded into the work Paper Lanterns, whose composer (168) is Clara Hume
		LinkedList<Map<String, Collection<String>>> llComposerPath = m_tool.getCheapestPathBetween(NINA_VALE, CLARA_HUME);
		// Element 2 is the work node, which carries two MusicBrainz ids: its own and the folded
		// recording's.
		assertEquals(2, llComposerPath.get(2).get("musicBrainzId").size());
		// Each feedback call adds one line to the CSV. Here +1 goes to the whole path and -1 to
		// its first node alone.
		m_tool.addPathFeedback(1, new Gson().toJson(llComposerPath));
		m_tool.addPathFeedback(-1, new Gson().toJson(llComposerPath.subList(0, 1)));
		List<String> lLines = Files.readAllLines(new File(GlobalConstants.strFeedbackCSVPath).toPath());
		assertEquals(2, lLines.size());
		// The line holds date and time, the rating, then each node's MusicBrainz id and type, with
		// a number and the link type between nodes. Only one of the work's two ids is written.
		assertTrue(lLines.get(0), lLines.get(0).matches("[-0-9]+ [:0-9]+;1;" + NINA_VALE + ";person;\\d+;-2;ffffffff-0000-4000-8000-000000000001;work;\\d+;168;"
				+ CLARA_HUME + ";person;"));
		// A path of a single node ends right after that node's type.
		assertTrue(lLines.get(1), lLines.get(1).endsWith(";-1;" + NINA_VALE + ";person;"));
	}



	@Test
	public void nameSearchWithAndWithoutAType() throws Exception
	{
		int iNinaVale = m_tool.getNodeId4MusicBrainzId(NINA_VALE);
		// the URL free.example.org/nina-vale/... holds the name too
		assertEquals(2, m_tool.getNodeIds4Name("nina vale", null, 10).size());
		// Restricting the search to "person" leaves only the one node.
		assertEquals(Arrays.asList(iNinaVale), m_tool.getNodeIds4Name("nina vale", "person", 10));
		assertEquals(-1, m_tool.getNodeId4MusicBrainzId("00000000-0000-4000-8000-000000000000"));
		// an unknown MusicBrainz id has no node and no neighbours
		assertNull(m_tool.getNode4MusicBrainzId("00000000-0000-4000-8000-000000000000"));
		// An unknown id gives null, not an empty list.
		assertNull(m_tool.getNodeNeighbours("00000000-0000-4000-8000-000000000000"));

		// two clients searching at the same time (as over REST) each get their own node
		int iJonasReed = m_tool.getNodeId4MusicBrainzId(JONAS_REED);
		List<Callable<Collection<Integer>>> lSearches = new LinkedList<Callable<Collection<Integer>>>();
		for (int i = 0; i < 500; i++)
		{
			lSearches.add(() -> m_tool.getNodeIds4Name("nina vale", "person", 10));
			lSearches.add(() -> m_tool.getNodeIds4Name("jonas reed", "person", 10));
		}
		// invokeAll returns the futures in the order of lSearches, so even positions are Nina Vale
		// searches and odd positions are Jonas Reed searches.
		List<Future<Collection<Integer>>> lAnswers = Executors.newFixedThreadPool(2).invokeAll(lSearches);
		for (int i = 0; i < lAnswers.size(); i++)
			assertEquals(Arrays.asList(i % 2 == 0 ? iNinaVale : iJonasReed), lAnswers.get(i).get());
	}



	@Test
	public void recommendationOfATypeGivesTheCountAskedAndNoStartNode() throws Exception
	{
		Set<Integer> hsStartNodes = new HashSet<Integer>(Arrays.asList(m_tool.getNodeId4MusicBrainzId(NINA_VALE),
				m_tool.getNodeId4MusicBrainzId(JONAS_REED)));
		// the start nodes are persons too
		LinkedList<LinkedList<Number>> llRecommendation = m_tool.recommend(hsStartNodes, new HashSet<String>(Arrays.asList("person")), 2);
		assertEquals(2, llRecommendation.size());
		for (LinkedList<Number> llNodeIdAndCost : llRecommendation)
		{
			assertFalse(hsStartNodes.contains(llNodeIdAndCost.getFirst()));
			// The first entry of each pair is the node id, an Integer, as the cast requires.
			assertEquals(Arrays.asList("person"), m_tool.getNode4NodeId((Integer) llNodeIdAndCost.getFirst()).get("nodeType"));
		}
	}
}
