package dfki.km.simrec.exact.graph.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Writes delimited cells; every cell, the last in a row too, is followed by the separator.
 */
public final class CSVWriter implements FILE {

	/**
	 *	Field m_Separator
	 */  
	private final String m_Separator;
	/**
	 * Field writer
	 */
	private final EUFileWriter writer;
	
	/**
	 * Constructor for CSVWriter.
	 * 
	 * @param file
	 *            String
	 * @throws UnsupportedEncodingException
	 * @throws FileNotFoundException
	 * @see #CSVWriter(String, String)
	 */
	public CSVWriter(String file) throws UnsupportedEncodingException,
			FileNotFoundException {

		// Semicolon is the default separator.
		this(file, ";");

	}

	/**
	 * Constructor for CSVWriter.
	 * 
	 * @param file
	 *            String
	 * @param separator
	 *            String
	 * @throws UnsupportedEncodingException
	 * @throws FileNotFoundException
	 */
	public CSVWriter(String file, String separator)
			throws UnsupportedEncodingException, FileNotFoundException {

		m_Separator = separator;
		writer = new EUFileWriter(file);

	}

	/**
	 * Method writeCell.
	 * 
	 * @param str
	 *            String
	 * @throws IOException
	 */
	public final void writeCell(String str) throws IOException {

		// Cell text is written as is; a separator or newline inside it is not escaped or quoted.
		writer.write(str + m_Separator);

	}

	/**
	 * Method writeCells.
	 * 
	 * @param strs
	 *            String[]
	 * @throws IOException
	 */
	public final void writeCells(String[] strs) throws IOException {

		for (String str : strs)
			writeCell(str);

	}

	/**
	 * Method writeDoubleCell.
	 * 
	 * @param value
	 *            double
	 * @throws IOException
	 */
	public final void writeDoubleCell(double value) throws IOException {

		writer.write(String.valueOf(value) + m_Separator);

	}

	/**
	 * Method writeDoubleCells.
	 * 
	 * @param values
	 *            double[]
	 * @throws IOException
	 */
	public final void writeDoubleCells(double[] values) throws IOException {

		for (double value : values)
			writeDoubleCell(value);

	}

	/**
	 * Method writeDoubleCell.
	 * 
	 * @param value
	 *            double
	 * @param oldChar
	 *            char
	 * @param newChar
	 *            char
	 * @throws IOException
	 */
	public final void writeDoubleCell(double value, char oldChar, char newChar)
			throws IOException {

		// Swaps one character in the number text, e.g. 3.5 with '.' to ',' becomes 3,5.
		writer.write(String.valueOf(value).replace(oldChar, newChar)
				+ m_Separator);

	}

	/**
	 * Method writeIntegerCell.
	 * 
	 * @param value
	 *            int
	 * @throws IOException
	 */
	public final void writeIntegerCell(int value) throws IOException {

		writer.write(String.valueOf(value) + m_Separator);

	}

	/**
	 * Method writeIntegerCells.
	 * 
	 * @param list
	 *            List<Integer>
	 * @throws IOException
	 */
	public final void writeIntegerCells(List<Integer> list) throws IOException {

		for (Integer value : list)
			writeIntegerCell(value);

	}

	/**
	 * Method nextLine.
	 * 
	 * @throws IOException
	 */
	public final void nextLine() throws IOException {

		// A bare line feed is written regardless of platform.
		writer.write("\n");

	}

	/**
	 * Method flush.
	 * 
	 * @throws IOException
	 */
	public final void flush() throws IOException {

		// Flushing is left to the caller except in write(Map, String).
		writer.flush();

	}

	/**
	 * Method close.
	 * 
	 * @throws IOException
	 */
	public final void close() throws IOException {

		// The file is released only through this call.
		writer.closeAll();

	}

	/**
	 * Method write.
	 * 
	 * @param map
	 *            Map<String, Integer>
	 * @param file
	 *            String
	 * @throws Exception
	 */
	public static final void write(Map<String, Integer> map, String file)
			throws Exception {

		// Rows follow the map's key order; a key mapped to null fails on unboxing.
		final Set<String> keys = map.keySet();
		final CSVWriter writer = new CSVWriter(file);

		try {
			for (String key : keys) {

				writer.writeCell(key);
				writer.writeIntegerCell(map.get(key));
				writer.nextLine();
				// Flushing after each row keeps written rows on disk if a later one fails.
				writer.flush();

			}
		} finally {
			// Also reached if a write throws, so the file is closed then too.
			writer.close();
		}

	}

}
