/*
 * Converts the database with MusicBrainzDB2JadeGraph and reads two node indices straight from the
 * Lucene index. It then feeds GraphWalker look, path, reco and q commands in a JVM of its own and
 * checks the printed answers, including that input after q is not read.
 */
package dfki.km.simrec.jade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dfki.km.simrec.JobRunner;
import dfki.km.simrec.musicbrainz.MusicBrainzDB2JadeGraph;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.SimpleFSDirectory;
import org.junit.Test;

public class GraphWalkerTest
{
	@Test
	public void answersLookPathRecommendationAndUnknownName() throws Exception
	{
		File fData = new File(JobRunner.freshDir("jadewalker"), "data");
		JobRunner.run(fData.getParentFile(), null, MusicBrainzDB2JadeGraph.class.getName(), "-DsimrecDataPath=" + fData);
		String strMiraSolis, strJonasReed;
		// The walker's commands take node indices, so the test finds them by an exact
		// musicBrainzId term and takes the first hit's nodeIndex.
		try (DirectoryReader reader = DirectoryReader.open(new SimpleFSDirectory(new File(fData, "jade/index"))))
		{
			IndexSearcher searcher = new IndexSearcher(reader);
			strMiraSolis = searcher.doc(searcher.search(new TermQuery(new Term("musicBrainzId", "aaaaaaaa-0000-4000-8000-000000000005")), 1).scoreDocs[0].doc).get("nodeIndex");
			strJonasReed = searcher.doc(searcher.search(new TermQuery(new Term("musicBrainzId", "aaaaaaaa-0000-4000-8000-000000000004")), 1).scoreDocs[0].doc).get("nodeIndex");
		}

		// The input lines, in order, are a name lookup, a path between two ids, a recommendation
		// from both, a typed lookup, reco with no ids, an unknown name, q, and a line that must
		// never be read.
		String strOutput = JobRunner.run(fData.getParentFile(), "look mira solis\n" + strMiraSolis + " " + strJonasReed + "\nreco " + strMiraSolis + " "
				+ strJonasReed + "\nlook recording salt road\nreco\nlook nobody at all\nq\nlook jonas reed\n", GraphWalker.class.getName(), "-DsimrecDataPath=" + fData);

		// A node prints as name(type,mb id,n index, followed by more fields.
		assertTrue(strOutput, strOutput.contains("\nMira Solis(artist,mb aaaaaaaa-0000-4000-8000-000000000005,n " + strMiraSolis + ","));
		// Mira Solis sang lead vocals on Salt Road, which is on Jonas Reed's release 'Dawn Duets'
		assertTrue(strOutput, Pattern.compile("\n0: Length 2, cost [.0-9]+: \\[#Mira Solis\\(.*#\\] <=> sang lead vocals on\\(149,r \\d+\\) <=> \\[#Salt Road\\("
				+ ".* <=> \\[#Jonas Reed\\(person,mb aaaaaaaa-0000-4000-8000-000000000004,n " + strJonasReed + ",.*\\)#\\]\n").matcher(strOutput).find());
		// seven recommendations with their costs, none a start node
		Matcher recommendation = Pattern.compile("^(\\d) \\([.0-9]+\\): (.*)$", Pattern.MULTILINE).matcher(strOutput);
		// Recommendation lines read k (cost): node, numbered from 0 without gaps; there must be 7,
		// and none may name a start node.
		int iCount = 0;
		while (recommendation.find())
		{
			assertEquals(String.valueOf(iCount++), recommendation.group(1));
			assertTrue(recommendation.group(2), !recommendation.group(2).contains("Mira Solis(") && !recommendation.group(2).contains("Jonas Reed("));
		}
		assertEquals(7, iCount);
		// a type prefix (not "reco") before the name; "reco" without ids
		assertTrue(strOutput, strOutput.contains("\nSalt Road(recording,mb cccccccc-0000-4000-8000-000000000002,n "));
		// reco without ids gives this message.
		assertTrue(strOutput, strOutput.contains("\nyou must specify at least one node id\n"));
		// q ends it: the last line is not read
		assertTrue(strOutput, strOutput.endsWith("\nname/id not found\nquit\n"));
	}
}
