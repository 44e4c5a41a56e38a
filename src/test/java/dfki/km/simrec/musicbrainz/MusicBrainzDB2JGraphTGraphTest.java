/*
 * Runs the JGraphT converter twice in a fresh work folder, then reads back the JSON graph and the
 * Lucene index it wrote and checks that they agree. The second run must report the graph it finds,
 * and each edge's type, source and target must match the fields of the relation document that
 * Simplifier finds for that edge. A single work document, looked up by MusicBrainz id, must carry
 * the merged id and artists, and its stored nodeIndex must match its numeric doc value, its
 * document in Simplifier and its degree in the graph.
 */
package dfki.km.simrec.musicbrainz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dfki.inquisitor.collections.MultiValueHashMap;

import dfki.km.simrec.JobRunner;
import dfki.km.simrec.jgrapht.SimRecEdge;
import dfki.km.simrec.jgrapht.SimRecGraph;
import dfki.km.simrec.jgrapht.Simplifier;

import java.io.File;
import java.util.Arrays;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.MultiDocValues;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.SimpleFSDirectory;
import org.junit.Test;

public class MusicBrainzDB2JGraphTGraphTest
{
	@Test
	public void writesAGraphAndIndexThatLoadBackAndOutlastASecondRun() throws Exception
	{
		File fWorkDir = JobRunner.freshDir("jgrapht");
		// The data folder reaches the job as a -D system property, so each run writes below this
		// test's own folder.
		String strDataPath = "-DsimrecDataPath=" + new File(fWorkDir, "data");
		JobRunner.run(fWorkDir, null, MusicBrainzDB2JGraphTGraph.class.getName(), strDataPath);
		// a second run finds the graph and leaves graph and index alone
		assertTrue(JobRunner.run(fWorkDir, null, MusicBrainzDB2JGraphTGraph.class.getName(), strDataPath)
				.contains("Found an existing jGraphT graph"));

		// The job is expected to write both the graph and the index under data/jgrapht.
		SimRecGraph graph = SimRecGraph.loadFromJsonFile(new File(fWorkDir, "data/jgrapht/graph.json").getPath(), null);
		DirectoryReader reader = DirectoryReader.open(new SimpleFSDirectory(new File(fWorkDir, "data/jgrapht/index")));
		IndexSearcher searcher = new IndexSearcher(reader);
		// the stand-in's 52 relations, each edge with its relation document's index and link type
		assertEquals(52, graph.edgeSet().size());
		for (SimRecEdge edge : graph.edgeSet())
		{
			// Looks up the relation document for this edge, from which the link type and the two
			// node indexes are compared.
			MultiValueHashMap<String, String> hsRelation = Simplifier.nodeOrRelation2SimpleStrings(edge, searcher);
			assertEquals(String.valueOf(edge.type), hsRelation.getFirst("linkTypeId"));
			assertEquals(String.valueOf(graph.getEdgeSource(edge)), hsRelation.getFirst("sourceNode"));
			assertEquals(String.valueOf(graph.getEdgeTarget(edge)), hsRelation.getFirst("targetNode"));
		}
		// The edge from node 27 to node 6 carries link type 105, the same triple the plaintext
		// output lists as "27 6 105".
		assertEquals(105, graph.getEdge(27, 6).type);

		// work 1 got recording 1's id (folded into it) and later its artists: both are kept
		TopDocs topDocs = searcher.search(new TermQuery(new Term("musicBrainzId", "cccccccc-0000-4000-8000-000000000001")), 2);
		assertEquals(1, topDocs.totalHits);
		Document work = searcher.doc(topDocs.scoreDocs[0].doc);
		assertEquals("Paper Lanterns", work.get("name"));
		assertTrue(Arrays.asList(work.getValues("artistName")).contains("Clara Hume"));
		// and still its own nodeIndex as doc value and int
		int iNodeIndex = Integer.parseInt(work.get("nodeIndex"));
		// MultiDocValues gives the doc values of all segments under top-level doc ids, so the
		// searcher's doc id can be used directly.
		assertEquals(iNodeIndex, MultiDocValues.getNumericValues(reader, "nodeIndex").get(topDocs.scoreDocs[0].doc));
		assertEquals("Paper Lanterns", Simplifier.nodeOrRelation2SimpleStrings(iNodeIndex, searcher).getFirst("name"));
		// This node has four edges.
		assertEquals(4, graph.edgesOf(iNodeIndex).size());
		reader.close();
	}
}
