/*
 * Runs CheckSimfyMusicbrainzDBs against a local PostgreSQL MusicBrainz database and a local MySQL
 * similarity database, passing connection URLs and user names as system properties. It then checks
 * the counts of common and total artist and track names that the tool prints.
 */
package dfki.km.simrec.util;

import static org.junit.Assert.assertTrue;

import dfki.km.simrec.JobRunner;

import org.junit.Test;

public class CheckSimfyMusicbrainzDBsTest
{
	@Test
	public void printsTheOverlapOfTheStandInDatabases() throws Exception
	{
		String strOutput = JobRunner.run(JobRunner.freshDir("checksimfy"), null, CheckSimfyMusicbrainzDBs.class.getName(),
				"-DmusicbrainzOldDbConnectionURL=jdbc:postgresql://127.0.0.1:5432/musicbrainz_old",
				"-DmusicbrainzOldDbUserName=musicbrainz", "-DmusicbrainzOldDbPassword=musicbrainz",
				"-DsimfyDbConnectionURL=jdbc:mysql://127.0.0.1:3306/simfyItemSimilarities", "-DsimfyDbUserName=root",
				"-DsimfyDbPassword=");

		// names lower-cased and trimmed: 'NINA VALE ' is 'Nina Vale', and a title counts only with its artist
		assertTrue(strOutput, strOutput.contains("Common artist names: 4 overall musicbrainz: 7 overall simfy: 6"));
		// Of six track names on one side and five on the other, three are expected to be shared.
		assertTrue(strOutput, strOutput.contains("Common track names: 3 overall musicbrainz: 6 overall simfy: 5"));
	}
}
