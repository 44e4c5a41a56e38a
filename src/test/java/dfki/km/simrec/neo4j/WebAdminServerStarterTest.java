/*
 * Builds a Neo4j test store, starts WebAdminServerStarter in a separate JVM with this JVM's class
 * path and the data path, and polls its REST root until it answers 200. It then writes a newline
 * to the process's standard input and expects it to exit with code 0 within 60 seconds, and kills
 * it forcibly in any case at the end.
 */
package dfki.km.simrec.neo4j;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import dfki.km.simrec.JobRunner;
import dfki.km.simrec.explanation.Neo4jTestStore;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class WebAdminServerStarterTest
{
	@Test
	public void servesTheStoreUntilEnter() throws Exception
	{
		File fDataDir = new File(JobRunner.freshDir("webadmin"), "data");
		Neo4jTestStore.build(fDataDir);

		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				"-DsimrecDataPath=" + fDataDir, WebAdminServerStarter.class.getName()).redirectErrorStream(true)
				.redirectOutput(new File(fDataDir.getParentFile(), "job-output.txt")).start();
		try
		{
			int iStatus = -1;
			// Up to 120 polls, one second apart, stopping early on a 200 or when the process has
			// died; in both failure cases iStatus is not 200 and the next assertion fails.
			for (int i = 0; i < 120 && iStatus != 200 && process.isAlive(); i++)
			{
				Thread.sleep(1000);
				try
				{
					HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:7474/db/data/").openConnection();
					iStatus = connection.getResponseCode();
				}
				catch (java.io.IOException e)
				{
					// not up yet
				}
			}
			assertEquals(200, iStatus);

			process.getOutputStream().write('\n');
			process.getOutputStream().flush();
			assertTrue(process.waitFor(60, TimeUnit.SECONDS));
			assertEquals(0, process.exitValue());
		}
		finally
		{
			// Has no effect when the process has already exited.
			process.destroyForcibly();
		}
	}
}
