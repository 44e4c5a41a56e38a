/* Stand-in for the maker's de.dfki.inquisitor library: only the members this project calls. */
package de.dfki.inquisitor.file;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.UUID;

public class FileUtils
{
	/** appends the text to the file, creating the file and its parent directories if necessary */
	public static void append2File(String strText, String strFilePath, String strEncoding) throws IOException
	{
		Path path = createParentDirs(strFilePath);
		Files.write(path, strText.getBytes(Charset.forName(strEncoding)), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}



	/** writes the text as UTF-8 into the file, replacing a former content; creates parent directories if necessary */
	public static void string2File(String strText, String strFilePath) throws IOException
	{
		Path path = createParentDirs(strFilePath);
		Files.write(path, strText.getBytes(StandardCharsets.UTF_8));
	}



	/** the directory the application runs in (user.dir) */
	public static String getAppDirectory()
	{
		return System.getProperty("user.dir");
	}



	/** a random file name (without directory) that will not collide with other calls */
	public static String getRandomUniqueFilename()
	{
		return UUID.randomUUID().toString();
	}



	protected static Path createParentDirs(String strFilePath) throws IOException
	{
		Path path = Paths.get(strFilePath).toAbsolutePath();
		if (path.getParent() != null)
			Files.createDirectories(path.getParent());
		return path;
	}
}
