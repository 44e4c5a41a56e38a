package dfki.km.simrec;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs a job's main class as the README does, in a JVM of its own (GlobalConstants and the
 * converters keep their state in static fields), in a given working directory, with the stand-in
 * database and the given extra arguments and console input. Returns what it printed.
 */
public class JobRunner
{
	public static final String MUSICBRAINZ_URL = "-DmusicbrainzDbConnectionURL=jdbc:postgresql://127.0.0.1:5432/musicbrainz";

	public static String run(File workDir, String strConsoleInput, String strMainClass, String... straArgs) throws Exception
	{
		List<String> lCommand = new ArrayList<String>();
		// The job uses the same Java installation and classpath as the test JVM, so it sees the
		// test classes and resources as well.
		lCommand.add(System.getProperty("java.home") + "/bin/java");
		lCommand.add("-cp");
		lCommand.add(System.getProperty("java.class.path"));
		lCommand.add(MUSICBRAINZ_URL);
		// This path is absolute because the job runs in workDir, where a relative "config" would
		// resolve to another folder.
		lCommand.add("-DsimrecConfigPath=" + new File("config").getAbsolutePath());
		List<String> lArgs = new ArrayList<String>(Arrays.asList(straArgs));
		// system properties go before the main class, the rest after it
		while( !lArgs.isEmpty() && lArgs.get(0).startsWith("-") )
			lCommand.add(lArgs.remove(0));
		lCommand.add(strMainClass);
		lCommand.addAll(lArgs);

		// The working directory must exist before start, and freshDir leaves it absent.
		workDir.mkdirs();
		File fOutput = new File(workDir, "job-output.txt");
		// Output and errors go to one file rather than a pipe, so a job that prints a lot cannot
		// block on a full pipe while we wait.
		ProcessBuilder processBuilder = new ProcessBuilder(lCommand).directory(workDir).redirectErrorStream(true)
				.redirectOutput(fOutput);
		Process process = processBuilder.start();
		if( strConsoleInput != null )
			process.getOutputStream().write(strConsoleInput.getBytes(StandardCharsets.UTF_8));
		// Console input is always closed, even when there is none, so a job reading the console
		// sees end of input instead of waiting.
		process.getOutputStream().close();
		// Each job gets five minutes. A job still running then is killed, and its output so far
		// goes into the exception.
		if( !process.waitFor(5, TimeUnit.MINUTES) )
		{
			process.destroyForcibly();
			throw new IllegalStateException(strMainClass + " did not end:\n" + Files.readString(fOutput.toPath()));
		}
		return Files.readString(fOutput.toPath());
	}

	/** a fresh, not yet existing folder below target/ */
	public static File freshDir(String strName) throws Exception
	{
		// The temporary folder only reserves a unique name. It is deleted straight away, so the
		// job itself creates it, as in a first run. The relative path resolves against the test
		// JVM's working directory.
		File fDir = Files.createTempDirectory(new File("app/target").getAbsoluteFile().toPath(), strName).toFile();
		fDir.delete();
		return fDir;
	}
}
