/*
 * Drives GraphWalker in a JVM of its own over a store from Neo4jTestStore, feeding it console
 * lines and asserting on the printed text. One test covers names, ids, path queries and the artist
 * pattern switch. The other deletes the jdbm folder first and checks that a name lookup still
 * works.
 */
package dfki.km.simrec.explanation;

import static org.junit.Assert.assertTrue;

import dfki.km.simrec.JobRunner;

import java.io.File;
import java.util.Map;

import org.junit.Test;

public class GraphWalkerTest
{
	@Test
	public void printsNodeNeighboursAndPaths() throws Exception
	{
		File fWorkDir = JobRunner.freshDir("graphwalker");
		Map<String, Long> hsName2NodeId = Neo4jTestStore.build(new File(fWorkDir, "data"));
		long lNina = hsName2NodeId.get("Nina Vale"), lTom = hsName2NodeId.get("Tom Reed");

		// two spaces between the ids; the mode switch in mixed case; a name beginning with "sp"
		String strOutput = JobRunner.run(fWorkDir, "nina vale\n999999\nspoken intro\n" + lNina + "  " + lTom + "\nArtist Pattern true\nsp " + lNina + " " + lTom + "\nq\n",
				GraphWalker.class.getName(), "-DsimrecDataPath=" + new File(fWorkDir, "data"));

		// A node prints as name(nodeType,mb musicBrainzId,n nodeId).
		assertTrue(strOutput, strOutput.contains("\nNina Vale(artist,mb 1,n " + lNina + ")\n"));
		// The store has no node 999999.
		assertTrue(strOutput, strOutput.contains("\nnodeId not found\n"));
		// Spoken Intro has no node type, so that field prints empty.
		assertTrue(strOutput, strOutput.contains("\nSpoken Intro(,n "));
		// Neighbours print under |_ with the relation's link type id in brackets.
		assertTrue(strOutput, strOutput.contains("|_ 3: tribute to(65,n 0) => Tom Reed(artist,mb 2,n " + lTom + ")"));
		// cheapest: over Ada Stone (relevancies 90 and 80), shortest: the tribute (40)
		assertTrue(strOutput, strOutput.contains("0: Length 2, Relevancy 85.0: [#Nina Vale(artist,mb 1,n " + lNina + ")#] <=> member of(103,"));
		// The Artist Pattern true line turns the mode on, and the sp query after it lists the
		// direct tribute path (relevancy 40) first.
		assertTrue(strOutput, strOutput.contains("artist pattern mode on"));
		assertTrue(strOutput, strOutput.contains("0: Length 1, Relevancy 40.0: [#Nina Vale(artist,mb 1,n " + lNina + ")#] <=> tribute to(65,"));
		// q ends the walker, which prints quit as its last line.
		assertTrue(strOutput, strOutput.endsWith("quit\n"));
	}



	@Test
	public void startsWithoutTheJDBMFolder() throws Exception
	{
		File fWorkDir = JobRunner.freshDir("graphwalker-nojdbm");
		Neo4jTestStore.build(new File(fWorkDir, "data"));
		// The folder is emptied first because File.delete does not remove a directory that still
		// has files in it.
		for (File fJdbm : new File(fWorkDir, "data/jdbm").listFiles())
			fJdbm.delete();
		new File(fWorkDir, "data/jdbm").delete();

		String strOutput = JobRunner.run(fWorkDir, "nina vale\nq\n", GraphWalker.class.getName(), "-DsimrecDataPath=" + new File(fWorkDir, "data"));

		assertTrue(strOutput, strOutput.contains("\nNina Vale(artist,mb 1,n "));
	}
}
