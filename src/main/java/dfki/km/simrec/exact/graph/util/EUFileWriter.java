package dfki.km.simrec.exact.graph.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.Collection;

/**
 * Buffered text writer for one file, created or truncated on construction.
 */
public final class EUFileWriter implements FILE {

	/**
	 * Field bw.
	 */
	private BufferedWriter bw;;
	/**
	 * Field fos.
	 */
	private FileOutputStream fos;
	/**
	 * Field osw.
	 */
	private OutputStreamWriter osw;

	/**
	 * Constructor for EUFileWriter.
	 * 
	 * @param file
	 *            String
	 * @throws UnsupportedEncodingException
	 * @throws FileNotFoundException
	 */
	public EUFileWriter(String file) throws UnsupportedEncodingException,
			FileNotFoundException {
		
		// UTF-8 is the default encoding.
		this(file,"UTF-8");
	}

	/**
	 * Constructor for EUFileWriter.
	 * 
	 * @param file
	 *            String
	 * @param encoding
	 *            String UTF-8
	 *            ISO-8859-1
	 * @throws UnsupportedEncodingException
	 * @throws FileNotFoundException
	 */
	public EUFileWriter(String file, String encoding)
			throws UnsupportedEncodingException, FileNotFoundException {
		
		// An unknown encoding throws after the stream is already open, leaving it unclosed.
		fos = new FileOutputStream(new File(file));
		osw = new OutputStreamWriter(fos, encoding);
		bw = new BufferedWriter(osw);

	}

	/**
	 * Method write.
	 * 
	 * @param str
	 *            String
	 * @throws IOException
	 */
	public final void write(String str) throws IOException {
		bw.write(str);
	}

	/**
	 * Method writeLine.
	 * 
	 * @param str
	 *            String
	 * @throws IOException
	 */
	public final void writeLine(String str) throws IOException {

		// Lines end with a bare line feed.
		bw.write(str + "\n");

	}

	/**
	 * Method flush.
	 * 
	 * @throws IOException
	 */
	public final void flush() throws IOException {
		bw.flush();
	}

	/**
	 * Method closeAll.
	 * 
	 * @throws IOException
	 */
	public final void closeAll() throws IOException {
		// Closing the buffered writer also closes the writers and the stream beneath it.
		bw.close();
		osw.close();
		bw.close();

	}

	/**
	 * Method writeAsLines.
	 * 
	 * @param file
	 *            String
	 * @param lines
	 *            Collection<String>
	 * @throws IOException
	 */
	public final static void writeAsLines(String file, Collection<String> lines)
			throws IOException{
		writeAsLines(file, "UTF-8", lines);
	}
	
	public final static void writeAsLines(String file, String encoding, Collection<String> lines)
			throws IOException{
		// Flushed after every line; the writer is not closed if a write throws.
		EUFileWriter writer = new EUFileWriter(file,encoding);
		for (String line : lines) {
			writer.writeLine(line);
			writer.flush();
		}
		writer.closeAll();
	}

}
