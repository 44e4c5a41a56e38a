package dfki.km.simrec.exact.graph.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import dfki.km.simrec.JobRunner;
import dfki.km.simrec.exact.graph.util.SimRecWriter;

import java.io.File;
import java.nio.file.Files;

import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;
import org.junit.Test;

public class KoiosTest
{
	@Test
	public void answersQueriesOverWhatSimRecWriterWrote() throws Exception
	{
		// both jobs in one working directory, with the default data folder, as the README runs them
		File fWorkDir = JobRunner.freshDir("koios");
		// No data path is given, so both jobs use the default data folder below fWorkDir and Koios
		// reads what SimRecWriter wrote.
		JobRunner.run(fWorkDir, null, SimRecWriter.class.getName());
		// The input is one query holding two names separated by ";", then a word found nowhere,
		// then the exit word.
		String strOutput = JobRunner.run(fWorkDir, "jonas reed; copper owls\nnosuchword\nexit4711\n", Koios.class.getName());

		// one row per vertex and per edge of the stand-in
		assertEquals(32 + 52, Files.readAllLines(new File(fWorkDir, "data/koios/edges.csv").toPath()).size());

		// Element 0 is the output before the first prompt, so answer i follows prompt i.
		String[] straAnswers = strOutput.split("Enter Query: ");
		assertTrue(strOutput, straAnswers[1].contains("Jonas Reed : member of : The Copper Owls"));
		assertTrue(strOutput, straAnswers[2].contains("no result!"));
	}

	@Test
	public void simRecWriterStopsWhenAnotherWriterHasTheLabelIndexOpen() throws Exception
	{
		// a second run in the same working directory, with a data folder of its own
		File fWorkDir = JobRunner.freshDir("koiosLocked");
		// This writer holds the index lock while the job runs and is closed by try-with-resources
		// afterwards.
		try (IndexWriter otherWriter = new IndexWriter(FSDirectory.open(new File(fWorkDir, "data/koios/index")),
				new IndexWriterConfig(Version.LUCENE_4_10_4, new StandardAnalyzer())))
		{
			String strOutput = JobRunner.run(fWorkDir, null, SimRecWriter.class.getName(), "-DsimrecDataPath=" + new File(fWorkDir, "ownData"));
			assertTrue(strOutput, strOutput.contains("LockObtainFailedException"));
			// The job stops before it writes the graph file.
			assertFalse(new File(fWorkDir, "data/koios/graph.out").exists());
		}
	}
}
