/*
 * Runs the Jade and the Horst converters, each in its own fresh folder, and checks their output
 * with one generic routine. checkGraphAndIndex reads the node and relation counts from the job's
 * printed output and compares them with the counts that loading graph.bin into an empty
 * CoreBiGraph reports. It then opens the Lucene index and checks documents found by MusicBrainz id
 * and by relationIndex against the graph's edges. Edge types come in through a ToIntFunction
 * because the two tools use different edge classes, each with its own getType. docId and nodeIndex
 * wrap lookups that must match exactly one document.
 */
package dfki.km.simrec.musicbrainz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dfki.inquisitor.collections.TwoValuesBox;
import de.dfki.km.horst.graph.Vertex;
import de.dfki.km.horst.graph.core.CoreBiGraph;
import de.dfki.km.horst.graph.core.CoreWeightedEdge;

import dfki.km.simrec.JobRunner;

import java.io.File;
import java.util.Arrays;
import java.util.function.ToIntFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.NumericDocValues;
import org.apache.lucene.index.SlowCompositeReaderWrapper;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.NumericRangeQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;
import org.apache.lucene.store.SimpleFSDirectory;
import org.junit.Test;

public class MusicBrainzDB2JadeAndHorstGraphTest
{
	@Test
	public void jadeConverterWritesAGraphAndAnIndexThatLoadBack() throws Exception
	{
		// The job runs in the parent folder and writes its data below it, in a "jade" subfolder.
		File fData = new File(JobRunner.freshDir("jade"), "data");
		String strOutput = JobRunner.run(fData.getParentFile(), null, MusicBrainzDB2JadeGraph.class.getName(), "-DsimrecDataPath=" + fData);
		// The lambda reads the type from the Jade edge class; the Horst test passes the same
		// lambda for its own class.
		checkGraphAndIndex(strOutput, new File(fData, "jade"), new CoreBiGraph<dfki.km.simrec.jade.TypedVertex, dfki.km.simrec.jade.TypedWeightedEdge>(),
				edge -> edge.getType());
	}

	@Test
	public void horstConverterWritesAGraphAndAnIndexThatLoadBack() throws Exception
	{
		File fData = new File(JobRunner.freshDir("horst"), "data");
		String strOutput = JobRunner.run(fData.getParentFile(), null, MusicBrainzDB2HorstGraph.class.getName(), "-DsimrecDataPath=" + fData);
		checkGraphAndIndex(strOutput, new File(fData, "horst"),
				new CoreBiGraph<dfki.km.simrec.horstgraph.TypedVertex, dfki.km.simrec.horstgraph.TypedWeightedEdge>(), edge -> edge.getType());
	}

	static <V extends Vertex, E extends CoreWeightedEdge<V>> void checkGraphAndIndex(String strOutput, File fDir, CoreBiGraph<V, E> graph,
			ToIntFunction<E> edge2Type) throws Exception
	{
		// Group 1 holds the node count and group 2 the relation count; e.g. "Created 32 nodes with
		// 52 relations" becomes "32 52" below.
		Matcher counts = Pattern.compile("Created (\\d+) nodes with (\\d+) relations").matcher(strOutput);
		// The whole job output is the failure message, so a missing count line shows what the job
		// printed instead.
		assertTrue(strOutput, counts.find());
		TwoValuesBox<Integer, Integer> vertexCount2EdgeCount = graph.load(new File(fDir, "graph.bin").getPath());
		// Both counts are compared as one string, so a mismatch shows both at once.
		assertEquals(counts.group(1) + " " + counts.group(2), vertexCount2EdgeCount.getFirst() + " " + vertexCount2EdgeCount.getSecond());

		// try-with-resources closes the reader even when an assertion fails.
		try (DirectoryReader reader = DirectoryReader.open(new SimpleFSDirectory(new File(fDir, "index"))))
		{
			IndexSearcher searcher = new IndexSearcher(reader);
			// The wrapper gives one doc-values view over all segments, so the top-level doc ids
			// that docId returns can be used with it.
			NumericDocValues nodeIndexDocValues = SlowCompositeReaderWrapper.wrap(reader).getNumericDocValues("nodeIndex");

			// the work got the id of the recording folded into it in one pass, its artists in a later one
			Document work = searcher.doc(docId(searcher, new TermQuery(new Term("musicBrainzId", "cccccccc-0000-4000-8000-000000000001"))));
			assertEquals("Paper Lanterns", work.get("name"));
			assertTrue(Arrays.asList(work.getValues("artistName")).contains("Nina Vale"));

			// a recording with a folded one's id still reads back its own nodeIndex
			assertEquals("Salt Road", searcher.doc(docId(searcher, new TermQuery(new Term("musicBrainzId", "cccccccc-0000-4000-8000-000000000003")))).get("name"));
			// Called only for its assertion; the returned index is not needed.
			nodeIndex(searcher, nodeIndexDocValues, "cccccccc-0000-4000-8000-000000000003");

			// Eddie Brandt is guest guitar musician (link type 105) for The Copper Owls
			int iOwls = nodeIndex(searcher, nodeIndexDocValues, "aaaaaaaa-0000-4000-8000-000000000002");
			// Among the edges starting at the node with id ...0006, one must end at iOwls with
			// type 105.
			assertTrue(graph.getEdgesWithSource(nodeIndex(searcher, nodeIndexDocValues, "aaaaaaaa-0000-4000-8000-000000000006")).stream()
					.anyMatch(edge -> edge.getTarget().getIndex() == iOwls && edge2Type.applyAsInt(edge) == 105));
			// every edge has the link type id of its relation document as its type
			for (E edge : graph.getEdges())
				assertEquals(searcher.doc(docId(searcher, NumericRangeQuery.newIntRange("relationIndex", edge.getIndex(), edge.getIndex(), true, true)))
						.get("linkTypeId"), String.valueOf(edge2Type.applyAsInt(edge)));
		}
	}

	/** the nodeIndex doc value of the node with the MusicBrainz id, which must be its stored nodeIndex */
	static int nodeIndex(IndexSearcher searcher, NumericDocValues nodeIndexDocValues, String strMusicBrainzId) throws Exception
	{
		int iDoc = docId(searcher, new TermQuery(new Term("musicBrainzId", strMusicBrainzId)));
		// Compared as strings because the stored field is text and the doc value is a long.
		assertEquals(searcher.doc(iDoc).get("nodeIndex"), String.valueOf(nodeIndexDocValues.get(iDoc)));
		// Doc values are longs, and the graph's vertex indexes are ints.
		return (int) nodeIndexDocValues.get(iDoc);
	}

	/**
	 * Returns the doc id of the only match and fails with the query text when there are none or
	 * several.
	 */
	static int docId(IndexSearcher searcher, Query query) throws Exception
	{
		// Fetching two is enough, since totalHits counts all matches.
		TopDocs topDocs = searcher.search(query, 2);
		assertEquals(query.toString(), 1, topDocs.totalHits);
		return topDocs.scoreDocs[0].doc;
	}
}
