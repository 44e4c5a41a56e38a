/*
 * Tests the Neo4j GraphPathExplanationTool against the store that Neo4jTestStore builds. The store
 * is written first, then simrecDataPath is set, and only then is the tool created, so it opens
 * that store. The tests look nodes up through the name-to-id map that the build returns.
 */
package dfki.km.simrec.explanation;

import static org.junit.Assert.assertEquals;

import dfki.km.simrec.JobRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class GraphPathExplanationToolTest
{
	static Map<String, Long> hsName2NodeId;

	static GraphPathExplanationTool explanationTool;



	@BeforeClass
	public static void buildStore() throws Exception
	{
		File fDataDir = JobRunner.freshDir("neo4j-tool");
		hsName2NodeId = Neo4jTestStore.build(fDataDir);
		// read by GlobalConstants when the tool's static block loads it
		System.setProperty("simrecDataPath", fDataDir.getPath());
		// Created here, after the property is set, rather than in a field initializer that would
		// run too early.
		explanationTool = new GraphPathExplanationTool();
	}



	@Test
	public void cheapestPathTakesTheMoreRelevantRouteAndAvoidsVariousArtists()
	{
		// the search passes Ada Stone's neighbours without a name or without a node type on its way
		List<String> lLabels = new ArrayList<String>();
		// From Nina Vale to Tom Reed the route must go over Ada Stone (cost 0.3) and not over
		// Various Artists, whose route costs less (0.2) but is pruned.
		for (Map<String, String> nodeOrRelation : explanationTool.getCheapestPathBetween(hsName2NodeId.get("Nina Vale"), hsName2NodeId.get("Tom Reed")))
			lLabels.add(nodeOrRelation.containsKey("name") ? nodeOrRelation.get("name") : nodeOrRelation.get("shortLinkPhrase"));

		assertEquals(Arrays.asList("Nina Vale", "member of", "Ada Stone", "vocals on", "Tom Reed"), lLabels);
	}



	@Test
	public void looksUpNamesAndAnswersATrackIdWithItsRecording()
	{
		// Name search ignores case, while Spoken Intro has no node type, so asking for artist
		// gives an empty set.
		assertEquals(Collections.singleton(hsName2NodeId.get("Nina Vale")), explanationTool.getNodeIds4Name("NINA VALE", "artist"));
		assertEquals(Collections.emptySet(), explanationTool.getNodeIds4Name("spoken intro", "artist"));

		// Track 500 maps to recording 10 in the JDBM map, so the answer is the Salt Road node.
		Map<String, String> recording = explanationTool.getNode4MusicBrainzId(500L, "track");
		assertEquals("Salt Road", recording.get("name"));
		assertEquals(String.valueOf(hsName2NodeId.get("Salt Road")), recording.get("nodeIndex"));
	}
}
