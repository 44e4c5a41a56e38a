package dfki.km.simrec.musicbrainz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dfki.km.simrec.JobRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;

public class MusicBrainzDB2PlaintextTest
{
	@Test
	public void writesNodesAndRelationsOfTheStandInDatabase() throws Exception
	{
		File fWorkDir = JobRunner.freshDir("plaintext");
		JobRunner.run(fWorkDir, null, MusicBrainzDB2Plaintext.class.getName(), "-DsimrecDataPath=" + new File(fWorkDir, "data"));

		List<String> lNodes = Files.readAllLines(new File(fWorkDir, "musicbrainzNodes.csv").toPath());
		List<String> lRelations = Files.readAllLines(new File(fWorkDir, "musicbrainzRelations.csv").toPath());
		// header plus 32 nodes and 52 relations
		assertEquals(33, lNodes.size());
		assertEquals(53, lRelations.size());

		String strNodes = String.join("\n", lNodes);
		// recording 3 '  salt road ' folds into recording 2, with the artist as an extra column
		assertTrue(strNodes.contains("\t2\trecording\tSalt Road\trecording\tNina Vale"));
		// The check is lower-cased so a row for recording 3 with any case of type name still fails
		// the test.
		assertTrue(!strNodes.toLowerCase().contains("\t3\trecording\t"));
		// '23 x' of artist 1 and '3 x' of artist 12 stay apart
		assertTrue(strNodes.contains("\trecording\t23 x\t") && strNodes.contains("\trecording\t3 x\t"));
		// recording 1 is folded into its work (link type 278)
		assertTrue(!strNodes.contains("\t1\trecording\t"));

		// both attributes of link 2 formatted into its phrase
		assertTrue(lRelations.contains("27\t6\t105\tguest guitar musician for"));
		assertTrue(lRelations.contains("12\t4\t149\tsang lead vocals on"));
	}
}
