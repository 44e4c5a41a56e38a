package dfki.km.simrec.lucene;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parses the date and time forms that date and time fields may hold.
 */
public class DateParser
{
	/**
	 * A string must match one whole pattern; if text is left over, that pattern fails and the next
	 * one is tried.
	 */
	protected static final String[] m_straPatterns = { "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss.SSS",
			"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "yyyy-MM", "yyyy", "HH:mm:ss.SSS", "HH:mm:ss", "HH:mm" };

	/**
	 * @return the date, or <code>null</code> if the string has none of the known forms
	 */
	public static Date parseDateString(String strDate)
	{
		if( strDate == null )
			return null;
		// Surrounding whitespace is ignored.
		strDate = strDate.trim();

		for (String strPattern : m_straPatterns)
		{
			// A new format is made each time because SimpleDateFormat is not thread-safe.
			SimpleDateFormat format = new SimpleDateFormat(strPattern);
			// Non-lenient parsing rejects out-of-range fields such as month 13.
			format.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = format.parse(strDate, position);
			// parse stops at the first unusable character, so this check rejects trailing text
			// such as "2014-03-15x".
			if( date != null && position.getIndex() == strDate.length() )
				return date;
		}
		return null;
	}
}
